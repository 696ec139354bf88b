package com.sohu.inputmethod.shotdict;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the pinyin engine's Java helper of the same name (the engine's own library and
 * helpers cannot be had): where the engine keeps its files. The user dictionary lives in the
 * app's files/dict/ (the folder the dictionary backup zips and the restore unpacks into), the
 * system and cell dictionaries in files/cell/. Both paths end in "/".
 */
public class Environment {

    public static String SYSTEM_USER_DICT_FOLDER;
    public static String CELL_BIN_PATH;

    /** Sets the folders for the context's app; may be called again (the service calls it too). */
    public static void initInstance(Context context) {
        if (context == null) {
            return;
        }
        File files = context.getFilesDir();
        SYSTEM_USER_DICT_FOLDER = new File(files, "dict").getPath() + "/";
        CELL_BIN_PATH = new File(files, "cell").getPath() + "/";
        new File(CELL_BIN_PATH).mkdirs();
    }
}
