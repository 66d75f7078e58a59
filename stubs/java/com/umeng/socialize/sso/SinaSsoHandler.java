/*
 * Stand-in for the Umeng social SDK's Sina Weibo sign-on handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	private static final int REQUEST_CODE = 7101;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}
