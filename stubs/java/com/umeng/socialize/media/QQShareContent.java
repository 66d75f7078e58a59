/*
 * Stand-in for the Umeng social SDK's QQShareContent: the content of a share to QQ.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}
}
