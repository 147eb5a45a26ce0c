package vroom.util;

/**
 * Held by HomeFragment's location search task, which calls none of its members.
 */
public class JSONParser {
}
