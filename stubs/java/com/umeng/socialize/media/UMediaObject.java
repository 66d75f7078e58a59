/*
 * Stand-in for the Umeng social SDK's UMediaObject: a medium (here an image) attached to share content.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
