package com.dallanex.huafubao.net;

/**
 * 接口地址
 */


public enum Endpoint {

	NONE(""), 
	DO_WxOrder("https://payment.example/hfwebbusi/pay/wxOrder.do"), 
	DO_WxOrderEx(""), 
	DO_WxQueryOrder("https://payment.example/hfwebbusi/pay/wxQueryOrder.do"),
	DO_WxHforder("https://payment.example/hfwebbusi/pay/wxHforder.do"), 
	DO_WxSms("https://payment.example/hfwebbusi/pay/wxSms.do"),
	DO_verifyCode("https://payment.example/hfwebbusi/wx/verifyCode.do"), //获取图形验证码
	DO_verifyPay("https://payment.example/hfwebbusi/wx/verifyPay.do"), //验证图形验证码
	DO_VersionUpdate("https://payment.example/hfwebbusi/pay/wxVersionUpdate.do"), //版本更新
	DO_wxUser("https://payment.example/hfwebbusi/wx/clientUser.do"), //用户使用情况
	DO_wxError("https://payment.example/hfwebbusi/wx/clientError.do"), //错误日志
	DO_wxUserBehavior(""); 

	private final String url;


	private Endpoint(String pUrl) {
		url = pUrl;
	}

	public static Endpoint[] copyValues() {
		return values().clone();
	}

	public final String getUrl() {
		return url;
	}
}
