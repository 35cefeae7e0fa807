/*
 * Lists the spots of one route, passed in the intent as "route", and shows for each whether it has
 * a check-in photo. setCheckMap loads the spots from DBHelper and this route's check-ins from
 * UserDBHelper into spotList and checkMap, and refreshListView calls it on every onResume before
 * the adapter redraws rows from those two fields. Tapping a locked spot stores it in camSpot and
 * opens the camera; onActivityResult then saves the image, records it through UserDBHelper and
 * refreshes the list. onPause recycles the row bitmaps that getView keeps in view tags, and the
 * next onResume draws them again.
 */
package gov.ralvonia.stepoutmacau.activity.attractionsCamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;
import com.google.inject.Inject;
import com.makeramen.roundedimageview.RoundedImageView;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.MapActivity;
import gov.ralvonia.stepoutmacau.activity.SpotInfoActivity;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.enter.CheckIn;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SpotPhotoListActivity extends RoboActivity {
	private static final String TAG = SpotPhotoListActivity.class
			.getSimpleName();

	@InjectView(R.id.leftImg)
	ImageView leftImg;
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.join_lottery)
	TextView join_lottery;
	@InjectView(R.id.btn_routemap)
	ImageView btn_routemap;
	@InjectView(R.id.text)
	TextView text;
	@InjectView(R.id.listview)
	ListView listview;
	@Inject
	private SharedPreferences sharedPreferences;

	@InjectView(R.id.check_in_course)
	ImageView check_in_course;
	/**
	 * Set by setCheckMap when the check-ins of this route are all marked "1"; refreshListView
	 * shows text and join_lottery only while it is true.
	 */
	boolean isFull = false;
	SpotPhotoListAdapter spotPhotoListAdapter = null;
	/**
	 * Check-ins of the current route keyed by spot_id; replaced by a new map on each setCheckMap
	 * call and read by getView.
	 */
	private Map<String, CheckIn> checkMap = new HashMap<String, CheckIn>();
	Route route = null;
	List<Spot> spotList = new ArrayList<Spot>();
	/**
	 * Spot whose row opened the camera; onActivityResult names and records the photo by it, and
	 * reports code 003 when it is null.
	 */
	Spot camSpot; 
	/**
	 * spot_id of the first checked spot of this route that setCheckMap meets; once set it is not
	 * changed, and the first refreshListView scrolls to its row.
	 */
	String spot_id = null;
	/**
	 * Shows the check-in guide overlay once, since the preference flag is written false as soon as
	 * the overlay is shown; a tap hides it and recycles its bitmap.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		boolean first_check_in_course = sharedPreferences.getBoolean(
				"first_check_in_course", true);
		if (first_check_in_course) {

			Bitmap popup_bg_bitmap = CodeUtils.getBitmapByResources(
					getResources(), R.drawable.check_in_1136);
			check_in_course.setImageBitmap(popup_bg_bitmap);
			check_in_course.setVisibility(View.VISIBLE);
			check_in_course.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					check_in_course.setVisibility(View.GONE);
					ActivityUtils.recycleImageView(check_in_course);
					System.gc();
					Runtime.getRuntime().gc();
				}
			});
			sharedPreferences.edit()
					.putBoolean("first_check_in_course", false).commit();
		}

	}

	/**
	 * The "route" extra is used at once for header, title and later route_id, so every caller must
	 * supply it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot_photo_list);
		route = (Route) this.getIntent().getSerializableExtra("route");
		if (savedInstanceState != null) {
			camSpot = (Spot) savedInstanceState.getSerializable("camSpot");
		}
		title.setText(route.header+"\n"+route.title);
		join_lottery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(SpotPhotoListActivity.this,
						UploadInfoActivity.class);
				i.putExtra("route", route);
				SpotPhotoListActivity.this.startActivity(i);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(SpotPhotoListActivity.this,
						EventsInfoActivity.class);
				i.putExtra("act", "1");
				SpotPhotoListActivity.this.startActivity(i);

				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		btn_routemap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.putExtra("route_id", route.route_id);
				i.setClass(SpotPhotoListActivity.this, MapActivity.class);
				SpotPhotoListActivity.this.startActivity(i);

			}
		});
		// position indexes spotList, the same list the adapter draws from, so the spot_id passed
		// on belongs to the tapped row.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent();
				i.putExtra("route", route);
				i.putExtra("spot_id", spotList.get(position).spot_id);
				i.setClass(SpotPhotoListActivity.this, SpotInfoActivity.class);
				SpotPhotoListActivity.this.startActivity(i);

			}
		});
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpotPhotoListActivity.this.finish();
			}
		});
		
	}

	/**
	 * spotList is refilled in place because the adapter reads this field directly; since it is
	 * cleared first, a failed spot query leaves it empty.
	 */
	public void setCheckMap() {
		DBHelper dbHelper = new DBHelper(this);
		try {
			spotList.clear();
			spotList.addAll(dbHelper.getSpotList(
					LanguageUtils.LanguageKey, route.route_id));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		checkMap = new HashMap<String, CheckIn>();
		UserDBHelper userDBHelper = new UserDBHelper(this);
		try {
			List<CheckIn> checkList = userDBHelper.getCheckInList();
			// isFull starts true whenever the check-in list is non-empty and turns false at any
			// entry of this route whose ischeck is not "1"; entries of other routes are skipped.
			// Example: this route's values "1","0","1" give false, "1","1" give true.
			if(CodeUtils.isNotEmpty(checkList))
			{
				isFull=true;
				for (int i = 0; i < checkList.size(); i++) {
					CheckIn c = checkList.get(i);
					if (c.route_id.equals(route.route_id)) {
						checkMap.put(c.spot_id, c);
						 if(!"1".equals(c.ischeck))
						 {
							 isFull=false;
						 }
						 if("1".equals(c.ischeck))
						 {
							
							 // Keeps the first checked spot seen, so later calls do not move the
							 // initial scroll target.
							 if(spot_id==null)
							 {
								 spot_id = c.spot_id;
							 }
						 }
					}
				}
			}
		

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userDBHelper.close();
		}
	}

	/**
	 * Reloads the data each time the activity returns, for example after UploadImageInfoActivity
	 * changed a photo, and redraws the rows whose bitmaps onPause recycled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Frees the bitmaps of visible rows while the activity is hidden; onResume draws them again
	 * through refreshListView.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearListViewImage(listview);
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * On the first call the adapter is created and the list scrolls to the row whose spot_id
	 * equals spot_id, falling back to row 0 when none matches; later calls only notify the adapter
	 * and leave the scroll position alone.
	 */
	public void refreshListView() {
		SpotPhotoListActivity.this.setCheckMap();
		if (spotPhotoListAdapter == null) {
			spotPhotoListAdapter = new SpotPhotoListAdapter();
			listview.setAdapter(spotPhotoListAdapter);
			if(spot_id!=null&&CodeUtils.isNotEmpty(spotList))
			{
				int selection = 0;
				for(int i= 0 ;i<spotList.size();i++)
				{
					Spot s = spotList.get(i);
					if(s.spot_id.equals(spot_id))
					{
						selection = i;
						break;
					}
				}
				listview.setSelection(selection);
			}
			
		} else {
			spotPhotoListAdapter.notifyDataSetChanged();
		}
		if(isFull)
		{
			text.setVisibility(View.VISIBLE);
			join_lottery.setVisibility(View.VISIBLE);
		}else
		{
			text.setVisibility(View.GONE);
			join_lottery.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reads spotList and checkMap of the outer activity directly, so setCheckMap has to run before
	 * the list redraws.
	 */
	class SpotPhotoListAdapter extends BaseAdapter {
		public int getCount() {
			return spotList.size();
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row takes one of three states: no check-in entry shows only the small image; ischeck
		 * "0" shows the resource image with bg and lock and opens the camera; any other value
		 * shows the photo at img_name and opens UploadImageInfoActivity.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Spot spot = spotList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						SpotPhotoListActivity.this).inflate(
						R.layout.spot_photo_list_row, parent, false);
				holder = new ViewHolder();
				holder.imageRoot = (RelativeLayout) convertView
						.findViewById(R.id.imageRoot);
				holder.img_checkin_arrow = (ImageView) convertView
						.findViewById(R.id.img_checkin_arrow);
				holder.icon = (RoundedImageView) convertView
						.findViewById(R.id.icon);
				holder.bg = (RoundedImageView) convertView.findViewById(R.id.bg);
				holder.small = (RoundedImageView) convertView
						.findViewById(R.id.small);
				holder.lock = (ImageView) convertView.findViewById(R.id.lock);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Drawable name built from the ids, for example route 2 and spot 5 give
			// "spot_2_5_checkin".
			String spotimagename = "spot_" + spot.route_id + "_" + spot.spot_id
					+ "_checkin";
			int spotimagename_id = CodeUtils.getDrawableIdentifier(
					SpotPhotoListActivity.this, spotimagename);
			
			
			
			// A reused convertView still holds, in its tags, the bitmaps decoded for its previous
			// row; they are recycled before new ones load, and each new bitmap goes into a tag so
			// this step and clearListViewImage can free it later.
			ActivityUtils.recycle((Bitmap) holder.icon.getTag());
			ActivityUtils.recycle((Bitmap) holder.small.getTag());
			Bitmap smallBitmap = CodeUtils.getBitmapByResources(
					SpotPhotoListActivity.this.getResources(), spotimagename_id);
			holder.small.setImageBitmap(smallBitmap);
			holder.small.setTag(smallBitmap);
			// Cleared because a reused row may still carry the listener of its previous spot; only
			// checked-in rows set a new one below.
			holder.imageRoot.setOnClickListener(null);
			holder.imageRoot.setClickable(false);
			holder.name.setText(spot.name);
			if (SpotPhotoListActivity.this.checkMap.containsKey(spot.spot_id)) {
				CheckIn c = checkMap.get(spot.spot_id);
				if ("0".equals(c.ischeck)) {
					Bitmap iconBitmap = CodeUtils.getBitmapByResources(
							SpotPhotoListActivity.this.getResources(),
							spotimagename_id);
					holder.icon.setImageBitmap(iconBitmap);
					holder.icon.setTag(iconBitmap);
					holder.small.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.bg.setVisibility(View.VISIBLE);
					holder.lock.setVisibility(View.VISIBLE);
					holder.imageRoot
							.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									// Records which spot the camera result belongs to before the
									// camera opens.
									camSpot = spot;
									ActivityUtils.showCam(SpotPhotoListActivity.this);
									
									
								}
							});
				} else {
					Bitmap iconBitmap = BitmapFactory.decodeFile(c.img_name);
					holder.icon.setImageBitmap(iconBitmap);
					holder.icon.setTag(iconBitmap);
					holder.small.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.bg.setVisibility(View.GONE);
					holder.lock.setVisibility(View.GONE);

					holder.imageRoot
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent();
									i.putExtra("route", route);
									i.putExtra("spot", spot);
									i.setClass(SpotPhotoListActivity.this,
											UploadImageInfoActivity.class);
									SpotPhotoListActivity.this.startActivity(i);
								}
							});

				}
			} else {
				holder.small.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.bg.setVisibility(View.GONE);
				holder.lock.setVisibility(View.GONE);
			}

			// The last row hides its arrow; INVISIBLE keeps the arrow's space so the row layout
			// does not shift.
			if (position == spotList.size() - 1) {
				holder.img_checkin_arrow.setVisibility(View.INVISIBLE);
			} else {
				holder.img_checkin_arrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public final class ViewHolder {
			RelativeLayout imageRoot;
			ImageView img_checkin_arrow;
			RoundedImageView icon;
			RoundedImageView small;
			RoundedImageView bg;
			ImageView lock;
			TextView name;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be destroyed while the camera is open, so camSpot is kept for
		// onActivityResult.
		outState.putSerializable("camSpot", camSpot);
	}

	/**
	 * Handles the camera opened from a locked row. The language step runs before any getString
	 * call below. Failure codes: 001 result not OK, 002 external storage not mounted, 003 no
	 * camSpot, 004 no file after saving, 005 database update threw.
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
				
				if(camSpot!=null)
				{
					// The photo goes to <app data path>/cam/user_<route_id>_<spot_id>.jpg, for
					// example user_3_12.jpg for route 3 and spot 12, and this path is what
					// updateCheckIn receives.
					File uploadImageFile = new File(ActivityUtils.getAppDataPath(this),"cam");
					uploadImageFile = new File(uploadImageFile,"user_"+route.route_id+"_"+camSpot.spot_id+".jpg");
					ActivityUtils.saveImage(this, uploadImageFile);
					// Whether saveImage worked is judged only by the file existing afterwards.
					if (uploadImageFile.exists()) {
						LatLngEnter latlng = GPSService.getGPS(this);
						UserDBHelper  userDBHelper = new UserDBHelper(this);
						try {
							// Without a usable GPS fix the check-in is recorded with empty
							// latitude and longitude strings.
							if (latlng == null || !latlng.isNotEmpty()) {
								userDBHelper.updateCheckIn(route.route_id, camSpot.spot_id, uploadImageFile.getPath(), "", "");
							} else {
								userDBHelper.updateCheckIn(route.route_id, camSpot.spot_id, uploadImageFile.getPath(), String.valueOf(latlng.latitude), String.valueOf(latlng.longitude));
							}
							// Reloads checkMap so the row switches from the locked state to the
							// saved photo.
							SpotPhotoListActivity.this.refreshListView();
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
	 * Visits only the rows currently attached (getChildCount), each of which must hold icon and
	 * small. Drawables are detached before recycling so no view draws a recycled bitmap, and tags
	 * are nulled so getView does not recycle them a second time.
	 */
	public void  clearListViewImage(ListView listview )
	{
		if(listview!=null)
		{
			for(int i= 0 ;i<listview.getChildCount();i++)
			{
				ViewGroup layout = (ViewGroup)listview.getChildAt(i);
				RoundedImageView icon =(RoundedImageView) layout.findViewById(R.id.icon);
				RoundedImageView small  = (RoundedImageView)layout.findViewById(R.id.small);
				icon.setImageDrawable(null);
				small.setImageDrawable(null);
				ActivityUtils.recycle((Bitmap) icon.getTag());
				ActivityUtils.recycle((Bitmap) small.getTag());
				icon.setTag(null);
				small.setTag(null);	
				
			}
		}
	}

}
