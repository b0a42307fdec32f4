/*
 * Finds which installed activity fills a given role, such as dialer, camera or browser, and builds
 * a map from package name to role key for a fixed set of roles. searchCompateApp passes each role
 * key and intent URI to checkSomeAppByCode. That method tries a chain of lookups in order: a
 * version-gated component for the mms role, model-specific components, the AdaptConfigs entry for
 * the key, the activity the parsed intent resolves to, and finally a package's launch intent. The
 * first lookup that yields an ActivityInfo ends the chain. All lookups go through the
 * PackageManager passed in, and no state is kept between calls.
 */
package com.bramevan.android.adapt;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public final class AppAdapt {
    
    public static final String DEFAULT_INVALID_KEY = "";

    public static final String ADAPT_KEY_CALCULATOR = "calculator";
    public static final String ADAPT_KEY_CALENDAR = "calendar";
    public static final String ADAPT_KEY_EMAIL = "email";
    public static final String ADAPT_KEY_SEARCH = "search";
    public static final String ADAPT_KEY_MUSIC = "music";
    public static final String ADAPT_KEY_GALLERY = "gallery";
    public static final String ADAPT_KEY_MMS = "mms";
    public static final String ADAPT_KEY_CLOCK = "clock";
    public static final String ADAPT_KEY_CLEAN = "clean";
    public static final String ADAPT_KEY_BROWSER = "browser";
    public static final String ADAPT_KEY_DIAL = "dial";
    public static final String ADAPT_KEY_CAMERA = "camera";
    public static final String ADAPT_KEY_SETTING = "setting";
    public static final String ADAPT_KEY_PEOPLE = "people";
    public static final String ADAPT_KEY_DOWNLOAD = "download";
    public static final String ADAPT_KEY_ALLAPP = "allapp";
    public static final String ADAPT_KEY_LASTUSED = "lastused";
    public static final String ADAPT_KEY_VIDEO = "video";
    public static final String ADAPT_KEY_BEAUTIFY = "beautify";
    public static final String ADAPT_KEY_BOUTIQUE = "boutique";
    public static final String ADAPT_KEY_FLASHLIGHT = "flashlight";
    public static final String ADAPT_KEY_OPTIMIZE = "optimize";
    
    /**
     * Each found activity's package becomes a key whose value is the role. If two roles resolve to
     * one package, the later row overwrites the earlier one; for example, if gallery and camera
     * share a package, camera wins. Roles with nothing found are absent, and defPkgName is null,
     * so the launch-intent fallback can only use an AdaptConfigs entry.
     */
    public static HashMap<String, String> searchCompateApp(PackageManager pm){
        HashMap<String, String> pkgs = new HashMap<String, String>();
        // Each row is {role key, intent URI string for Intent.parseUri}, so role keys without a
        // row, such as calculator or email, never reach the map.
        String[][] apps = new String[][]{{ADAPT_KEY_CALENDAR, "content://com.android.calendar#Intent;action=android.intent.action.VIEW;type=time/epoch;end"},
                                         {ADAPT_KEY_CLOCK, "#Intent;action=android.intent.action.SET_ALARM;category=android.intent.category.DEFAULT;end"},
                                         {ADAPT_KEY_GALLERY, "#Intent;action=android.intent.action.VIEW;type=vnd.android.cursor.dir/image;end"},
                                         {ADAPT_KEY_SETTING, "#Intent;action=android.settings.SETTINGS;category=android.intent.category.LAUNCHER;category=android.intent.category.DEFAULT;end"},
                                         {ADAPT_KEY_DIAL, "#Intent;action=android.intent.action.DIAL;category=android.intent.category.DEFAULT;end"},
                                         {ADAPT_KEY_PEOPLE, "content://com.android.contacts/contacts#Intent;action=android.intent.action.VIEW;end"},
                                         {ADAPT_KEY_MMS, "#Intent;action=android.intent.action.MAIN;category=android.intent.category.DEFAULT;type=vnd.android-dir/mms-sms;end"},
                                         {ADAPT_KEY_CAMERA, "#Intent;action=android.media.action.IMAGE_CAPTURE;category=android.intent.category.DEFAULT;end"},
                                         {ADAPT_KEY_BROWSER, "http://#Intent;action=android.intent.action.VIEW;category=android.intent.category.DEFAULT;end"},
                                        };
        ActivityInfo aiTemp;
        for (int i=0;i<apps.length;i++){
            aiTemp = checkSomeAppByCode(apps[i][0], apps[i][1], null, pm);
            if (aiTemp != null){
                pkgs.put(aiTemp.packageName, apps[i][0]);
            }
        }
        return pkgs;
    }
    
    /**
     * Returns null when every step fails. The special cases compare code ignoring case, while the
     * AdaptConfigs lookup uses code as given, and any NameNotFoundException or parse failure only
     * moves on to the next step.
     */
    public static final ActivityInfo checkSomeAppByCode(String code, String aintentString, String defPkgName, PackageManager pm){
        ActivityInfo ai = null;
        ComponentName cn;
        boolean find = false;
        // From KITKAT on, the mms role first tries one fixed component; if it is not installed,
        // getActivityInfo throws, find stays false, and the later steps run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ADAPT_KEY_MMS.equalsIgnoreCase(code)){
            try {
                cn = new ComponentName("com.google.android.talk", "com.google.android.talk.SigningInActivity");
                ai = pm.getActivityInfo(cn, 0);
                find = true;
            } catch (Exception e) {
                find = false;
                e.printStackTrace();
            }
        }

        // specificCn is set only for a matching role and device model pair, so on other devices
        // this block never calls getActivityInfo. find is then derived from ai alone.
        if (!find){
            // device-specific components for certain models
            ComponentName specificCn = null;
            try {
                if (ADAPT_KEY_GALLERY.equalsIgnoreCase(code) && "HTC Wildfire S A510e".equals(Build.MODEL)){
                    specificCn = new ComponentName("com.android.settings", "com.android.settings.framework.activity.HtcSettings");
                }else if (ADAPT_KEY_SETTING.equalsIgnoreCase(code) && "MB526".equals(Build.MODEL)){
                    specificCn = new ComponentName("com.motorola.gallery", "com.motorola.gallery.StartSlideshow");
                }
                
                if (specificCn != null){
                    ai = pm.getActivityInfo(specificCn, 0);
                }
            } catch (Exception e) {
                find = false;
                e.printStackTrace();
            }
            if (ai != null){
                find = true;
            }
        }
        
        // A null or empty code skips the config lookup. The entry found here is reused by the
        // launch-intent fallback below, even when its own component was missing.
        AdaptEntry entry = null;
        if (!TextUtils.isEmpty(code))
            entry = AdaptConfigs.INSTANCE.get(code);
        if (entry != null && !find){
            try {
                cn = new ComponentName(entry.pkgName, entry.clzName);
                ai = pm.getActivityInfo(cn, 0);
                find = true;
            } catch (PackageManager.NameNotFoundException e) {
                find = false;
                e.printStackTrace();
            }
        }

        Intent newIntent;
        ResolveInfo reI;
        // parseUri throws on a malformed string; that exception, like a resolve failure, is caught
        // here and leaves find false.
        if (!find && !TextUtils.isEmpty(aintentString)){
            try {
                newIntent = Intent.parseUri(aintentString, 0);
                reI = findValidResolveInfo(pm, newIntent);
                if (reI != null){
                    cn = new ComponentName(reI.activityInfo.packageName, reI.activityInfo.name);
                    ai = pm.getActivityInfo(cn, 0);
                    find = true;
                }
            } catch (Exception e) {
                find = false;
                e.printStackTrace();
            }
        }
        
        // fall back to the launch intent of the configured or default package
        if (!find){
            // The configured entry's package is tried before defPkgName; a package with no
            // launcher activity returns null and the next source is tried.
            Intent launcherIntent = null;
            if (entry != null){
                launcherIntent = pm.getLaunchIntentForPackage(entry.pkgName);
            }
            if (launcherIntent == null && defPkgName!=null)
                launcherIntent = pm.getLaunchIntentForPackage(defPkgName);
            if (launcherIntent != null){
                try {
                    cn = launcherIntent.getComponent();
                    ai = pm.getActivityInfo(cn, 0);
                    find = true;
                } catch (PackageManager.NameNotFoundException e) {
                    find = false;
                    e.printStackTrace();
                }
            }
        }

        // Makes the contract explicit: the result is non-null only when some step set find.
        if (!find){
            ai = null;
        }
        return ai;
    }

    // skips the system chooser and picks the first matching activity instead
    public static ResolveInfo findValidResolveInfo(PackageManager pm, Intent intent) {
        ResolveInfo rInfo = null;
        List<ResolveInfo> rInfos = null;
        rInfo = pm.resolveActivity(intent, PackageManager.GET_SIGNATURES);
        // resolveActivity returns the system chooser, owned by package "android" or named
        // ResolverActivity, when several activities match and none is the default. In that case
        // the first entry of queryIntentActivities is used instead, and null is returned when the
        // list is empty.
        if (rInfo.activityInfo.packageName.equalsIgnoreCase("android") || rInfo.activityInfo.name.equalsIgnoreCase("com.android.internal.app.ResolverActivity")){
            rInfo = null;
            rInfos = pm.queryIntentActivities(intent, 0);
            if (rInfos.size() > 0){
                rInfo = rInfos.get(0);
            }
        }
        return rInfo;
    }
}
