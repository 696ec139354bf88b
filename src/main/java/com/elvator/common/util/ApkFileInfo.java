package com.elvator.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * What an APK file on disk says about itself: its package name (null when the file is not a
 * readable APK) and its size.
 */
public class ApkFileInfo {
    private final File file;
    private final String packageName;

    private ApkFileInfo(File file, String packageName) {
        this.file = file;
        this.packageName = packageName;
    }

    public static ApkFileInfo load(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return new ApkFileInfo(new File(path), info == null ? null : info.packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    public long getFileSize() {
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }
}
