/*
 * Robolectric tests of the "user_tencent" plugin, which the registry also returns for "user". They
 * cover QQ sign-in through the server's token request, reuse of the cached QQ session, three kinds
 * of QQ share, and template lookups. setUp starts ConfigManager, then PriveBex with channel
 * talvetro_test, waits for the completion callback, and clears Tencent.shared, the record of sent
 * shares.
 */
package com.dornero.android.user.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.privebex.android.PriveBex;
import com.privebex.android.PriveBexSettings;
import com.s1.lib.internal.AppEnvironment;
import com.s1.lib.internal.ConfigManager;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.talvetro.runningman.TestSupport;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TencentUserPluginTest {
    private Activity activity;
    private TencentUserPlugin plugin;
    /**
     * Every plugin answer is appended here by results::add, and await takes them oldest first.
     */
    private final List<PluginResult> results = new ArrayList<PluginResult>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts PriveBexCache on the activity and sets AppConfig.cachePath before the SDK itself
        // starts.
        ConfigManager.init(activity);
        final List<String> done = new ArrayList<String>();
        PriveBex.initialize(activity, new PriveBexSettings("key", "secret", "talvetro_test"), new PriveBex.SkynetInterface() {
            @Override
            public void onSdkInitializeCompleted() {
                done.add("init");
            }
        });
        TestSupport.waitFor(() -> !done.isEmpty());
        plugin = (TencentUserPlugin) PluginManager.getInstance(null).getPlugin("user_tencent");
        // Clears shares from an earlier test so the size checks below count from zero.
        Tencent.shared.clear();
    }

    private PluginResult await() throws Exception {
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void loginSignsInThroughQQAndTheServer() throws Exception {
        UserInterface user = (UserInterface) PluginManager.getInstance(null).getPlugin("user");
        // An identity check, not equality: "user" and "user_tencent" name one instance.
        assertTrue(user == plugin);
        // No token_key is stored yet, so LoginAbstract reports not authorized.
        assertFalse(user.isAuthorized());
        user.login(activity, "extra", results::add);
        PluginResult result = await();
        assertEquals(PluginResult.Status.OK, result.getStatus());
        Map<?, ?> tokens = (Map<?, ?>) result.getData();
        assertNotNull(tokens.get("token_key"));
        assertNotNull(tokens.get("token_secret"));
        // TokenRequest stored token_key in ConfigManager before answering, so isAuthorized is now
        // true.
        assertTrue(user.isAuthorized());
        // GID is the game_id that the token answer stored, here 1001.
        assertEquals("1001", user.getExtendValue("GID"));
        assertNotNull(user.getExtendValue("PID"));
    }

    @Test
    public void cachedSessionIsReusedUnlessNewSignInIsAsked() throws Exception {
        // The first call signs in to QQ; the second, with new extra info, reuses the cached token
        // but carries "b" back as extra_info.
        plugin.getSnsToken(activity, "a", results::add);
        String first = (String) ((Map<?, ?>) await().getData()).get("access_token");
        plugin.getSnsToken(activity, "b", results::add);
        Map<?, ?> again = (Map<?, ?>) await().getData();
        assertEquals(first, again.get("access_token"));
        assertEquals("b", again.get("extra_info"));
        // Setting tencentNeedLogin to "true" forces a new QQ sign-in, which gives a different
        // token.
        ConfigManager.getInstance().setConfig("tencentNeedLogin", "true");
        plugin.getSnsToken(activity, "c", results::add);
        assertNotEquals(first, ((Map<?, ?>) await().getData()).get("access_token"));
        // getValue reads ConfigManager, showing the flag was set back to "false" after the new
        // sign-in.
        assertEquals("false", AppEnvironment.getInstance().getValue("tencentNeedLogin"));
    }

    @Test
    public void sharesImageBytesLocalFileAndTemplet() throws Exception {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        // msg_type 5 with raw image bytes: the plugin writes them to a temporary file, passes its
        // path as imageLocalUrl, and removes the file after sharing.
        msg.put("msg_type", 5);
        msg.put("share_to", 0);
        msg.put("image", new byte[]{1, 2, 3});
        msg.put("appName", "RunningMan");
        plugin.sendQQShareMessage(activity, msg);
        TestSupport.waitFor(() -> Tencent.shared.size() == 1);
        String tempImage = Tencent.shared.get(0).getString("imageLocalUrl");
        assertNotNull(tempImage);
        // Waits until the temporary file is gone once the share is done.
        TestSupport.waitFor(() -> !new File(tempImage).exists());

        // A real file in the cache folder for the local-path case.
        File local = new File(activity.getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(local);
        out.write(new byte[]{4, 5});
        out.close();
        // The bytes are removed so only the local file path is offered this time.
        msg.remove("image");
        msg.put("msg_type", 1);
        msg.put("share_to", 1);
        msg.put("title", "t");
        msg.put("iamgeLocalPath", local.getAbsolutePath());
        plugin.sendQQShareMessage(activity, msg);
        TestSupport.waitFor(() -> Tencent.shared.size() == 2);
        Bundle second = Tencent.shared.get(1);
        // share_to 1 arrives as cflag 1 in the bundle that was shared.
        assertEquals(1, second.getInt("cflag"));
        assertEquals("t", second.getString("title"));

        // msg_type 6 loads the share_score template, whose link must carry the channel, install
        // id, game id and player id as query values.
        msg.put("msg_type", 6);
        msg.put("templetIdentifier", "share_score");
        plugin.sendQQShareMessage(activity, msg);
        TestSupport.waitFor(() -> Tencent.shared.size() == 3);
        String link = Tencent.shared.get(2).getString("targetUrl");
        // The nudid is the one AppEnvironment keeps in s1_device, so the link names this install.
        assertTrue(link, link.contains("channelId=talvetro_test") && link.contains("nudid=" + AppEnvironment.getInstance().getNudid())
                && link.contains("gameId=") && link.contains("playerId="));
    }

    /** Also once the templates are cached: a tag that they lack is asked of the server again. */
    @Test
    public void unknownTempletIsAnError() throws Exception {
        // Two rounds, so the second lookup happens with the templates already cached.
        for (int i = 0; i < 2; i++) {
            TempletLoader.loadTemplet("no_such_tag", results::add);
            PluginResult result = await();
            assertEquals(PluginResult.Status.ERROR, result.getStatus());
            // The error message must name the tag that was asked for.
            assertTrue(result.getMessage().contains("no_such_tag"));
        }
    }
}
