package com.elvator.common.gesture;

/**
 * What was recognised: the gesture code (see GestureController).
 */
public final class GestureInfo {
	public final int code;

	GestureInfo(int code) {
		this.code = code;
	}
}
