/*
 * Starts a Unicom Wo payment by launching the SDK activity with a signed bundle, then reads that
 * activity's result to decide success. pay stores appId, methodId and orderId in the singleton,
 * resets smsResultCode and registers an SmsResultReceiver that writes the SMS outcome back into
 * smsResultCode. isTransactionSuccess must follow pay, because it reads those fields, attaches the
 * SMS code and order id to the result intent and unregisters the receiver. Each step is also
 * reported to Count statistics.
 */
package com.privebex.android.payment.woplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.privebex.lib.internal.PriveBexCache;
import com.privebex.lib.plugin.PluginResultHandler;
import com.privebex.lib.plugin.interfaces.AbstractPaymentPlugin;
import com.privebex.lib.statistics.Count;
import com.privebex.lib.utils.LogUtil;
import com.privebex.lib.utils.OrderNumWorker;
import com.unicom.woopenchannelsmspayment.UnicomWoOpenPaymentMainActivity;
import com.unicom.woopenchannelsmspayment.utiltools.MD5;
import com.unicom.woopenchannelsmspayment.utiltools.ResourceTool;

import java.util.HashMap;

public class WoPlusPlugin extends AbstractPaymentPlugin{
	private static byte[] lock = new byte[0];
	/**
	 * volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile WoPlusPlugin instance = null;
	private String orderId = "";
	private String logTag = "WoPlusPlugin";
	private String company="示例工作室";
	String appId="";
	String methodId ="";
	
	private BroadcastReceiver smsReceiver;
	/**
	 * 888 marks that no SMS-sent broadcast has arrived since the last pay; unregisterSmsReceiver
	 * reports a timeout if it is still 888.
	 */
	int smsResultCode=888;
	
	private WoPlusPlugin() {
	}
	
	public static WoPlusPlugin getInstance() {
		if(instance==null) {
			synchronized(lock) {
				if(instance==null) {
					instance = new WoPlusPlugin();
				}
			}
		}
		return instance;
	}

	@Override
	protected void onInitialize(Context appContext) {
	}

	@Override
	public void pay(HashMap<String, Object> hashMap, PluginResultHandler listener) {
		appId = (String)hashMap.get("id");
		methodId = (String)hashMap.get("methodid");
		Count.onActionReportEventOne(appId, Count.WOPLUS_PAY_CLICK, methodId);
		// Reset before registering, so a result left from an earlier payment cannot count for this
		// one.
		smsResultCode=888;
		registerSmsReceiver();
		
		Activity context = (Activity) hashMap.get("context");

		String productName = (String) hashMap.get("name");
		String tel = (String) hashMap.get("tel");
		float price = ((Number)hashMap.get("price")).floatValue();
		String appName = (String) hashMap.get("game.name");

		orderId = (String) hashMap.get("order.id");
		// Both names are cut to 12 width units before they go into the bundle and into the
		// signature, so the two always match.
		appName = getTitleToTen(appName, 12);
		productName = getTitleToTen(productName, 12);
		// An empty order id gets a generated one, and a given one loses a leading "DD", so
		// "DD12345" becomes "12345". The final value is returned as cp_trade_id on success.
		if(TextUtils.isEmpty(orderId)){
			orderId = OrderNumWorker.maker(11);
		}else{
			if(orderId.startsWith("DD")){
				orderId = orderId.substring(2);
			}
		}
		
		String cid=PriveBexCache.get().getConfig("woplus_channel");
		
		String appType="1";
		String spProductType="1";
		Intent i = new Intent(context, UnicomWoOpenPaymentMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("appName",appName);
		bundle.putString("appType", appType);
		bundle.putString("productName",productName);
		bundle.putString("money", "" + price);
		bundle.putString("company", company);
		bundle.putString("channelId",cid);
		bundle.putString("spProductType", spProductType);
		bundle.putString("chlOrderId", orderId);
		bundle.putString("developerServicePhone", tel);
		
		LogUtil.d(logTag,bundle.toString());
		
		String key = "YOUR_WOPLUS_SIGN_KEY";
		//md5(appName+appType+productName+money+company+channelId+ spProductType+chlOrderId+developerServicePhone+key)
		String params = appName + appType + productName + price + company + cid + spProductType + orderId + tel + key;
		String sign = MD5.MD5Encode(params);
		bundle.putString("sign", sign);
		i.putExtras(bundle);

		context.startActivityForResult(i, ResourceTool.SDK_DATA_REQ);
	}

	
	
	/**
	 * Truncates by display width. The string is encoded as UTF-16 with a two-byte byte-order mark;
	 * each low byte counts 1 and each nonzero high byte 1 more, so ASCII counts 1 and CJK 2.
	 * Counting stops at minLen. For example, 11 ASCII letters followed by a CJK character reach 12
	 * on that character's high byte, and the odd end index pulls in its low byte, keeping 13
	 * units. Returns null if encoding fails, including on null input.
	 */
	private static String getTitleToTen(String appname, int minLen){
		String appName = null;
	    try {
	        int oddOrEven=0;
	        byte[] bb = appname.getBytes("Unicode");
	        //跳过前两个字节的字节序标记
	        //len为已计入的长度，非零的前字节多计一位
	        
	        int len=0;
	        int i;
	        for(i=2;i<bb.length&&len<minLen;i++){
	            //奇数位置,如3,5,7等,为UCS2编码中两个字节的后面一个字节
	            //偶数位置,如4,6,8等,为UCS2编码中两个字节的前面一个字节
	            if(i%2==1){//UCS2后面字节
	                len++;
	            }else{//UCS2前面字节
	                if(bb[i]!=0)//UCS2前面字节不为0
	                    len++;
	            }
	        }
	        
	        //截断位置落在字符中间时补齐该字符
	        if(i%2==1){
	            oddOrEven=1;//奇数
	        }
	        
	        int strlen=0;
	        if(oddOrEven==1)
	            strlen=i+1;
	        else
	            strlen=i;
	        byte temp[]=new byte[strlen];
	        System.arraycopy(bb, 0, temp, 0, temp.length);
	        appName=new String(temp,"Unicode");
	        
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
		return appName;
	}
	

	@Override
	public boolean isTransactionSuccess(int requestCode, int responseCode,
			Intent resultIntent) {
		// Added before branching, so callers see the SMS code on success and on failure.
		resultIntent.putExtra("sms_code",smsResultCode);
		// A missing resultCode defaults to 1, which counts as failure; only 0 is success.
		if(resultIntent.getIntExtra("resultCode", 1)==0){
			Count.onActionReportEventOne(appId, Count.WOPLUS_PAY_SUCCESS, methodId);
			Bundle b = new Bundle();
			b.putString("cp_trade_id", orderId);
			resultIntent.putExtra("order_extras",b);
			unregisterSmsReceiver();
			return true;
		}else{
			String msg = resultIntent.getStringExtra("resultStr");
			Toast.makeText(PriveBexCache.get().getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
		}
		Count.onActionReportEventOne(appId, Count.WOPLUS_PAY_FAIL, methodId);
		unregisterSmsReceiver();
		return false;
	}
	
	/**
	 * 注册短信发送监听器
	 */
	private void registerSmsReceiver() {
		if(smsReceiver==null) {
			smsReceiver = new SmsResultReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("lab.sodino.sms.send");
		getApplicationContext().registerReceiver(smsReceiver, filter);
	}
	
	private void unregisterSmsReceiver() {
		if(smsReceiver!=null) {
			try {
				getApplicationContext().unregisterReceiver(smsReceiver);
			} catch (Exception e) { }
			smsReceiver = null;
		}
		// Still 888 means no sent-SMS broadcast arrived for this payment.
		if(888==smsResultCode){
			Count.onActionReportEventOne(appId, Count.WOPLUS_PAY_SEND_MESSAGE_TIMEOUT, methodId);
		}
	}

	@Override
	public String getPayChannelId() {
		return PriveBexCache.get().getConfig("woplus_channel");
	}

	@Override
	public boolean isEnabled() {
		try {
            // Passing false only checks that the Unicom SDK class can be loaded, without running
            // its static initializers.
            Class.forName("com.unicom.woopenchannelsmspayment.UnicomWoOpenPayment", false, getClass().getClassLoader());
            return true;
        } catch (Exception e) { }
        return false;
	}

}
