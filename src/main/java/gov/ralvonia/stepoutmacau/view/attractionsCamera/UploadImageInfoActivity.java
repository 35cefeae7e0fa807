/*
 * Shows the saved check-in photo for one spot of one route and lets the user retake it. onCreate
 * reads the route and spot passed in the launching Intent, loads the matching CheckIn record from
 * the user database, and calls fillData to show its date and image file. The right button asks for
 * confirmation and then opens the camera through ActivityUtils.showCam. When the camera returns,
 * onActivityResult saves the image under the app data "cam" folder and updates the check-in with
 * the file path and, when available, the GPS position, then calls fillData again. Each failure
 * branch logs and toasts the same message with a different code suffix.
 */
package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.CheckIn;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UploadImageInfoActivity extends RoboActivity {
    private static final String TAG = UploadImageInfoActivity.class.getSimpleName();
    @InjectView(R.id.image)
    ImageView image;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.date)
    TextView date;
    @InjectView(R.id.leftImg)
    ImageView leftImg;
    @InjectView(R.id.rightImg)
    ImageView rightImg;

    /**
     * route and spot come from the Intent extras "route" and "spot". onActivityResult reads them
     * again to name the photo file and to address the database row.
     */
    Route route;
    Spot spot;
    /**
     * Set by the lookup in onCreate and read by fillData, which requires it to be non-null.
     */
    CheckIn checkIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_image_info);
        this.route = (Route) getIntent().getSerializableExtra("route");
        this.spot = (Spot) getIntent().getSerializableExtra("spot");
        // The helper is closed in the finally block whether or not the lookup throws.
        UserDBHelper userDbHelper = new UserDBHelper(this);
        try {
            checkIn = userDbHelper.getCheckInList(this.route.route_id, this.spot.spot_id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            userDbHelper.close();
        }
        this.title.setText(this.spot.name);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button carries the OK label and starts the camera, while the
                // positive button carries the Cancel label and only dismisses the dialog.
                // setCancelable(false) means the dialog can be closed only through one of these
                // two buttons.
                AlertDialog dialog = new AlertDialog.Builder(UploadImageInfoActivity.this).setTitle(getString(R.string.want_retake_photo)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtils.showCam(UploadImageInfoActivity.this);
                    }
                }).setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create();
                dialog.show();
            }
        });
        fillData();
    }


    /**
     * Refreshes the date text and photo from checkIn. The bitmap already shown in image is
     * recycled before the new file is decoded, so the two are not held in memory together.
     */
    public void fillData() {
        date.setText(checkIn.checkin_date);
        ActivityUtils.recycleImageView(image);
        // decodeFile returns null when the path cannot be decoded, which leaves the ImageView
        // empty.
        Bitmap bmp = BitmapFactory.decodeFile(checkIn.img_name);
        image.setImageBitmap(bmp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-applies the stored language key before any getString call below, so the failure
        // messages use the app's chosen language.
        LanguageUtils.changeAppLanguage(LanguageUtils.getLanguageKey(this), this);
        if (resultCode == Activity.RESULT_OK) {
            if (spot != null) {
                // The file is named user_<route_id>_<spot_id>.jpg; for example, route 3 and spot
                // 12 give user_3_12.jpg in the cam folder. A retake for the same spot uses the
                // same path.
                File camDir = new File(ActivityUtils.getAppDataPath(this), "cam");
                File file = new File(camDir, "user_" + this.route.route_id + "_" + spot.spot_id + ".jpg");
                ActivityUtils.saveImage(this, file);

                // The existence check after saveImage is the only test that the save worked; a
                // missing file produces code 004.
                if (file.exists()) {
                    LatLngEnter latLngEnter = GPSService.getGPS(this);
                    UserDBHelper db = new UserDBHelper(this);
                    try {
                        // Without a usable GPS fix the check-in is still updated, with empty
                        // strings for latitude and longitude.
                        if (latLngEnter != null && latLngEnter.isNotEmpty()) {
                            db.updateCheckIn(this.route.route_id, spot.spot_id, file.getPath(), String.valueOf(latLngEnter.latitude), String.valueOf(latLngEnter.longitude));
                        } else {
                            db.updateCheckIn(this.route.route_id, spot.spot_id, file.getPath(), "", "");
                        }
                        fillData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = this.getString(R.string.fail_to_save_image) + ".[code 005]";
                        Log.i(TAG, msg);
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } finally {
                        db.close();
                    }
                } else {
                    String msg = this.getString(R.string.fail_to_save_image) + ".[code 004]";
                    Log.i(TAG, msg);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = this.getString(R.string.fail_to_save_image) + ".[code 003]";
                Log.i(TAG, msg);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            String msg = this.getString(R.string.fail_to_save_image) + ".[code 001]";
            Log.i(TAG, msg);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale from LocaleManager, so resources in this activity
        // resolve in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the displayed bitmap when the activity is destroyed, then requests garbage
        // collection.
        ActivityUtils.recycleImageView(image);
        System.gc();
        Runtime.getRuntime().gc();
    }
}
