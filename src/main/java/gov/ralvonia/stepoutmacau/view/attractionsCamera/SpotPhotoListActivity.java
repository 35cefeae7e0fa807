/*
 * Shows the spots of one route, passed as the "route" extra, and draws each row according to its
 * check-in record in the user database. setCheckMap reloads spotList and builds a spot_id to
 * CheckIn map for this route; it also sets isFull and remembers the first checked-in spot.
 * refreshListView runs on every onResume: it applies that state, creates the adapter the first
 * time and scrolls to the remembered spot. Tapping a locked spot stores it in camSpot and opens
 * the camera. onActivityResult saves the photo, records its path and any GPS fix through
 * updateCheckIn, then refreshes the list. Decoded bitmaps are kept in view tags so they can be
 * recycled when rows are rebound and in onPause.
 */
package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.CheckIn;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.gps.GPSService;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SpotPhotoListActivity extends RoboActivity {
	
	private static final String TAG = "SpotPhotoListActivity";
	@InjectView(R.id.title)
	TextView title;
	@InjectView(R.id.text)
	TextView text;
	@InjectView(R.id.btn_routemap)
	ImageView btn_routemap;
	@InjectView(R.id.join_lottery)
	TextView join_lottery;
	@InjectView(R.id.leftImg)
	ImageView leftImg;	
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	@InjectView(R.id.listview)
	ListView listview;
	/**
	 * Set true whenever the user database returns any records, then cleared by any record of this
	 * route whose ischeck is not "1"; it controls whether the text and the lottery button are
	 * visible.
	 */
	boolean isFull =false ;
	/**
	 * Created lazily in refreshListView; a null value marks the first display, which also sets the
	 * initial scroll position.
	 */
	SpotPhotoListAdapter spotPhotoListAdapter = null;
	/**第一次进入时显示课程提示图，并且显示过之后不再显示 */
	@InjectView(R.id.check_in_course)
	ImageView check_in_course;
	@Inject
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void attachBaseContext(Context newBase) {
			super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Same one-time tutorial pattern, under its own preference key; the flag is set when the
		// overlay is shown, not when it is dismissed.
		if( sharedPreferences.getBoolean("first_check_in_course", true) ){
			Bitmap bp = CodeUtils.getBitmapByResources(getResources(), R.drawable.check_in_1136);
			check_in_course.setImageBitmap(bp);
			check_in_course.setVisibility(View.VISIBLE);
			check_in_course.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					check_in_course.setVisibility(View.GONE);
					ActivityUtils.recycleImageView(check_in_course);
					System.gc();
					Runtime.getRuntime().gc(); 
				}
			});
			sharedPreferences.edit().putBoolean("first_check_in_course", false).commit();
		}
		
	}
	
	/**
	 * Read in onActivityResult to name the photo file and update the right record, so it has to
	 * survive activity recreation through the saved-instance Bundle.
	 */
	Spot camSpot;//准备拍照的spot
	
	/**
	 * Holds only this route's records, keyed by spot_id; a spot without a key is drawn with the
	 * plain small image.
	 */
	private Map<String, CheckIn> checkMap =  new HashMap<String, CheckIn>();
	Route route = null;
	/**
	 * The same list instance is cleared and refilled rather than replaced, so the adapter's
	 * getCount and getView always see the current contents.
	 */
	List<Spot> spotList = new ArrayList<Spot>();
	/**
	 * Id of the first checked-in spot found; it is assigned only while null, so later refreshes
	 * keep the first value.
	 */
	String spot_id =null;
	/**
	 * Requires route to be set, which onCreate does before onResume calls this. Spots are reloaded
	 * first, then check-ins are filtered to route.route_id.
	 */
	public void setCheckMap(){
		//读取数据
		DBHelper dbHelper = new DBHelper(this);
		try{		
			spotList.clear();
			spotList.addAll(dbHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
		checkMap =  new HashMap<String, CheckIn>();
		UserDBHelper userDb = new UserDBHelper(this);
		try{
			List<CheckIn> checkIns =  userDb.getCheckInList();
			if(CodeUtils.isNotEmpty(checkIns)){ 
				// Example: records for this route with ischeck "1" and "0" end with isFull false;
				// if all of them are "1", it stays true.
				isFull = true;
				for(int i=0;i<checkIns.size();i++){
					CheckIn checkIn = checkIns.get(i);
					if(checkIn.route_id.equals(route.route_id)){
						checkMap.put(checkIn.spot_id, checkIn);
						if( ! "1".equals(checkIn.ischeck))
							isFull = false;
						if( "1".equals(checkIn.ischeck)  && spot_id==null)
							spot_id = checkIn.spot_id;
					}
				}

			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			userDb.close();
		}
		 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate and every return to this screen, so rows always reflect the
		// latest database state, including new photos.
		refreshListView();
	}
 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the bitmaps of the visible rows while the screen is hidden; getView decodes
		// them again when the rows are next bound.
		clearListViewImage(listview);
		
		System.gc();
		Runtime.getRuntime().gc(); 
	}
	
	public void refreshListView(){
		this.setCheckMap();//状态变化
		if(spotPhotoListAdapter==null){
			spotPhotoListAdapter = new SpotPhotoListAdapter();
			listview.setAdapter(spotPhotoListAdapter);
			// Example: spot ids [a, b, c] with spot_id "b" stop the loop at 1 and select that row;
			// an id not in the list leaves i at size, which falls back to 0.
			if(spot_id!=null && CodeUtils.isNotEmpty(spotList)){
				int i=0;
				for(i=0;i<spotList.size();i++){
					if(spotList.get(i).spot_id.equals(spot_id)){
						break;
					}
				}
				if(i>=spotList.size()){//没找到则回到第一格
					i=0;
				}
				listview.setSelection(i);
			} 
		} else{
			spotPhotoListAdapter.notifyDataSetChanged();
		}
		if(isFull){ 
			text.setVisibility(View.VISIBLE);
			join_lottery.setVisibility(View.VISIBLE);
		}else{
			text.setVisibility(View.GONE);
			join_lottery.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spot_photo_list);
		
		// The route extra is required: the title, every intent and setCheckMap dereference it. The
		// title shows header and title on separate lines.
		route = (Route)getIntent().getSerializableExtra("route");
		if(savedInstanceState!=null)
			camSpot = (Spot)savedInstanceState.getSerializable("camSpot");
		title.setText(route.header+"\n"+route.title);
		join_lottery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SpotPhotoListActivity.this,PhotoUploadActivity.class);	
				intent.putExtra("route", route);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		
		rightImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SpotPhotoListActivity.this,EventsInfoActivity.class);
				intent.putExtra("act", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		
		btn_routemap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();     
				intent.putExtra("route_id",route.route_id);
				intent.setClass(SpotPhotoListActivity.this, MapActivity.class);
	    	    startActivity(intent) ;				
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		    	Intent intent = new Intent();
				intent.putExtra("route", route);
				// Position indexes spotList directly, since the adapter draws rows in list order.
				intent.putExtra("spot_id", spotList.get(position).spot_id);	 	
				intent.setClass(SpotPhotoListActivity.this, SpotInfoActivity.class);
				startActivity(intent);
	        }
		});
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SpotPhotoListActivity.this.finish();
			}
		});
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be destroyed while the camera is open, so camSpot is kept for
		// onActivityResult.
		outState.putSerializable("camSpot", camSpot);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reapplies the stored language before any string resources are read for messages.
		LanguageUtils.changeAppLanguage(LanguageUtils.getLanguageKey(this), this);
		if(resultCode == RESULT_OK){
			if(camSpot!=null){
				File dir = new File(ActivityUtils.getAppDataPath(this), "cam");
				// Example: route_id "2" and spot_id "5" give cam/user_2_5.jpg under the app data
				// path.
				File outputFile = new File(dir, "user_"+route.route_id +"_" + camSpot.spot_id+ ".jpg");
				ActivityUtils.saveImage(this, outputFile);
				// Existence is checked to confirm that saveImage actually produced the file before
				// the database is updated.
				if(outputFile.exists()){
					/** gps地址为非必要，没有时存入空值 */
					LatLngEnter latLng=null;
					latLng=GPSService.getGPS(SpotPhotoListActivity.this);
					UserDBHelper userDb = new UserDBHelper(this);
					try{
						 	 // GPS is optional, so without a usable fix empty strings are stored
						 	 // for latitude and longitude.
						 	 if (latLng!=null&&latLng.isNotEmpty()) {
								userDb.updateCheckIn(route.route_id, camSpot.spot_id, outputFile.getPath(), String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
							} else {
								userDb.updateCheckIn(route.route_id, camSpot.spot_id, outputFile.getPath(), "", "");
							}
						 // The refresh sits inside the try, so a failed update skips it and shows
						 // the code 005 message.
						 refreshListView();//状态变化
					}catch(Exception e){
						e.printStackTrace();
						
						String alert = getString(R.string.fail_to_save_image)+".[code 005]";
						Log.i(TAG, alert);
						Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
					}finally{
						userDb.close();
					}
				} else{
					String alert = getString(R.string.fail_to_save_image)+".[code 004]";
					Log.i(TAG, alert);
					Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
				}
			} else{
				String alert = getString(R.string.fail_to_save_image)+".[code 003]";
				Log.i(TAG, alert);
				Toast.makeText(this, alert, Toast.LENGTH_SHORT).show();
			}
		} else{
			// Each failure branch appends its own code: 001 when the result is not OK, 003 when
			// camSpot is null, 004 when the file is missing, 005 when the database update throws.
			String alert = getString(R.string.fail_to_save_image)+".[code 001]";
			Log.i(TAG, alert);
			Toast.makeText(this, alert, Toast.LENGTH_SHORT).show(); 
		}
	}
	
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
		 * Before decoding new images, recycles the bitmaps the reused row kept in its tags, then
		 * draws one of three states: locked, checked in, or no record.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Spot spot = spotList.get(position);
			ViewHolder holder = null;		
			if (convertView == null) {
				convertView = LayoutInflater.from(SpotPhotoListActivity.this).inflate(R.layout.spot_photo_list_row, parent, false);
				holder = new ViewHolder();
				holder.imageRoot = (RelativeLayout)convertView.findViewById(R.id.imageRoot);
				holder.img_checkin_arrow = (ImageView)convertView.findViewById(R.id.img_checkin_arrow);
				holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
				holder.bg = (RoundedImageView)convertView.findViewById(R.id.bg);
				holder.small = (RoundedImageView)convertView.findViewById(R.id.small);
				holder.lock = (ImageView)convertView.findViewById(R.id.lock);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Example: route_id "2" and spot_id "5" resolve the drawable named "spot_2_5_checkin".
			String resName="spot_"+spot.route_id+"_"+spot.spot_id+"_checkin";
			int resId = CodeUtils.getDrawableIdentifier(SpotPhotoListActivity.this,resName);
			//small
			ActivityUtils.recycle( (Bitmap)holder.icon.getTag());
			ActivityUtils.recycle( (Bitmap)holder.small.getTag());
			Bitmap bp= CodeUtils.getBitmapByResources(getResources(), resId);
			holder.small.setImageBitmap(bp);
			holder.small.setTag(bp);
			// A reused row may still carry the previous row's listener, so it is cleared here and
			// set again only in the two states that have a record.
			holder.imageRoot.setOnClickListener(null);
			holder.imageRoot.setClickable(false);
			holder.name.setText(spot.name);
			if(checkMap.containsKey(spot.spot_id)){//有check in 记录
				
				CheckIn checkIn = checkMap.get(spot.spot_id);
				// Locked state: tapping sets camSpot before opening the camera, and
				// onActivityResult then reads it.
				if("0".equals(checkIn.ischeck)){//没check in
					Bitmap icon = CodeUtils.getBitmapByResources(getResources(), resId);
					holder.icon.setImageBitmap(icon);
					holder.icon.setTag(icon);
					holder.small.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.bg.setVisibility(View.VISIBLE);
					holder.lock.setVisibility(View.VISIBLE);
					holder.imageRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							camSpot = spot;
							ActivityUtils.showCam(SpotPhotoListActivity.this);
						}
					});					
				} else {//check in 了
					// Checked-in state: the saved photo is decoded from the path stored in
					// img_name, and tapping opens the upload info screen for this spot.
					Bitmap bm  = BitmapFactory.decodeFile(checkIn.img_name);
					holder.icon.setImageBitmap(bm);
					holder.icon.setTag(bm);
					holder.small.setVisibility(View.GONE);
					holder.icon.setVisibility(View.VISIBLE);
					holder.bg.setVisibility(View.GONE);
					holder.lock.setVisibility(View.GONE);
					holder.imageRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.putExtra("route", route);
							intent.putExtra("spot", spot);	 	
							intent.setClass(SpotPhotoListActivity.this, UploadImageInfoActivity.class);
							startActivity(intent);
						}
					});
				}
			}else{//没check in 
				// Without a record, only the small image shows and imageRoot stays unclickable.
				holder.small.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
				holder.bg.setVisibility(View.GONE);
				holder.lock.setVisibility(View.GONE);				
			}
			// The connecting arrow is hidden on the last row only, using INVISIBLE so the row
			// keeps its layout.
			if(position==spotList.size()-1){//最后一格
				holder.img_checkin_arrow.setVisibility(View.INVISIBLE);
			} else{
				holder.img_checkin_arrow.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		public final class ViewHolder {
			RelativeLayout imageRoot;
			ImageView img_checkin_arrow;
			RoundedImageView icon;
			RoundedImageView bg;
			RoundedImageView small;
			ImageView lock;
			TextView name;
		}
		
	}
	
	/**
	 * Covers only the rows currently attached as children and assumes each child is a row layout
	 * with icon and small views. Drawables are detached before their bitmaps are recycled, and the
	 * tags are nulled so that getView does not recycle the same bitmap again.
	 */
	public void clearListViewImage(ListView list){
		if( list!=null ){
			for( int i=0;i<list.getChildCount();i++ ){
				ViewGroup v = (ViewGroup)list.getChildAt(i);
				ImageView icon = (RoundedImageView)v.findViewById(R.id.icon);
				ImageView small = (RoundedImageView)v.findViewById(R.id.small);
				icon.setImageDrawable(null);
				small.setImageDrawable(null);
				ActivityUtils.recycle((Bitmap)icon.getTag());				
				ActivityUtils.recycle((Bitmap)small.getTag());	
				icon.setTag(null);
				small.setTag(null);
			}
		}
	}
}
