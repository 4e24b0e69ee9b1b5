/* Stand-in for the Alipay SDK's PayTask (billing). No Alipay app or account is here: a payment
   answers "user cancelled" (6001) unless a test sets answer to "9000"; the answer has the
   resultStatus={...};memo={...};result={...} form of Alipay. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The resultStatus a payment answers with; only a test sets it. */
    public static String answer = "6001";

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String pay(String orderInfo) {
        boolean paid = "9000".equals(answer);
        String result = paid ? orderInfo + "&success=\"true\"" : "";
        System.out.println("Alipay: " + (paid ? "paid" : "not paid (" + answer + ")"));
        return "resultStatus={" + answer + "};memo={" + (paid ? "" : "用户取消") + "};result={" + result + "}";
    }
}
