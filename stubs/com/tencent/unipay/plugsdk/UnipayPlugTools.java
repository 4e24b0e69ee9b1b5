/* Stand-in for the Midas SDK's tools: the test-server switch (test_version stays false here). */
package com.tencent.unipay.plugsdk;

import android.content.Context;

public class UnipayPlugTools {
    public UnipayPlugTools(Context context) {
    }

    public void setUrlForTest() {
    }
}
