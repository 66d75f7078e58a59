/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the update service whether a newer app
 * version exists. There is no update service here, so no update is ever found and no dialog is shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
