/*
 * Stand-in for the Umeng social SDK's QQ sign-on handler. The app
 * id and key would identify the app to QQ; no QQ service is reached here.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 7102;

	public UMQQSsoHandler(Context context, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}
