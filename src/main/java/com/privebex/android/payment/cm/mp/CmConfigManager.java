/*
 * Copies values from one shared MpConfigReader into static state. loadStopConfig must run before
 * getServiceNumber or getActiveStopPrices return anything useful, and initForActivity runs it
 * again. The stop list is kept raw and filtered by today's date on every call, so entries expire
 * without a reload.
 */
package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The settings of cm_mp.txt that the SMS payment needs, taken from the one MpConfigReader that
 * has read the file: the service number, and the prices whose SMS payment is stopped for now
 * ("stop", each a price and the last day, yyyy-MM-dd, it stays stopped).
 */
final class CmConfigManager {
    private static MpConfigReader reader;
    /**
     * Starts empty, so getActiveStopPrices returns an empty list before any load.
     */
    private static JSONArray stops = new JSONArray();
    /**
     * Null until loadStopConfig runs.
     */
    private static String serviceNumber;

    /** The reader of cm_mp.txt, made once for the application. */
    static synchronized MpConfigReader getReader(Context context) {
        if (reader == null) reader = new MpConfigReader(context.getApplicationContext());
        return reader;
    }

    static void loadStopConfig(Context context) {
        MpConfigReader config = getReader(context);
        try {
            String list = config.getCmValue("stop");
            // A missing stop value and an unparsable one both leave an empty list, so a bad file
            // stops no price.
            stops = list == null ? new JSONArray() : new JSONArray(list);
        } catch (Exception e) {
            stops = new JSONArray();
        }
        serviceNumber = config.getCmValue("service_number");
    }

    /** The number the SMS goes to, or null when cm_mp.txt names none. */
    static String getServiceNumber() {
        return serviceNumber;
    }

    static List<Double> getActiveStopPrices() {
        List<Double> prices = new ArrayList<Double>();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (int i = 0; i < stops.length(); i++) {
            JSONObject stop = stops.optJSONObject(i);
            // The strings compare correctly because yyyy-MM-dd has a fixed width. An entry whose
            // until equals today still counts. An entry without until compares against the empty
            // string, which sorts before any date, so it is dropped. A missing price is added as
            // NaN.
            if (stop != null && today.compareTo(stop.optString("until", "")) <= 0) prices.add(stop.optDouble("price"));
        }
        return prices;
    }

    /** The game's first screen is up: the stop list is taken again. */
    static void initForActivity(Activity activity) {
        loadStopConfig(activity);
    }
}
