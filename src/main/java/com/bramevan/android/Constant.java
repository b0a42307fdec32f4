/*
 * Shared constants: an alarm broadcast action, a base directory name with its apk subdirectory, an
 * SDK level, the text encoding, and query parameter names for regional and nearby requests.
 */
package com.bramevan.android;

import java.io.File;

public class Constant {
    public static final String BROADCAST_START_ALARM = "android.intent.action.SET_ALARM";
    public static final String BASE_DIR = "bramevan.cyou.inc";
    /**
     * Built with File.separator and ending in one, so a file name can be appended directly; the
     * path is relative.
     */
    public static final String APK_EXTERNALSTORAGE_DIR = BASE_DIR
            + File.separator + "apk" + File.separator;
    /**
     * Equals the platform's Jelly Bean API level, 16.
     */
    public final static int VERSION_CODE_JELLY_BEAN = 16;

    public static final String ENCODE = "UTF-8";

    public static final String REQUEST_PARAM_COUNTRY = "country";
    public static final String REQUEST_PARAM_LANGUAGE = "language";
    public static final String REQUEST_PARAM_CATEGORY = "categoryInfo";

    public static final String NEARBY_REQUEST_PARAM_CITY = "city";
    public static final String NEARBY_REQUEST_PARAM_LIMIIT = "limit";
    public static final String NEARBY_REQUEST_PARAM_COUNTRY = "country";
    public static final String NEARBY_REQUEST_PARAM_LANGUAGE = "language";

}
