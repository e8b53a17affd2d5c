package com.galrolor.baselibrary.constant;

import android.os.Environment;

/**
 * Paths shared by the baselibrary screens.
 */
public class Constant {

    /**
     * Directory for temporary files (compressed photos, crops, video frames); ends in "/".
     */
    public static final String SD_APP_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/jzkmarketing/temp/";

    /**
     * No separator is added; SD_APP_TEMP's trailing "/" supplies it, so name is a bare file name.
     */
    public static String getTempFilePath(String name) {
        return SD_APP_TEMP + name;
    }
}
