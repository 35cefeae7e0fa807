/*
 * Static helpers shared by the app's screens: distance between two coordinates, camera and
 * hardware checks, a photo flow, bitmap release, and network, foreground, permission and GPS
 * status queries. The photo flow works through one fixed file, <external storage>/<package name
 * with underscores>/tmp/temp_image.jpg. showCam deletes that file and asks the system camera to
 * write there, and after the camera returns saveImage reads it, scales it and writes the result
 * into the caller's file. The class holds no mutable state; it shares only the preferences, file
 * system and system services it reads.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.gps.LatLngEnter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ActivityUtils {

    //获得两地实时距离
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 获得经纬度算法结果
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // is the central angle before scaling. Example: two points one degree of latitude apart on
        // the same meridian give a = 0.0174533 and s = a, and 0.0174533 * 6378137 ≈ 111319.4908 m.
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, that is to a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Answers whether any camera reports the given facing value. Below API 9 it returns false,
     * because Camera.getNumberOfCameras and getCameraInfo exist only from that level. One
     * CameraInfo is reused for every index.
     */
    static private boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有后置摄像头
     */
    public static boolean hasBackFacingCamera() {
        // 0 is the value of Camera.CameraInfo.CAMERA_FACING_BACK.
        final int CAMERA_FACING_BACK = 0;
        return checkCameraFacing(CAMERA_FACING_BACK);
    }

    /**
     * 是否有前置摄像头
     */
    public static boolean hasFrontFacingCamera() {
        // 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT.
        final int CAMERA_FACING_FRONT = 1;
        return checkCameraFacing(CAMERA_FACING_FRONT);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 是否有摄像头设备
     */
    public static boolean isHaveCameraHardware(Context mContext) {
        PackageManager mPackageManager = mContext.getPackageManager();
        return mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 获取地址位置信息
     */
    public static LatLngEnter getLocationInfo(Context context) {
        // Reads the object stored under the key "latLngEnter" in the default shared preferences.
        // Any exception, including a failed cast, is swallowed, so the result is null instead.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        LatLngEnter location_info = null;
        try {
            location_info = (LatLngEnter) CodeUtils.getSerializable(sp, "latLngEnter");
        } catch (Exception ex) {
        }
        return location_info;
    }

    /**
     * Returns a folder at the root of external storage named after the package with dots replaced
     * by underscores, e.g. gov_ralvonia_stepoutmacau, and creates it when absent; the result of
     * mkdirs is not checked.
     */
    public static File getAppDataPath(Context context) {
        String _packageName = context.getPackageName();
        _packageName = _packageName.replace(".", "_");
        File file = Environment.getExternalStorageDirectory();

        // 設置圖片保存位置  
        File _file = new File(file, _packageName);
        if (!_file.exists()) {
            _file.mkdirs();
        }
        return _file;
    }

    /**
     * Returns the fixed capture path used by showCam and saveImage; only the tmp folder is
     * created, not the file.
     */
    public static File getTempImage(Context context) {
        File appDataPath = getAppDataPath(context);
        File tmpPath = new File(appDataPath, "tmp");
        if (!tmpPath.exists()) {
            tmpPath.mkdirs();
        }
        return new File(tmpPath, "temp_image.jpg");
    }

    /**
     * Reads the fixed temp capture, not tmpFile. It scales that image to fit within 1000x1000 and
     * writes it as JPEG into tmpFile. If there is no capture, or it cannot be decoded, tmpFile is
     * returned untouched. If writing fails, tmpFile is deleted.
     */
    public static File saveImage(Context context, File tmpFile) {
        File fileNamefile = getTempImage(context);
        // With no capture on disk nothing is written, and tmpFile comes back as it was.
        if (fileNamefile.exists()) {
            // 讀取圖片流  
            Bitmap smallbitmap = BitmapFactory.decodeFile(fileNamefile.getPath());
            if (smallbitmap == null) {
                return tmpFile;
            }
            //////////////// 縮小圖片或壓縮開始////////////////  
            int newHeight = smallbitmap.getHeight();
            int newWidth = smallbitmap.getWidth();
            if (newWidth > 1000) {
                float rate = 1000.0f / newWidth;
                newHeight = (int) (rate * newHeight);
                newWidth = 1000;
            }
            if (newHeight > 1000) {
                float rate = 1000.0f / newHeight;
                newHeight = 1000;
                newWidth = (int) (rate * newWidth);
            }
            Bitmap toBitmap = CodeUtils.createPhoto(newWidth, newHeight, smallbitmap);
            // The decoded bitmap is released once CodeUtils.createPhoto has returned.
            recycle(smallbitmap);
            ///////////////// 縮小圖片或壓縮結束  ////////////////  
            // 建立 cam 目錄  
            File appDataPath = getAppDataPath(context);
            File camPath = new File(appDataPath, "cam");
            if (!camPath.exists()) {
                camPath.mkdirs();
            }
            // Any old content at tmpFile is removed before the new JPEG is written.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            OutputStream outStream = null;
            try {
                outStream = new FileOutputStream(tmpFile, false);
                // On a write error tmpFile is deleted, so callers find no file.
                if (!toBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                    tmpFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                tmpFile.delete();
            } finally {
                // The stream is flushed and closed whether or not writing succeeded; a failure
                // while closing is only logged.
                if (outStream != null) {
                    try {
                        outStream.flush();
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tmpFile;
    }

    /**
     * show camera
     */
    public static File showCam(Activity context) {
        // Returns null without starting anything when the device reports no camera feature.
        // Otherwise it returns the fixed capture file, which exists only after the camera app
        // writes it.
        File fileNamefile = null;
        boolean hasCamHard = ActivityUtils.isHaveCameraHardware(context);
        if (!hasCamHard) {
            return fileNamefile;
        }
        fileNamefile = getTempImage(context);
        // Deleting the old capture first means saveImage's existence check passes only for a photo
        // taken in this round.
        if (fileNamefile.exists()) {
            fileNamefile.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Requests the front camera through an extra that the receiving camera app may read or
        // ignore.
        if (ActivityUtils.hasFrontFacingCamera()) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileNamefile));//拍照结果写入该文件
        // 调起系统相机
        context.startActivityForResult(intent, 1);
        return fileNamefile;
    }

    /**
     * 释放图片空间
     */
    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap
        // does nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 释放图片空间
     */
    public static void recycleImageView(ImageView imageView) {
        // Only a BitmapDrawable with a live bitmap is handled. The drawable is removed from the
        // view and its callback cleared before the bitmap is recycled, so the view no longer holds
        // or draws the recycled bitmap.
        if (imageView != null) {
            Log.d(App.TAG, " recycleImageView id = " + imageView.getId());
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable != null) {
                    if (bitmapDrawable.getBitmap() != null) {
                        if (!bitmapDrawable.getBitmap().isRecycled()) {
                            imageView.setImageDrawable(null);
                            bitmapDrawable.setCallback(null);
                            // 释放底层图像
                            if (!bitmapDrawable.getBitmap().isRecycled()) {
                                Log.d(App.TAG, " recycleImageView id = " + imageView.getId() + " recycle ok ");
                                bitmapDrawable.getBitmap().recycle();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放列表图片空间
     */
    public static void recycle(List<Bitmap> bitmapList) {
        // Recycles every bitmap not yet recycled, then empties the list; when CodeUtils.isNotEmpty
        // rejects the list, nothing happens.
        if (CodeUtils.isNotEmpty(bitmapList)) {
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap bitmap = bitmapList.get(i);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    /**
     * 判断网络状态
     */
    public static boolean isConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which yields false here.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    public static void isAppOnForegroundIsExit(Context context) {
        // Ends the whole process with exit status 0 when the app is not in the foreground.
        if (!isAppOnForeground(context)) {
            System.exit(0);
        }
    }

    /**
     * 查看APP是否处于前台
     */
    public static boolean isAppOnForeground(Context context) {
        boolean flag = false;
        // 获取Activity管理者
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取当前包名
        String packageName = context.getPackageName();
        //返回当前手机所有进程
        List<RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (runningAppProcesses == null)
            return flag;
        for (RunningAppProcessInfo processInfo : runningAppProcesses) {
            // 找前台进程
            if (processInfo.processName.equals(packageName) && processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean checkPermissionGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array yields true.
        boolean flag = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {//权限没有授权
                flag = false;
                break;
            }
        }
        return flag;
    }

    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return gps;
    }
}
