/*
 * initialize is final: it keeps the application context, then calls the subclass's onInitialize,
 * so getApplicationContext and makeToast work from then on. Sign-in state is not held here.
 * isAuthorized and getExtendValue read the token_key, game_id and user_id that TokenRequest stores
 * in ConfigManager.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privebex.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.internal.ConfigManager;

/**
 * Base of the sign-in plugins: the signed-in account is the one the last token request kept.
 */
public abstract class LoginAbstract implements PluginInterface, UserInterface, TencentUserInterface {
    private Context applicationContext;

    @Override
    public final void initialize(Context applicationContext) {
        this.applicationContext = applicationContext;
        onInitialize(applicationContext);
    }

    protected abstract void onInitialize(Context context);

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void makeToast(final String text) {
        // Posts to the main looper, so a toast can be asked for from a worker thread, such as a
        // request callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean isAuthorized() {
        // True once any token_key is stored; the value itself isn't checked.
        return ConfigManager.getInstance().getConfig("token_key") != null;
    }

    @Override
    public Object getExtendValue(String key) {
        if ("GID".equals(key)) return ConfigManager.getInstance().getConfig("game_id");
        if ("PID".equals(key)) return ConfigManager.getInstance().getConfig("user_id");
        // Any other key, null included, gives null.
        return null;
    }
}
