/*
 * Sends a QQ share; the tests pass keys such as msg_type, share_to, title and image.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import java.util.HashMap;

public interface QQShareInterface {
    void sendQQShareMessage(Activity activity, HashMap<String, Object> shareParams);
}
