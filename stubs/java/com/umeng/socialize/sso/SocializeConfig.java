/*
 * Stand-in for the Umeng social SDK's share config (what UMSocialService.c() returns): knows the
 * sign-on handlers, by the request code of their sign-on screen, so an activity result can be handed to
 * the handler that asked for it (a(int)). A handler is added with a(UMSsoHandler) or by the handler's
 * own i(); either way every service sees it. Also keeps the Sina callback URL (b) and the switch set
 * with c(boolean).
 */
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<>();

	private String sinaCallbackUrl;
	private boolean cSwitch;

	static void add(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	public void a(UMSsoHandler handler) {
		add(handler);
	}

	/** The handler whose sign-on screen was started with this request code, or null. */
	public UMSsoHandler a(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void b(String callbackUrl) {
		sinaCallbackUrl = callbackUrl;
	}

	public void c(boolean on) {
		cSwitch = on;
	}
}
