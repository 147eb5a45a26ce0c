/*
 * Builds a list of 100 PhotoInfo objects, each pairing a randomly numbered image URL with a date.
 */
package vroom.activity.models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Photo infos provider.
 */
public class PhotoInfosProvider {

    private static final String BASE_URL = "http://lorempixel.com/400/400/sports/";

    /**
     * Generate photo infos.
     */
    public static List<PhotoInfo> generate() {
        List<PhotoInfo> photoInfos = new ArrayList<>();
        Random random = new Random();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 100; i++) {
            // nextInt(10) + 1 gives a value from 1 to 10, which is appended as a path segment.
            String url = BASE_URL + (random.nextInt(10) + 1) + "/";
            // One calendar is shared by every pass of the loop, so each date is the previous one
            // plus 0 to 30 days. The dates never decrease, and they start from the current time.
            calendar.add(Calendar.DAY_OF_MONTH, random.nextInt(31));
            Date date = calendar.getTime();
            photoInfos.add(new PhotoInfo(url, date));
        }

        return photoInfos;
    }

}
