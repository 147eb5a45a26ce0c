package vroom.data;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Message record read from a row with id, errorCode and errorMsg columns. The add and modify audit
 * fields are filled only through the setters.
 */
public class RestMsg implements Serializable{

	/**
	 * Language tags in language or language_COUNTRY form, with an underscore rather than a hyphen.
	 */
	public final static String ENGLISH = "en";
	public final static String SIMP_CHI = "zh_CN";
	public final static String TRAD_CHI ="zh_TW";


	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String addUser;
	private String addUserID;
	private String addDate;
	private String modUser;
	private String modUserID;
	private String modDate;
	private String errorCode;
	private String errorMsg;

	/**
	 * Instantiates a new rest message.
	 */
	public RestMsg() {

	}

	/**
	 * Instantiates a new rest message.
	 *
	 * @param name the name
	 */
	public RestMsg(String name) {

		this.name = name;
	}

	/**
	 * Instantiates a new rest message from the current row.
	 *
	 * @param rs
	 *            the rs
	 */
	public RestMsg(ResultSet rs) {

		// If any read throws SQLException, the stack trace is printed and nothing reaches the
		// caller. Fields not yet read stay null.
		try {
			this.id = rs.getString("id");
			// name also takes the errorCode column, so after this constructor getName returns the
			// error code.
			this.name = rs.getString("errorCode");
			this.errorCode = rs.getString("errorCode");
			this.errorMsg =  rs.getString("errorMsg");

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the adds the user.
	 *
	 * @return the adds the user
	 */
	public String getAddUser() {
		return this.addUser;
	}

	/**
	 * Gets the adds the user id.
	 *
	 * @return the adds the user id
	 */
	public String getAddUserID() {
		return this.addUserID;
	}

	/**
	 * Gets the adds the date.
	 *
	 * @return the adds the date
	 */
	public String getAddDate() {
		return this.addDate;
	}

	/**
	 * Gets the mod user.
	 *
	 * @return the mod user
	 */
	public String getModUser() {
		return this.modUser;
	}

	/**
	 * Gets the mod user id.
	 *
	 * @return the mod user id
	 */
	public String getModUserID() {
		return this.modUserID;
	}

	/**
	 * Gets the mod date.
	 *
	 * @return the mod date
	 */
	public String getModDate() {
		return this.modDate;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the adds the user.
	 *
	 * @param addUser
	 *            the new adds the user
	 */
	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	/**
	 * Sets the adds the user id.
	 *
	 * @param addUserID
	 *            the new adds the user id
	 */
	public void setAddUserID(String addUserID) {
		this.addUserID = addUserID;
	}

	/**
	 * Sets the adds the date.
	 *
	 * @param addDate
	 *            the new adds the date
	 */
	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	/**
	 * Sets the mod user.
	 *
	 * @param modUser
	 *            the new mod user
	 */
	public void setModUser(String modUser) {
		this.modUser = modUser;
	}

	/**
	 * Sets the mod user id.
	 *
	 * @param modUserID
	 *            the new mod user id
	 */
	public void setModUserID(String modUserID) {
		this.modUserID = modUserID;
	}

	/**
	 * Sets the mod date.
	 *
	 * @param modDate
	 *            the new mod date
	 */
	public void setModDate(String modDate) {
		this.modDate = modDate;
	}

	/**
	 * Static accessors returning the same strings as ENGLISH, SIMP_CHI and TRAD_CHI.
	 */
	public static String getEnglish() {
		return ENGLISH;
	}

	public static String getSimpChi() {
		return SIMP_CHI;
	}
	public static String getTradChi() {
		return TRAD_CHI;
	}

}// class
