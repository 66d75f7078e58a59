/*
 * Stand-in for the Umeng social SDK's QZone sign-on handler (QZoneSsoHandler). The
 * app id and key would identify the app to QZone; no QZone service is reached here.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class QZoneSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 7103;

	public QZoneSsoHandler(Context context, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}
