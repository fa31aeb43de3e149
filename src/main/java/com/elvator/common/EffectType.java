/*
 * Gives the line-switch effect the system's downward focus-navigation click sound.
 */
package com.elvator.common;

import android.media.AudioManager;

/**
 * Sound effects Announcer.playEffect plays.
 */
public final class EffectType {
	public static final int EFFECT_TYPE_LINE_SWITCH = AudioManager.FX_FOCUS_NAVIGATION_DOWN;
}
