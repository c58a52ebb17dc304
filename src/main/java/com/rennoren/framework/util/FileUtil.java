/*
 * Path helpers under the external storage root: the app home is the root joined with
 * IOUtil.appHomeName, plus an existence check and recursive directory creation.
 */
package com.rennoren.framework.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * SD卡根目录
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 应用主目录，SD卡根目录下的IOUtil.appHomeName
     */
    public static String getAppHomeName() {
        return getSDPath() + "/" + IOUtil.appHomeName;
    }

    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * 创建目录，包括不存在的上级目录
     */
    public static void makeDir(String path) {
        // The boolean result of mkdirs is discarded, so callers cannot tell a failure from an
        // already existing directory.
        new File(path).mkdirs();
    }

}
