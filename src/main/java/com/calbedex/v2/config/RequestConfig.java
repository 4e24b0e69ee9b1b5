/*
 * Picks the server address the SDK uses, held in SDKConfig.DGC_SERVER_URL, from an encrypted
 * address record. switchCDNByNetwork fetches the record from the common check URL, saves the
 * still-encrypted text and an expiry time in default shared preferences, and applies the address.
 * switchCDNByCache replays the saved text while it has not expired. Both decode through
 * decryttAddress and UrlAddress.parseJson, and both return true only when the address actually
 * changed, telling the caller to reload. The static isCacheSwith flag links them: a cache switch
 * sets it, and a set flag stops the network path.
 */
package com.calbedex.v2.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.calbedex.v2.utils.AESUtils;
import com.calbedex.v2.utils.ContextUtil;
import com.calbedex.v2.utils.DESUtils;
import com.calbedex.v2.utils.HttpClientRequest;
import com.calbedex.v2.utils.LogUtil;
import com.calbedex.v2.utils.UrlAddress;

/**
 * 动态URL请求统计地址
 *
 */
public class RequestConfig {


    private static final String TAG = "RequestConfig";
    /**
     * Set to true by a cache switch; while it is true, switchCDNByNetwork sends no request and
     * returns false.
     */
    public static  boolean isCacheSwith=false;

    /**
     * 切换请求数据的地址
     */
    public static boolean switchCDNByNetwork(Context context) {
        boolean isReload=false;
        if (ContextUtil.isServerReachable(context)) {
            if (!isCacheSwith) {

                HttpClientRequest.ResponseResultObject resposeObject = HttpClientRequest._requestCDNData(SDKConfig.getCommonCheckUrl(), "GET", null);
                // A response that is not OK, or a body of 10 characters or fewer, leaves both the
                // address and the cache unchanged; 10 characters is exactly the type and key
                // header that decryttAddress strips off.
                if (resposeObject.responseState == HttpClientRequest.ResponseWrapper.OK) {
                    //切换地址
                    if (!TextUtils.isEmpty(resposeObject.jsonStr) && resposeObject.jsonStr.length() > 10) {
                        String rjsonStr = decryttAddress(resposeObject.jsonStr);
                        UrlAddress address = UrlAddress.parseJson(rjsonStr);
                        if (address != null) {
                            //更新有效时间
                            long expTime = System.currentTimeMillis() + (address.exp * 1000L);
                            // The raw response is stored rather than the decrypted JSON, so the
                            // cache path has to run it through decryttAddress again.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("address_exp", expTime).commit();
                            //更新16进制的请求数据
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("address_string", resposeObject.jsonStr).commit();
                            //更新URL
                            if (SDKConfig.DGC_SERVER_URL.equals(address.action_sat)) {
                               if(SDKConfig.DEBUG_VERSION){
                                   Log.d(TAG, "already the latest");
                               }
                            } else {
                                SDKConfig.DGC_SERVER_URL = address.action_sat;
                                RequestConfig.isCacheSwith=false;
                                LogUtil.i("Dsv2Trackstat", "switch cdn by network");
                                isReload=true;
                            }
                        }
                    }
                }
            }
        }
        return isReload;
    }



    /**
     * 通过本地缓存更快切换数据的上传地址
     */
    public static boolean switchCDNByCache(Context context) {
        boolean isReload=false;
        long curTime = System.currentTimeMillis();
        long expTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("address_exp", 0);
        // A missing expiry reads as 0, which is always in the past, so with no saved record the
        // method returns false at once.
        if (System.currentTimeMillis() < expTime) {
            if(SDKConfig.DEBUG_VERSION){
               Log.d(TAG, "not expire");
            }
            // This is the raw encrypted response saved by switchCDNByNetwork, so it still carries
            // its type and key prefix.
            String rjsonStr = PreferenceManager.getDefaultSharedPreferences(context).getString("address_string", "");
            rjsonStr = decryttAddress(rjsonStr);
            UrlAddress address = UrlAddress.parseJson(rjsonStr);
            if (address != null) {
                //更新URL
                if (SDKConfig.DGC_SERVER_URL.equals(address.action_sat)) {
                    LogUtil.d(TAG, "already the latest");
                } else {
                    isReload=true;
                    SDKConfig.DGC_SERVER_URL = address.action_sat;
                    RequestConfig.isCacheSwith = true; //保持 切换cache
                    LogUtil.i("Dsv2Trackstat", "switch cdn by cache");
                }
            }
        }
        return isReload;
    }

    //解密数据
    private static String decryttAddress(String encrytString) {

        // Layout is header plus payload: characters 0-1 pick the cipher, characters 2-9 are the
        // key, the rest is ciphertext; a 42-character input leaves 32 characters of payload.
        // Inputs shorter than 10 characters make substring throw before the try block.
        String encryptType=encrytString.substring(0, 2);
        String encryptKey=encrytString.substring(2, 10);
        String encryptedString=encrytString.substring(10);
        String jsonString=null;
        try {
            // Any other type code, or an exception while decrypting, leaves the result null;
            // UrlAddress.parseJson then returns null, so callers keep the current address.
            if(encryptType.equals("01")){
                DESUtils cryptUtils = new DESUtils(encryptKey);
                jsonString=cryptUtils.decrypt(encryptedString);
            }else if(encryptType.equals("02")){ //AES
                jsonString=AESUtils.decrypt(encryptKey, encryptedString);
            }
        } catch (Exception e) {
            if(SDKConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }


}
