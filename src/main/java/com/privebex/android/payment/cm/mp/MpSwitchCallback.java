/*
 * Receives the server's switch answer as JSON text. It stores the status and the fetch time in
 * BasicConfig under CM_MP_CONFIG and CM_MP_CONFIG_TIME. A failed request or a bad body is only
 * logged, and both stored values stay unchanged.
 */
package com.privebex.android.payment.cm.mp;

import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.utils.BasicConfig;
import com.privebex.lib.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the switch status and the time it was fetched.
 */
class MpSwitchCallback implements RequestCallback {

    final CMMpPlugin plugin;

    MpSwitchCallback(CMMpPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Object entity) {
        LogUtil.i("CMSmsPlugin", (String)entity);
        try {
            // If the body is not a JSON object, neither key is written.
            JSONObject jsonObject = new JSONObject((String)entity);
            // A missing "status" stores a value other than "1", which selects CmMpSmsPlugin.
            BasicConfig.putString("CM_MP_CONFIG", jsonObject.optString("status"));
            // The time is written only after parsing succeeds, so a parse failure leaves the old
            // time and the next pay retries.
            BasicConfig.putLong("CM_MP_CONFIG_TIME", System.currentTimeMillis());
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(ServerError error) {
        // Only logged: the stored status and time stay as they were, so the previous choice of
        // plugin holds.
        LogUtil.e("CMSmsPlugin", error.toString());
    }
}
