/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: the sign-on handler of one platform, known by the
 * request code of its sign-on screen. addToSocialSDK() adds it to the share service's config;
 * authorizeCallBack(int, int, Intent) takes the result of its sign-on screen. No platform sign-on
 * screen exists here, so none is ever started and there is never a sign-on to finish.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.add(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
