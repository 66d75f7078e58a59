/*
 * Stand-in for the Umeng social SDK's share content base (BaseShareContent): what a share to one platform
 * sends, namely text, title, link and an attached medium.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private final SHARE_MEDIA targetPlatform;
	private String text;
	private String title;
	private String targetUrl;
	private UMediaObject media;

	protected BaseShareContent(SHARE_MEDIA targetPlatform) {
		this.targetPlatform = targetPlatform;
	}

	public SHARE_MEDIA getTargetPlatform() {
		return targetPlatform;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}
}
