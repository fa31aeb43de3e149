/*
 * Reads the platform's maximum screen brightness through reflection, with 255 as the fallback.
 */
package com.elvator.device;

import android.os.PowerManager;

import java.lang.reflect.Field;

/**
 * 用于统一获得Brightness界值
 */
public final class BrightnessHelper {

    /**
     * If the field is missing or unreadable, the exception is printed and 255 is kept. The result
     * is capped at 255 either way.
     */
    public static int getBrightnessOn() {
        int val = 255;
        try {
            Field field_on = PowerManager.class.getField("BRIGHTNESS_ON");
            field_on.setAccessible(true);
            val = ((Integer) field_on.get(null)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.min(255, val);
    }

}
