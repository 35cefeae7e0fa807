/*
 * Shows the spots linked to one scanned post, whose id arrives as the intent extra "id". onCreate
 * reads the matching rows from DBHelper into mSpots once, and ResultAdapter draws each row with a
 * cycling background colour and a mirrored layout on odd rows. Tapping a row opens
 * SpotInfoActivity for that row's route and spot, and the right header image opens MapActivity for
 * the post's route. Each row's bitmap is also kept as the image view's tag, so it can be recycled
 * when the row is reused and again in onDestroy.
 */
package com.tallalix.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import com.google.android.gms.analytics.HitBuilders;
import com.makeramen.roundedimageview.RoundedImageView;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class ResultActivity extends RoboActivity { 
	
	@InjectView(R.id.listview)
	ListView listview;
	
	@InjectView(R.id.leftImg)
	ImageView leftImg;
 
	
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	
	/**
	 * Post id taken from the intent in onCreate; both the spot query and the map button use it.
	 */
	private String id;
	
	/**
	 * Rows returned by getSpotByPostId, filled once before the adapter is attached; the adapter
	 * reads keys "name", "introduction", "route_id" and "spot_id" from each map.
	 */
	List<Map> mSpots = new ArrayList<>();

    /**
     * Sends one analytics view event each time the window attaches, labelled with the post id from
     * the intent rather than the field, since this can run independently of onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        App.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android_PostSpotListVC")
                .setAction("View")
                .setLabel("QR Code "+getIntent().getStringExtra("id"))
                .build());
    }


    /**
     * Row backgrounds cycle through these five colours by position, so position 7 uses index 7 % 5
     * = 2.
     */
    static int[] colors = {
			Color.rgb(0x22, 0x9b, 0xbf),
			Color.rgb(0x35, 0x63, 0xa7),
			Color.rgb(0x56, 0xa2, 0x93),
			Color.rgb(0xba, 0x55, 0x6c),
			Color.rgb(0x88, 0x3b, 0x4d),
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_result);
		
		id = getIntent().getStringExtra("id");
		
		leftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The route for the post is looked up only on tap; when none is stored, the tap
				// does nothing.
				DBHelper dbh = new DBHelper(ResultActivity.this);
		    	String routeId = dbh.getPost(id);
		    	dbh.close();
		    	if(CodeUtils.isNotEmpty(routeId)){
		    	 	Intent intent = new Intent();
					intent.putExtra("route_id", routeId);
					intent.setClass(ResultActivity.this, MapActivity.class);
					startActivity(intent);
		    	}
			}
		});
		
		// Loads the spots on the calling thread before setAdapter, so the first getCount already
		// sees the full list.
		DBHelper dbh = new DBHelper(ResultActivity.this);
    	List<Map> list = dbh.getSpotByPostId(LanguageUtils.LanguageKey, id);
    	mSpots.addAll(list);
    	dbh.close();
    	
		listview.setAdapter(new ResultAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// The row map comes from the rootView tag set in getView, because getItem returns
				// only the position; the parameter named id here shadows the post-id field.
				Map map = (Map) view.findViewById(R.id.rootView).getTag();
				
				String rid = (String) map.get("route_id");
				String sid = (String) map.get("spot_id");
				// A row missing either id cannot be resolved to a route and spot, so only a toast
				// is shown.
				if(CodeUtils.isEmpty(rid) || CodeUtils.isEmpty(sid)) {
					Toast.makeText(ResultActivity.this,
							R.string.no_related_info,
							Toast.LENGTH_LONG).show();
					return;
				}
				
				DBHelper dbh = new DBHelper(ResultActivity.this);
				Route route = dbh.getRouteById(rid, LanguageUtils.LanguageKey);
				dbh.close();

		    	// The route is read for the current language key and may be absent in that
		    	// language.
		    	if (route == null){
					Toast.makeText(ResultActivity.this,
							R.string.no_related_info,
							Toast.LENGTH_LONG).show();		    		
		    	}
					
				else {
					Intent intent = new Intent();
					intent.putExtra("route", route);
					intent.putExtra("spot_id", sid);
					intent.setClass(ResultActivity.this, SpotInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}	
 
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks only the row views currently attached, recycles the bitmap each one keeps in its
		// image tag, and clears the tag so it is not recycled a second time.
		if(listview!=null){
			for(int i = 0; i < listview.getChildCount(); i++){
				final ViewGroup child = (ViewGroup) listview.getChildAt(i);
				RoundedImageView img = (RoundedImageView)child.findViewById(R.id.image);
				ActivityUtils.recycle((Bitmap) img.getTag());
				img.setTag(null);
			}
		}
		System.gc();
		Runtime.getRuntime().gc();	
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so resources resolve in the app's chosen locale rather than the
		// device default.
		super.attachBaseContext(LocaleManager.setLocale(newBase ));
	}
	
	class ResultAdapter extends BaseAdapter {

		/**
		 * Caches the row's child views so a reused row skips findViewById.
		 */
		public final class ViewHolder {
			ImageView image = null;
			TextView introduction = null;
			TextView name;
			RelativeLayout rootView;
			RelativeLayout titleRoot;
			RelativeLayout imageRoot;
		}

		
		@Override
		public int getCount() {
			return mSpots.size();
		}

		/**
		 * Returns the position, not the spot map; callers needing the data read the rootView tag
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Map map = mSpots.get(position);
			ViewHolder holder = null;
			// A new row is inflated only when no view is passed in for reuse; its holder is stored
			// as the view tag.
			if (v == null) {
				v = LayoutInflater.from(ResultActivity.this).inflate(R.layout.result_row, null);
				holder = new ViewHolder();
				holder.image = (RoundedImageView) v.findViewById(R.id.image);
				holder.introduction = (TextView) v.findViewById(R.id.introduction);
				holder.name = (TextView) v.findViewById(R.id.name);
				holder.rootView = (RelativeLayout) v.findViewById(R.id.rootView); 				 
				holder.titleRoot = (RelativeLayout) v.findViewById(R.id.titleRoot); 				 
				holder.imageRoot = (RelativeLayout) v.findViewById(R.id.imageRoot);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();
			
			// The click listener reads this map back, so the tag must be reset on every bind,
			// including reused rows.
			holder.rootView.setTag(map);
			
			int i  = position % (colors.length);
			holder.rootView.setBackgroundColor(colors[i]);
			
			holder.name.setText((CharSequence) map.get("name"));
			// An empty introduction is set to "" so a reused row does not keep the previous spot's
			// text.
			if(CodeUtils.isNotEmpty((String)map.get("introduction")))
			 	holder.introduction.setText((CharSequence) map.get("introduction"));
			else
				holder. introduction.setText("");
			 
			// Odd positions put the image on the right and the title to its left, while even
			// positions mirror this; for example, row 0 has the image on the left and row 1 on the
			// right. New LayoutParams are built on every bind because a reused row may come from
			// the other parity.
			if( position % 2 != 0){
				RelativeLayout.LayoutParams buffLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				buffLp.addRule(RelativeLayout.LEFT_OF,R.id.imageRoot);
				buffLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				buffLp.setMargins(0, 0, (int)getResources().getDimension(R.dimen.result_margin), 0);
			
				holder.titleRoot.setLayoutParams(buffLp);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.result_width),(int)getResources().getDimension(R.dimen.result_width));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				holder.imageRoot.setLayoutParams(lp);

			}else{
				RelativeLayout.LayoutParams buffLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				buffLp.addRule(RelativeLayout.RIGHT_OF,R.id.imageRoot);
				buffLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				buffLp.setMargins((int)getResources().getDimension(R.dimen.result_margin), 0 , 0, 0);
			
				holder.titleRoot.setLayoutParams(buffLp);
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.result_width),(int)getResources().getDimension(R.dimen.result_width));
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				holder.imageRoot.setLayoutParams(lp);
			}
			
			// Recycles the bitmap left by this view's previous binding before a new one replaces
			// it.
			ActivityUtils.recycle((Bitmap) holder.image.getTag()); 
				 
			String routeId = (String) map.get("route_id");
			String spotId = (String) map.get("spot_id");
			 
			// Prefers a per-spot drawable named from both ids, so route "3" and spot "12" give
			// "spot_3_12_checkin", and falls back to the route image "img_r3_list"; an identifier
			// of 0 means no drawable was found.
			int id = CodeUtils.getDrawableIdentifier(ResultActivity.this, "spot_" + routeId + "_"+ spotId + "_checkin");
			if(id == 0)
				id = CodeUtils.getDrawableIdentifier(ResultActivity.this, "img_r" + routeId + "_list");
			 
			// The bitmap is also kept as the tag so the next bind or onDestroy can recycle it.
			if(id != 0) {
				Bitmap overlay = CodeUtils.getBitmapByResources(getResources(), id); 
				holder.image.setImageBitmap(overlay);
				holder.image.setTag(overlay);
			} else {
				holder.image.setImageBitmap(null);
				holder.image.setTag(null);
			}
			return v;
		}

	}	
	
	
}
