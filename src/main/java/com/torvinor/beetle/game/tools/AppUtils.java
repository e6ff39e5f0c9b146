/*
 * Static helpers that read the running app's package data (label, version name and code, package
 * name, icon as a Bitmap), build device strings and read the clock, take a version number from a
 * JSON file, and copy an asset into the cache directory. Each of the four package lookups catches
 * any exception, prints the stack trace and returns null, or 0 for the version code. Callers
 * therefore get no exception but must handle those values. getPackageFileVersion builds on
 * readJsonFile, and getAssetsCacheFile uses Utils to create missing parent directories.
 */
package com.torvinor.beetle.game.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AppUtils {
    //获取应用名称
    public static synchronized String getAppName(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is the label's resource id. It is 0 when the manifest gives the label as a
            // literal string; getString(0) then throws, and the catch turns that into null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppModel() {
        // Brand and model are joined by an underscore, so brand B and model M give "B_M".
        return Build.BRAND + "_" + Build.MODEL;
    }

    public static long getSystemTime() {
        // Integer division drops the milliseconds: 1700000123456 ms becomes 1700000123 seconds.
        return System.currentTimeMillis() / 1000;
    }

    public static String getSystemVersion() {
        // No space is inserted, so release 13 yields "Android13".
        return "Android" + Build.VERSION.RELEASE;

    }

    public static synchronized String getVersionName(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized int getVersionCode(Context context) {
        // Starts at 0 so that a failed lookup, which the catch leaves untouched, returns 0.
        int versionCode = 0;
        try {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static synchronized String getPackageName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 当前版本的包名
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized Bitmap getBitmap(Context context) {

        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {

            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
        }
        // A failed lookup takes the default icon; an icon that is not a bitmap (adaptive, vector)
        // is drawn into one.
        Drawable icon = applicationInfo != null ? packageManager.getApplicationIcon(applicationInfo) : packageManager.getDefaultActivityIcon();
        if (!(icon instanceof BitmapDrawable)) {
            // Math.max(1, …) covers drawables with no intrinsic size, which report -1;
            // createBitmap rejects a width or height below 1.
            Bitmap drawn = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawn);
            // A drawable's bounds default to an empty rect, so they must be set to the canvas size
            // before draw, or nothing is painted.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return drawn;
        }
        return ((BitmapDrawable) icon).getBitmap();
    }

    /**
     * Returns the integer in the file's "version" field, for example 12 for {"version":"12"}. It
     * returns -1 when the file is missing, cannot be read, is not JSON, lacks the key, or holds a
     * value that is not an integer.
     */
    public static int getPackageFileVersion(String filename) {

        try {

            String jsonData = readJsonFile(filename);

            if (null == jsonData) {

                return -1;

            }
            JSONObject jsonObject = new JSONObject(jsonData);

            String versionname = jsonObject.getString("version");

            PlatformLog.i("getPackageFileVersion version:" + versionname);

            return Integer.parseInt(versionname);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reads the whole file as text with the default charset, 1024 chars at a time. Returns null if
     * the file does not exist or reading fails, and an empty string for an empty file.
     */
    public static String readJsonFile(String filename) {

        String result = "";

        try {

            File file = new File(filename);
            if (!file.exists()) {
                return null;
            }

            FileReader fileReader = new FileReader(file);

            StringBuffer stringBuffer = new StringBuffer();

            char[] buf = new char[1024];

            int index = 0;

            while ((index = fileReader.read(buf)) != -1) {

                // Appends only the count actually read, because the last chunk usually fills part
                // of the buffer.
                stringBuffer.append(buf, 0, index);

            }

            fileReader.close();

            result = stringBuffer.toString();

        } catch (IOException e) {

            e.printStackTrace();

            return null;

        }

        return result;
    }

    /**
     * Copies an asset into the cache directory under the same relative name and returns that path,
     * or null when the copy fails.
     */
    public static String getAssetsCacheFile(Context context, String filename) {

        File cacheFile = new File(context.getCacheDir(), filename);

        try {

            // createNewFile does nothing if the file already exists; the FileOutputStream below
            // truncates it in either case.
            if (cacheFile.getParentFile().exists()) {

                cacheFile.createNewFile();

            } else {
                // The parent directories must exist first, because createNewFile throws when the
                // parent is missing.
                Utils.getInstance().createDir(cacheFile.getParentFile().getAbsolutePath());

                cacheFile.createNewFile();
            }

            InputStream is = context.getAssets().open(filename);

            // The nested finally blocks close the output and then the input, even if the copy
            // throws.
            try {

                FileOutputStream fos = new FileOutputStream(cacheFile.getAbsolutePath());

                try {

                    byte[] buf = new byte[1024];

                    int len = 0;

                    while ((len = is.read(buf)) > 0) {

                        fos.write(buf, 0, len);

                    }

                } finally {

                    fos.close();

                }

            } finally {

                is.close();

            }

        } catch (IOException e) {

            e.printStackTrace();

            return null;

        }

        return cacheFile.getAbsolutePath();
    }
}
