/*
 * Holds the signed-in passenger's details in static fields, so every screen reads and writes the
 * same values without passing them along. Nothing here persists them, so they are gone once the
 * process ends.
 */
package vroom.util;

import android.graphics.Bitmap;

/**
 * The signed-in passenger, kept for the life of the process. Null means not known.
 */
public class UserInfo {
    private static String id;
    private static String name;
    private static String phonenumber;
    private static String email;
    private static String isApproved;
    private static String mobilePrefix;
    private static String needEmailReceipt;
    /**
     * A decoded bitmap held statically stays in memory until it is replaced or the process ends.
     */
    private static Bitmap bitmap;

    /**
     * The tests' rideForm sends this value as userID, and the profile test expects the uploaded
     * picture to be stored under this id followed by ".png".
     */
    public static String getId() { return id; }
    public static void setId(String id) { UserInfo.id = id; }

    public static String getName() { return name; }
    public static void setName(String name) { UserInfo.name = name; }

    public static String getPhonenumber() { return phonenumber; }
    public static void setPhonenumber(String phonenumber) { UserInfo.phonenumber = phonenumber; }

    public static String getEmail() { return email; }
    public static void setEmail(String email) { UserInfo.email = email; }

    public static void setIsApproved(String isApproved) { UserInfo.isApproved = isApproved; }

    public static String getMobilePrefix() { return mobilePrefix; }
    public static void setMobilePrefix(String mobilePrefix) { UserInfo.mobilePrefix = mobilePrefix; }

    public static String getNeedEmailReceipt() { return needEmailReceipt; }
    public static void setNeedEmailReceipt(String needEmailReceipt) { UserInfo.needEmailReceipt = needEmailReceipt; }

    public static Bitmap getBitmap() { return bitmap; }
    public static void setBitmap(Bitmap bitmap) { UserInfo.bitmap = bitmap; }
}
