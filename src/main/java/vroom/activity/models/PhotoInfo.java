/*
 * Holds a photo URL and date in final fields set once by the constructor.
 */
package vroom.activity.models;

import java.util.Date;

/**
 * A photo's address and date.
 */
public class PhotoInfo {
    private final String url;
    private final Date date;

    public PhotoInfo(String url, Date date) {
        this.url = url;
        this.date = date;
    }
}
