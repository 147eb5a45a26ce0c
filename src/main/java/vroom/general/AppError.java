/*
 * Three-digit string codes naming account and token error conditions, compared as strings rather
 * than numbers.
 */
package vroom.general;

public class AppError {

	public final static String INVALID_TOKEN = "000";

	public final static String DUPLICATE_MOBILE = "005";
	public final static String MISSING_MOBILE = "007";
	public final static String USER_INACTIVE = "010";
	public final static String USER_LOCKED = "015";
	public final static String USER_NOT_FOUND = "020";


}
