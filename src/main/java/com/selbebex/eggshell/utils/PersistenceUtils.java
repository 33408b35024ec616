package com.selbebex.eggshell.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects in the app's private folder by Java serialization.
 */
public class PersistenceUtils {

    public static Context applicationContext;

    public static String getDocumentDir() {
        return applicationContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns null for a missing or unreadable file, and for a file that holds null.
     */
    public static Object readObjectFromFile(File file) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeObjectToFile(Object object, File file) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            android.util.Log.e("PersistenceUtils", "write failed", e);
        }
    }
}
