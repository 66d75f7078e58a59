/*
 * Stand-in for the Umeng social SDK's SocializeEntity: the shared subject of a share service (named by
 * the descriptor the service was asked for), handed to the share listener when a share completes.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
