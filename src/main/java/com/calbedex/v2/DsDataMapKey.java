/*
 * Holds the string keys that callers use when building event data maps for recharge, consume,
 * command, report, quit and error events. Several keys share one string across groups, such as
 * totalcoin, itemid, itemcnt, itemprice, totalfee, totalexp and modifyexp. A map filled with one
 * group's constants therefore reads the same under another group's constants for those entries.
 */
package com.calbedex.v2;

public class DsDataMapKey {
    /**
     * The recharge path key is "path", while the report group uses "event_path", so these two path
     * keys are not interchangeable.
     */
    public static final String RECHARGE_MAP_KEY_EVENT_PATH = "path";
    public static final String RECHARGE_MAP_KEY_PAY_MONEY = "pay_money";
    public static final String RECHARGE_MAP_KEY_PAY_TYPE = "pay_type";
    public static final String RECHARGE_MAP_KEY_TOTALCOIN = "totalcoin";
    public static final String RECHARGE_MAP_KEY_ITEMID = "itemid";
    public static final String RECHARGE_MAP_KEY_ITEMCNT = "itemcnt";
    public static final String RECHARGE_MAP_KEY_ITEMPRICE = "itemprice";
    public static final String RECHARGE_MAP_KEY_TOTALFEE = "totalfee";
    public static final String RECHARGE_MAP_KEY_TOTALEXP = "totalexp";
    public static final String RECHARGE_MAP_KEY_MODIFYEXP = "modifyexp";
    public static final String RECHARGE_MAP_KEY_TYPE = "type";

    public static final String CONSUME_MAP_KEY_TOTALCOIN = "totalcoin";
    public static final String CONSUME_MAP_KEY_ITEMID = "itemid";
    public static final String CONSUME_MAP_KEY_ITEMCNT = "itemcnt";
    public static final String CONSUME_MAP_KEY_ITEMPRICE = "itemprice";
    public static final String CONSUME_MAP_KEY_TOTALFEE = "totalfee";
    public static final String CONSUME_MAP_KEY_TOTALEXP = "totalexp";
    public static final String CONSUME_MAP_KEY_MODIFYEXP = "modifyexp";


    /**
     * The command group's opuid and opopenid keys; COMMOND_MAP_KEY_PID further down belongs to the
     * same group.
     */
    public static final String COMMOND_MAP_KEY_OPUID = "opuid";

    public static final String COMMOND_MAP_KEY_OPOPENID = "opopenid";


    public static final String REPORT_MAP_KEY_EVENT_PATH = "event_path";
    public static final String REPORT_MAP_KEY_TOTALEXP = "totalexp";
    public static final String REPORT_MAP_KEY_ONLINETIME = "onlinetime";
    public static final String REPORT_MAP_KEY_TOTALCOIN = "totalcoin";
    public static final String REPORT_MAP_KEY_ITEMID = "itemid";
    public static final String REPORT_MAP_KEY_ITEMCNT = "itemcnt";
    public static final String REPORT_MAP_KEY_ITEMPRICE = "itemprice";
    public static final String REPORT_MAP_KEY_TOTALFEE = "totalfee";
    public static final String REPORT_MAP_KEY_MODIFYEXP = "modifyexp";
    /**
     * Like REPORT_MAP_KEY_EVENT_PATH, this key uses an underscore, unlike the other report keys.
     */
    public static final String REPORT_MAP_KEY_ACTIONID = "action_id";

    /**
     * Shares the "onlinetime" string with REPORT_MAP_KEY_ONLINETIME.
     */
    public static final String QUIT_MAP_KEY_ONLINETIME = "onlinetime";

    public static final String COMMOND_MAP_KEY_PID = "pid";
    public static final String ERROR_MAY_KEY_DETAIL = "error_detail";


}
