/*
 * Stand-in for the Umeng social SDK's share content base: what a share to one platform sends, namely
 * text d(String), title a(String), link b(String) and an attached medium a(UMediaObject).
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

	public void d(String text) {
		this.text = text;
	}

	public void a(String title) {
		this.title = title;
	}

	public void b(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void a(UMediaObject media) {
		this.media = media;
	}
}
