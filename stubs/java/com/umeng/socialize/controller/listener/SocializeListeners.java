/*
 * Stand-in for the Umeng social SDK's SocializeListeners: holds the listener told when a share starts
 * and when it has completed (with the platform and a status code, 200 for success).
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
