/*
 * Background service that decides when to refresh weather data and starts the fetches. onCreate
 * registers a receiver for time ticks and screen on/off, sets a location callback and starts a
 * first fetch. startGetWeatherData tries the cached result first and otherwise fetches by county
 * or city name, or asks LocationUtils for a "city:district" string that leads to a fetch by
 * district. mRequstResultHandler receives the outcome codes: a failure triggers one retry with the
 * city name, and a success stamps the update time. checkNeedUpdate gates later fetches by network
 * state, elapsed time and a 30-second throttle, using the shared start/end/check timestamps.
 */
package com.obdevex.data;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.obdevex.control.Common;
import com.obdevex.control.EventPool;
import com.obdevex.mobiletool.LocationUtils;
import com.obdevex.mobiletool.UrlEncode;

import java.io.IOException;
import java.util.ArrayList;

public class WeatherUpdateService extends Service {
    private static final String TAG = "WeatherUpdateService";

    private static final boolean DEBUG = false;

    /**
     * Intent action strings; in this class only WEATHER_PANEL_ACTION is compared, in
     * onStartCommand.
     */
    public static final String UPDATE_WEATHER_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.UPDATEWEATHER";
    public static final String STOP_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.STOPSELF";
    public static final String WEATHER_UPDATE_ACTION = "com.zhangshangwindowszhutis.UPDATEWEATHER";
    public static final String WEATHER_PANEL_ACTION = "com.zhangshangwindowszhutis.WeatherPanelHotArea";
    public static final String ACTIVATE_WIDGET_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.ACTIVATE_WIDGET_ACTION";
    public static final String UPDATE_TIME_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.UPDATETIME";
    public static final String DISABLE_WIDGET_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.DISABLE_WIDGET_ACTION";
    public static final String WEATHER_UPDATE_SUCCESS_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.UPATE_SUCCESS_ACTION";
    public static final String WEATHER_UPDATE_FAIL_ACTION = "com.zhangshangwindowszhutis.favorstyle.weather.UPATE_FAIL_ACTION";

    /**
     * Time format codes; getTimeFormat returns TIME_FORMAT_24 in every case.
     */
    private static final int TIME_FORMAT_24 = 0;
    private static final int TIME_FORMAT_AM = 1;
    private static final int TIME_FORMAT_PM = 2;

    // Collection of all weather info
    public static ArrayList<WeatherInfo> mAllWeather;

    /**
     * Message codes for mRequstResultHandler; startGetWeatherData also compares the result of
     * GetWeatherTask.parseResult with GET_INFO_SUCCESS.
     */
    public static final int GET_INFO_FAIL = 0x10;
    public static final int GET_INFO_SUCCESS = 0x11;
    public static final int GET_INFO_EXCEPTION = 0x12;
    public static final int INIT_WEATHER = 0x13;
    public static final int UPDATE_TIME = 0x14;

    private String mCityName;
    private String mCountyName;
    private String mProvinceName;

    private Context mContext;

    /**
     * Filled by the location callback from a "city:district" string; mTryAgin allows one fallback
     * fetch and is re-armed by startGetWeatherData.
     */
    private String tryCity = "";
    private String tryDistrict = "";
    private boolean mTryAgin = true;

    private LocationUtils mLocationUtils = new LocationUtils();

    /**
     * Millisecond timestamps: start is the last successful update, end the latest checkNeedUpdate
     * call, check the last time an update passed the 30-second throttle.
     */
    private long start = 0;
    private long end = 0;
    private long check = 0;

    /**
     * Cleared on SCREEN_OFF so time ticks skip update checks while the screen is off.
     */
    private boolean isSreenOn = true;// Default value

    private  BroadcastReceiver mTimePickerBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent leaves the action as "", which matches no branch, so the event is
            // ignored.
            String str = "";
            if (intent != null) {
                str = intent.getAction();
            }
            // ACTION_TIME_TICK arrives once a minute, so this branch polls checkNeedUpdate every
            // minute while the screen is on.
            if (str.equals(Intent.ACTION_TIME_TICK)
                    || str.equals(Intent.ACTION_TIME_CHANGED)

                    || str.equals(Intent.ACTION_DATE_CHANGED)
                    || str.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

                if (isSreenOn) {
                    // Any exception from the check or the fetch is swallowed inside the receiver.
                    try {
                        if (checkNeedUpdate(false)) {
                            startGetWeatherData();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (str.equals(Intent.ACTION_SCREEN_ON)) {
                isSreenOn = true;
                mRequstResultHandler.sendEmptyMessage(UPDATE_TIME);
            } else if (str.equals(Intent.ACTION_SCREEN_OFF)) {
                isSreenOn = false;
            }
        }
    };

    /**
     * Overrides dispatchMessage, so messages are handled here directly; the no-argument Handler is
     * bound to the looper of the thread that creates the service.
     */
    private Handler mRequstResultHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case GET_INFO_FAIL:
                case GET_INFO_EXCEPTION:
                    // The first failure refetches by tryCity in mode 2; the flag drops to false,
                    // so a second failure ends the attempt until startGetWeatherData re-arms it.
                    if (mTryAgin) {
                        mTryAgin = false;
                        getWeatherData(tryCity, 2);
                    }
                    break;
                case GET_INFO_SUCCESS:
                    // Uses the time of the latest checkNeedUpdate call as the update time, which
                    // pushes the next automatic update out by 30 minutes or 2 hours.
                    start = end;
                    break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Scans only the top-level asset names for "weather.wmb"; a null manager, a null list or an
     * IOException gives false.
     */
    public static boolean findWmb(AssetManager assetManager) {
        try {
            if (assetManager != null) {
                String[] list = assetManager.list("");
                if (list != null) {
                    for (String item : list) {
                        if (item.equals("weather.wmb")) {
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mRequstResultHandler.sendEmptyMessage(INIT_WEATHER);
        registerReceiver();

        // Inputs without a colon are ignored; for "CityA:DistrictB" tryCity becomes "CityA",
        // tryDistrict "DistrictB", and the district is fetched first in mode 1 with the city kept
        // for the fallback.
        mLocationUtils.setOnGetCityListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent Event) {
                String cityData = Event.getPara().toString();
                if (cityData.contains(":")) {
                    tryCity = cityData.split(":")[0];
                    tryDistrict = cityData.split(":")[1];
                    getWeatherData(tryDistrict, 1);
                }
            }
        });
        // The first fetch bypasses checkNeedUpdate, so no interval or throttle applies on
        // creation.
        startGetWeatherData();

    }

    private void startGetWeatherData() {
        String fileResult = null;
        // The cached result is parsed first; on success it posts GET_INFO_SUCCESS and skips any
        // network fetch.
        fileResult = ConfigCache.getUrlCache(UrlEncode.encode("fosWeatherSave.txt"));
        if (!TextUtils.isEmpty(fileResult)) {
            int re = GetWeatherTask.parseResult(fileResult);
            if (re == GET_INFO_SUCCESS) {
                mRequstResultHandler.sendEmptyMessage(re);
                return;
            }
        }
        mTryAgin = true;
        // County is preferred over city; if a province is set but both names are empty, nothing is
        // fetched, and without a province the city comes from the location lookup.
        if (mProvinceName != null && !mProvinceName.equals("")) {
            if (mCountyName != null && !mCountyName.equals("")) {
                getWeatherData(mCountyName, 1);
            } else if (mCityName != null && !mCityName.equals("")) {
                getWeatherData(mCityName, 1);
            }
        } else {
            mLocationUtils.getCity(mContext, false);
        }
    }

    /**
     * Each call builds a new GetWeatherTask holding the result handler; mode 1 is used for county,
     * city and district names, mode 2 for the city fallback.
     */
    private void getWeatherData(String path, int modeType) {
        GetWeatherTask task = new GetWeatherTask(mContext, mRequstResultHandler, path, modeType);
        task.execute();
    }

    private int getTimeFormat() {
        return TIME_FORMAT_24;
    }

    @Override
    public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
        String action = "";
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }
        // The forced check only updates the timestamps and the throttle here; no fetch is started
        // on this path.
        if (action.equals(WEATHER_PANEL_ACTION)) {
            checkNeedUpdate(true);
        } else {
            boolean needUpdate = checkNeedUpdate(false);
            if (needUpdate) {
                startGetWeatherData();
            }
        }
        return super.onStartCommand(intent, paramInt1, paramInt2);
    }

    /**
     * Elapsed time decides: state 1 needs over 1,800,000 ms (30 min), state 2 over 7,200,000 ms (2
     * h), and a negative value (clock set back) forces an update for any non-zero state; for
     * example with state 1, start 0 and end 2,000,000 the result is true, unless check was
     * 1,990,000, since 10,000 ms is within the throttle.
     */
    private boolean checkNeedUpdate(boolean hander) {
        boolean isUpdate = hander;
        end = System.currentTimeMillis();
        long expired_time = end - start;
        long expired_check = end - check;

        if (Common.mNetWorkState != 0 && expired_time < 0) {
            isUpdate = true;
        }

        if (Common.mNetWorkState == 1 && expired_time > 1800000) {
            isUpdate = true;
        } else if (Common.mNetWorkState == 2 && expired_time > 7200000) {
            isUpdate = true;
        }

        if (isUpdate) {
            // Only a passing request moves check forward, so refused requests never extend the
            // throttle window.
            if (expired_check <= 30000) {// for Avoid frequent update
                isUpdate = false;
            } else {
                check = end;
            }
        }
        return isUpdate;
    }

    /**
     * Listens for time changes and screen on/off; a registration exception is swallowed and the
     * service keeps running without the receiver.
     */
    private void registerReceiver() {
        IntentFilter updateIntent = new IntentFilter();
        updateIntent.addAction(Intent.ACTION_TIME_TICK);
        updateIntent.addAction(Intent.ACTION_TIME_CHANGED);
        updateIntent.addAction(Intent.ACTION_DATE_CHANGED);
        updateIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        updateIntent.addAction(Intent.ACTION_SCREEN_ON);
        updateIntent.addAction(Intent.ACTION_SCREEN_OFF);
        try {
            registerReceiver(mTimePickerBroadcast, updateIntent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and clears the static weather list shared through the class.
        if (mTimePickerBroadcast != null)
            unregisterReceiver(mTimePickerBroadcast);
        if (mAllWeather != null)
            mAllWeather = null;
    }

}
