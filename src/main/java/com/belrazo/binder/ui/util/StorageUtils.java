package com.belrazo.binder.ui.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * a utility class to do tasks relative to storage
 */
public class StorageUtils {

    /**
     * get the mount point of removable storage like SD card
     *
     * @param ctx context
     * @return the mount point, or null if none is found
     */
    public static String getRemovableStoragePath(Context ctx) {
        // getVolumeList is reached through reflection; any reflective failure is logged and yields
        // null.
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        try {
            /* substitute for StorageManager.getVolumeList() */
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumes = sm.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Object obj = getVolumes.invoke(sm);
            // Returns the path of the first removable volume in list order; with no removable
            // volume the result is null.
            for (int i = 0, len = Array.getLength(obj); i < len; i++) {
                Object volume = Array.get(obj, i);
                String path = (String) getPath.invoke(volume);
                if ((boolean) isRemovable.invoke(volume)) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get the UUID of removable storage like SD card
     *
     * @param ctx context
     * @return the UUID, or null if none is found
     */
    public static String getRemovableStorageUuid(Context ctx) {
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        try {
            /* substitute for StorageManager.getVolumeList() */
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumes = sm.getClass().getMethod("getVolumeList");
            Method getUUID = volumeClass.getMethod("getUuid");
            Method isRemovable = volumeClass.getMethod("isRemovable");
            Object obj = getVolumes.invoke(sm);
            // Same lookup as getRemovableStoragePath, returning the first removable volume's UUID,
            // which may itself be null.
            for (int i = 0, len = Array.getLength(obj); i < len; i++) {
                Object volume = Array.get(obj, i);
                String uuid = (String) getUUID.invoke(volume);
                if ((boolean) isRemovable.invoke(volume)) {
                    return uuid;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
