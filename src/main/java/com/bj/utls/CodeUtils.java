package com.bj.utls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for resources, preferences, HTTP and empty checks.
 */
public class CodeUtils {

    /**
     * Copies a raw resource to destPath, creating missing folders and replacing an existing file.
     * A failed copy throws an unchecked exception.
     */
    public static void copyResourcesToDB(Context context, int rawId, String destPath) {
        try {
            FileUtils.copyInputStreamToFile(context.getResources().openRawResource(rawId), new File(destPath));
        } catch (IOException e) {
            throw new RuntimeException("Cannot copy raw resource to " + destPath, e);
        }
    }

    /** A copy of src scaled to w x h. */
    public static Bitmap createPhoto(int w, int h, Bitmap src) {
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    /** The decoded drawable, or null for id 0 (a name getIdentifier did not find). */
    public static Bitmap getBitmapByResources(Resources resources, int id) {
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }

    /** Distance in metres between two points given in degrees. */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        return ActivityUtils.gps2m(lat1, lng1, lat2, lng2);
    }

    /** Id of the app drawable with this name, 0 when there is none. */
    public static int getDrawableIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The object stored by putSerializable under key, or null when the key is absent. */
    public static Object getSerializable(SharedPreferences preferences, String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        return SerializationUtils.deserialize(Base64.decode(value, Base64.DEFAULT));
    }

    /** Stores the serialized object as a Base64 string under key. */
    public static void putSerializable(SharedPreferences preferences, String key, Serializable value) {
        preferences.edit().putString(key, Base64.encodeToString(SerializationUtils.serialize(value), Base64.DEFAULT)).commit();
    }

    /** Height of the status bar in pixels. */
    public static int getTagHeight(Context context) {
        return NavigationBarUtil.getStatusBarHeight(context);
    }

    /** Body of a GET request, read as UTF-8. */
    public static String getUrl(String url, int connectTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts params and files as multipart/form-data and returns the response body. headers may be
     * null; text parts and the response use charset.
     */
    public static String getUrlByHttpClient(String url, Map<String, String> params, Map<String, String> headers,
                                            Map<String, File> files, String charset, int connectTimeout, int readTimeout) throws Exception {
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                                + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(charset));
                    }
                }
                if (files != null) {
                    for (Map.Entry<String, File> file : files.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + file.getValue().getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                        FileUtils.copyFile(file.getValue(), out);
                        out.write("\r\n".getBytes(charset));
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes(charset));
            } finally {
                out.close();
            }
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, charset);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    /** True when the collection is non-null and has elements. */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
