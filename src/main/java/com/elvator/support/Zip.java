/*
 * Zip support. zipFiles hands each given file to addEntry, which recurses into folders and names
 * every entry by its path below the given file's parent, with "/" between parts. upZipFile reads
 * entries in order from one ZipInputStream, checks where each one would land, creates the folders
 * it needs and writes the entry's bytes. Both directions move file contents through copy with one
 * 8 KB buffer.
 */
package com.elvator.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Packs files into a zip and unpacks a zip into a folder. */
public class Zip {

    /** Packs the files, and the folders among them with all they hold, into zip. */
    public static void zipFiles(File[] files, File zip) throws IOException {
        // A null array is rejected before the output file is opened. An empty array still gives a
        // valid zip with no entries.
        if (files == null) {
            throw new IOException("no files to zip");
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Top-level entries use only the file's name. So two inputs with the same name
                // from different folders give a duplicate entry, which ZipOutputStream refuses
                // with a ZipException.
                addEntry(out, file, file.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing "/" marks a directory entry. It is written even for an empty folder, so
            // the folder comes back on unpacking.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles gives null when the folder cannot be read, and the folder is then kept as
            // an empty entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // For example, folder "logs" holding "a.txt" gives the entries "logs/" and
                    // "logs/a.txt".
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /** Unpacks zip into folder, creating it; an entry that would land outside it is refused. */
    public static void upZipFile(File zip, String folder) throws IOException {
        File root = new File(folder);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("cannot create " + root);
        }
        // The separator is appended so that a sibling such as "/data/out2" cannot pass a prefix
        // check against "/data/out". An entry named "../x" resolves outside and is refused.
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // Canonical paths resolve ".." before the check. Entries unpacked before a refused
                // one stay on disk.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                // A file entry may come without a directory entry before it, so its parent folders
                // are made here.
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    // ZipInputStream reports the end of the current entry as -1, so copy writes
                    // only this entry and leaves the stream open for getNextEntry.
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            // n may be smaller than the buffer, so only the first n bytes are written.
            out.write(buffer, 0, n);
        }
    }
}
