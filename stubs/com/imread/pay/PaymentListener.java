/* Stand-in for the imread (China Mobile Read) payment SDK: the answer of a payment. */
package com.imread.pay;

public interface PaymentListener {
    void onCompleted(int resultCode, String resultString);
}
