/*
 * Small file helpers that turn IO failures into a false or empty result plus an error log, never
 * an exception. ensureFile relies on ensureDir for the parent folder, and readText reads a whole
 * file into memory.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** Whether the folder exists afterwards, making it (and its parents) if needed. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // A plain file already at the path makes mkdirs fail, so the answer is then false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Whether the file exists afterwards, making it (and its parent folders) if needed. */
    public static boolean ensureFile(File file) {
        if (file.isFile()) {
            return true;
        }
        // A path with no parent part, such as "a.txt", gives null here and skips the folder step.
        File parent = file.getParentFile();
        if (parent != null && !ensureDir(parent.getAbsolutePath())) {
            return false;
        }
        try {
            // createNewFile answers false when the file appeared in the meantime, so isFile
            // decides in that case.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            Logger.error("Create file %s failed: %s", file, e.getMessage());
            return false;
        }
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /** The file's text as UTF-8; "" when it cannot be read. */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error("Read file %s failed: %s", file, e.getMessage());
            // The same "" comes back for an empty file, so callers can't tell the two apart.
            return "";
        }
    }
}
