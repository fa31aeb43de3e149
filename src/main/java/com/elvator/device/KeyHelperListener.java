package com.elvator.device;

public interface KeyHelperListener {
	/**
	 * A key pressed and let go before it counts as held; true when it was handled.
	 */
	boolean onKeyTap(int keyCode);
}
