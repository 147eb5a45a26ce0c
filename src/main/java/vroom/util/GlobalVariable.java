package vroom.util;

/**
 * Server addresses. The root comes from the system property "bobotaxi.server" and defaults to this
 * machine. API2 and UPLOAD end in "/", ROOT does not.
 */
public class GlobalVariable {
    public static final String ROOT = System.getProperty("bobotaxi.server", "http://127.0.0.1:8080");
    public static final String API = ROOT + "/api";
    public static final String API2 = API + "/";
    public static final String UPLOAD = ROOT + "/upload/";
}
