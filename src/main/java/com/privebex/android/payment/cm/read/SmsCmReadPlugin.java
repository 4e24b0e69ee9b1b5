/*
 * Payment plugin that checks the order parameters, asks the user to confirm in a dialog, then
 * starts a payment through the com.imread.pay Payment class. pay stores the order fields in
 * package-visible members that PaymentResultListener and the dialog listeners read back, so a
 * second pay call replaces the first call's values. Every outcome reaches the PluginResultHandler
 * through notifyPay, notifyPaySuccess or notifyPayFailed, each of which first dismisses any open
 * dialog. onInitialize must run before pay, since resourceManager stays null until initRes builds
 * it.
 */
package com.privebex.android.payment.cm.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.imread.pay.Payment;
import com.google.gson.JsonObject;
import com.privebex.lib.bean.PaymentMethod;
import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.internal.ServerError;
import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResult;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.ui.PayConfirmationDialog;
import com.privebex.lib.utils.DeviceUtil;
import com.privebex.lib.utils.LogUtil;
import com.privebex.lib.utils.OrderNumWorker;

import java.util.HashMap;

public class SmsCmReadPlugin extends AbstractPaymentPlugin
{
  private static final String LOG_TAG = "SmsCmRead";
  /**
   * Set on each pay call; while it is null, results are dropped without notice.
   */
  private PluginResultHandler resultHandler;
  Activity activity;
  private ProgressDialog progressDialog;
  PayConfirmationDialog confirmDialog;
  private PayConfirmationDialog successDialog;
  private Handler handler = new Handler();
  private boolean paying = false;
  private ResourceManager resourceManager = null;
  
  private HashMap<String, Object> payParams;
  private static final int PAYMENT_TYPE = 2;
  private int feeCode;
  String orderId;
  String cpParam;
  private String productName;
  private String productDesc;
  private String otherId;
  String paymentId;
  String methodId;

  @Override
  public boolean isEnabled()
  {
    // Loads the class by name without initializing it, using this plugin's class loader; any
    // Throwable, such as a missing class, means disabled.
    boolean found = false;
    try {
      Class.forName("com.imread.pay.Payment", false, getClass()
        .getClassLoader());
      found = true;
    } catch (Throwable throwable) {
      found = false;
      throwable.printStackTrace();
    }
    return found;
  }

	@Override
	public void pay(HashMap<String, Object> params, PluginResultHandler resultHandler)
	{
		LogUtil.d(LOG_TAG, "cmread pay...");
		this.paymentId = ((String)params.get("id"));
		this.methodId = ((String)params.get("methodid"));
		Count.onActionReportEventOne(this.paymentId, Count.CM_READ_PAY_CLICK, this.methodId);
		this.resultHandler = resultHandler;
		this.activity = ((Activity)params.get("context"));
		// The caller's own map is kept and gains the two tip texts below; this is the map later
		// given to both dialogs.
		this.payParams = params;
		String tip = this.resourceManager.getString("cm_read_tip");
		this.payParams.put("notifyText", tip);
		String successTip = this.resourceManager.getString("cm_read_success_tip");
		this.payParams.put("notifySuccessText", successTip);
		// A missing or non-numeric "feeCode" throws NumberFormatException out of pay.
		this.feeCode = Integer.parseInt((String)params.get("feeCode"));
		this.orderId = ((String)params.get("order.id"));
		LogUtil.d(LOG_TAG, "cmreadjd params.get(order.id) = " + this.orderId);
		if ((this.orderId == null) || (TextUtils.isEmpty(this.orderId))) {
			// No order id was supplied, so one is generated with OrderNumWorker.maker(20).
			this.orderId = OrderNumWorker.maker(20);
			LogUtil.d(LOG_TAG, "cmread Random orderid = " + this.orderId);
		}
		this.productName = ((String)params.get("name"));
		this.productDesc = ((String)params.get("desc"));
		// A fresh value on every call, passed as the last argument of Payment.pay.
		this.otherId = OrderNumWorker.maker(10);

		Object objGameId = PriveBexCache.get().get("game_id");
		Object objIsGameIdReady = PriveBexCache.get().get("is_game_id_ready");
		String gameId = "";
		boolean isGameIdReady = false;

		if ((objIsGameIdReady != null) && 
			(Boolean) objIsGameIdReady) {
			isGameIdReady = true;
		}

		if (objGameId != null) {
			gameId = (String) objGameId;
		}

		// game_id must be flagged ready and non-empty in PriveBexCache. If not, a
		// RuntimeException reaches the caller instead of a result through the handler.
		if (!isGameIdReady || TextUtils.isEmpty(gameId)) {
			Log.e("error", "privebex_config.txt文件没有配置game_id项");
			throw new RuntimeException("privebex_config.txt文件没有配置game_id项");
		}
		if ((TextUtils.isEmpty(this.orderId)) || (TextUtils.isEmpty(gameId)))
		{
			LogUtil.d(LOG_TAG, "cmread orderid is null or gameid is null");
			notifyPay("orderid is null or gameid is null", PluginResult.Status.ERROR);
		} else {
			// Joins order and game, for example order "A1" and game "77" give "A1_77"; it is
			// reported back in the result details.
			this.cpParam = (this.orderId + "_" + gameId);
		}

		LogUtil.d(LOG_TAG, "cmread pay params:\n\r feeCode = " + this.feeCode + "\n\r productName = " + this.productName + "\n\r desc = " + this.productDesc + "\n\r others = " + this.otherId);

		// The dialog opens only for a positive fee code with an activity and a non-empty order id,
		// name, description and other id; for example, feeCode 0 ends with ERROR and a failure
		// event.
		if ((this.feeCode > 0) && (this.activity != null) && (this.orderId != null) && (!TextUtils.isEmpty(this.orderId)) && (this.productName != null) && (!TextUtils.isEmpty(this.productName)) && (this.productDesc != null) && (!TextUtils.isEmpty(this.productDesc)) && (this.otherId != null) && (!TextUtils.isEmpty(this.otherId))) {
			showDialog(this.activity, null, this.productDesc, new RequestCallback()
			{
				@Override
				public void onSuccess(Object result) {
					LogUtil.d("SmsCmRead", "cmread pay success callback ");
					// Confirmation leads straight to the Payment call; its result arrives in
					// PaymentResultListener.
					payTo(activity);
				}

				@Override
				public void onFail(ServerError error) {
					LogUtil.d("SmsCmRead", "cmread user cancel");
					notifyPayFailed(null, PluginResult.Status.CANCEL);
					Count.onActionReportEventOne(paymentId, Count.CM_READ_PAY_CANCEL, methodId);
				}
			});
		} else {
			LogUtil.d(LOG_TAG, "pay params containt null");
			notifyPay("pay params containt null", PluginResult.Status.ERROR);
			Count.onActionReportEventOne(this.paymentId, Count.CM_READ_PAY_FAIL, this.methodId);
		}
	}

  @Override
  public void onDestroy(Activity activity) {
    super.onDestroy(activity);
  }

  @Override
  protected void onInitialize(Context context) {
    initRes(context);
  }

  /**
   * title and content are not used; the dialog is built from payParams.
   */
  private void showDialog(Activity activity, String title, String content, RequestCallback callback)
  {
    showPayDialog(activity, callback);
  }

  private void initRes(Context context) {
    this.resourceManager = new ResourceManager(context);
    this.resourceManager.addStringPath("privebex/payment", "string", "values.xml");
    this.resourceManager.addDrawablePath("privebex/payment", "drawable");
    this.resourceManager.commit();
  }

  private void notifyPay(Object msg, PluginResult.Status status) {
    dissmissDialog();
    if (msg != null) {
      LogUtil.d(LOG_TAG, "cmread notifyPay status = " + status + ",message object = " + msg.toString());
    } else {
      LogUtil.d(LOG_TAG, "cmread notifyPay status = " + status);
    }
    // msg is passed through as the result payload, so the callers here hand it a plain string.
    PluginResult result = new PluginResult(status, msg);
    if (this.resultHandler != null)
      this.resultHandler.onHandlePluginResult(result);
  }

  final void notifyPaySuccess(JsonObject infomation)
  {
    dissmissDialog();
    PluginResult result = new PluginResult(PluginResult.Status.OK, infomation);
    if (this.resultHandler != null)
      this.resultHandler.onHandlePluginResult(result);
  }

	final void notifyPayFailed(JsonObject infomation, PluginResult.Status status)
	{
		dissmissDialog();
		PluginResult result = new PluginResult(status, infomation);
		if (this.resultHandler != null) {
			this.resultHandler.onHandlePluginResult(result);
		}
	}

  /**
   * Dismisses every dialog created so far, including ones already closed, so each notify method
   * leaves no dialog on screen.
   */
  private void dissmissDialog() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    if (this.confirmDialog != null) {
      this.confirmDialog.dismiss();
    }
    if (this.successDialog != null)
      this.successDialog.dismiss();
  }

	private void showPayDialog(Activity activity, final RequestCallback cb)
	{
		LogUtil.d("SmsCmRead", "showPayDialog start");
		// Confirmation dialog sized 320 by 272 dp. Its OK button continues the payment through
		// cb.onSuccess, and its close button goes through CloseClickListener to cb.onFail.
		this.confirmDialog = new PayConfirmationDialog(activity, this.resourceManager, this.payParams, true, false, DeviceUtil.dipToPx(activity, 320.0F), DeviceUtil.dipToPx(activity, 272.0F), new PayConfirmationDialog.DialogListener()
		{
			@Override
			public void onOkClick(String number) {
				LogUtil.d("SmsCmRead", "showPayDialog ok button onClick");
				confirmDialog.dismiss();
				cb.onSuccess(null);
			}

			@Override
			public void onGoToClick() {
			}

			@Override
			public void onCloseClick() {
			}
		});
		this.confirmDialog.setOnClosedListener(new CloseClickListener(this, cb));
		this.confirmDialog.show();
	}

  final void showPaySuccessDialog(Activity activity, final JsonObject object)
  {
    LogUtil.d("SmsCmRead", "showPaySuccessDialog start");
    // Shown only after a 200 result. Both OK and close report success with the same details, so
    // the OK result is sent only once the user leaves this dialog.
    this.successDialog = new PayConfirmationDialog(activity, this.resourceManager, this.payParams, true, true, DeviceUtil.dipToPx(activity, 320.0F), DeviceUtil.dipToPx(activity, 196.0F), new PayConfirmationDialog.DialogListener()
    {
      @Override
      public void onOkClick(String number) {
    	  LogUtil.d("SmsCmRead", "showPaySuccessDialog ok button onClick");
        notifyPaySuccess(object);
      }

      @Override
      public void onGoToClick()
      {
      }

      @Override
      public void onCloseClick() {
      }
    });
    this.successDialog.setOnClosedListener(new SuccessCloseClickListener(this, object));
    this.successDialog.show();
  }

  final void payTo(Activity activity) {
    Payment pay = new Payment(activity, new PaymentResultListener(this, activity));
    // Uses the fields stored by pay, so it must follow pay on the same instance.
    pay.pay(this.orderId, this.feeCode, PAYMENT_TYPE, this.productName, this.productDesc, this.otherId);
  }

  @Override
  public int getCreateOrderPoint(PaymentMethod paymentMethod)
  {
    LogUtil.d("SmsCmRead", "cmread getCreateOrderPoint method needCreateOrderFromServer= " + paymentMethod.needCreateOrderFromServer);
    LogUtil.d("SmsCmRead", "cmread getCreateOrderPoint method needCreateOrderAfterPaid= " + paymentMethod.needCreateOrderAfterPaid);
    LogUtil.d("SmsCmRead", "cmread getCreateOrderPoint method needGenerateOrder= " + paymentMethod.needGenerateOrder);
    // Returns 1 whenever the server creates the order or a network is available, and 2 only when
    // neither holds, for example offline with needCreateOrderFromServer false.
    if (paymentMethod.needCreateOrderFromServer) {
      LogUtil.d("SmsCmRead", "cmread createOrder from game CREATE_ORDER_BEFORE");
      return 1;
    }
    if (hasNoNetwork()) {
      LogUtil.d("SmsCmRead", "cmread createOrder HasNoNet CREATE_ORDER_AFTER");

      return 2;
    }
    LogUtil.d("SmsCmRead", "cmread createOrder HasNet CREATE_ORDER_BEFORE");
    return 1;
  }

  private boolean hasNoNetwork() {
    // Checks connectivity through the application context kept in PriveBexCache, not through the
    // paying activity.
    return !DeviceUtil.isNetworkAvailable(PriveBexCache.get().getApplicationContext());
  }
}
