/*
 * Runs the nearby-apps screen. On creation it checks the network and then GPS, and either starts a
 * ScanAppsManager scan or shows a blocking dialog that opens system settings or closes the screen.
 * Coming back from settings runs the same checks again. The scan reports through
 * nearbyAppsListener, which drives the LbsLayer animation and backgrounds and hands the layer the
 * wrapped app list. onSelectedApp, the LbsLayer.ILbsListener callback, opens the chosen app or its
 * market page, and onDestroy stops the scan and detaches the listener.
 */
package com.bramevan.android.lbs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.bramevan.android.PopActivity;
import com.bramevan.android.R;
import com.bramevan.android.model.RecommendAppInfo;
import com.bramevan.android.util.NetworkUtils;
import com.bramevan.android.util.ToastMaster;
import com.bramevan.android.util.Utils;
import com.bramevan.android.utils.StatisticUtils;

import java.util.ArrayList;

public class NearbyActivity extends PopActivity implements LbsLayer.ILbsListener {
    /**
     * Request codes for the settings screens; onActivityResult handles both the same way, by
     * running the checks again.
     */
    private static final int GPS_REQUEST_CODE = 0;
    private static final int NETWORK_REQUEST_CODE = 1;
    /**
     * Dialog ids for showDialog and onCreateDialog. They are a separate number space from the
     * request codes, so NO_NETWORK_DIALOG sharing the value 1 with NETWORK_REQUEST_CODE causes no
     * clash.
     */
    private static final int NO_GPS_DIALOG = 2;
    private static final int NO_NETWORK_DIALOG = 1;

    private LbsLayer mLbsLayer;
    ScanAppsManager mScanAppsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation throws, the screen finishes without scanning.
        try {
            setContentView(R.layout.activity_nearby);
        } catch (Throwable e) {
            finish();
            return;
        }

        // Looked up before any scan starts, because every listener callback dereferences
        // mLbsLayer.
        mLbsLayer = (LbsLayer) findViewById(R.id.lbs_layer);

        // The listener is attached before startScanApps so the first onLocationStart reaches the
        // layer; nearbyAppsListener is a field initializer and is already set at this point.
        mScanAppsManager = new ScanAppsManager(this);
        mScanAppsManager.setNearbyListener(nearbyAppsListener);
        startScanApps();

        StatisticUtils.userEvent(this, StatisticUtils.EVENT_ID_CLICK_NEARBY_ICON);
    }

    /**
     * Checks the network before GPS, so with both off only the network dialog appears. For
     * example, the user enables Wi-Fi and returns, onActivityResult gets NETWORK_REQUEST_CODE,
     * this runs again and, with GPS still off, shows the GPS dialog.
     */
    private void startScanApps() {
        if (NetworkUtils.isNetworkAvailable()) {
            if (Utils.isGpsEnabled(this)) {
                mScanAppsManager.startScanApps();
            } else {
                showDialog(NO_GPS_DIALOG);
            }
        } else {
            showDialog(NO_NETWORK_DIALOG);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case NO_GPS_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.nearby_location_service_closed))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.nearby_set_gps),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        try {
                                            // Started for a result so that onActivityResult
                                            // re-runs the checks when the user comes back.
                                            startActivityForResult(intent, GPS_REQUEST_CODE);
                                        } catch (ActivityNotFoundException ex) {
                                            // The location settings activity may not be
                                            // found. In that case show the general
                                            // settings.
                                            intent.setAction(Settings.ACTION_SETTINGS);
                                            // If neither settings screen can start, the dialog
                                            // only closes and no new check is triggered.
                                            try {
                                                startActivityForResult(intent, GPS_REQUEST_CODE);
                                            } catch (Exception e) {
                                            }
                                        }
                                        dialog.cancel();

                                    }
                                })
                        .setNegativeButton(R.string.nearby_dialog_cancl,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Without location no scan can run, so declining closes
                                        // the screen.
                                        finish();
                                    }
                                })
                        .create();
                break;
            case NO_NETWORK_DIALOG:
                dialog = new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage(getString(R.string.setnetwork))
                        .setPositiveButton(getString(R.string.nearby_set_gps),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 进入手机中的wifi网络设置界面
                                        Intent intent = new Intent(
                                                Settings.ACTION_WIFI_SETTINGS);
                                        try {
                                            startActivityForResult(intent, NETWORK_REQUEST_CODE);
                                        } catch (ActivityNotFoundException ex) {
                                            // The setting activity may not be found.
                                            // In that case show the general settings.
                                            intent.setAction(Settings.ACTION_SETTINGS);
                                            try {
                                                startActivityForResult(intent, NETWORK_REQUEST_CODE);
                                            } catch (Exception e) {
                                            }
                                        }
                                        dialog.cancel();

                                    }
                                })
                        .setNegativeButton(R.string.nearby_dialog_cancl,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                }).create();
                break;
        }
        return dialog;
    }

    public static final void launch(Context context) {
        Intent intent = new Intent(context, NearbyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GPS_REQUEST_CODE:
            case NETWORK_REQUEST_CODE:
                startScanApps();
                break;
        }
    }

    /**
     * Maps scan progress onto the layer. The start of location starts the scan animation, a city
     * result switches the background, and a failure at any stage stops the animation. Coordinates
     * and the city-start event leave the screen unchanged.
     */
    private ScanAppsManager.NearbyAppListener nearbyAppsListener = new ScanAppsManager.NearbyAppListener() {

        @Override
        public void onLocationStart() {
            mLbsLayer.startScanUI();
        }

        @Override
        public void onLocationSuccess(String latitude, String longitude) {

        }

        @Override
        public void onGetCityStart() {

        }

        @Override
        public void onGetCitySuccess(String country, String city) {
            mLbsLayer.useNewBackground();
        }

        @Override
        public void onGetNearbyAppsSuccess(ArrayList<RecommendAppInfo> nearbyAppList) {
            // Wraps each RecommendAppInfo, in the same order, with isShow set to false before
            // handing the list to the layer. An empty result still stops the animation and passes
            // an empty list.
            ArrayList<NearbyRecommendApp> mNearbyAppList = new ArrayList<NearbyRecommendApp>(
                    nearbyAppList.size());

            int len = nearbyAppList.size();
            for (int i = 0; i < len; i++) {
                NearbyRecommendApp app = new NearbyRecommendApp();
                app.isShow = false;
                app.appInfo = nearbyAppList.get(i);

                mNearbyAppList.add(app);
            }

            mLbsLayer.stopScanUI();
            mLbsLayer.showPointBackGround();
            mLbsLayer.useNewBackground();
            mLbsLayer.initNewAppList(mNearbyAppList);
        }

        @Override
        public void onFail(int type) {
            // Only the app list failure shows a toast, because after the first two the chain
            // continues without coordinates or city.
            switch (type) {
                case NEARBY_LOCATION_ERROR:
                    mLbsLayer.stopScanUI();
                    break;
                case NEARBY_GET_CITY_ERROR:
                    mLbsLayer.stopScanUI();
                    break;
                case NEARBY_GET_NEARBY_APPS_ERROR:
                    mLbsLayer.stopScanUI();
                    ToastMaster.makeText(getApplicationContext(),
                            R.string.nearby_fail_get_app, Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mScanAppsManager is still null when inflation failed in onCreate. Stopping also clears
        // the listener, so later callbacks no longer touch the layer of a destroyed screen.
        if (mScanAppsManager != null)
            mScanAppsManager.stopScanApps();
    }

    @Override
    public void onSelectedApp(RecommendAppInfo item) {

        PackageManager pm = getPackageManager();
        Intent i = null;

        try {
            i = pm.getLaunchIntentForPackage(item.packName);
        } catch (Exception e) {
            i = item.setMarketIntent();
        }

        // Fall back to the market page when the app is not installed
        if (i == null)
            i = item.setMarketIntent();

        if (i != null) {
            try {
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
