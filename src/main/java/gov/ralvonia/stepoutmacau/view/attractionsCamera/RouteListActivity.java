/*
 * Lists the routes from the content database in the current language and shows, for each route,
 * how many of its check-in records still have no photo. Those counts come from the user database.
 * setCheckMap builds a route_id to count map, and RouteListAdapter reads both routeList and that
 * map when it draws each row. onRestart rebuilds the map and notifies the adapter, so the counts
 * are current whenever the screen comes back. Tapping a row opens SpotPhotoListActivity with the
 * chosen Route. A full-screen tutorial image is shown the first time the window is attached, and a
 * SharedPreferences flag stops it from showing again.
 */
package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.CheckIn;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.database.UserDBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class RouteListActivity extends RoboActivity {
	
	/**
	 * String resource id for the header, applied in onCreate; because it is public and static,
	 * changing it before the activity is created changes the title.
	 */
	public static int titleId = R.string.route_check_in_title;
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
	
	/**
	 * Loaded once in onCreate; adapter rows and item clicks both index it by list position, so its
	 * order is the on-screen order.
	 */
	private List<Route> routeList;
	
	/**第一次进入时显示课程提示图，并且显示过之后不再显示 */
	@Inject
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void attachBaseContext(Context newBase) {
			super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag is written as soon as the overlay is shown, not when it is tapped, so the
		// overlay appears at most once even if the user never dismisses it.
		if( sharedPreferences.getBoolean("first_route_course", true) ){
			Bitmap bp = CodeUtils.getBitmapByResources(getResources(), R.drawable.route_1136);
			route_course.setImageBitmap(bp);
			route_course.setVisibility(View.VISIBLE);
			route_course.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					route_course.setVisibility(View.GONE);
					// Recycles the large overlay bitmap once it is hidden and asks for a
					// collection to free its memory.
					ActivityUtils.recycleImageView(route_course);
					System.gc();
					Runtime.getRuntime().gc(); 
				}
			});
			sharedPreferences.edit().putBoolean("first_route_course", false).commit();
		}
		
	}
	
	private List<CheckIn> checkIns;
	/**
	 * Maps route_id to the number of check-in records with an empty img_name; a route missing from
	 * the map has zero pending.
	 */
	private Map<String, Integer> checkMap =  new HashMap<String, Integer>();
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The map is rebuilt before notifyDataSetChanged so that redrawn rows read fresh counts.
		setCheckMap();
		RouteListAdapter routeListAdapter = (RouteListAdapter)listview.getAdapter();
		routeListAdapter.notifyDataSetChanged();
	}
	
	/**统计每个route_id 还没有check in 的数量 */
	public void setCheckMap(){
		// A new map instance replaces the old one, so counts never accumulate across calls; if the
		// read throws, checkIns keeps its previous contents. Example: route "1" with img_name
		// values empty, empty and "a.jpg" gives {"1": 2}.
		checkMap =  new HashMap<String, Integer>();
		UserDBHelper userDb = new UserDBHelper(this);
		try{			
			checkIns = userDb.getCheckInList();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			userDb.close();
		}
		if(CodeUtils.isNotEmpty(checkIns)){
			for(int i=0;i<checkIns.size();i++){
				CheckIn checkIn = checkIns.get(i);
				if(CodeUtils.isEmpty(checkIn.img_name)){//没有成功check in 的
					// A missing key counts as 0, and the pre-increment stores the updated total,
					// so the first hit stores 1.
					int t = checkMap.get(checkIn.route_id)==null?0:checkMap.get(checkIn.route_id);
					checkMap.put(checkIn.route_id, ++t);
				}
			}

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		setContentView(R.layout.route_list);
		title.setText(titleId);//R.string.route_check_in_title
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RouteListActivity.this.finish();
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RouteListActivity.this,EventsInfoActivity.class);
				intent.putExtra("act", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
			}
		});
		
		
		//读取数据
		DBHelper dbHelper = new DBHelper(this);		
		try{
			routeList = dbHelper.getRoute(LanguageUtils.LanguageKey);
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
		
		UserDBHelper userDb = new UserDBHelper(this);
		try{
			checkIns = userDb.getCheckInList();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			userDb.close();
		}
		this.setCheckMap();
		
		//list view
		listview.setAdapter(new RouteListAdapter());
		
		//选择一个route
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        @Override 
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	        	// Row positions follow routeList order, so the position selects the matching
	        	// Route, which is passed on as a Serializable extra.
	        	Route route = routeList.get(position);
	        	Intent intent = new Intent(RouteListActivity.this,SpotPhotoListActivity.class);
	        	intent.putExtra("route", route);
				startActivity(intent);
	       } 
        }); 
	}

	class RouteListAdapter extends BaseAdapter {
		
		public int getCount() {
			return routeList.size();
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through the ViewHolder kept in the view tag. The icon resource is
		 * named from route_id, so route_id "3" looks up "img_r3_list".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position;
			final Route route = routeList.get(index);
			ViewHolder holder = null;
			int t=0;
			if (convertView == null) {
				convertView = LayoutInflater.from(RouteListActivity.this).inflate(R.layout.route_list_row,null);
				holder = new ViewHolder();
				/* 得到各个控件的对象 */
				holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.lable = (TextView) convertView.findViewById(R.id.lable);
				holder.ok = (ImageView) convertView.findViewById(R.id.ok);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			holder.name.setText(route.name);
			
			String resName="img_r"+route.route_id+"_list";
			int resId = CodeUtils.getDrawableIdentifier(RouteListActivity.this,resName);
			holder.icon.setImageResource(resId);
			
			t = checkMap.get(route.route_id)==null?0:checkMap.get(route.route_id);
			// Example: a count of 2 shows "<check_in_left>: 2" and hides the tick with INVISIBLE,
			// which keeps its space in the row layout.
			if(t==0){//全部check in
				holder.lable.setTextColor(getResources().getColor(R.color.route_lable_select));
				holder.lable.setText(R.string.finish_check_in);
				holder.ok.setVisibility(View.VISIBLE);
			}else{//还有未check in 的
				holder.lable.setTextColor(getResources().getColor(R.color.route_lable_no_select));
				holder.lable.setText(getString(R.string.check_in_left)+": "+t);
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
