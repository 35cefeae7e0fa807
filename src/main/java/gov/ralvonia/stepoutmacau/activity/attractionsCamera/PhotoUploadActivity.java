/*
 * Shows the photo taken at each check-in of one route, collects the user's contact details and
 * uploads both in one multipart request. onCreate reads the route from the intent and loads its
 * check-ins from the user database. For each check-in it looks up the spot in the content database
 * and adds a row through addImage; the decoded bitmaps are kept in bitmaps and recycled in
 * onDestroy. If the route was already uploaded, onSuccess locks the form. Otherwise the submit
 * handler checks the fields and the confirmation box, saves the entries under the "lottery_*"
 * preference keys that also prefill the form, and posts on a background thread that reports back
 * on the UI thread.
 */
package gov.ralvonia.stepoutmacau.activity.attractionsCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.android.dialog.LoadingDialog;
import com.bj.android.ui.CustomToast;
import com.bj.utls.CodeUtils;
import com.google.inject.Inject;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.enter.CheckIn;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class PhotoUploadActivity extends RoboActivity {
	
	/**
	 * route comes from the "route" intent extra and checkIns from the user database for that
	 * route. Both are set in onCreate and read again by the upload thread, which numbers spots and
	 * images by list index.
	 */
	private Route route;
	private List<CheckIn> checkIns;
	
	/**
	 * Not cancelable, so only code closes it. It is shown before the upload thread starts and
	 * dismissed on the UI thread in each of the three outcomes.
	 */
	private LoadingDialog loadingDialog;
	
	@InjectView(R.id.leftImg)
	ImageView leftImg;
	
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	

	@InjectView(R.id.photos)
	LinearLayout photos;
	
	@InjectView(R.id.submit)
	TextView submit;
	
	@InjectView(R.id.lottery_name)
	EditText lottery_name;

	@InjectView(R.id.lottery_tel)
	EditText lottery_tel;
	
	@InjectView(R.id.lottery_email)
	EditText lottery_email;
	
	@InjectView(R.id.lottery_comment)
	EditText lottery_comment;
	
	@InjectView(R.id.lottery_id)
	EditText lottery_id;
	
	@InjectView(R.id.lottery_living)
	EditText lottery_living;
	
	@Inject
	private SharedPreferences sharedPreferences;
	
	@InjectView(R.id.lottery_contactinfo)
	TextView lottery_contactinfo;
	
	@InjectView(R.id.personal_info_disclaimer)
	ViewGroup personal_info_disclaimer;
	
	/**
	 * Its tag holds "0" or "1" as the checked state. Submit requires "1", and onSuccess forces
	 * "1".
	 */
	@InjectView(R.id.check_bok)
	ImageView check_bok;
	
	@Override
	protected void onPause() {
		super.onPause();
		// getCurrentFocus returns null when no view has focus, and the call then throws. The catch
		// keeps onPause from failing.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * One entry per row added by addImage, in row order, so that onDestroy can hand each one to
	 * ActivityUtils.recycle.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Inflates one photo_upload_row without attaching it, then adds it to photos explicitly. The
	 * whole file at img_name is decoded with no sampling. For an unreadable file decodeFile
	 * returns null, so the image stays empty and null is added to bitmaps.
	 */
	public void addImage(Spot spot, CheckIn checkIn) {
		
		RelativeLayout item = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.photo_upload_row, photos, false);
		ImageView iamge = (ImageView) item.findViewById(R.id.image);
		TextView name = (TextView) item.findViewById(R.id.name);
		 Bitmap bitmap = BitmapFactory.decodeFile(checkIn.img_name);
		iamge.setImageBitmap(bitmap);
		name.setText(spot.name);
		bitmaps.add(bitmap);
		photos.addView(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i=0; i<bitmaps.size();i++) {
			ActivityUtils.recycle(bitmaps.get(i));
		}
	}
	
	/**
	 * Puts the screen into its finished state. The box shows as checked and can no longer be
	 * toggled, submit becomes a plain black label with no background or listener, and the six
	 * fields are refilled from preferences and disabled. It touches views, so the upload thread
	 * reaches it only through runOnUiThread.
	 */
	public void onSuccess(){
		
		check_bok.setTag("1");
		check_bok.setImageResource(R.drawable.btncheckbox_checked);
		check_bok.setClickable(false);
		check_bok.setOnClickListener(null);
		
		submit.setText(getString(R.string.waiting_for_the_result));
		submit.setBackgroundResource(0);
		submit.setTextColor(Color.rgb(0, 0, 0));
		submit.setClickable(false);
		submit.setOnClickListener(null);
		
		// The upload thread commits the trimmed values before it sends, so these are the trimmed
		// versions of what was typed.
		lottery_name.setText(sharedPreferences.getString("lottery_name", ""));
		lottery_tel.setText(sharedPreferences.getString("lottery_tel", ""));
		lottery_email.setText(sharedPreferences.getString("lottery_email", ""));
		lottery_comment.setText(sharedPreferences.getString("lottery_comment", ""));
		lottery_id.setText(sharedPreferences.getString("lottery_id", ""));
		lottery_living.setText(sharedPreferences.getString("lottery_living", ""));
		
		lottery_name.setEnabled(false);
		lottery_tel.setEnabled(false);
		lottery_email.setEnabled(false);
		lottery_comment.setEnabled(false);
		lottery_id.setEnabled(false);
		lottery_living.setEnabled(false);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The @InjectView fields are filled once the content view is set, so every use of them
		// comes after this line.
		setContentView(R.layout.photo_upload);
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);
		
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PhotoUploadActivity.this, UploadInfoActivity.class);
				intent.putExtra("act", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		
		// If getCheckInList throws, checkIns stays null. The loop below then throws inside its
		// try, the exception is caught, and no rows are shown.
		route=(Route) getIntent().getSerializableExtra("route");	
		UserDBHelper userDBHelper = new UserDBHelper(this);
		try {
			checkIns = userDBHelper.getCheckInList(route.route_id);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			userDBHelper.close();
		}
		
		DBHelper dbHelper = new DBHelper(this);
		try {
			for(int i=0; i<checkIns.size(); i++) {
				CheckIn checkIn = checkIns.get(i);
				// Only the first matching spot is used. A check-in whose spot is not found gets no
				// row, and later check-ins still get theirs.
				List<Spot> Spots = dbHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id, checkIn.spot_id);
				if(Spots.isEmpty()) {
					continue;
				}
				Spot spot = Spots.get(0);
				addImage(spot, checkIn);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		// Starts unchecked. The listener flips the tag and the drawable together, so the tag
		// always matches what is shown.
		check_bok.setTag("0");
		check_bok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				if("0".equals(check_bok.getTag())) {
					check_bok.setTag("1");
					check_bok.setImageResource(R.drawable.btncheckbox_checked);
				} else {
					check_bok.setTag("0");
					check_bok.setImageResource(R.drawable.btncheckbox_uncheck);
				}
				
			}
		});
		
		// The flag is set per route_id by the upload thread after a reply with an empty Error. In
		// the locked state submit never gets a listener.
		if(App.isUserUploadEvnetsData(this, route.route_id)) {
			onSuccess();
		} else {
			
			lottery_name.setText(sharedPreferences.getString("lottery_name", ""));
			lottery_tel.setText(sharedPreferences.getString("lottery_tel", ""));
			lottery_email.setText(sharedPreferences.getString("lottery_email", ""));
			lottery_comment.setText(sharedPreferences.getString("lottery_comment", ""));
			lottery_id.setText(sharedPreferences.getString("lottery_id", ""));
			lottery_living.setText(sharedPreferences.getString("lottery_living", ""));
			
			submit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Hides the keyboard before checking, with the same null-focus guard as
					// onPause.
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// error_msg gains one line per problem, each starting with a newline, so the
					// toast reads Hints followed by a list. focus_edittext ends as the first empty
					// field in the order name, tel, email, living, id, comment. Example: name
					// filled, tel and id empty gives two lines, and focus goes to tel.
					String error_msg = "";
					EditText focus_edittext = null;
			
					// Only the name check sets focus. Later checks test focus_edittext for null
					// instead, which has the same effect.
					int focus = 0;
					
					if (CodeUtils.isEmpty(lottery_name.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_name);  
						if(focus == 0) {
							focus = 1;
							focus_edittext = lottery_name;
						}
					}  
					
					if (CodeUtils.isEmpty(lottery_tel.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_tel);  
						if(focus_edittext == null) {
							focus_edittext = lottery_tel;
						}
					}  
					
					if (CodeUtils.isEmpty(lottery_email.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_email);  
						if(focus_edittext == null) {
							focus_edittext = lottery_email;
						}
					}  
					
					if (CodeUtils.isEmpty(lottery_living.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_address);  
						if(focus_edittext == null) {
							focus_edittext = lottery_living;
						}
					}  
					if (CodeUtils.isEmpty(lottery_id.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_id);  
						if(focus_edittext == null) {
							focus_edittext = lottery_id;
						}
					}
					if (CodeUtils.isEmpty(lottery_comment.getText().toString().trim())) {  
						error_msg = error_msg + "\n" + getString(R.string.please_input_comment);  
						if(focus_edittext == null) {
							focus_edittext = lottery_comment;
						}
					}
					
					// The box takes no part in choosing focus. If it is the only problem, the
					// message shows and no field is focused.
					if(!"1".equals(check_bok.getTag())) {
						error_msg = error_msg + "\n" + getString(R.string.please_confirm_data_correct);
					}
					
					if(CodeUtils.isNotEmpty(error_msg)) {
						
						CustomToast.makeText(PhotoUploadActivity.this, getString(R.string.Hints)+error_msg, Toast.LENGTH_SHORT);
						
						// Makes the field focusable so requestFocus can succeed, then opens the
						// keyboard on it.
						if(focus_edittext != null) {
							focus_edittext.setFocusable(true);
							focus_edittext.setFocusableInTouchMode(true);
							focus_edittext.requestFocus();
							
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(focus_edittext, 0);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
						}
						return;
					}
					
					
					// Shown on the UI thread before the worker starts, and dismissed on every path
					// below.
					loadingDialog.show();
					
					new Thread(){
						public void run(){
							
							// The keys are the request's form field names. Values are trimmed the
							// same way as in the checks.
							Map<String, String> parmas = new HashMap<String, String>();
							parmas.put("Name", lottery_name.getText().toString().trim());
							parmas.put("Phone", lottery_tel.getText().toString().trim());
							parmas.put("Identity", lottery_id.getText().toString().trim());
							parmas.put("Comment", lottery_comment.getText().toString().trim());
							parmas.put("Email", lottery_email.getText().toString().trim());
							parmas.put("Address", lottery_living.getText().toString().trim());
							
							// commit writes synchronously, which is fine on this worker thread.
							// The values are saved before the request, so they stay even when the
							// upload fails and prefill the form next time.
							SharedPreferences.Editor edit = sharedPreferences.edit();
							edit.putString("lottery_name", lottery_name.getText().toString().trim());
							edit.putString("lottery_tel", lottery_tel.getText().toString().trim());
							edit.putString("lottery_email", lottery_email.getText().toString().trim());
							edit.putString("lottery_id", lottery_id.getText().toString().trim());
							edit.putString("lottery_comment", lottery_comment.getText().toString().trim());
							edit.putString("lottery_living", lottery_living.getText().toString().trim());
							edit.commit();
							
							Map<String, File> files = new HashMap<String, File>();
							
							try {
								// Spot ids and image files are numbered from 1 in check-in order,
								// so SpotIDn pairs with Imagen. Example: three check-ins give
								// SpotID1 to SpotID3 and Image1 to Image3. A check-in that got no
								// row in onCreate is still sent here.
								parmas.put("RouteID", route.route_id);
								for(int i=0; i<checkIns.size(); i++) {
									parmas.put("SpotID"+(i+1), checkIns.get(i).spot_id);
									files.put("Image"+(i+1), new File(checkIns.get(i).img_name));								
								}
								
								String httpStr =  CodeUtils.getUrlByHttpClient("https://203.0.113.10/api.php?m=Entry&a=Upload",parmas,null,files,"utf-8",30000, 30000);
								
								
								
								// The reply must be a JSON object with an "Error" key. A missing
								// key or non-JSON text throws and ends in the generic failure
								// below. An empty Error means success.
								JSONObject jsonObject = new JSONObject(httpStr);
								final String error = String.valueOf(jsonObject.get("Error"));
								if(CodeUtils.isEmpty(error)) {
									// Marked before the UI updates, so reopening this route goes
									// straight to onSuccess.
									App.setUserUploadEvnetsData(PhotoUploadActivity.this, route.route_id);
									
									runOnUiThread(new Runnable() {
										public void run() {
											loadingDialog.dismiss();
											CustomToast.makeText(PhotoUploadActivity.this, getString(R.string.upload_photos_success), Toast.LENGTH_SHORT);
											onSuccess();
										}
									});
									
								}  else {
									runOnUiThread(new Runnable() {
										public void run() {
											loadingDialog.dismiss();
											try {
												final String error = String.valueOf(jsonObject.get("Error"));
												String string = getString(R.string.upload_photos_fail);
												// Both size codes map to the file-too-large message.
												// Any other non-empty Error gets the generic failure
												// text.
												if(error.equals("UPLOAD_ERR_INI_SIZE") || error.equals("UPLOAD_ERR_FORM_SIZE")){
													string = getString(R.string.file_exceed_maxupload);
												}
												CustomToast.makeText(PhotoUploadActivity.this, string, Toast.LENGTH_SHORT);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										CustomToast.makeText(PhotoUploadActivity.this, getString(R.string.upload_photos_fail), Toast.LENGTH_SHORT);
									}
								});
								
							}
							
						}
					}.start();
				}
			});
		}
		
		
		
		
		// Wired in both states, so the disclaimer stays reachable after upload.
		personal_info_disclaimer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(PhotoUploadActivity.this, PersonalInfoDisclaimerActivity.class);
				startActivity(i);
			}
		});
		
	
	}
	
}
