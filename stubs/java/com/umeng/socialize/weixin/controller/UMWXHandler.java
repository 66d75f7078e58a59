/*
 * Stand-in for the Umeng social SDK's WeChat handler (UMWXHandler): the WeChat sign-on handler, made
 * for a chat share or, after setToCircle(true), for the friends circle; setTargetUrl sets the link a
 * share opens. The app id and secret would identify the app to WeChat; no WeChat service is
 * reached here.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 7104;

	private String targetUrl;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(REQUEST_CODE);
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
