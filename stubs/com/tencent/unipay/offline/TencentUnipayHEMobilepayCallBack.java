/* Stand-in for the Tencent unipay offline (SMS) SDK: the answer of an operator payment. */
package com.tencent.unipay.offline;

public interface TencentUnipayHEMobilepayCallBack {
    void onResult(int resultCode, String billingIndex, Object obj);
}
