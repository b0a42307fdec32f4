/*
 * Singleton map from AppAdapt keys to icon file names built from each app's package and class name
 * joined with underscores. loadCache fills the map only while it is empty, so repeated calls keep
 * the existing contents; clearCache empties it again. Both clearCache and getStandardIconName
 * throw a RuntimeException while the map is empty, so loadCache must come first, and two
 * clearCache calls in a row make the second one fail.
 */
package com.bramevan.android.adapt;

import java.util.HashMap;

/*
 * 适配工具的各应用Icon对应的文件映射对象
 */
public enum AdaptIconFileCache {
    INSTANCE;

    private final String TAG = AdaptIconFileCache.class.getSimpleName();
    
    private HashMap<String, String> mCache;
    
    AdaptIconFileCache() {
        // An initial capacity of 15 matches the fifteen keys that loadCache puts.
        mCache = new HashMap<String, String>(15);
    }
    
    public void loadCache() {
        // The emptiness check makes loading repeatable: a second call leaves the existing entries
        // untouched.
        if (mCache.isEmpty()) {
            mCache.put(AppAdapt.ADAPT_KEY_DIAL, "com_android_contacts_com_android_contacts_activities_dialtactsactivity");
            mCache.put(AppAdapt.ADAPT_KEY_PEOPLE, "com_android_contacts_com_android_contacts_activities_peopleactivity");
            mCache.put(AppAdapt.ADAPT_KEY_MMS, "com_android_mms_com_android_mms_ui_conversationlist");
            mCache.put(AppAdapt.ADAPT_KEY_BROWSER, "com_android_browser_com_android_browser_browseractivity");
            mCache.put(AppAdapt.ADAPT_KEY_CAMERA, "com_android_camera_com_android_camera_camera");
            mCache.put(AppAdapt.ADAPT_KEY_GALLERY, "com_android_gallery3d_com_android_gallery3d_app_gallery");
            mCache.put(AppAdapt.ADAPT_KEY_MUSIC, "com_android_music_com_android_music_musicbrowseractivity");
            mCache.put(AppAdapt.ADAPT_KEY_SETTING, "com_android_settings_com_android_settings_settings");
            mCache.put(AppAdapt.ADAPT_KEY_CALCULATOR, "com_android_calculator2_com_android_calculator2_calculator");
            mCache.put(AppAdapt.ADAPT_KEY_CLOCK, "com_android_deskclock_com_android_deskclock_deskclock");
            mCache.put(AppAdapt.ADAPT_KEY_DOWNLOAD, "com_android_providers_downloads_ui_com_android_providers_downloads_ui_downloadlist");
            mCache.put(AppAdapt.ADAPT_KEY_CALENDAR, "com_android_calendar_com_android_calendar_allinoneactivity");
            mCache.put(AppAdapt.ADAPT_KEY_EMAIL, "com_android_email_com_android_email_activity_welcome");
            mCache.put(AppAdapt.ADAPT_KEY_SEARCH, "com_android_quicksearchbox_com_android_quicksearchbox_searchactivity");
            mCache.put(AppAdapt.ADAPT_KEY_VIDEO, "com_android_music_com_android_music_videobrowseractivity");
        }
    }
    
    public void clearCache() {
        if (mCache.isEmpty()) {
            throw new RuntimeException(" Please call loadCache() to load " 
                    + " data before you use, and then call clearCache() to clear it "
                    + " .");
        } else {
            // After this the map is empty again, so lookups throw until loadCache runs once more.
            mCache.clear();
        }
    }

    public String getStandardIconName(String key) {
        if (mCache.isEmpty()) {
            throw new RuntimeException(" Please call loadCache() to load " 
                    + " data before you use, and then call clearCache() to clear it "
                    + " .");
        }
        
        // A key absent from the loaded map gives null rather than an exception.
        return mCache.get(key);
    }
}
