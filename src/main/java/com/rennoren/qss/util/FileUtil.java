/*
 * Extends the framework file helper with this app's folder layout: SD path/AppHeader/ab, plus a
 * video subfolder. It marks first-time setup with an empty init.txt in the app folder, whose
 * existence isInit checks.
 */
package com.rennoren.qss.util;

import java.io.File;
import java.io.IOException;

public class FileUtil extends com.rennoren.framework.util.FileUtil {

    public static final String homeName = "AppHeader";
    public static final String appName = "ab";
    public static final String initFile = "init.txt";

    public static boolean isInit() {
        String path = FileUtil.getAppPath() + "/" + initFile;
        return FileUtil.isExist(path);
    }

    /**
     * Returns true when the marker already exists or creation does not throw, and returns false
     * only on IOException.
     */
    public static boolean addInitFile() {
        if (FileUtil.isInit()) {
            return true;
        }
        File file = new File(FileUtil.getAppPath() + "/" + initFile);
        try {
            file.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getHomePath() {
        return FileUtil.getSDPath() + "/" + homeName;
    }

    public static String getAppPath() {
        return FileUtil.getHomePath() + "/" + appName;
    }

    public static String getVideoPath() {
        return FileUtil.getAppPath() + "/video";
    }

    public static void makeAppHome() {
        FileUtil.makeDir(FileUtil.getAppPath() + "/video");
    }

}
