package com.elvator.common.gesture;

/**
 * What was recognised: the gesture code (see GestureController) and how far the first finger went.
 */
public final class GestureInfo {
	public final int code;
	public final float dx;
	public final float dy;

	GestureInfo(int code, float dx, float dy) {
		this.code = code;
		this.dx = dx;
		this.dy = dy;
	}
}
