/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA: the platforms a share can go to (those the app
 * offers).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE
}
