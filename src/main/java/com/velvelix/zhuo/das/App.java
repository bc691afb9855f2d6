/*
 * Gives the screens their folder paths and the app-wide instance. The cache, work and temp folders
 * sit under the app's external files folder. Saved output, pictures and videos go to PhoneToolbox
 * folders in shared storage. Every getter except the screenshot one calls mkdirs before returning
 * the path.
 */
package com.velvelix.zhuo.das;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The application: holds the folders the screens read and write.
 */
public class App extends Application {
    /**
     * Set in onCreate; getInstance and getContext both return it, and both give null before that.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private String appDir(String name) {
        return dir(getExternalFilesDir(null), name);
    }

    private static String publicDir(String type) {
        return dir(Environment.getExternalStoragePublicDirectory(type), "PhoneToolbox");
    }

    public String getCachePath() {
        return appDir("cache");
    }

    public String getWorkPath() {
        return appDir("work");
    }

    public String getTempPath() {
        return appDir("temp");
    }

    public String getSavePath() {
        return dir(Environment.getExternalStorageDirectory(), "PhoneToolbox");
    }

    public String getImageDir() {
        return publicDir(Environment.DIRECTORY_PICTURES);
    }

    public String getVideoDir() {
        return publicDir(Environment.DIRECTORY_MOVIES);
    }

    /** 1: DCIM/Screenshots, 2: Pictures/Screenshots */
    public String getSystemScreenshotPath(int which) {
        // Any value other than 1, not only 2, picks Pictures, and unlike the other getters this
        // folder is not created.
        String type = which == 1 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES;
        return new File(Environment.getExternalStoragePublicDirectory(type), "Screenshots").getAbsolutePath();
    }
}
