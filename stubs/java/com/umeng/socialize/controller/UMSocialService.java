/*
 * Stand-in for the Umeng social SDK's share service (UMSocialService): keeps the content to share for
 * each platform and its sign-on config (getConfig()), and posts a share with postShare.
 * No share platform can be reached from here, so a post is taken as done: the listener hears onStart
 * and then onComplete for the platform asked, with status 200 when content was set for that platform
 * and -1 (nothing to post) when none was.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.SocializeConfig;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final int NOTHING_TO_POST = -1;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> shareContents = new EnumMap<>(SHARE_MEDIA.class);

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Sets the content that a share to the content's platform sends. */
	public void setShareMedia(BaseShareContent content) {
		shareContents.put(content.getTargetPlatform(), content);
	}

	/** Posts the content set for this platform. */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, shareContents.containsKey(platform) ? STATUS_OK : NOTHING_TO_POST, entity);
	}
}
