/*
 * Gson bean for a created order; toString serializes every field to JSON and leaves out null ones.
 */
package com.privebex.android.payment.wechat.bean;

import com.google.gson.Gson;

/**
 * A WeChat order made by the server (payments/create): its id and WeChat's prepay values.
 */
public class Payment {
    public String id;
    public String ref_no;
    public String noncestr;
    public String timestamp;
    public String package_value;
    public String appkey;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
