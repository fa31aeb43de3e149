/*
 * Finds storage mount points and a device identifier. Volumes come from hidden StorageManager
 * methods called through reflection; if that yields nothing, a fixed list of common SD-card paths
 * is checked for existence. getStorageDirectory and hasStorage both build on getVolumePaths.
 */
package com.elvator.device;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.elvator.common.MobileInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtil {

    /**
     * 获取根目录
     */
    public static File getStorageDirectory(Context context) {
        String[] paths = getVolumePaths(context);
        // Falls back to the primary external storage directory only when no volume path is found
        // at all.
        return paths == null ? Environment.getExternalStorageDirectory() : new File(paths[0]);
    }

    /**
     * 判断是否为指定的中兴机型
     */
    public static boolean isZteDevice() {
        String deviceName = MobileInfo.getDeviceName();
        // This is an exact string match on the device name, so any other build string returns
        // false.
        return "ZTE_ZTE BA603_P809S10".equals(deviceName);
    }

    public static boolean hasStorage(Context context) {
        String[] paths = getVolumePaths(context);
        return paths != null && paths.length > 0;
    }


    /**
     * Returns null rather than an empty array when nothing is found. Callers such as
     * getStorageDirectory depend on that null check before indexing.
     */
    public static String[] getVolumePaths(Context context) {
        List<VolumeInfo> vols = findStorageVolumes(context);
        String ret[] = null;
        if (vols != null) {
            ret = new String[vols.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = vols.get(i).mountPoint;
            }
        } else {
            List<String> ex = new ArrayList<>();
            // Paths are added in the array's order, skipping any that do not exist on this device.
            for (String s : sdCardPaths) {
                if (new File(s).exists()) {
                    ex.add(s);
                }
            }
            if (ex.size() > 0) {
                ret = new String[ex.size()];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = ex.get(i);
                }
            }
        }
        return ret;
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {/**/}
        return id;
    }

    private static final String[] sdCardPaths = {"/mnt/sdcard", "/mnt/sdcard/sdcard2", "/mnt/sdcard2", "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd", "/mnt/extSdCard", "/mnt/extsd", "/mnt/usbhost1", "/storage/sdcard1"};


    /**
     * Returns null for a null context, a missing StorageManager, empty reflection results, or a
     * list that ends up empty. If an exception is thrown partway through the loop, the volumes
     * collected before it are still returned.
     */
    private static List<VolumeInfo> findStorageVolumes(Context context) {
        if (null == context) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (null == sm) {
            return null;
        }
        List<VolumeInfo> ret = null;
        try {
            Method getVolumePaths = sm.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (null != getVolumePaths) ? (String[]) getVolumePaths.invoke(sm) : null;
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Object[] volumes = (null != getVolumeList) ? (Object[])getVolumeList.invoke(sm) : null;
            if (volumes == null || volumes.length <= 0 || volumePaths == null || volumePaths.length <= 0) {
                return null;
            }
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getDescription;
            Method getPath;
            try {
                getDescription = volumeClass.getMethod("getDescription");
            } catch (Exception e) {
                getDescription = null;
            }
            try {
                getPath = volumeClass.getMethod("getPath");
            } catch (Exception e) {
                getPath = null;
            }
            // The two hidden lists are paired by index, so only as many entries as the shorter
            // list holds are used.
            int count = Math.min(volumes.length, volumePaths.length);
            for (int i = 0; i < count; i++) {
                if (ret == null) {
                    ret = new ArrayList<>();
                }
                Object vol = volumes[i];
                String desc = getDescription != null ? (String)getDescription.invoke(vol) : null;
                String path = getPath != null ? (String)getPath.invoke(vol) : null;
                // Volumes whose path is unknown or does not exist on disk are skipped.
                if (path != null && new File(path).exists()) {
                    ret.add(new VolumeInfo(volumePaths[i], path, desc));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret != null && ret.size() > 0) {
            return ret;
        }
        return null;
    }
}
