package com.calrolin.bdarenaconnector.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;

/**
 * Static helpers shared by the Arena connectors and screens
 *
 */
public class BDUtils {

    private BDUtils() {
    }

    /**
     * Convert a size in dp to pixels for the device's density
     */
    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so 10 dp at 320 dpi gives 20 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Convert a size in pixels to dp for the device's density
     */
    public static float convertPixelsToDp(float px, Context context) {
        // The reverse of convertDpToPixel: 20 px at 320 dpi gives 10 dp.
        return px * DisplayMetrics.DENSITY_DEFAULT / context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return The current year
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * @return Lower-case hex MD5 of the string's bytes
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // %032x restores the leading zeros that BigInteger drops, so the result is always 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present
            throw new IllegalStateException(e);
        }
    }

    /**
     * Load a font shipped as a raw resource. The file is copied to the cache directory because
     * Typeface reads fonts only from assets or files.
     * @param rawResId Raw resource id; 0 (no such resource) gives null
     * @return The typeface, null if the resource is missing or unreadable
     */
    public static Typeface getFontFromRes(Context context, int rawResId) {
        if (rawResId == 0)
            return null;
        // One file per resource id, overwritten on each call.
        File file = new File(context.getCacheDir(), "font_" + rawResId);
        try {
            InputStream in = context.getResources().openRawResource(rawResId);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return Typeface.createFromFile(file);
        } catch (Exception e) {
            // Any failure, including a missing resource, gives null instead of throwing.
            return null;
        }
    }

    /**
     * The UDID the Arena core authenticates with, null before the core is initialized or while the
     * UDID is not known yet.
     */
    public static String getUniqueDeviceIdentifier() {
        BDArenaConnectorCore core = BDArenaConnectorCore.getInstance();
        return core == null ? null : core.getUDID();
    }

    /**
     * @return The app's versionName, "" if unknown
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be unset in the manifest; callers get "" rather than null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return The Android API level, e.g. 19
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isEmailValid(String email) {
        // Null is invalid; otherwise the platform's e-mail pattern decides.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
