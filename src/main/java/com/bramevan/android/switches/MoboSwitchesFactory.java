package com.bramevan.android.switches;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.switches.MoboSwitch.SwitchMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds switch instances by ID and stores, per activity or per app widget, the order they appear
 * in as a comma-separated list of enum names.
 */
public class MoboSwitchesFactory {
	private static final String LOG_TAG = "MoboSwitchesFactory";

	public enum MoboSwitchID {
		WIFI, MOBILE_NETWORK, SOUND, BLUETOOTH, SYNC_ACCOUNT, BRIGHT, FLIGHT_MODE, GPS, SLEEP, ROTATION, VIBRATE, SYSTEMSETTING
	}

	/**
	 * Full preference key is this prefix plus the activity class name or the widget ID, e.g.
	 * "switches_42" for widget 42.
	 */
	public final static String SPF_ITEM_SWITCHES_LIST_PREFIX = "switches_";
	/**
	 * Separator between enum names in the saved string. Enum names contain no comma, so splitting
	 * on it recovers each name.
	 */
	public static final String SPF_DECOLLATOR = ",";

	/**
	 * Name of the shared preference file that holds every saved switch order.
	 */
	public static final String SPF_SWITCHES_SETTINGS = "spf_switches_settings";

	/**
	 * Create the DragGridItem list for the GridView in the activity who wants
	 * to show the switches.
	 * 
	 * @param context
	 *            The context of the caller.
	 * @param mode
	 *            The switches saved in configuration will have the same display
	 *            mode, one of QUICK_SETTING and COMMON_SETTING.
	 * @param itemCount
	 *            The number of items you want to show in the GridView.
	 * @return The switches list, and the MoboSwitch object psoition in the list
	 *         is same as saved. null if the itemCount is greater than the size
	 *         of all switches
	 */
	public static List<DragGridItem> createSwitchesFromConfigureForActivity(Context context, SwitchMode mode,
			int itemCount) {
		// The key is the name of the Activity.
		return createSwitchesFromConfigure(context, mode, loadPosition(context, context.getClass().getName()),
				itemCount);
	}

	/**
	 * Create the DraggirdItem list for the GridView in the APPWidget who wants
	 * to show the switches.
	 * 
	 * @param context
	 *            The context of the caller.
	 * @param appWidgetId
	 *            The ID of the APPWidget.
	 * @param mode
	 *            The switches saved in configuration will have the same display
	 *            mode, one of QUICK_SETTING and COMMON_SETTING.
	 * @param itemCount
	 *            The number of item you want to show in the GridView.
	 * @return The switches list, and the MoboSwitch object position in the list
	 *         is same as saved. null if the itemCount is greater than the size of
	 *         all switches
	 */
	public static List<DragGridItem> createSwitchesFromConfigureForWidget(Context context, long appWidgetId,
			SwitchMode mode, int itemCount) {
		// The key is the appwidget id.
		return createSwitchesFromConfigure(context, mode, loadPosition(context, Long.toString(appWidgetId)), itemCount);
	}

	/**
	 * Returns the first itemCount switches of switchesIds, in list order. Returns null when more
	 * items are asked for than there are IDs. An itemCount of zero gives an empty list.
	 */
	private static List<DragGridItem> createSwitchesFromConfigure(Context context, SwitchMode mode,
			List<MoboSwitchID> switchesIds, int itemCount) {
		// This check runs before any switch is built, so a null result never leaves receivers or
		// inflated views behind.
		if (itemCount > switchesIds.size())
			return null;

		List<DragGridItem> items = new ArrayList<DragGridItem>();
		// Stops once itemCount reaches zero, so IDs after the requested count are never
		// instantiated.
		for (MoboSwitchID id : switchesIds) {
			if (itemCount != 0) {
				items.add(MoboSwitchesFactory.createSwitch(context, id, mode));
				itemCount--;
			} else
				break;
		}
		return items;
	}

	/**
	 * Create one MoboSwitch instance and returen to the caller in the factory
	 * mode.
	 * 
	 * @param context
	 *            The context of the caller.
	 * @param id
	 *            The id of the switch you want to create. For exsample,
	 *            MoboSwitchesFactory.MoboSwitchID.WIFI.
	 * @param mode
	 *            The switch will be created in this mode. For example,
	 *            MoboSwitch.SwitchMode.QUICK_SETTING
	 * @return The expected MoboSwitch instance.
	 */
	public static SwitchItem createSwitch(Context context, MoboSwitchID id, SwitchMode mode) {
		// Each switch receives its own ID so that getSwitchIDList can later read the order back
		// from the grid items.
		SwitchItem moboSwitch = null;
		switch (id) {
		case WIFI:
			moboSwitch = new MoboWifiSwitch(context, mode, id);
			break;
		case MOBILE_NETWORK:
			moboSwitch = new MoboMobileNetworkSwitch(context, mode, id);
			break;
		case SOUND:
			moboSwitch = new MoboSoundSwitch(context, mode, id);
			break;
		case BLUETOOTH:
			moboSwitch = new MoboBluetoothSwitch(context, mode, id);
			break;
		case SYNC_ACCOUNT:
			moboSwitch = new MoboSyncAccountSwitch(context, mode, id);
			break;
		case BRIGHT:
			moboSwitch = new MoboBrightSwitch(context, mode, id);
			break;
		case FLIGHT_MODE:
			moboSwitch = new MoboFlightModeSwitch(context, mode, id);
			break;
		case GPS:
			moboSwitch = new MoboGpsSwitch(context, mode, id);
			break;
		case SLEEP:
			moboSwitch = new MoboSleepSwitch(context, mode, id);
			break;
		case ROTATION:
			moboSwitch = new MoboRotationSwitch(context, mode, id);
			break;
		case VIBRATE:
			moboSwitch = new MoboVibrateSwitch(context, mode, id);
			break;
		case SYSTEMSETTING:
			moboSwitch = new MoboSystemSettingSwitch(context, mode, id);
			break;
		default:
			// Only reachable if a MoboSwitchID constant is added without a matching case here.
			throw new RuntimeException("Can not create an undefined switch!");
		}
		return moboSwitch;
	}

	/**
	 * Reads the saved order for one key. An unreadable or unknown entry is logged and treated as
	 * no saved order. The result is never null.
	 */
	private static List<MoboSwitchID> loadPosition(Context context, String key) {
		List<MoboSwitchID> switchesIds = null;

		try {
			// MODE_MULTI_PROCESS makes this read see values that another process, such as a widget
			// host, has committed.
			SharedPreferences spf = context.getSharedPreferences(SPF_SWITCHES_SETTINGS,
					Context.MODE_MULTI_PROCESS);
			// When no order has been saved for this key, the default is an empty string, which
			// parses to an empty list.
			String idsString = spf.getString(SPF_ITEM_SWITCHES_LIST_PREFIX + key, "");
			switchesIds = parseStringToIDs(idsString);
		} catch (Exception e) {
			// Covers the IllegalArgumentException that Enum.valueOf throws for a stored name no
			// longer in MoboSwitchID.
			e.printStackTrace();
			Log.w(LOG_TAG, "Load position from shared prefrence failed!");
		}
		if (switchesIds == null) {
			switchesIds = new ArrayList<MoboSwitchID>();
		}

		// A saved list whose size differs from the number of switch IDs gets every ID it lacks
		// appended in declaration order.
		final int switchesSize = MoboSwitchID.values().length;
		if (switchesIds.size() != switchesSize) {
			for (MoboSwitchID id : MoboSwitchID.values())
				if (!switchesIds.contains(id))
					switchesIds.add(id);
		}

		return switchesIds;
	}

	/**
	 * Turns "WIFI,GPS" into [WIFI, GPS]. Throws IllegalArgumentException for any token that is not
	 * an enum constant name.
	 */
	private static List<MoboSwitchID> parseStringToIDs(String idsString) {
		ArrayList<MoboSwitchID> switchesIds = new ArrayList<MoboSwitchID>();
		String[] idList = idsString.split(SPF_DECOLLATOR);

		for (String id : idList) {
			// An empty input string splits to a single "" token; skipping it keeps the result
			// empty instead of throwing.
			if (id.equals(""))
				continue;
			switchesIds.add(MoboSwitchID.valueOf(id));
		}
		
		return switchesIds;
	}

	/**
	 * Inverse of parseStringToIDs: [WIFI, GPS] becomes "WIFI,GPS", with no separator before the
	 * first name or after the last.
	 */
	private static StringBuffer parseIDsToString(List<MoboSwitchID> switchIds) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < switchIds.size(); ++i) {
			if (i != 0)
				sb.append(SPF_DECOLLATOR);
			sb.append(switchIds.get(i).toString());
		}

		return sb;
	}

	/**
	 * The key uses the runtime class name of context, so this must be called with the same
	 * activity that later loads the order.
	 */
	public static void savePositionForActivity(Context context, List<MoboSwitchID> positions) {
		SharedPreferences spf = context.getSharedPreferences(SPF_SWITCHES_SETTINGS, Context.MODE_MULTI_PROCESS);
		// commit() writes synchronously, so a following load in another process reads the new
		// order.
		spf.edit().putString(SPF_ITEM_SWITCHES_LIST_PREFIX + context.getClass().getName(),
				parseIDsToString(positions).toString()).commit();
	}

	public static void savePositionForWidget(Context context, long appWidgetId, List<MoboSwitchID> positions) {
		SharedPreferences spf = context.getSharedPreferences(SPF_SWITCHES_SETTINGS, Context.MODE_MULTI_PROCESS);
		spf.edit().putString(SPF_ITEM_SWITCHES_LIST_PREFIX + appWidgetId, parseIDsToString(positions).toString())
				.commit();
	}

	/**
	 * Every item must be a SwitchItem; any other DragGridItem causes a ClassCastException.
	 */
	public static List<MoboSwitchID> getSwitchIDList(List<DragGridItem> itemList) {
		List<MoboSwitchID> ids = new ArrayList<MoboSwitchID>();
		for (DragGridItem item : itemList) {
			ids.add(((SwitchItem) item).getSwitchId());
		}
		return ids;
	}
}
