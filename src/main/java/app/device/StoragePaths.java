/*
 * Finds mounted storage roots. It first asks StorageManager through its getVolumePaths and
 * getVolumeList methods via reflection and keeps only volumes whose path exists. If that finds
 * nothing, it falls back to a fixed list of mount points that exist on disk, and it returns null
 * when none do. getExternalStorage takes the first path found, or the platform's external storage
 * directory when there is none. The class also reads the telephony device ID and tells whether the
 * audio mode or call state shows a call.
 */
package app.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {

    /**
     * Only the second constructor argument is stored; the volume path and the description are
     * accepted and dropped.
     */
    public static class VolumeInfo {
        String path;

        public VolumeInfo(String volumePath, String path, String description) {
            this.path = path;
        }
    }

    /**
     * The entries are probed in this order, so earlier ones come first in the fallback result.
     */
    private static final String[] candidatePaths = {"/mnt/sdcard",
            "/mnt/sdcard/sdcard2", "/mnt/sdcard2", "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd", "/mnt/extSdCard", "/mnt/extsd",
            "/mnt/usbhost1", "/storage/sdcard1"};

    /**
     * Any exception, such as one raised for a missing phone-state permission, yields null.
     */
    public static String getDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * paramBoolean is passed through to getVolumeInfos, which does not read it.
     */
    public static String[] getVolumePaths(Context context, boolean paramBoolean) {
        List<VolumeInfo> volumes = getVolumeInfos(context, paramBoolean);
        // getVolumeInfos never returns an empty list, so a non-null result here means at least one
        // path.
        if (volumes != null) {
            String[] paths = new String[volumes.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = volumes.get(i).path;
            }
            return paths;
        }
        // 一些特殊指定的svolume
        ArrayList<String> list = new ArrayList<String>();
        for (String path : candidatePaths) {
            File file = new File(path);
            if (file.exists()) list.add(path);
        }
        int size = list.size();
        if (size > 0) {
            String[] paths = new String[size];
            for (int i = 0; i < size; ++i) {
                paths[i] = list.get(i);
            }
            return paths;
        }

        return null;
    }

    public static File getExternalStorage(Context context) {
        String[] paths = getVolumePaths(context, true);
        // A non-null array from getVolumePaths always has at least one entry, so paths[0] is
        // always present.
        return paths != null ? new File(paths[0]) : Environment.getExternalStorageDirectory();
    }

    static List<VolumeInfo> getVolumeInfos(Context context, boolean paramBoolean) {
        if (context == null) {
            return null;
        }

        ArrayList<VolumeInfo> list = null;
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            String[] paths = null;
            Object[] volumes = null;
            // getMethod throws instead of returning null when the method is absent, so a missing
            // method ends the whole lookup in the catch below.
            Method method_hide = manager.getClass().getMethod("getVolumePaths");
            if (method_hide != null) {
                paths = (String[]) method_hide.invoke(manager);
            }

            method_hide = manager.getClass().getMethod("getVolumeList");
            if (method_hide != null) {
                volumes = (Object[]) method_hide.invoke(manager);
            }

            if (volumes != null && volumes.length > 0 && paths != null
                    && paths.length > 0) {
                Class<?> volumeInfo_class = Class
                        .forName("android.os.storage.StorageVolume");
                Method getDescription_method = null;
                Method getPath_method = null;
                try {
                    getDescription_method = volumeInfo_class
                            .getMethod("getDescription");
                } catch (Exception e) {
                }
                try {
                    getPath_method = volumeInfo_class.getMethod("getPath");
                } catch (Exception e) {
                }

                // Volumes and paths are paired by index, only up to the shorter array. For
                // example, 3 volumes and 2 paths examine only indexes 0 and 1.
                int min = Math.min(volumes.length, paths.length);
                for (int i = 0; i < min; i++) {
                    if (list == null) {
                        list = new ArrayList<VolumeInfo>();
                    }
                    Object volumeInfo = volumes[i];
                    String description = getDescription_method != null ? (String) getDescription_method
                            .invoke(volumeInfo) : null;
                    String path = getPath_method != null ? (String) getPath_method
                            .invoke(volumeInfo) : null;
                    // A volume is skipped when its path cannot be read or its directory does not
                    // exist.
                    if (path != null) {
                        boolean exists = new File(path).exists();
                        if (exists) {
                            list.add(new VolumeInfo(paths[i], path, description));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and any volumes gathered before the failure are still
            // returned.
            e.printStackTrace();
        }

        // An empty list becomes null, so callers test only for null.
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    /**
     * Returns true when the audio mode is in-call or ringtone, or the call state is not idle. For
     * one exact manufacturer, model and product string, audio mode 4 also counts.
     */
    public static boolean isInCallOrRecording(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int mode = audioManager.getMode();

        if ((Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT)
                .equals("HUAWEI_HUAWEI G610-T00_G610-T00") && mode == 4) {
            return true;
        } else {
            return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE || manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
    }
}
