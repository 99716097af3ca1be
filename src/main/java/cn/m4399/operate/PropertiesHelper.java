/*
 * Reads and writes java.util.Properties files, turning IO errors into an empty set or false plus
 * an error log.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class PropertiesHelper {

    private PropertiesHelper() {
    }

    /** The properties in the file; empty when it cannot be read. */
    public static Properties load(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.error("Load properties %s failed: %s", file, e.getMessage());
        }
        // A missing file and an empty one both give an empty set here.
        return properties;
    }

    public static boolean store(File file, Properties properties) {
        // Opening the stream empties the file first, so the old contents are replaced, not merged.
        try (OutputStream out = new FileOutputStream(file)) {
            // A null comment writes no comment line, only the timestamp header.
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            Logger.error("Store properties %s failed: %s", file, e.getMessage());
            return false;
        }
    }
}
