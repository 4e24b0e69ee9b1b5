/* Stand-in for the Unicom WoPlus payment screen (billing). No operator is here: it answers the
   request at once with its result extras, resultCode 1 "用户取消" (unpaid) unless a test sets
   resultCode to 0. */
package com.unicom.woopenchannelsmspayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnicomWoOpenPaymentMainActivity extends Activity {
    /** The resultCode the payment answers with; only a test sets it. */
    public static int resultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("resultCode", resultCode);
        answer.putExtra("resultStr", resultCode == 0 ? "支付成功" : "用户取消");
        answer.putExtra("chlOrderId", getIntent().getStringExtra("chlOrderId"));
        System.out.println("WoPlus: " + getIntent().getStringExtra("productName") + " " + getIntent().getStringExtra("money")
                + (resultCode == 0 ? " paid" : " not paid"));
        setResult(RESULT_OK, answer);
        finish();
    }
}
