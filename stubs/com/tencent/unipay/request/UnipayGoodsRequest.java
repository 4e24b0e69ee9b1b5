/* Stand-in for the Midas (Tencent unipay plug) SDK's goods request: what a payment is for. */
package com.tencent.unipay.request;

public class UnipayGoodsRequest {
    public static class ExtendInfo {
        public boolean isShowNum = true;
    }

    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public int tokenType;
    public String saveValue;
    public String goodsTokenUrl;
    public boolean isCanChange;
    public byte[] resData;
    public ExtendInfo extendInfo = new ExtendInfo();
}
