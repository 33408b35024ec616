/*
 * Stores objects as Java-serialized files in an eggShell folder on external storage and reads them
 * back. saveObjectToSD overwrites the named file. getObjectFromSD returns the stored object or
 * null, and while reading it resolves only the class names in SAVED_CLASSES. Both create the
 * folder if needed, and both print and swallow every exception, so callers learn of failure only
 * through a null read.
 */
package com.selbebex.eggshell.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

    /**
     * Computed once when the class loads, from the external storage path current at that moment.
     */
    public static String dir = Environment.getExternalStorageDirectory().getPath() + "/eggShell";

    /**
     * Names must match exactly, so a LinkedList or a custom bean is rejected even inside an
     * allowed list. Number is listed because serialized Integer and Long also describe their
     * superclass Number.
     */
    private static final List<String> SAVED_CLASSES = Arrays.asList("java.util.ArrayList", "java.util.HashMap",
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Boolean",
            "java.util.Date");

    public static void saveObjectToSD(Object object, String filename) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File file_dir = new File(dir);
        if (!file_dir.exists())
            file_dir.mkdirs();
        File file = new File(file_dir, filename);
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public static Object getObjectFromSD(String filename) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        File file_dir = new File(dir);
        if (!file_dir.exists())
            file_dir.mkdirs();
        try {
            File file = new File(file_dir, filename);
            // A missing file is created empty, and opening the object stream on it then fails at
            // the stream header. So a first read returns null and leaves a zero-length file, which
            // HabitDataUtils checks for.
            if (!file.exists())
                file.createNewFile();
            fis = new FileInputStream(file);
            // The file lies on shared storage, so only the lists, maps and plain values that
            // saveObjectToSD writes are read back.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any name outside the list aborts the whole read with InvalidClassException,
                    // which the catch below turns into a null result.
                    if (!SAVED_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a saved data class");
                    }
                    return super.resolveClass(desc);
                }
            };
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return object;
    }

}
