package com.sohu.inputmethod.shotdict;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the pinyin engine's Java helper of the same name: writes a stream out to a file.
 */
public class ZipUtil {

    /** Copies in to dir + fileName, making the folder and replacing the file. */
    public static void outputFile(InputStream in, String dir, String fileName) throws IOException {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
