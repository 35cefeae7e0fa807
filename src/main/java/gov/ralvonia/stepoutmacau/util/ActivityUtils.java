/*
 * Static Android helpers for a camera capture flow, device checks and bitmap cleanup. The photo
 * flow uses one fixed temp file. showCam clears it and hands its URI to the system camera. After
 * the capture result arrives, saveImage decodes that same file, scales it to fit within 1000 by
 * 1000 pixels and writes a JPEG to the file the caller passes. The other methods answer separate
 * questions (distance between two coordinates, cameras, network, GPS, permissions, installed
 * packages, whether this app's process is in the foreground) or recycle bitmaps.
 */
package gov.ralvonia.stepoutmacau.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ActivityUtils {
    // 地球半径
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 根据两个位置的经纬度，来计算两地的距离（单位为M），参数依次为纬度1、经度1、纬度2、经度2
     *
     * @return 米
     *
     */
    public static double gps2m(double b1, double l1, double b2, double l2) {
        // Haversine formula: degrees become radians, a and b are the latitude and longitude
        // differences, and s becomes the central angle between the two points.
        double radLat1 = (b1 * Math.PI / 180.0);
        double radLat2 = (b2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (l1 - l2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(
                Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        // Angle times radius gives the arc length in metres; e.g. two points 0.001 degrees of
        // latitude apart give 1.745e-5 rad, about 111.32 m.
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Walks every camera the device reports and returns true at the first one with the requested
     * facing value; below API 9 the per-camera info calls are not available, so the answer is
     * false.
     */
    private static boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        // One CameraInfo is reused; getCameraInfo overwrites its fields on each pass.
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
     *
     * @return
     *
     */
    public static boolean hasBackFacingCamera() {
        // 0 is the value of Camera.CameraInfo.CAMERA_FACING_BACK.
        final int CAMERA_FACING_BACK = 0;
        return checkCameraFacing(CAMERA_FACING_BACK);
    }

    /**
     * 这个是是否有前置摄像头
     * @return
     *
     */
    public static boolean hasFrontFacingCamera() {
        // 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT.
        final int CAMERA_FACING_FRONT = 1;
        return checkCameraFacing(CAMERA_FACING_FRONT);
    }

    /**
     * 获得Android API版本
     *
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isHaveCameraHardware(Context activity) {
        // Relies on the declared system feature rather than opening a camera, so it needs no
        // camera permission.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { // 判断设备是否支持拍照功能
            // 这里说明至少有一个摄像头
            return true;
        }
        return false;
    }

    /**
     * Reads a LatLngEnter stored under the key latLngEnter in default shared preferences; any
     * failure while reading or casting gives null, so null must be handled as no saved location.
     */
    public static LatLngEnter getLocationInfo(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return (LatLngEnter) CodeUtils.getSerializable(prefs, "latLngEnter");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 得到应用目录
     *
     * @param context
     * @return
     */
    public static File getAppDataPath(Context context) {
        // The package name is used twice: once as the type folder of the app-specific external
        // files dir, and once with dots turned into underscores as a subfolder inside it; e.g.
        // a.b.c gives .../files/a.b.c/a_b_c.
        String name = context.getPackageName();
        String stName = name.replace(".", "_");
        File packageDir = context.getExternalFilesDir(name);
        File appDataDir = new File(packageDir, stName);
        if (!appDataDir.exists()) {
            appDataDir.mkdirs();
        }
        return appDataDir;
    }

    /**
     * 得到临时图片文件
     *
     * @param context
     * @return
     */
    public static File getTempImage(Context context) {
        // Always resolves to the same path, tmp/temp_image.jpg under the app data dir, so each
        // capture overwrites the last one and showCam and saveImage agree on the file without
        // passing it around.
        File tmpDir = new File(getAppDataPath(context), "tmp");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        File tmpImage = new File(tmpDir, "temp_image.jpg");
        return tmpImage;
    }

    /**
     * 保存图片
     *
     * @param tmpImage
     * @return
     */
    public static File saveImage(Context context, File tmpImage) {
        // Reads the camera output from the fixed temp file, not from tmpImage. tmpImage is only
        // the destination. When the temp file is absent or cannot be decoded, tmpImage is returned
        // untouched. When writing it fails, tmpImage is deleted, so callers find no file.
        File tmpPhotoFile = getTempImage(context);
        if (tmpPhotoFile.exists()) {
            // Bounds for the saved image; width is clamped first, then height, keeping the aspect
            // ratio.
            int maxH = 1000;
            int maxW = 1000;

            // 得到原始图片的宽高
            Bitmap bitmap = BitmapFactory.decodeFile(tmpPhotoFile.getPath());
            if (bitmap == null) {
                return tmpImage;
            }
            int bh = bitmap.getHeight();
            int bw = bitmap.getWidth();
            // Example: 4000x3000 becomes 1000x750 here and the height check is skipped; 1000x3000
            // skips this step and becomes 333x1000 below.
            if (bw > maxW) {
                bh = (int) (((float) maxW / bw) * (float) bh); // 计算出真实的高
                bw = maxW;
            }
            if (bh > maxH) {
                bw = (int) (((float) maxH / bh) * (float) bw); // 计算出真实的宽
                bh = maxH;
            }
            // A scaled copy is drawn at the computed size, after which the full-size decode is no
            // longer needed and is recycled to free its memory.
            Bitmap rbitmp = CodeUtils.createPhoto(bw, bh, bitmap);
            recycle(bitmap);
            // 要保存到的目录
            File appDataDir = new File(getAppDataPath(context), "cam");
            if (!appDataDir.exists()) {
                appDataDir.mkdirs();
            }

            // Old output is removed first, so a failed write leaves no stale image under the same
            // name.
            if (tmpImage.exists()) {
                tmpImage.delete();
            }
            FileOutputStream fos = null;
            try {
                // Append false truncates the destination; JPEG quality 100 keeps the scaled pixels
                // with the least loss.
                fos = new FileOutputStream(tmpImage, false);
                if (!rbitmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    tmpImage.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                tmpImage.delete();
            } finally {
                // Flush and close run even after a failed compress; errors while closing are only
                // logged.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return tmpImage;
    }

    /**
     * 这个是使用系统相机拍照的
     *
     * @param activity
     */
    public static File showCam(Activity activity) {
        // 首先判断是否有摄像头
        if (!isHaveCameraHardware(activity)) {
            // null tells the caller that no capture was started.
            return null;
        }
        File tmpPhotoFile = ActivityUtils.getTempImage(activity);
        // The stale photo is deleted so that the existence check in saveImage only passes if this
        // capture wrote the file.
        if (tmpPhotoFile.exists()) {
            tmpPhotoFile.delete();
        }
        // 这里是action
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Requests the front lens through an extra when the device has one.
        if (ActivityUtils.hasFrontFacingCamera()) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT); // 前置
        }
        // EXTRA_OUTPUT makes the camera app write the full-size photo to the temp file instead of
        // returning a thumbnail in the result.
        intent = intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));// 这里放入路径
        // Request code 1; the activity's onActivityResult must check for it before calling
        // saveImage.
        activity.startActivityForResult(intent, 1);
        return tmpPhotoFile;
    }

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this more than once does no
        // harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            Log.d(App.TAG, " recycleImageView id = " + imageView.getId());
            Drawable drawable = imageView.getDrawable();
            // 释放原图片
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
                if (bmpDraw != null && bmpDraw.getBitmap() != null && !bmpDraw.getBitmap().isRecycled()) {
                    // The drawable is detached from the view before its bitmap is recycled, so the
                    // view never draws a recycled bitmap.
                    imageView.setImageDrawable(null);
                    // Clearing the callback drops the drawable's reference back to the view.
                    bmpDraw.setCallback(null);
                    if (!bmpDraw.getBitmap().isRecycled()) {
                        Log.d(App.TAG, " recycleImageView id = " + imageView.getId() + " recycle ok ");
                        bmpDraw.getBitmap().recycle();
                    }
                }
            }
        }
    }

    /**
     * 回收
     *
     * @param images
     */
    public static void recycle(List<Bitmap> images) {
        // Recycles each bitmap not yet recycled and then empties the list so it can be refilled; a
        // list that CodeUtils reports as empty is left as it is.
        if (CodeUtils.isNotEmpty(images)) {
            for (int i = 0; i < images.size(); i++) {
                Bitmap image = images.get(i);
                if (!image.isRecycled()) {
                    image.recycle();
                }
            }
            images.clear();
        }
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     *
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts, and none active gives false; available means
        // connectivity is possible, not that a server answers.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    public static void isAppOnForegroundIsExit(final Context context) {
        // 如果程序不在前台了，那么需要结束整个程序
        if (!ActivityUtils.isAppOnForeground(context)) {
            // Ends the whole process with status 0, without finishing activities, when no
            // foreground process of this app is found.
            System.exit(0);
        }
    }

    /**
     * 程序是否在前台运行
     *
     * @return
     *
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are
        // running on the device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // The system may return null, which is treated as not in the foreground.
        if (appProcessInfos == null) {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcessInfos) {
            // Matches only the process named exactly like the package, so processes with a
            // suffixed name are ignored, and only IMPORTANCE_FOREGROUND counts, not lower levels
            // such as visible.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有授权
     *
     * @param permissions
     * @return
     */
    public static boolean checkPermissionGranted(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        boolean flag = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断 GPS是否开启的
     *
     * @return
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    /**
     * 判断该包名的应用是否安装在当前手机上。
     *
     * @param packageName
     * @param context
     * @return
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // An unknown package throws NameNotFoundException, which is logged and turned into
            // false.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_META_DATA);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
