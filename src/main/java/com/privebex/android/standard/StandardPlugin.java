/*
 * Provides the standard game features whose behavior depends on the lowercased "pay" config: the
 * exit prompt, the more-games link, the sound flag and the carrier-version flag. onInitialize must
 * run before getString or the default exit dialog is used, because it creates the ResourceManager
 * that loads the string resources.
 */
package com.privebex.android.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.SdkHelper;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.StandardAbstract;

import java.lang.reflect.Method;

public class StandardPlugin extends StandardAbstract {
	private static final String logTag = "GamePlugin";
	private static StandardPlugin instance;

	SdkHelper helper = null;
	private ResourceManager resourceManager;

	private StandardPlugin() {}

	public static StandardPlugin getInstance() {
		if (instance == null) {
			instance = new StandardPlugin();
		}
		return instance;
	}
	
	protected void onInitialize(Context applicationContext) {
		helper = SdkHelper.getInstance(applicationContext);
		resourceManager = new ResourceManager(applicationContext);
		resourceManager.addStringPath("privebex/standard", "string", "values.xml");
		resourceManager.commit();
	}
	
	/**
	 * Bound to the main looper, so showExit can be called from any thread while the dialog is
	 * still built on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	
	public String getString(String name){
		return resourceManager.getString(name);
	}

	@Override
	public void showExit(final Activity context, final PluginResultHandler callback) {
		mainHandler.post(new ShowExitTask(this, context,callback));
	}

	@Override
	public boolean isMoreGameEnabled() {
		String pay=PriveBexCache.get().getConfig("pay").toLowerCase();
		return pay.equals("cm")||pay.equals("ct")||pay.equals("cm_net");
	}

	@Override
	public void showMoreGames() {
		if (!isMoreGameEnabled()) {
			Log.e(logTag, "isMoreGameEnabled = false");
		} else {
			String url=null;
			String pay=PriveBexCache.get().getConfig("pay").toLowerCase();
			// cm and cm_net open one carrier game portal and ct opens another.
			// FLAG_ACTIVITY_NEW_TASK is needed because the view intent starts from the application
			// context rather than from an activity.
			if(pay.equals("cm")||pay.equals("cm_net")){
				url="http://g.10086.cn/a/?utm=pl3";
			}else if(pay.equals("ct")){
				url="http://wapgame.189.cn/";
			}else if(pay.equals("cu")){
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			instance.getApplicationContext().startActivity(intent);
		}
	}

	@Override
	public boolean isSoundEnabled() {
		String pay=PriveBexCache.get().getConfig("pay").toLowerCase();
		// Only cm and cm_net ask the carrier billing SDK, through reflection; if the class or
		// method is missing or throws, sound stays enabled.
		if (pay.equals("cm")||pay.equals("cm_net")) {
			try {
				Method m = Class.forName("cn.cmgame.billing.api.GameInterface").getDeclaredMethod("isMusicEnabled");
				return (Boolean) m.invoke(null);
			} catch (Exception e) {
				if (SdkConfig.DEBUG) e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public boolean isOperaterVersion() {
		String pay=PriveBexCache.get().getConfig("pay").toLowerCase();
		// Unlike isMoreGameEnabled, this check also counts cu.
		return pay.equals("cm")||pay.equals("cm_net")||pay.equals("ct")||pay.equals("cu");
	}
}
