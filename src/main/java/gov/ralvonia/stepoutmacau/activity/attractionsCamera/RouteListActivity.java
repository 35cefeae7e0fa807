/*
 * Lists the routes in the current language and shows how many of each route's check-ins still lack
 * a photo. onCreate loads the routes from the content database. setCheckMap reads every check-in
 * from the user database and counts, per route_id, those with an empty img_name into checkMap. The
 * adapter reads checkMap when it binds each row: zero shows the finished label and a tick, and
 * anything else shows the remaining count. onRestart recounts and refreshes the list, so counts
 * are current after returning from SpotPhotoListActivity. A tutorial image shows on the first
 * attach only, governed by the "first_route_course" preference.
 */
package gov.ralvonia.stepoutmacau.activity.attractionsCamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.enter.CheckIn;
import gov.ralvonia.stepoutmacau.enter.Route;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RouteListActivity extends RoboActivity {
	/**
	 * Static, so a value assigned before onCreate runs becomes the title text.
	 */
	public static  int titleId = R.string.route_check_in_title;
	private List<Route> routeList;
	private List<CheckIn> checkIns;
	/**
	 * Maps route_id to the number of check-ins with an empty img_name. Routes with nothing counted
	 * have no entry, and the adapter reads them as 0.
	 */
	private Map<String, Integer> checkMap = new HashMap<String, Integer>();
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.leftImg)
	ImageView leftImg;
	
	@InjectView(R.id.rightImg)
	ImageView rightImg;

	@InjectView(R.id.route_course)
	ImageView route_course;
	
	@InjectView(R.id.listview)
	ListView listview;
	
	@Inject
	private SharedPreferences sharedPreferences;
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Defaults to true so the tutorial shows the first time. The flag is cleared right after
		// it is shown, not on dismissal, so it appears once even if the user leaves without
		// tapping.
		boolean first_route_course = sharedPreferences.getBoolean("first_route_course", true);
		if(first_route_course) {
			Bitmap popup_bg_bitmap = CodeUtils.getBitmapByResources(getResources(), R.drawable.route_1136);
			route_course.setImageBitmap(popup_bg_bitmap);
			route_course.setVisibility(View.VISIBLE);
			route_course.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					route_course.setVisibility(View.GONE);
					// A tap hides the image, recycles its bitmap through ActivityUtils and
					// requests garbage collection.
					ActivityUtils.recycleImageView(route_course);
					System.gc();
					Runtime.getRuntime().gc();
				}
			});
			
			sharedPreferences.edit().putBoolean("first_route_course", false).commit();
			
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Must run before the refresh, because getView reads checkMap when it binds a row.
		setCheckMap();
		
		((RouteListAdapter)listview.getAdapter()).notifyDataSetChanged();
	}
	
	// Counts, per route, the check-ins that still have no photo
	public void setCheckMap() {
		
		// A fresh map, so counts from an earlier run never carry over. If getCheckInList throws,
		// checkIns keeps its previous value.
		checkMap = new HashMap<String, Integer>();
		UserDBHelper userDBHelper = new UserDBHelper(this);
		try {
			checkIns = userDBHelper.getCheckInList();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			userDBHelper.close();
		}
		
			if(CodeUtils.isNotEmpty(checkIns)) {
				for(int i=0; i<checkIns.size(); i++) {
					CheckIn checkIn = checkIns.get(i);
					if(CodeUtils.isEmpty(checkIn.img_name)) {
						// Example: two photo-less check-ins with route_id "3" leave
						// checkMap.get("3") at 2.
						int check = checkMap.get(checkIn.route_id) == null ?0: checkMap.get(checkIn.route_id);
						check++;
						checkMap.put(checkIn.route_id, check);
					} 
					
				}
			}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);
		
		title.setText(titleId);
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RouteListActivity.this, EventsInfoActivity.class);
				intent.putExtra("act", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		DBHelper dbHelper = new DBHelper(this);
		try {
			routeList = dbHelper.getRoute(LanguageUtils.LanguageKey);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		UserDBHelper userDBHelper = new UserDBHelper(this);
		try {
			checkIns = userDBHelper.getCheckInList();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			userDBHelper.close();
		}
		
		setCheckMap();
		
		// Set after setCheckMap so the first binding already sees the counts.
		listview.setAdapter(new RouteListAdapter());
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				// Rows are in routeList order, so the position indexes routeList directly. The
				// Route is passed as a Serializable extra.
				Route route = routeList.get(position);
				Intent intent = new Intent(RouteListActivity.this, SpotPhotoListActivity.class);
				intent.putExtra("route", route);
				startActivity(intent);
			}
		});
		
	}
	
	class RouteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return routeList.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the Route; the click listener reads routeList itself.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			final Route route= routeList.get(position);
			
			// Inflates and caches the child views only for a new row. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(RouteListActivity.this).inflate(R.layout.route_list_row, null);
				holder = new ViewHolder();
				holder.icon=(RoundedImageView) convertView.findViewById(R.id.icon);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.lable=(TextView) convertView.findViewById(R.id.lable);
				holder.ok=(ImageView) convertView.findViewById(R.id.ok);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(route.name);
			// Resolves the icon by name. Example: route_id "2" looks up img_r2_list.
			int img = CodeUtils.getDrawableIdentifier(RouteListActivity.this, "img_r"+route.route_id+"_list");
			holder.icon.setImageResource(img);
			
			// Also 0 for routes with no entry in checkMap, including routes with no check-ins at
			// all, which therefore show as finished.
			int left = checkMap.get(route.route_id) == null? 0: checkMap.get(route.route_id);
			if(left==0) {
				holder.lable.setTextColor(getResources().getColor(R.color.route_lable_select));
				holder.lable.setText(R.string.finish_check_in);
				holder.ok.setVisibility(View.VISIBLE);
			} else {
				holder.lable.setTextColor(getResources().getColor(R.color.route_lable_no_select));
				holder.lable.setText(getString(R.string.check_in_left)+": "+left);
				holder.ok.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		public final class ViewHolder {  
			RoundedImageView icon;  
            TextView name;  
            TextView lable;  
            ImageView ok;  
        }  
	}

}
