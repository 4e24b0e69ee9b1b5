/*
 * Turns message 1 into a notice dialog over the payment screen, building simple HTML from the
 * map's title and content.
 */
package com.privebex.android.payment.frame.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privebex.android.notice.NoticeDialog;
import com.privebex.lib.utils.DeviceUtil;

import java.util.HashMap;

/**
 * Shows the charge centre's notice (message 1, a map of "title" and "content") over the payment
 * screen.
 */
final class NoticeHandler extends Handler {
    final PriveBexActivity activity;

    NoticeHandler(PriveBexActivity activity) {
        // Bound to the main looper, so messages can be sent from any thread and the dialog is
        // still made on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored, and so is any message that arrives after the activity
        // set finished, so no dialog opens on a screen that has gone.
        if (msg.what != 1 || activity.finished) return;
        HashMap<String, String> notice = (HashMap<String, String>) msg.obj;
        activity.noticeDialog = new NoticeDialog(activity, activity.resourceManager, true, true,
                DeviceUtil.dipToPx(activity, 300), DeviceUtil.dipToPx(activity, 240));
        // Values go into the HTML as they are; a missing key shows as the text "null".
        activity.noticeDialog.load("<h3>" + notice.get("title") + "</h3><p>" + notice.get("content") + "</p>");
        activity.noticeDialog.show();
    }
}
