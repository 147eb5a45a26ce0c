/*
 * Holds a rule that maps a distance band, from distance_from to distance_to, to a point value. It
 * is read from the current row of a JDBC ResultSet, together with the inherited id, name, active
 * flag and add date.
 */
package vroom.data.rule;

import java.sql.ResultSet;
import java.sql.SQLException;

import vroom.data.BaseObject;

public class PointRule extends  BaseObject {
	private double distance_from;
	private double distance_to;
	private double point;


	/**
	 * The caller must have moved the result set onto a row first. getDouble turns SQL NULL into
	 * 0.0. If a read throws, the stack trace is printed and the fields read so far are kept.
	 */
	public PointRule(ResultSet rs) {
		super();

		try {
			this.id = rs.getString("id");
			this.name = rs.getString("name");
			this.active = rs.getString("active");
			this.distance_from = rs.getDouble("distance_from");
			this.distance_to = rs.getDouble("distance_to");
			this.point = rs.getDouble("point");
			this.addDate = rs.getString("addDate");

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public double getDistance_from() {
		return distance_from;
	}

	public void setDistance_from(double distance_from) {
		this.distance_from = distance_from;
	}

	public double getDistance_to() {
		return distance_to;
	}

	public void setDistance_to(double distance_to) {
		this.distance_to = distance_to;
	}

	public double getPoint() {
		return point;
	}

	public void setPoint(double point) {
		this.point = point;
	}

}
