/*
 * Implements the redeem-code payment method. pay() either sends a code given in the params to the
 * server or opens a dialog to enter one, and the outcome reaches the caller's PluginResultHandler.
 * The plugin is a lazily created singleton. Its package-visible fields (the dialogs,
 * dialogDismissed and the ids) are shared with the listener and callback classes, which read and
 * write them directly. onInitialize must run first, since resources, and so every string lookup,
 * is only created there.
 */
package com.privebex.android.payment.redeem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privebex.android.payment.redeem.ui.RedeemCodeDialog;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.config.SdkConfig;
import com.privebex.lib.internal.RequestExecutor;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;

import java.util.HashMap;

public class RedeemPlugin extends AbstractPaymentPlugin {

	/**
	 * Both sizes are in dp and converted to pixels for the current activity in createRedeemView.
	 */
	private static final int DIALOG_HEIGHT = 223;
	private static final int DIALOG_WIDTH = 280;
	
    private static final String TAG = "Redeem";
    ResourceManager resources;
    String methodId = "";
    String paymentId = "";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile RedeemPlugin instance = null;
    /**
     * An empty array that serves only as the monitor for creating the singleton.
     */
    private static byte[] LOCK = new byte[0];
    /**
     * Saved by pay() so that onParserResult can later redeem with the same params and handler.
     */
    private HashMap<String, Object> requestParams;
    private PluginResultHandler resultHandler;
    RedeemCodeDialog redeemDialog;
    ProgressDialog progressDialog;
    /**
     * Set to true before a deliberate dismiss so that RedeemDismissListener reports CANCEL only
     * when no other code has reported the result.
     */
    boolean dialogDismissed = false;

    /**
     * The two payment string files are registered before commit(); the redeem strings and
     * drawables are registered after the shared payment strings.
     */
    @Override
    protected void onInitialize(Context context) {
        // initialize the redeem plugin with application context
        resources = new ResourceManager(context);
        // add resources which relative to payment
        resources.addStringPath("privebex/payment",
                "string",
                "values.xml");
        // add resources which relative to payment-redeem
        resources.addStringPath("privebex/payment/redeem",
                "string",
                "values.xml");
        resources.addDrawablePath("privebex/payment/redeem",
        		"drawable");
        resources.commit();
    }

    /**
     * @return singleton instance of Redeem plugin
     */
    public static RedeemPlugin getInstance() {
        // The first null test skips locking once the instance exists. The second test stops two
        // threads that both passed the first test from each creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RedeemPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public int getCreateOrderPoint(PaymentMethod payment) {
        return  4;
    }
    /**
     * Redeems a code delivered from elsewhere, using the params and handler saved by the last
     * pay(). A null result is ignored.
     */
    public void onParserResult(String result) { 
    	if(result!=null) {  
    		getRedeemResult(requestParams,result,resultHandler); 
          }
    }
    
    @Override
    public void pay(HashMap<String, Object> params,
            PluginResultHandler handler) {
        // params must carry the calling Activity under "context". It is used for toasts, dialogs
        // and the network check.
        Activity activity = (Activity) params
                .get("context");
        this.paymentId = (String) params.get("id");
        if (!TextUtils.isEmpty(this.paymentId)) {
            PluginResult result = new PluginResult(
                    PluginResult.Status.ERROR,
                    getString("no_propriate_pay_method"));
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            handler.onHandlePluginResult(result);
            return;
        }
        // A missing or empty "methodid" becomes "" further down, so the Count reports never
        // receive null.
        this.methodId = (String) params
        		.get("methodid");
        this.resultHandler = handler;
        this.requestParams = params;
        // judge the Network connection
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString("NETWORK_ERROR"),
                    Toast.LENGTH_SHORT).show();
            PluginResult result = new PluginResult(
                    PluginResult.Status.ERROR,
                    getString("NETWORK_ERROR"));
            handler.onHandlePluginResult(result);
        } else {
        	if (TextUtils.isEmpty(this.methodId))
                this.methodId = "";
            if (this.paymentId == null)
            	this.paymentId = "";
            String redeemcode = (String)params.get("redeemcode");
            if (SdkConfig.DEBUG)
                Log.i(TAG, "pay  redeen = " + redeemcode);
        	// Only an absent "redeemcode" opens the dialog. Any present value, even "", goes
        	// straight to getRedeemResult, where a code shorter than 8 characters stops with a
        	// toast.
        	if(redeemcode==null) {  
        		createRedeemView(params,redeemcode,handler);
        	} else {
        		getRedeemResult(params,redeemcode,handler);
        	}
        }
    }

    private void createRedeemView(HashMap<String, Object> params,String redeemCode,PluginResultHandler handler) {

        LogUtil.d(TAG, "redeem createRedeemView");
        Activity activity = (Activity) params
                .get("context");
        // Cleared for each new dialog, so its dismissal reports CANCEL unless a cancel path or a
        // response handler has already set the flag.
        this.dialogDismissed = false;
        
        // Three listeners are attached: RedeemDialogListener for submit and cancel, a dismiss
        // listener, and a cancel-button listener. All of them share this plugin and the caller's
        // handler.
        this.redeemDialog = new RedeemCodeDialog(activity, this.resources,
                false, true,
                DeviceUtil.dipToPx(activity, DIALOG_WIDTH),
                DeviceUtil.dipToPx(activity, DIALOG_HEIGHT),
                new RedeemDialogListener(this, params, handler, activity));
        this.redeemDialog
                .setOnDismissListener(new RedeemDismissListener(this,
						handler));
        this.redeemDialog.setCancelButtonListener(new RedeemCancelClickListener(
				this, handler));
        this.redeemDialog.show();
    }

    /**
     * Posts the code to promotioncode/active with the app key, game type and SDK version from
     * PriveBexCache, and RedeemRequestCallback handles the response. On the short-code path only
     * a toast is shown and the handler receives nothing.
     */
    final void getRedeemResult(HashMap<String, Object> params,String promotion_code,PluginResultHandler handler) {

        // codes shorter than 8 characters are rejected without a request
    	if (promotion_code.length() < 8) {
    		makeToast(resources.getString("TIPS_REDEEM_FAILED"));
    	} else {
    		Activity activity = (Activity) params
                    .get("context");
    		// The request body holds four fields: the consumer key under "app_key", the code
    		// itself, and the game type and SDK version read from the cached config.
    		HashMap<String, Object> argmap = new HashMap<String, Object>();
            argmap.put("app_key",PriveBexCache.get().get("consumer_key"));
            argmap.put("code",promotion_code);
            argmap.put("auth_game_type", PriveBexCache.get().getConfig("game_type"));
            argmap.put("cli_ver", PriveBexCache.get().getConfig("sdk_version"));
            // The wait dialog is posted to the UI thread because the request runs in the
            // background. RedeemRequestCallback closes the dialog when the answer arrives.
            activity.runOnUiThread(new ShowWaitDialogRunnable(this, activity));
            RequestExecutor.makeRequestInBackground("POST","promotioncode/active", argmap,
                    1052928,  RedeemResult.class, new RedeemRequestCallback(this, activity, handler));
    	}
    	
    }

	/**
	 * Same request as getRedeemResult, but a short code also reports ERROR to the handler. The
	 * response goes to RedeemWithoutDialogCallback, which does not touch the redeem dialog.
	 */
	private void getRedeemResultWithoutDialog(HashMap<String, Object> params,String promotion_code,PluginResultHandler handler) {

        // codes shorter than 8 characters are rejected without a request
    	if (promotion_code.length() < 8) {
    		makeToast(resources.getString("TIPS_REDEEM_FAILED"));
    		PluginResult result = new PluginResult(PluginResult.Status.ERROR);
            handler.onHandlePluginResult(result);
    	} else {
    		Activity activity = (Activity) params
                    .get("context");
    		HashMap<String, Object> argmap = new HashMap<String, Object>();
            argmap.put("app_key",PriveBexCache.get().get("consumer_key"));
            argmap.put("code",promotion_code);
            argmap.put("auth_game_type", PriveBexCache.get().getConfig("game_type"));
            argmap.put("cli_ver", PriveBexCache.get().getConfig("sdk_version"));
            activity.runOnUiThread(new ShowWaitDialogRunnable(this, activity));
            RequestExecutor.makeRequestInBackground("POST","promotioncode/active", argmap,
                    1052928,  RedeemResult.class, new RedeemWithoutDialogCallback(this, handler));
    	}
    	
    }
	
    /**
     * Looks up a string in the resources set up by onInitialize.
     */
    public String getString(String key) {
        return resources.getString(key);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
