/*
 * Shows the check-in photo and date of one spot and lets the user retake the photo. onCreate reads
 * "route" and "spot" from the intent, loads that spot's CheckIn from UserDBHelper and calls
 * fillData to show it. The retake dialog opens the camera, and onActivityResult saves the new
 * image, updates the check-in and calls fillData again.
 */
package gov.ralvonia.stepoutmacau.activity.attractionsCamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.enter.CheckIn;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;

import java.io.File;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class UploadImageInfoActivity extends RoboActivity {
	private static final String TAG = UploadImageInfoActivity.class.getSimpleName();
	@InjectView(R.id.leftImg)
	ImageView leftImg;
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.date)
	TextView date;
	@InjectView(R.id.image)
	ImageView image;
	Route route;
	Spot spot;
	/**
	 * Loaded once in onCreate; fillData reads checkin_date and img_name from it, and it remains
	 * null if the query threw.
	 */
	CheckIn checkIn;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_image_info);
		route =(Route)this.getIntent().
				getSerializableExtra("route");
		spot =(Spot)this.getIntent().
	    getSerializableExtra("spot");
		UserDBHelper userDBHelper = new UserDBHelper(UploadImageInfoActivity.this);
		try {
			
			checkIn = userDBHelper.getCheckInList(route.route_id,spot.spot_id);
			
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {

			userDBHelper.close();
		}
		title.setText(spot.name);
		leftImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
		
				// The OK label sits on the negative button and opens the camera; Cancel, on the
				// positive button, only closes the dialog, and setCancelable(false) keeps back or
				// outside touches from dismissing it.
				Dialog alertDialog = new AlertDialog.Builder(UploadImageInfoActivity.this).
						setTitle(UploadImageInfoActivity.this.getString(R.string.want_retake_photo)).
						setNegativeButton(UploadImageInfoActivity.this.getString(R.string.OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								ActivityUtils.showCam(UploadImageInfoActivity.this);
								
							}
						}).
						setPositiveButton(UploadImageInfoActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
				              }
				        }).
				        setCancelable(false).
				        create();
				alertDialog.show();


				
				
			}
		});
		UploadImageInfoActivity.this.fillData();
	}
	/**
	 * Recycles the bitmap currently in image before decoding img_name, so calling this again after
	 * a retake frees the previous photo; the date is shown as loaded in onCreate.
	 */
	public void fillData() {
		date.setText(checkIn.checkin_date);
		ActivityUtils.recycleImageView(image);
		Bitmap iconBitmap = BitmapFactory.decodeFile(checkIn.img_name);
		image.setImageBitmap(iconBitmap);
	}
	/**
	 * Follows the same steps and failure codes as the list screen's camera handling, but takes the
	 * spot from the intent instead of a saved camSpot; on success fillData redraws the photo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String languageKey = LanguageUtils.getLanguageKey(this);
		LanguageUtils.changeAppLanguage(languageKey, this);
		if (resultCode == RESULT_OK) {
			String sdStatus = Environment.getExternalStorageState();
			
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				String msg = this.getString(R.string.fail_to_save_image)+".[code 002]";
				Log.i(TAG, msg);
				Toast.makeText(this,
						msg,
						Toast.LENGTH_SHORT).show();
				return;
			}else
			{
				
				if(spot!=null)
				{
					// Same path scheme as the list screen, for example cam/user_3_12.jpg, so a
					// retake uses the same file name as the first photo of this spot.
					File uploadImageFile = new File(ActivityUtils.getAppDataPath(this),"cam");
					uploadImageFile = new File(uploadImageFile,"user_"+route.route_id+"_"+spot.spot_id+".jpg");
					ActivityUtils.saveImage(this, uploadImageFile);
					if (uploadImageFile.exists()) {
						LatLngEnter latlng = GPSService.getGPS(this);
						UserDBHelper  userDBHelper = new UserDBHelper(this);
						try {
							// A missing or empty GPS fix stores empty strings for latitude and
							// longitude.
							if (latlng == null || !latlng.isNotEmpty()) {
								userDBHelper.updateCheckIn(route.route_id, spot.spot_id, uploadImageFile.getPath(), "", "");
							} else {
								userDBHelper.updateCheckIn(route.route_id, spot.spot_id, uploadImageFile.getPath(), String.valueOf(latlng.latitude), String.valueOf(latlng.longitude));
							}
							fillData();
						} catch (Exception e) {
							e.printStackTrace();
							String msg = this.getString(R.string.fail_to_save_image)+".[code 005]";
							Log.i(TAG, msg);
							Toast.makeText(this,
									msg,
									Toast.LENGTH_SHORT).show();
							return;
						} finally {
							userDBHelper.close();
						}
					}else
					{
						String msg = this.getString(R.string.fail_to_save_image)+".[code 004]";
						Log.i(TAG, msg);
						Toast.makeText(this,
								msg,
								Toast.LENGTH_SHORT).show();
						return;
					}
				
					
				}else
				{
					String msg = this.getString(R.string.fail_to_save_image)+".[code 003]";
					Log.i(TAG, msg);
					Toast.makeText(this,
							msg,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
			
		}else
		{
			String msg = this.getString(R.string.fail_to_save_image)+".[code 001]";
			Log.i(TAG, msg);
			Toast.makeText(this,
					msg,
					Toast.LENGTH_SHORT).show();
			return;
		}
	}
	/**
	 * Frees the displayed photo's bitmap when the screen closes.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		ActivityUtils.recycleImageView(image);
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	
}
