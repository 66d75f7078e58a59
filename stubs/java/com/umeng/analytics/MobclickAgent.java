/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: the screens report when they come to the front
 * and leave it. There is no analytics service here, so nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
