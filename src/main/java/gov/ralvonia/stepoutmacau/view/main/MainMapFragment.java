/*
 * Shows a zoomable route map and lays one tappable label per route, loaded from the database, over
 * it. onViewCreated loads the routes, decodes the map bitmap, attaches PhotoViewAttacher and
 * builds the labels; after that, each matrix change moves and rescales every label so it follows
 * the zoomed image. The static route_id picks which label gets the highlighted background:
 * refreshRouteId sets it from the spot nearest MainActivity.latLngEnter, and refresh applies the
 * backgrounds again. Tapping a label opens MapActivity for that route, and onDestroyView releases
 * the attacher and bitmap and empties the label list.
 */
package gov.ralvonia.stepoutmacau.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.nineoldandroids.view.ViewHelper;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MainMapFragment extends RoboFragment {

    /**
     * Highlight backgrounds, normal backgrounds and gravities are indexed by a route's position in
     * routeList, so each array needs at least as many entries as there are routes; each holds
     * eight here.
     */
    public static int           []selectColors  = {R.drawable.main_route1, R.drawable.main_route2, R.drawable.main_route3, R.drawable.main_route4, R.drawable.main_route5, R.drawable.main_route6, R.drawable.main_route7, R.drawable.main_route8};
    public static int[] colors          = {R.color.main_map_color1,R.color.main_map_color2,R.color.main_map_color3,R.color.main_map_color4,R.color.main_map_color5,R.color.main_map_color6,R.color.main_map_color7,R.color.main_map_color8};
    public static int[] gravitys          = {Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL,Gravity.CENTER_HORIZONTAL};
    /**
     * Shared by every instance, it holds the route whose label is highlighted and falls back to
     * route "1" when no location is known.
     */
    public static String                route_id                = "1";
    private Bitmap mapBitmap;
    /**
     * Labels kept in routeList order, which lets one index pick both the label and its entry in
     * the color arrays.
     */
    List<TextView> textViews= new ArrayList<TextView>();
    int imageWidth = 0;
    @InjectView(R.id.img_map)
    ImageView img_map;
    @InjectView(R.id.imageContext)
    FrameLayout imageContext;
	@InjectView(R.id.ll_root)
	LinearLayout ll_root;
	private PhotoViewAttacher mAttacher;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The attacher is cleaned up before the bitmap is recycled, and the list is cleared so a
		// recreated view starts without the old labels.
		mAttacher.cleanup();
		mAttacher= null;
		ActivityUtils.recycle(mapBitmap);
	    textViews.clear();
	}
	public void refresh(){
		refreshRouteId();
        // Index i in textViews matches index i in the color arrays because onViewCreated adds
        // labels in routeList order.
        for (int i = 0; i < textViews.size(); i++) {
        	TextView textView = textViews.get(i);
        	Route route = (Route)textView.getTag();
        	if(route.route_id.equals(route_id)){
        		textView.setBackgroundResource(selectColors[i]);
        	}else{
        		textView.setBackgroundResource(colors[i]);
        	}
		}
	}
	/**
	 * Nearest-spot search: spots whose latitude or longitude is not numeric are skipped, and min
	 * starts at -1 as a "nothing yet" marker, so the first valid spot always wins. For distances
	 * 300 then 120, min becomes 300 and then 120, and route_id ends as the second spot's route.
	 * With no valid spot, route_id keeps its previous value.
	 */
	public void refreshRouteId(){
		if(MainActivity.latLngEnter != null && MainActivity.latLngEnter.isNotEmpty()){
			List<Spot> spotList = new ArrayList<Spot>();
			DBHelper dbHelper = new DBHelper(getActivity());
			spotList = dbHelper.getSpotList(LanguageUtils.LanguageKey);
			dbHelper.close();
	        double min = -1;
			for (int i = 0; i < spotList.size(); i++) {
				Spot spot = spotList.get(i);
				if(NumberUtils.isNumber(spot.latitude) && NumberUtils.isNumber(spot.longitude)){
					try{
						 double  distance = CodeUtils.getDistance(MainActivity.latLngEnter.getLatitude(), MainActivity.latLngEnter.getLongitude(), Double.valueOf(spot.latitude), Double.valueOf(spot.longitude));
						 if(distance < min || min == -1){
							 min = distance;
							 route_id = spot.route_id;
						 }
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			route_id = "1";
		}
	}
    private List<Route>    routeList;
	/**
	 * The helper is closed in finally so it is released even when the query throws; on failure
	 * routeList keeps its previous value.
	 */
	public void defaultData() {
    	DBHelper dbHelper = new DBHelper(getActivity());
		try {
		    routeList = dbHelper.getRoute(LanguageUtils.LanguageKey);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			dbHelper.close();
		}
	}
	
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	Window w = getActivity().getWindow();
	// Posting to the decor view delays the check until the window is attached; the bottom padding
	// keeps the content clear of the navigation bar on API levels above 19.
	w.getDecorView().post(new Runnable() {
		@Override
		public void run() {
			int currentApiVersion = android.os.Build.VERSION.SDK_INT;
			if (NavigationBarUtil.hasNavBar(getActivity())
					&& currentApiVersion > 19) {
				ll_root.setPadding(0,0,
						0,
						NavigationBarUtil.getNavBarHeight(getActivity()));
			}
		}
	});
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        System.out.println("------------  MainMapFragment onViewCreated  --------------");
    	// Order matters here: routeList must be loaded and route_id refreshed before the label
    	// loop below reads them.
    	defaultData();
    	mapBitmap = CodeUtils.getBitmapByResources(getResources(), R.drawable.map);
    	imageWidth = mapBitmap.getWidth();
    	img_map.setImageBitmap(mapBitmap);
        // Kept in a field so onDestroyView can clean it up.
        mAttacher = new PhotoViewAttacher(img_map);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttacher.setMaxScale(5f);
        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
			
			@Override
			public void onMatrixChanged(RectF rect) {
				// rect is the bounds of the image as shown. With a 2000 px wide bitmap shown 1000
				// px wide, image_scale is 2 and map_scale is 0.5, so a label with mapx 375 gets x
				// 500, lands at rect.left + 250 and is drawn at half size.
				float image_scale = imageWidth/rect.width();
				float map_scale = rect.width()/imageWidth;
		        for (int i = 0; i < textViews.size(); i++) {
		        		TextView textView = textViews.get(i);
		        		Route route = (Route)textView.getTag();
		        		// Route coordinates are bitmap pixels plus fixed offsets; subtracting half
		        		// the label's width and height centres the label on that point.
		        		float x = Float.valueOf(route.mapx)+125;
		        		float y = Float.valueOf(route.mapy)+25;
		        		textView.setX(rect.left+(x/image_scale)-(textView.getWidth()/2));
		        		textView.setY(rect.top+(y/image_scale)-(textView.getHeight()/2));
		    			ViewHelper.setScaleX(textView, map_scale);
		    			ViewHelper.setScaleY(textView, map_scale);
		    			textView.requestLayout();
				}
			}
		});
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
		
			@Override
			public void onViewTap(View view, float x, float y) {
			}
		});
        refreshRouteId();
        for (int i = 0; i < routeList.size(); i++) {
        		Route route = routeList.get(i);
        		TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.main_map_text, null);
    			// Every label gets the same fixed size from dimension resources.
    			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.main_map_max_width), (int) getResources().getDimension(R.dimen.main_map_max_hight));
    			textView.setText(route.name);
    			textView.setTag(route);
    			
    			if (route.route_id.equals(route_id)) {
    				System.out.println(" i "+i);
    				textView.setBackgroundResource(selectColors[i]);
    			} else {
    				textView.setBackgroundResource(colors[i]);
    			}
    			
    			// CENTER_VERTICAL and CENTER_HORIZONTAL are separate bits, so adding them combines
    			// the two flags.
    			textView.setGravity(Gravity.CENTER_VERTICAL+gravitys[i]);
    			textView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					long currentTime= System.currentTimeMillis();
    					
    					Intent intent = new Intent();
    					
    					// The route is read from the clicked view's tag rather than the loop
    					// variable, and the click time is passed as a string extra.
    					intent.putExtra("route_id", ((Route)v.getTag()).route_id);
    					intent.putExtra("time", String.valueOf(currentTime));
    					
    					intent.setClass(getActivity(), MapActivity.class);
    					startActivity(intent);
    				}
    			});
    			textViews.add(textView);
    			imageContext.addView(textView, params); 
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("------------  MainMapFragment onCreate  --------------");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        System.out.println("------------  MainMapFragment onCreateView  --------------");
        View view = inflater.inflate(R.layout.main_map, null);
        return view;
    }
}
