/*
 * Checks the delayed notification of RMService under Robolectric. After startCommand, no
 * notification with id 1 may exist after one second. The test then polls every 100 ms for up to
 * eight more seconds, and expects a single notification with the auto-cancel flag set.
 */
package com.talvetro.runningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RMServiceTest {

    @Test
    public void startPostsNotificationAfterFourSeconds() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = Shadows.shadowOf(
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        Robolectric.buildService(RMService.class).create().startCommand(0, 1);
        // At this point the service has been running about one second, so a notification here
        // would mean it was posted too early.
        Thread.sleep(1000);
        assertNull(nm.getNotification(1));
        // The deadline bounds the wait; if nothing is posted by then, the loop ends and
        // assertNotNull fails instead of hanging.
        long end = System.currentTimeMillis() + 8000;
        while (nm.getNotification(1) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Notification n = nm.getNotification(1);
        assertNotNull(n);
        // Masking keeps only the auto-cancel bit, so other flags on the notification do not affect
        // the check.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(1, nm.size());
    }
}
