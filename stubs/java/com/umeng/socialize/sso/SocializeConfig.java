/*
 * Stand-in for the Umeng social SDK's share config (SocializeConfig, what UMSocialService.getConfig()
 * returns): knows the sign-on handlers, by the request code of their sign-on screen, so an activity
 * result can be handed to the handler that asked for it. A handler is added with setSsoHandler or by the
 * handler's own addToSocialSDK(); either way every service sees it. Also keeps the Sina callback URL and
 * whether a share carries the location by default.
 */
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();

	private String sinaCallbackUrl;
	private boolean defaultShareLocation;

	static void add(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		add(handler);
	}

	/** The handler whose sign-on screen was started with this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setSinaCallbackUrl(String callbackUrl) {
		sinaCallbackUrl = callbackUrl;
	}

	public void setDefaultShareLocation(boolean on) {
		defaultShareLocation = on;
	}
}
