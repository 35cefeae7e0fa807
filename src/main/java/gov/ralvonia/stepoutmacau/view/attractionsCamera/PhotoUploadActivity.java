/*
 * Lists the photo taken at each check-in of one route and collects six form fields to send with
 * them. onCreate reads the Route from the Intent, loads its check-ins through UserDBHelper and the
 * matching spots through DBHelper. It then either locks the form through onSuccess, when App
 * already records an upload for that route, or wires up the submit button. Submitting validates
 * the fields and a confirmation box, saves the fields to SharedPreferences, and posts them with
 * each check-in's spot id and image file on a worker thread. Results come back to the UI thread
 * through runOnUiThread.
 */
package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.CheckIn;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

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
	 * Receives one photo_upload_row per check-in whose spot is found, each built in addImage.
	 */
	@InjectView(R.id.photos)
	LinearLayout photos;
	/**
	 * Holds the six lottery_* keys. They are read to prefill the form and in onSuccess, and
	 * written by the upload thread before the request is sent.
	 */
	@Inject
	private SharedPreferences sharedPreferences;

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
	@InjectView(R.id.lottery_contactinfo)
	TextView lottery_contactinfo;
	@InjectView(R.id.personal_info_disclaimer)
	ViewGroup personal_info_disclaimer;
	/**
	 * The box's state lives in its tag, "0" for unchecked and "1" for checked. Submitting requires
	 * "1".
	 */
	@InjectView(R.id.check_bok)
	ImageView check_bok;


	@InjectView(R.id.submit)
	TextView submit;

	@InjectView(R.id.leftImg)
	ImageView leftImg;
	@InjectView(R.id.rightImg)
	ImageView rightImg;


	/**
	 * Every bitmap decoded in addImage, kept so that onDestroy can recycle them.
	 */
	List<Bitmap> bitmaps = new ArrayList<>();

	/**
	 * Loaded once in onCreate and read again by the upload thread, whose SpotID/Image numbering
	 * follows this list's order. It stays null if the query throws.
	 */
	private List<CheckIn> checkIns;
	/**
	 * Not cancelable. It is shown for the whole upload and dismissed on each outcome the worker
	 * thread reports.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	/**
	 * Taken from the "route" Intent extra. Its route_id keys the check-in query, the spot query,
	 * the uploaded RouteID and App's already-uploaded flag.
	 */
	private Route route;

	/**
	 * When no view has focus, getCurrentFocus returns null. The exception that follows is caught,
	 * so pausing carries on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing false makes inflate use photos only for layout parameters, and the row is then added
	 * explicitly. If img_name cannot be decoded, decodeFile returns null: the image stays empty
	 * and null is added to bitmaps.
	 */
	public void addImage(Spot spot, CheckIn checkIn) {
		RelativeLayout v = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.photo_upload_row, photos, false);
		ImageView image = (ImageView) v.findViewById(R.id.image);
		TextView name = (TextView) v.findViewById(R.id.name);
		Bitmap bitmap = BitmapFactory.decodeFile(checkIn.img_name);
		image.setImageBitmap(bitmap);
		name.setText(spot.name);
		bitmaps.add(bitmap);
		photos.addView(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each decoded bitmap, including any null entries, is handed to ActivityUtils.recycle
		// after super.onDestroy.
		for (int i = 0; i < bitmaps.size(); i++) {
			ActivityUtils.recycle(bitmaps.get(i));
		}
	}

	/**
	 * Puts the screen into its submitted state. The box is forced to "1" and frozen, submit
	 * becomes a plain label with no listener, and all six fields are refilled from
	 * SharedPreferences and disabled. After an upload, the worker has already committed the sent
	 * values, so the refill shows exactly what was submitted.
	 */
	public void onSuccess() {
		check_bok.setTag("1");
		check_bok.setImageResource(R.drawable.btncheckbox_checked);
		check_bok.setClickable(false);
		check_bok.setOnClickListener(null);
		submit.setText(getString(R.string.waiting_for_the_result));
		// A resource id of 0 removes the button background, leaving plain black text.
		submit.setBackgroundResource(0);
		submit.setTextColor(Color.rgb(0, 0, 0));
		submit.setClickable(false);
		submit.setOnClickListener(null);
		lottery_name.setText(sharedPreferences.getString("lottery_name", ""));
		lottery_tel.setText(sharedPreferences.getString("lottery_tel", ""));
		lottery_email.setText(sharedPreferences.getString("lottery_email", ""));
		lottery_comment.setText(sharedPreferences.getString(
				"lottery_comment", ""));
		lottery_id.setText(sharedPreferences.getString("lottery_id", ""));
		lottery_living.setText(sharedPreferences.getString("lottery_living",
				""));
		lottery_name.setEnabled(false);
		lottery_tel.setEnabled(false);
		lottery_email.setEnabled(false);
		lottery_comment.setEnabled(false);
		lottery_id.setEnabled(false);
		lottery_living.setEnabled(false);
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_upload);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);

		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoUploadActivity.this, EventsInfoActivity.class);
				intent.putExtra("act", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});

		Intent intent = getIntent();
		this.route = (Route) intent.getSerializableExtra("route");
		// The helper is closed in finally whether or not the query succeeds.
		UserDBHelper userDBHelper = new UserDBHelper(this);
		try {
			checkIns = userDBHelper.getCheckInList(this.route.route_id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userDBHelper.close();
		}

		DBHelper db = new DBHelper(this);
		// If checkIns failed to load, size() throws here and is caught, so no rows appear.
		// DBHelper is still closed.
		try {
			// One row per check-in, in the same order the upload later numbers them. A check-in
			// whose spot is not found gets no row, and the rows after it are still added.
			for (int i = 0; i < checkIns.size(); i++) {
				CheckIn checkIn = this.checkIns.get(i);
				// Spots are looked up under the current LanguageUtils.LanguageKey, and only the
				// first match gives the row its name.
				List<Spot> spots = db.getSpotList(LanguageUtils.LanguageKey,
						this.route.route_id, checkIn.spot_id);
				if (spots.isEmpty())
					continue;
				Spot spot = spots.get(0);
				addImage(spot, checkIn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Starts unchecked. Each tap flips the tag between "0" and "1" and swaps the drawable to
		// match.
		check_bok.setTag("0");
		check_bok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("0".equals(check_bok.getTag())) {
					check_bok.setTag("1");
					check_bok.setImageResource(R.drawable.btncheckbox_checked);
				} else {
					check_bok.setTag("0");
					check_bok.setImageResource(R.drawable.btncheckbox_uncheck);
				}
			}
		});
		// Decided per route. A route already marked through App.setUserUploadEvnetsData opens
		// read-only and never gets a submit listener.
		if (App.isUserUploadEvnetsData(this, this.route.route_id)) {
			onSuccess();
		} else {
			// The keys are not per route, so values saved by a submission for any route prefill
			// this form.
			lottery_name.setText(sharedPreferences.getString("lottery_name", ""));
			lottery_tel.setText(sharedPreferences.getString("lottery_tel", ""));
			lottery_email.setText(sharedPreferences.getString("lottery_email", ""));
			lottery_comment.setText(sharedPreferences.getString("lottery_comment", ""));
			lottery_id.setText(sharedPreferences.getString("lottery_id", ""));
			lottery_living.setText(sharedPreferences.getString("lottery_living", ""));
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each missing item appends a line, so a single toast lists them all. editText
					// keeps only the first empty field, in the order name, tel, email, living, id,
					// comment. Example: with name and email empty and the box unchecked, the toast
					// has three lines and focus goes to lottery_name.
					String message = "";

					EditText editText = null;
					if (CodeUtils.isEmpty(lottery_name.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_name);
						editText = lottery_name;
					}
					if (CodeUtils.isEmpty(lottery_tel.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_tel);
						if (editText == null) {
							editText = lottery_tel;
						}
					}
					if (CodeUtils.isEmpty(lottery_email.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_email);
						if (editText == null) {
							editText = lottery_email;
						}
					}
					if (CodeUtils.isEmpty(lottery_living.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_address);
						if (editText == null) {
							editText = lottery_living;
						}
					}
					if (CodeUtils.isEmpty(lottery_id.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_id);
						if (editText == null) {
							editText = lottery_id;
						}
					}

					if (CodeUtils.isEmpty(lottery_comment.getText().toString().trim())) {
						message += "\n" + getString(R.string.please_input_comment);
						if (editText == null) {
							editText = lottery_comment;
						}
					}
					// The box adds a line but is never the focus target. With every field filled
					// and the box unchecked, only the toast appears.
					if (!"1".equals(check_bok.getTag())) {
						message += "\n" + getString(R.string.please_confirm_data_correct);
					}
					if (CodeUtils.isNotEmpty(message)) {
						CustomToast.makeText(PhotoUploadActivity.this,
								getString(R.string.Hints) + message,
								Toast.LENGTH_SHORT);
						if (editText != null) {
							editText.setFocusable(true);
							editText.setFocusableInTouchMode(true);
							editText.requestFocus();
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(editText, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					}
					// The request blocks, so it runs on a new Thread. The non-cancelable dialog
					// stops further taps until the thread reports back.
					loadingDialog.show();
					new Thread() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("Name", lottery_name.getText().toString().trim());
							params.put("Phone", lottery_tel.getText().toString().trim());
							params.put("Identity", lottery_id.getText().toString().trim());
							params.put("Comment", lottery_comment.getText().toString().trim());
							params.put("Email", lottery_email.getText().toString().trim());
							params.put("Address", lottery_living.getText().toString().trim());
							// The fields are committed before the request, so they are kept even
							// when the upload fails.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("lottery_name", lottery_name.getText().toString().trim());
							editor.putString("lottery_tel", lottery_tel.getText().toString().trim());
							editor.putString("lottery_email",lottery_email.getText().toString().trim());
							editor.putString("lottery_id", lottery_id.getText().toString().trim());
							editor.putString("lottery_comment",lottery_comment.getText().toString().trim());
							editor.putString("lottery_living",lottery_living.getText().toString().trim());
							editor.commit();

							Map<String, File> files = new HashMap<String, File>();
							try {
								// Numbering starts at 1 and follows checkIns, including check-ins
								// that got no row on screen. Example: three check-ins send SpotID1
								// to SpotID3 and Image1 to Image3.
								params.put("RouteID", route.route_id);
								for (int i = 0; i < checkIns.size(); i++) {
									params.put("SpotID" + (i + 1),
											checkIns.get(i).spot_id);
									files.put("Image" + (i + 1), new File(
											checkIns.get(i).img_name));
								}
								// The same value, 30000, goes to both timeout arguments, with
								// utf-8 as the charset. The reply must parse as a JSON object, or
								// the catch below handles it.
								String result = CodeUtils
										.getUrlByHttpClient(
												App.upload_api, params, null,
												files, "utf-8", 30000, 30000);
								final JSONObject jsonObject = new JSONObject(result);
								// Success means the "Error" value prints as empty. A JSON null
								// prints as "null" and counts as a failure. A reply with no
								// "Error" key makes get throw JSONException, which also goes to
								// the catch below.
								if (CodeUtils
										.isEmpty(String.valueOf(jsonObject.get("Error")))) {
									// Recorded before the UI update, so reopening this route later
									// goes straight to onSuccess.
									App.setUserUploadEvnetsData(
											PhotoUploadActivity.this,
											route.route_id);
									// The dialog, the toast and onSuccess all touch views, so they
									// run on the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											CustomToast.makeText(PhotoUploadActivity.this,
													getString(R.string.upload_photos_success),
													Toast.LENGTH_SHORT);
											onSuccess();

										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											try {
												String error = String.valueOf(jsonObject.get("Error"));
												String message = getString(R.string.upload_photos_fail);
												// UPLOAD_ERR_INI_SIZE and UPLOAD_ERR_FORM_SIZE get
												// the file-size message. Any other Error value shows
												// the general failure text.
												if (error.equals("UPLOAD_ERR_INI_SIZE")
														|| error.equals("UPLOAD_ERR_FORM_SIZE"))
													message = getString(R.string.file_exceed_maxupload);
												CustomToast.makeText(PhotoUploadActivity.this,
														message,
														Toast.LENGTH_SHORT);
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});
								}

							} catch (final Exception e) {
								e.printStackTrace();
								// Network errors, non-JSON replies and a check-in list that failed
								// to load end here. The dialog is dismissed so the screen does not
								// stay blocked.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										CustomToast.makeText(PhotoUploadActivity.this,
												getString(R.string.upload_photos_fail),
												Toast.LENGTH_SHORT);
									}
								});
							}
						}
					}.start();
				}
			});
		}
		personal_info_disclaimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the disclaimer screen in either state, whether or not the form is locked.
				Intent intent = new Intent(PhotoUploadActivity.this, PersonalInfoDisclaimerActivity.class);
				startActivity(intent);
			}
		});
	}
}
