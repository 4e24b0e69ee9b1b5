package com.privebex.android.payment.cm.mp;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The settings of cm_mp.txt that the SMS payment needs: the service number, and the prices whose
 * SMS payment is stopped for now ("stop", each a price and the last day, yyyy-MM-dd, it stays
 * stopped).
 */
final class CmConfigManager {
    private static JSONArray stops = new JSONArray();
    private static String serviceNumber;

    static void loadStopConfig(Context context) {
        try {
            InputStream in = context.getAssets().open("privebex/cm/mp/cm_mp.txt");
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONObject config = new JSONObject(text);
            JSONArray list = config.optJSONArray("stop");
            stops = list == null ? new JSONArray() : list;
            serviceNumber = config.optString("service_number", null);
        } catch (Exception e) {
            stops = new JSONArray();
            serviceNumber = null;
        }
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
            if (stop != null && today.compareTo(stop.optString("until", "")) <= 0) prices.add(stop.optDouble("price"));
        }
        return prices;
    }

    /** The game's first screen is up: the stop list is read again. */
    static void initForActivity(Activity activity) {
        loadStopConfig(activity);
    }
}
