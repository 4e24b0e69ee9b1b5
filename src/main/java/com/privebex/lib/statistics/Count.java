/*
 * Reports payment events using static state. init stores the version, key and user. Every report
 * then goes through send, which adds those fields, the cache's channel id and a timestamp, and
 * posts the request. When PriveBexCache.get throws IllegalStateException, send queues only the
 * event name and returns. record drains that queue later. Queued events therefore lose their
 * value, product, pay source and method.
 */
package com.privebex.lib.statistics;

import android.content.Context;

import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.internal.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payment statistics: each event is sent in the background to the SDK server's "statistics" path
 * with the game's key, version and user. record() sends the events kept since the last send.
 */
public class Count {
    /**
     * Sent as the value for events that carry none.
     */
    public static final String VALUE_EMPTY = "";
    public static final String VALUE_CASUAL = "casual";
    public static final String VALUE_ONLINE_FAST = "online_fast";
    public static final String VALUE_ONLINE_NORMAL = "online_normal";
    public static final String VALUE_PAY_FROM_LDB = "ldb";
    public static final String VALUE_PAY_FROM_LDMEMBER = "ldmember";

    /**
     * Event names, which send passes through unchanged as the "event" field.
     */
    public static final String CASUAL_GAME_PAY_INTERFACE = "casual_game_pay_interface";
    public static final String ONLINE_GAME_PAY_INTERFACE = "online_game_pay_interface";
    public static final String GAME_CENTER_INTERFACE = "game_center_interface";
    public static final String PAYMENT_NOTICE_SHOW = "payment_notice_show";
    public static final String ALIPAY_CLICK = "alipay_click";
    public static final String ALIPAY_SUCCESS = "alipay_success";
    public static final String ALIPAY_FAIL = "alipay_fail";
    public static final String ALIPAY_CANCEL = "alipay_cancel";
    public static final String ALIPAY_MINI_OLD = "alipay_mini_old";
    public static final String ALIPAY_PAY_FROM_LDB_ENTER = "alipay_ldb_enter";
    public static final String ALIPAY_PAY_FROM_LDB_SUCCESS = "alipay_ldb_success";
    public static final String ALIPAY_PAY_FROM_LDB_FAIL = "alipay_ldb_fail";
    public static final String ALIPAY_PAY_FROM_LDB_CANCEL = "alipay_ldb_cancel";
    public static final String ALIPAY_PAY_FROM_LDMEMBER_ENTER = "alipay_ldmember_enter";
    public static final String ALIPAY_PAY_FROM_LDMEMBER_SUCCESS = "alipay_ldmember_success";
    public static final String ALIPAY_PAY_FROM_LDMEMBER_FAIL = "alipay_ldmember_fail";
    public static final String ALIPAY_PAY_FROM_LDMEMBER_CANCEL = "alipay_ldmember_cancel";
    public static final String UPMP_CLICK = "upmp_click";
    public static final String YILIAN_CLICK = "yilian_click";
    public static final String TENPAY_CLICK = "tenpay_click";
    public static final String LEDOUBI_CLICK = "ledoubi_click";
    public static final String CARD_PAY_CLICK = "card_pay_click";
    public static final String CARD_19PAY_CLICK = "card_19pay_click";
    public static final String WECHAT_PAY_CLICK = "wechat_pay_click";
    public static final String WECHAT_PAY_SUCCESS = "wechat_pay_success";
    public static final String WECHAT_PAY_FAIL = "wechat_pay_fail";
    public static final String REDEEM_SUCCESS = "redeem_success";
    public static final String REDEEM_FAIL = "redeem_fail";
    public static final String CM_READ_PAY_CLICK = "cm_read_pay_click";
    public static final String CM_READ_PAY_SUCCESS = "cm_read_pay_success";
    public static final String CM_READ_PAY_FAIL = "cm_read_pay_fail";
    public static final String CM_READ_PAY_CANCEL = "cm_read_pay_cancel";
    public static final String TENCENT_SMS_PAY_CLICK = "tencent_sms_pay_click";
    public static final String TENCENT_SMS_PAY_SUCCESS = "tencent_sms_pay_success";
    public static final String TENCENT_SMS_PAY_FAIL = "tencent_sms_pay_fail";
    public static final String TENCENT_SMS_PAY_CANCEL = "tencent_sms_pay_cancel";
    public static final String TENCENT_SMS_PAY_TIMEOUT = "tencent_sms_pay_timeout";
    public static final String WOPLUS_PAY_CLICK = "woplus_pay_click";
    public static final String WOPLUS_PAY_SUCCESS = "woplus_pay_success";
    public static final String WOPLUS_PAY_FAIL = "woplus_pay_fail";
    public static final String WOPLUS_PAY_SEND_MESSAGE_SUCCESS = "woplus_send_message_success";
    public static final String WOPLUS_PAY_SEND_MESSAGE_FAIL = "woplus_send_message_fail";
    public static final String WOPLUS_PAY_SEND_MESSAGE_TIMEOUT = "woplus_send_message_timeout";

    /**
     * These start empty rather than null, so events sent before init still carry strings for these
     * fields.
     */
    private static String appVersion = "";
    private static String appKey = "";
    private static String uid = "";
    /**
     * Holds event names queued while no cache exists. It is guarded by synchronizing on the list
     * itself, so concurrent reports and record do not interleave on it.
     */
    private static final List<String> pending = new ArrayList<String>();

    /**
     * Sets the fields that later sends read. The values are not checked.
     */
    public static void init(Context context, String version, String key, String userId) {
        appVersion = version;
        appKey = key;
        uid = userId;
    }

    /**
     * Changes the user for events sent from now on. Queued events pick up the uid current when
     * record runs, not the one current when they happened.
     */
    public static void setUid(String userId) {
        uid = userId;
    }

    /**
     * Uses VALUE_EMPTY, so the value field is an empty string rather than null.
     */
    public static void onActionReportEventSingle(String event) {
        onActionReportEventSingle(event, VALUE_EMPTY);
    }

    public static void onActionReportEventSingle(String event, String value) {
        send(event, value, null, null, null);
    }

    /**
     * Leaves pay_from null and passes the product and method ids as given.
     */
    public static void onActionReportEventOne(String productId, String event, String methodId) {
        send(event, VALUE_EMPTY, productId, null, methodId);
    }

    public static void onActionReportEvent(String productId, String event, String payFrom, String methodId) {
        send(event, VALUE_EMPTY, productId, payFrom, methodId);
    }

    /** Sends the events kept while the SDK had no cache yet. */
    public static void record() {
        // Takes a snapshot and clears the queue under the lock, then sends outside it. If the
        // cache is still missing, send re-queues each event into pending, which the loop is not
        // iterating. For example, with ["a","b"] queued and no cache, pending ends as ["a","b"]
        // again.
        List<String> events;
        synchronized (pending) {
            events = new ArrayList<String>(pending);
            pending.clear();
        }
        for (String e : events) send(e, VALUE_EMPTY, null, null, null);
    }

    private static void send(String event, String value, String productId, String payFrom, String methodId) {
        PriveBexCache cache;
        try {
            // Only IllegalStateException means "not ready yet". Any other exception from get
            // reaches the caller of the report method.
            cache = PriveBexCache.get();
        } catch (IllegalStateException e) {
            synchronized (pending) {
                pending.add(event);
            }
            return;
        }
        // Missing ids are put as null entries rather than left out.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event", event);
        params.put("value", value);
        params.put("product_id", productId);
        params.put("pay_from", payFrom);
        params.put("method_id", methodId);
        params.put("app_key", appKey);
        params.put("app_version", appVersion);
        params.put("uid", uid);
        params.put("channel", cache.getChannelId());
        // The time is taken at send, so a queued event carries the time record ran.
        params.put("time", System.currentTimeMillis());
        RequestExecutor.makeRequestInBackground("POST", "statistics", params, 0, null, null);
    }
}
