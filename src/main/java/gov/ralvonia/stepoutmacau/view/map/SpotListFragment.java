/*
 * Shows the spots of one walking route as a static list and opens a spot's detail screen when a
 * row is tapped. onCreate reads the route from the fragment arguments and resolves the
 * route-specific drawables and colours. onViewCreated then loads the spots from the database into
 * spotList, which the inner adapter reads. onActivityCreated adds bottom padding above the
 * navigation bar. A tap recovers the Spot stored on the row's title view and starts
 * SpotInfoActivity, and what happens first depends on which activity hosts the fragment.
 */
package gov.ralvonia.stepoutmacau.view.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class SpotListFragment extends RoboFragment{
	private SlidingFragmentActivity slidingFragmentActivity;
	/**
	 * Shared by the fragment and SpotListAdapter. It is filled in onViewCreated and cleared, then
	 * set to null, in onDestroy, so the adapter must not be asked for rows after that.
	 */
	private List<Spot> spotList = new ArrayList<Spot>();
	@Inject LayoutInflater layoutInflater;
	@InjectView(R.id.list) 
	XListView list;
	@InjectView(R.id.root)	
	LinearLayout root;	
	Route route;
	
	/**
	 * The system uses this one to recreate the fragment; route then comes from the arguments.
	 */
	public SpotListFragment(){
	}
	/**
	 * route is kept in the arguments, which onCreate reads it from.
	 */
	public SpotListFragment(Route route){
		this.route = route;
		Bundle arguments = new Bundle();
		arguments.putSerializable("route", route);
		setArguments(arguments);
	}
	@Override 
	public void onDestroy(){
		super.onDestroy();
		spotList.clear();
		spotList=null;
	}
	/**
	 * Drawable ids resolved for the current route in onCreate. getIdentifier gives 0 when no
	 * drawable has the generated name.
	 */
	private int lengthImgId,timeImgId,noImgId,noImgId2;
	private int[] imageinfo; 
	private int bgId;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		route = (Route) getArguments().getSerializable("route");
		// route_id is parsed and shifted by one to index the per-route tables, so route_id "3"
		// selects index 2. A non-numeric id throws NumberFormatException here.
		int[] style = AppCache.style[Integer.valueOf(route.route_id)-1];
		imageinfo = AppCache.images[Integer.valueOf(route.route_id)-1];
		// Names are built from the route id, so route 3 looks up "r3_img_map_pin_2x".
		noImgId = getResources().getIdentifier("r"+route.route_id+"_img_map_pin_2x", "drawable", getActivity().getPackageName());
		lengthImgId = getResources().getIdentifier("r"+route.route_id+"_img_distance_2x", "drawable", getActivity().getPackageName());
		timeImgId = getResources().getIdentifier("r"+route.route_id+"_img_time_2x", "drawable", getActivity().getPackageName());
		noImgId2 = getResources().getIdentifier("r"+route.route_id+"_img_map_pin_star_no_shadow_2x", "drawable", getActivity().getPackageName());
		// Index 5 of the style row becomes the list background, which is applied to root at the
		// end of onViewCreated.
		bgId = style[5];
	}
	
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DBHelper dbHelper = new DBHelper(getActivity());
		// A database failure is only printed, which leaves the list empty. The helper is closed in
		// finally whether or not the load fails.
		try {
			// Clearing first keeps a recreated view from showing every spot twice.
			spotList.clear();
			spotList.addAll(dbHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			dbHelper.close();			
		}	
		this.list.setPullLoadEnable(false);
		this.list.setPullRefreshEnable(false);
		this.list.setAdapter(new SpotListAdapter());
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The Spot comes from the tag that getView sets on the title view, not from
				// position.
				Spot spot = (Spot)v.findViewById(R.id.title).getTag();
				FragmentActivity fa = getActivity();
				// Only spots whose hasDetail is "1" respond; taps on any other row do nothing.
				if("1".equals(spot.hasDetail)){
					// When the host is already SpotInfoActivity, it is finished before a new one
					// starts, so opening another spot replaces the detail screen instead of
					// stacking it. Hosts other than these two activities ignore the tap.
					if(fa.getClass().toString().equals(SpotInfoActivity.class.toString())){
						getActivity().finish();
						Intent intent1 = new Intent();
						intent1.putExtra("route", route);
						intent1.putExtra("spot_id", spot.spot_id);
						intent1.setClass(getActivity(), SpotInfoActivity.class);
						startActivity(intent1);
					}else if(fa.getClass().toString().equals(MapActivity.class.toString())){
						((MapActivity) getActivity()).showContent();
						Intent intent = new Intent();
						intent.putExtra("route", route);
						intent.putExtra("spot_id", spot.spot_id);
						intent.setClass(getActivity(), SpotInfoActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		root.setBackgroundResource(bgId);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the host extends SlidingFragmentActivity; any other host throws
		// ClassCastException.
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();

		//pad the list above the navigation bar on API levels above 19
		getActivity().getWindow().getDecorView().post(new Runnable() {
		    @Override
		    public void run() {
		        if(NavigationBarUtil.hasNavBar(getActivity()) && android.os.Build.VERSION.SDK_INT > 19)
		        {
		        	root.setPadding(0, 0, 0, NavigationBarUtil.getNavBarHeight(getActivity()));
		        }
		    }
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		View view = inflater.inflate(R.layout.spot_list, null);
		return view;
	}

	class SpotListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return spotList.size();
		}
		public void clear(){
			spotList.clear();
		}
		@Override
		public Object getItem(int location) {
			// Returns the position boxed as an Integer, not a Spot. Code needing the spot reads
			// the title tag instead.
			return location;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;			
			Spot spot = spotList.get(position);
			// Each row is inflated only once. The route icons are set only at inflation, since
			// they are the same on every row, and recycled rows get their holder back from the
			// view tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.spot_list_row, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.noImg = (ImageView) convertView.findViewById(R.id.noImg);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.gpsImg = (ImageView)convertView.findViewById(R.id.gpsImg);
				viewHolder.lengthImg = (ImageView)convertView.findViewById(R.id.lengthImg);
				viewHolder.lengthText = (TextView)convertView.findViewById(R.id.lengthText);
				viewHolder.timeImg = (ImageView)convertView.findViewById(R.id.timeImg);
				viewHolder.timeText = (TextView)convertView.findViewById(R.id.timeText);
				viewHolder.noText = (TextView)convertView.findViewById(R.id.noText);
				viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
				
				viewHolder.lengthImg.setImageResource(lengthImgId);
				viewHolder.timeImg.setImageResource(timeImgId);
				viewHolder.noImg.setImageResource(noImgId);
				viewHolder.spot_content=(LinearLayout)convertView.findViewById(R.id.spot_content);
				viewHolder.space=(LinearLayout)convertView.findViewById(R.id.space);
				
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(spot.listname);
			// The click listener in onViewCreated reads this tag.
			viewHolder.title.setTag(spot);
			// Non-numeric or null distances show as 0, so "350" gives 350 and "1.2" gives 0.
			int length = NumberUtils.toInt(spot.distance,0);
			
			// Every row hides spot_content and shows space, whatever the spot.
			viewHolder.spot_content.setVisibility(View.GONE);
			viewHolder.space.setVisibility(View.VISIBLE);
			viewHolder.noText.setText(spot.spot_id);
			viewHolder.noText.setTextColor(getResources().getColor(imageinfo[5]));
			viewHolder.lengthText.setText(""+length);
			viewHolder.timeText.setText(spot.time);
			// Both branches set visibility because a recycled row may still carry the previous
			// spot's state.
			if(StringUtils.isNotEmpty(spot.audio)){
				viewHolder.gpsImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.gpsImg.setVisibility(View.GONE);
			}
			// Hides the separator only on the final row; with 4 spots that is position 3.
			viewHolder.linearLayout.setVisibility(position == spotList.size()-1?View.GONE:View.VISIBLE);
			return convertView;
		}
		
		/**
		 * Caches the row's child views so getView looks each one up only once per inflated row.
		 */
		private class ViewHolder {
			public ImageView noImg,gpsImg;
			public ImageView lengthImg;
			public TextView lengthText;
			public ImageView timeImg;
			public TextView timeText;
			public TextView title;
			public TextView noText;
			public LinearLayout linearLayout,spot_content,space;
		}
		
	}

}
