/* Stand-in for the Tencent unipay offline (SMS) SDK: the answer of an operator payment. */
package com.tencent.unipay.offline;

import java.util.HashMap;

public interface TencentUnipayMMMobilepayCallBack {
    void onInitFinish(String result);

    void onBillingFinish(int retCode, HashMap info, String msg);
}
