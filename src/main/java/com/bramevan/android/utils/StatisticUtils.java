/*
 * Names the analytics event ids as string constants and forwards events and activity lifecycle
 * calls to MobclickAgent. Each wrapper passes its arguments straight through; only
 * userShortCutEvent picks the event id from a shortcut's data and may send nothing. onResume and
 * onPause are separate wrappers, so callers make the matching calls from their own lifecycle
 * methods.
 */
package com.bramevan.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.bramevan.android.ShortcutInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class StatisticUtils {

/**
 * Only the string value reaches MobclickAgent, and in places it differs from the constant's name,
 * as "click_confirm_update" does for EVENT_ID_UPDATE_DOWNLOAD_START or the "2" suffix does on some
 * ids.
 */
public static final String EVENT_ID_MAIN_DURING = "main_during";
	
	public static final String EVENT_ID_FIRST_INIT_DELETE_FOLDER = "first_init_delete_folder2";
	
	public static final String EVENT_ID_WIDGET_REMOVE_CLOCK = "widget_remove_clock";
	
	public static final String EVENT_ID_WIDGET_CLICK_SEARCH = "widget_click_search";
	
	public static final String EVENT_ID_NOTIFICATION_DATA = "notification_data";
	
	public static final String EVENT_ID_NOTIFICATION_WIFI = "notification_wifi";
	
	public static final String EVENT_ID_NOTIFICATION_BLUETOOTH = "notification_bluetooth";
	
	public static final String EVENT_ID_NOTIFICATION_RING = "notification_ring";
	
	public static final String EVENT_ID_NOTIFICATION_MORE = "notification_more";
	
	public static final String EVENT_ID_NOTIFICATION_CLEANER = "notification_cleaner";
	
	public static final String EVENT_ID_UPDATE_DOWNLOAD_START = "click_confirm_update";
	
	public static final String EVENT_ID_MENU_CLICK_WALLPAPER = "menu_click_wallpaper";
	
	public static final String EVENT_ID_MENU_CLICK_SYSTEM_SETTINGS = "menu_click_system_settings";
	
	public static final String EVENT_ID_MENU_CLICK_ABOUT = "menu_click_about";
	
	public static final String EVENT_ID_MENU_CLICK_FEEDBACK = "menu_click_feedback";
	
	public static final String EVENT_ID_MENU_CLICK_FEEDBACK_SEND = "menu_click_feedback_send";
	
	public static final String EVENT_ID_ICON_CLICK_ALBUM = "icon_click_album";
	
	public static final String EVENT_ID_ICON_CLICK_GOOGLE_PLAY = "icon_click_google_play";
	
	public static final String EVENT_ID_FOLDER_NUMBER = "user_folder_number";
	
	public static final String EVENT_ID_APPS_TO_FOLDER_NUMBER = "apps_to_folder_number";
	
	public static final String EVENT_ID_ALL_APPS_NUMBER = "all_apps_number2";
	
	public static final String EVENT_ID_CONFIRM_DISMISS_FOLDER = "confirm_dismiss_folder";
	
	public static final String EVENT_ID_RECOMMEND_APPS_CLICK_PRE_PAGE = "recommend_apps_click_prepage";
	
	public static final String EVENT_ID_RECOMMEND_APPS_CLICK_NEXT_PAGE = "recommend_apps_click_nextpage";
	
	public static final String EVENT_ID_RECOMMEND_APPS_CLICK_POSITION = "recommend_apps_click_position";
	
	public static final String EVENT_ID_RECOMMEND_APPS_CLICK_DOWNLOAD = "recommend_apps_click_download";
	
	public static final String EVENT_ID_RECOMMEND_APPS_ADD = "recommend_apps_add";
	
	public static final String EVENT_ID_RECOMMEND_APPS_DELETE = "recommend_apps_delete";
	
	public static final String EVENT_ID_RECOMMEND_APPS_EMPTY = "recommend_apps_empty";
	
	public static final String EVENT_ID_CLICK_SETTINGS_ICON = "click_settings_icon";
	
	public static final String EVENT_ID_CLICK_NEARBY_ICON = "click_nearby_icon";
	
	public static final String EVENT_ID_CLICK_CLEANER = "click_cleaner";
	
	public static final String EVENT_ID_CLICK_CHECK_UPDATE = "click_check_update";
	
	public static final String EVENT_ID_CLICK_FOLDER = "click_folder";
	
	public static final String EVENT_ID_ICON_FINISH_DRAG_FOLDER_TO_REMOVEBAR = "finish_drag_folder_to_removebar";
	
	public static final String EVENT_ID_MENU_SET_DEFAULT = "menu_click_set_default";
	
	public static final String EVENT_ID_ICON_DELETE_FOLDER = "icon_delete_folder";
	
	public static final String EVENT_ID_ICON_CLICK_TOOL_FOLDER_MANAGER_CANCEL = "icon_click_tool_folder_manager_cancel";
	
	
	/**
	 * Sends a bare event with no attributes.
	 */
	public static void userEvent(Context context, String key){
		MobclickAgent.onEvent(context, key);
	}
	
	public static void onResume(Context context){
		MobclickAgent.onResume(context);
	}
	
	public static void onPause(Context context){
		MobclickAgent.onPause(context);
	}
	
	/**
	 * Sends the event with the map's key and value pairs as attributes.
	 */
	public static void userEvent(Context context, String key, Map<String, String> map){
		MobclickAgent.onEvent(context, key, map);
	}
    
	/**
	 * Passes du as the event's numeric value alongside the attributes.
	 */
	public static void userEventValue(Context context, String key, Map<String, String> map, int du){
		MobclickAgent.onEventValue(context, key, map, du);
	}
	
	/**
	 * A non-empty keyCode wins and forms the id "icon_click_" plus keyCode, so keyCode "album"
	 * sends the same id as EVENT_ID_ICON_CLICK_ALBUM. Without one, only an intent whose component
	 * package is com.android.vending, matched ignoring case, sends
	 * EVENT_ID_ICON_CLICK_GOOGLE_PLAY, and every other shortcut sends nothing. info must not be
	 * null, since its fields are read directly.
	 */
	public static void userShortCutEvent(Context context, ShortcutInfo info){
		if(!TextUtils.isEmpty(info.keyCode)){
			MobclickAgent.onEvent(context, "icon_click_"+info.keyCode);
		}else if(info.intent != null){
			ComponentName cn = info.intent.getComponent();
			if(cn != null && "com.android.vending".equalsIgnoreCase(cn.getPackageName())){
				MobclickAgent.onEvent(context, EVENT_ID_ICON_CLICK_GOOGLE_PLAY);
			}
		}
	}
	
}
