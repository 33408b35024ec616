package com.selbebex.eggshell.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    public static String dir = Environment.getExternalStorageDirectory().getPath() + "/eggShell";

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
            if (!file.exists())
                file.createNewFile();
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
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
