/*
 * Shows a zoomable map with one clickable label per route laid over it, and highlights the label
 * of the route nearest the user. On view creation it loads routeList for the current language,
 * decodes the map bitmap into img_map under a PhotoViewAttacher, and resolves route_id with
 * refreshRouteId. It then adds one TextView per route to imageContext, each tagged with its Route.
 * Whenever the attacher's matrix changes, every label is moved and scaled to follow the map.
 * refresh recomputes route_id and recolours the labels, and tapping a label opens MapActivity with
 * that route_id and the current time.
 */
package gov.ralvonia.stepoutmacau.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.utls.CodeUtils;
import com.nineoldandroids.view.ViewHelper;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.MainActivity;
import gov.ralvonia.stepoutmacau.activity.MapActivity;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.util.MeasureUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MainMapFragment extends RoboFragment {

	@InjectView(R.id.img_map)
	ImageView img_map;

	@InjectView(R.id.imageContext)
	FrameLayout imageContext;
	@InjectView(R.id.ll_root)
	LinearLayout ll_root;

	private Bitmap mapBitmap;
	private List<Route> routeList;
	private PhotoViewAttacher mAttacher;
	/**
	 * Route id of the highlighted label, static so it is shared across instances; refreshRouteId
	 * overwrites it.
	 */
	public static String route_id = "1";
	/**
	 * This array and the two below are indexed by a route's position in routeList, and each holds
	 * eight entries.
	 */
	public static int[] selectColors = { R.drawable.main_route1,
			R.drawable.main_route2, R.drawable.main_route3,
			R.drawable.main_route4, R.drawable.main_route5,
			R.drawable.main_route6, R.drawable.main_route7,
			R.drawable.main_route8 };
	public static int[] colors = { R.color.main_map_color1,
			R.color.main_map_color2, R.color.main_map_color3,
			R.color.main_map_color4, R.color.main_map_color5,
			R.color.main_map_color6, R.color.main_map_color7,
			R.color.main_map_color8 };
	public static int[] gravitys = { Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL,
			Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL,
			Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL };

	/**
	 * Labels in routeList order, so index i matches the arrays above; cleared when the view is
	 * destroyed.
	 */
	List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Pixel width of the decoded map bitmap, used as the reference for label scaling.
	 */
	int imageWidth = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the attacher and bitmap, and empties the label list so later refresh calls
		// touch no detached views.
		mAttacher.cleanup();
		mAttacher = null;
		ActivityUtils.recycle(mapBitmap);
		textViews.clear();
	}

	/**
	 * Before any labels exist, this only updates route_id.
	 */
	public void refresh() {
		refreshRouteId();
		for (int i = 0; i < textViews.size(); i++) {
			TextView tempTV = textViews.get(i);
			Route route = (Route) tempTV.getTag();
			if (route.route_id.equals(route_id)) {
				tempTV.setBackgroundResource(selectColors[i]);
			} else {
				tempTV.setBackgroundResource(colors[i]);
			}
		}
	}

	/**
	 * With no location, the id resets to 1. With a location but no spot having numeric
	 * coordinates, the previous id is kept. Otherwise the nearest spot's route wins, with -1
	 * marking that no spot has been measured yet.
	 */
	public void refreshRouteId() {
		double distance = -1;
		if (MainActivity.latLngEnter != null
				&& MainActivity.latLngEnter.isNotEmpty()) {
			DBHelper dbHelper = new DBHelper(getActivity());
			List<Spot> spotList = dbHelper.getSpotList(LanguageUtils.LanguageKey);
			dbHelper.close();
			for (int j = 0; j < spotList.size(); j++) {
				Spot spot = spotList.get(j);
				if (!NumberUtils.isNumber(spot.latitude))
					continue;
				if (!NumberUtils.isNumber(spot.longitude))
					continue;

				// A spot whose coordinates fail to parse or measure is logged and skipped.
				try {
					double tempDistance = CodeUtils.getDistance(
							MainActivity.latLngEnter.getLatitude(),
							MainActivity.latLngEnter.getLongitude(),
							Double.valueOf(spot.latitude),
							Double.valueOf(spot.longitude));
					if (tempDistance < distance || distance == -1) {
						distance = tempDistance;
						route_id = spot.route_id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			route_id = "1";
		}
	}

	/**
	 * On failure routeList keeps its previous value; the helper is closed either way.
	 */
	public void defaultData() {
		DBHelper dbHelper = new DBHelper(getActivity());
		try {

			routeList = dbHelper.getRoute(LanguageUtils.LanguageKey);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		System.out
				.println("------------  MainMapFragment onViewCreated  --------------");

		// Bottom padding keeps content clear of the navigation bar.
		boolean show = MeasureUtil.checkNavigationBar(getActivity());
		if (show) {
			int navBarHeight = MeasureUtil.getNavigationBarHeight(getActivity());
			ll_root.setPadding(0, 0, 0, navBarHeight);
		}

		defaultData();
		mapBitmap = CodeUtils.getBitmapByResources(getResources(),
				R.drawable.map);
		// Must be set before the matrix listener runs, since both of its scale factors use it.
		imageWidth = mapBitmap.getWidth();
		img_map.setImageBitmap(mapBitmap);
		// Attach a PhotoViewAttacher, which takes care of all of the zooming
		// functionality.
		mAttacher = new PhotoViewAttacher(img_map);
		// Crops the map to fill the view and allows zooming up to five times.
		mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAttacher.setMaxScale(5.0f);

		mAttacher
				.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
					@Override
					public void onMatrixChanged(RectF rect) {
						// keep the route labels positioned and scaled with the map
						float x = rect.width();
						// rect holds the displayed image bounds, so scale converts bitmap pixels
						// to screen pixels. Example: a bitmap 2000 wide shown 1000 wide gives
						// scale 2 and scaleImage 0.5.
						float scale = imageWidth / x;
						float scaleImage = x / imageWidth;
						for (int i = 0; i < textViews.size(); i++) {
							TextView textView = textViews.get(i);
							Route route = (Route) textView.getTag();
							float mapx = Float.valueOf(route.mapx);
							float mapy = Float.valueOf(route.mapy);
							// Fixed offsets are added to the stored map point before it is mapped,
							// and the label is then centred on it. Example with scale 2 and mapx
							// 375: x = 500 / 2 + rect.left - width / 2.
							mapx = mapx + 125;
							mapy = mapy + 25;
							textView.setX(mapx / scale + rect.left - textView
									.getWidth() / 2);
							textView.setY(mapy / scale + rect.top - textView
									.getHeight() / 2);

							// Labels shrink and grow by the same factor as the map.
							ViewHelper.setScaleX(textView, scaleImage);
							ViewHelper.setScaleY(textView, scaleImage);
							textView.requestLayout();
						}

					}
				});

		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {

			}
		});
		// route_id must be resolved before the loop so the matching label gets its highlight.
		refreshRouteId();

		for (int i = 0; i < routeList.size(); i++) {
			Route route = routeList.get(i);
			TextView textView = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.main_map_text, null);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.main_map_max_width),
					(int) getResources().getDimension(R.dimen.main_map_max_hight));
			String name = route.name;
			textView.setText(name);

			Typeface typeFace = Typeface.MONOSPACE;
			textView.setTypeface(typeFace);

			// English and Portuguese share one size resource and Korean uses the ja resource;
			// other languages keep the layout's size.
			if ("pt".equals(LanguageUtils.LanguageKey)
					|| "en".equals(LanguageUtils.LanguageKey)) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.en_main_map_font_size));
			}
			if ("ko".equals(LanguageUtils.LanguageKey)) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.ja_main_map_font_size));
			}

			// This tag carries the Route read by refresh, the matrix listener and the click
			// handler.
			textView.setTag(route);
			if (route.route_id.equals(route_id)) {
				System.out.println(" i " + i);
				textView.setBackgroundResource(selectColors[i]);
			} else {
				textView.setBackgroundResource(colors[i]);
			}
			textView.setGravity(gravitys[i] | Gravity.CENTER_VERTICAL);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					Intent intent = new Intent();
					intent.putExtra("route_id", ((Route) v.getTag()).route_id);
					// The current time in milliseconds is passed as a string alongside the route
					// id.
					intent.putExtra("time", String.valueOf(currentTime));
					intent.setClass(getActivity(), MapActivity.class);
					MainMapFragment.this.startActivity(intent);
				}
			});
			textViews.add(textView);
			imageContext.addView(textView, layoutParams);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out
				.println("------------  MainMapFragment onCreate  --------------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		System.out
				.println("------------  MainMapFragment onCreateView  --------------");
		View view = inflater.inflate(R.layout.main_map, null);
		return view;
	}

}
