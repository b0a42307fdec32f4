/*
 * Singleton store, in the private SharedPreferences file "configs", mapping each app code to a
 * package and class name saved as one comma-joined string. initialize must run first, since every
 * other method uses the preferences and editor it sets. setup fills the store from a list of
 * entries and stamps the version; needUpgrade compares that stamp with ADAPT_CONFIGS_VERSION; get
 * splits a saved value back into an AdaptEntry. getAllAdaptEntryList and getKeyCode use fixed
 * AppAdapt keys to gather saved entries and to look up a code by its component.
 */
package com.bramevan.android.adapt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public enum AdaptConfigs {
    INSTANCE;

    /** 适配工具的配置文件名称 */
    private final String CONFIGS_BASE_NAME = "configs";

    /** 适配工具的配置文件,逗号分割的字符串 */
    private final String ADAPT_STRING_SPLIT = ",";
    
    /** 适配工具,手机制造商名 */
    private final String ADAPT_KEY_MANUFACTURER = "manufacturer";
    
    /** 适配工具,配置文件版本号 */
    private final String ADAPT_KEY_VERSION = "version";

    /** 适配工具的配置文件中,存储的默认值字符串 */
    public static final String DEFAULT_VALUE_STRING = "n/a";

    /** 适配工具的配置文件对应的版本号 */
    private static final int ADAPT_CONFIGS_VERSION = 1;

    /** Preference shared 文件 */
    private SharedPreferences mConfigs;
    /** SharedPreferences 编辑器 */
    private SharedPreferences.Editor mEditor;
    
    public void initialize(Context context) {
        mConfigs = context.getSharedPreferences(CONFIGS_BASE_NAME, Context.MODE_PRIVATE);
        mEditor = mConfigs.edit();
    }

    /**
     * A null list still writes the version, so needUpgrade turns false even though no entries or
     * manufacturer were saved.
     */
    public void setup(List<AdaptEntry> data) {
        // if setup() be invoked, should not check upgrade.
        if (data != null) {
            // 不为null
            for (final AdaptEntry entry : data) {
                // Saved as one value: package com.a with class com.a.Main becomes
                // "com.a,com.a.Main", which get splits on the comma.
                mEditor.putString(entry.code, entry.pkgName + ADAPT_STRING_SPLIT + entry.clzName);
            }
            // put manufacturer.
            mEditor.putString(ADAPT_KEY_MANUFACTURER, android.os.Build.MANUFACTURER);
        }
        // put version.
        mEditor.putInt(ADAPT_KEY_VERSION, ADAPT_CONFIGS_VERSION);
        mEditor.commit();
    }

    public boolean needUpgrade() {
        // -1 marks a store that was never set up; it never equals the current version of 1, so a
        // fresh store reports that an upgrade is needed.
        final int version = mConfigs.getInt(ADAPT_KEY_VERSION, -1);
        return version != ADAPT_CONFIGS_VERSION;
    }
    
    public AdaptEntry get(String key) {
        // A missing key falls back to "n/a", and a stored "n/a" in any letter case is treated the
        // same way; both give null.
        final String value = mConfigs.getString(key, DEFAULT_VALUE_STRING);
        if (value.equalsIgnoreCase(DEFAULT_VALUE_STRING)) {
            return null;
        } else {
            // temp[0] and temp[1] expect the value written by setup or set, with the package first
            // and the class second.
            final String[] temp = value.split(this.ADAPT_STRING_SPLIT);
            final AdaptEntry entry = new AdaptEntry();
            entry.code = key;
            entry.pkgName = temp[0];
            entry.clzName = temp[1];
            return entry;
        }
    }

   /**
    * Writes one mapping and records the manufacturer but leaves the version stamp untouched,
    * unlike setup.
    */
   public void set(String code, String packageName, String clzName) {
        mEditor.putString(code, packageName + ADAPT_STRING_SPLIT + clzName);
        // put manufacturer.
        mEditor.putString(ADAPT_KEY_MANUFACTURER, android.os.Build.MANUFACTURER);
        
        mEditor.commit();
    }
   
   /**
    * Checks fifteen fixed AppAdapt keys in a set order and skips those with nothing saved, so the
    * list holds at most fifteen entries.
    */
   public ArrayList<AdaptEntry> getAllAdaptEntryList() {
	   AdaptEntry adaptEntry = null;
	   ArrayList<AdaptEntry> adaptEntryList = new ArrayList<AdaptEntry>(15);
	   
	   adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_DIAL);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_PEOPLE);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_MMS);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_BROWSER);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_CAMERA);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_GALLERY);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_MUSIC);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_SETTING);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_CALCULATOR);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_CLOCK);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_DOWNLOAD);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_CALENDAR);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_EMAIL);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_SEARCH);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
       adaptEntry = AdaptConfigs.INSTANCE.get(AppAdapt.ADAPT_KEY_VIDEO);
       if (adaptEntry != null) adaptEntryList.add(adaptEntry);
	   
       return adaptEntryList;
   }

   /**
    * Reverse lookup: returns the code of the first entry, in getAllAdaptEntryList order, whose
    * package and class both match ignoring case; it returns null for a null argument or when
    * nothing matches.
    */
   public String getKeyCode(String pkgName, String clzName) {
	   if ((pkgName == null) || (clzName == null)) {
		   return null;
	   }
	   
	   ArrayList<AdaptEntry> adaptEntryList = getAllAdaptEntryList();
	   for (int i = 0; i < adaptEntryList.size(); i++) {
		   AdaptEntry entry = adaptEntryList.get(i);
		   if (pkgName.equalsIgnoreCase(entry.pkgName) && clzName.equalsIgnoreCase(entry.clzName)) {
			   return entry.code;
		   }
	   }
	   
	   return null;
   }
}
