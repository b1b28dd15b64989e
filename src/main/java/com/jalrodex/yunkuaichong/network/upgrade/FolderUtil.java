/*
 * genFolderAuth writes a digest of a folder into a mark file, and isFolderAuthed recomputes the
 * digest and compares it with the mark. The digest lists every file under the folder recursively
 * as relative/path:size, sorts the list and feeds each entry plus a newline to MD5, giving 32
 * lowercase hex characters. A path that is not a directory, or a folder with no files, gives no
 * digest: nothing is written and the check returns false.
 */
package com.jalrodex.yunkuaichong.network.upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Marks an unpacked web package as whole. The mark is a file in the folder holding an MD5 over
 * the names and sizes of all the folder's other files; a folder whose files changed since no
 * longer matches it.
 */
public class FolderUtil {
    private static final String AUTH_FILE = ".folder_auth";

    public static boolean isFolderAuthed(String path) {
        File auth = new File(path, AUTH_FILE);
        if (!auth.isFile()) {
            return false;
        }
        String digest = digestFolder(new File(path));
        // readText returns null on an I/O error, which makes equals false.
        return digest != null && digest.equals(readText(auth));
    }

    public static void genFolderAuth(String path) {
        String digest = digestFolder(new File(path));
        // No mark is written when no digest can be made, so a later isFolderAuthed returns false.
        if (digest == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(new File(path, AUTH_FILE));
            try {
                out.write(digest.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String digestFolder(File folder) {
        if (!folder.isDirectory()) {
            return null;
        }
        List<String> entries = new ArrayList<>();
        listFiles(folder, "", entries);
        if (entries.isEmpty()) {
            return null;
        }
        // Sorted because listFiles returns files in no guaranteed order, and the digest must not
        // depend on that order.
        Collections.sort(entries);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (String entry : entries) {
                // Only names and byte lengths go into the digest; file contents are not read.
                md5.update(entry.getBytes("UTF-8"));
                md5.update((byte) '\n');
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masked to an unsigned value so that each byte gives exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static void listFiles(File dir, String prefix, List<String> entries) {
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error; that folder then adds no entries.
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                listFiles(f, name + "/", entries);
            } else if (!AUTH_FILE.equals(name)) {
                entries.add(name + ":" + f.length());
            }
        }
    }

    private static String readText(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized to the file length. The loop stops when the buffer is full
                // or the stream ends, and only the bytes read are decoded.
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int len;
                while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                    off += len;
                }
                return new String(data, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
