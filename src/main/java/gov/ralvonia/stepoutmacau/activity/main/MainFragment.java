/*
 * Builds the home screen from the routes stored for the current language. One route is featured as
 * a large clickable image with header and title, and the rest fill a horizontal strip of small
 * images. defaultData loads routeList, and sortGPS picks the route whose spot lies nearest
 * MainActivity.latLngEnter (else the first route) and removes it from that list; the adapter then
 * renders what remains. An AutoRun worker thread advances the strip every three seconds: it is
 * started on view creation and resume, stopped on pause, and stopped and restarted by the strip's
 * touch-down and touch-up listeners. Tapping the big image or a strip item opens MapActivity with
 * that route's route_id.
 */
package gov.ralvonia.stepoutmacau.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.android.HorizontalListView;
import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.MainActivity;
import gov.ralvonia.stepoutmacau.activity.MapActivity;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.util.MeasureUtil;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MainFragment extends RoboFragment {
	@InjectView(R.id.horizontalListView)
	HorizontalListView horizontalListView;
	@InjectView(R.id.title)
	ImageView title;
	@InjectView(R.id.imageBig)
	ImageView imageBig;
	@InjectView(R.id.txtTitle)
	TextView txtTitle;
	@InjectView(R.id.txtHead)
	TextView txtHead;
	@InjectView(R.id.ll_root)
	LinearLayout ll_root;

	/**
	 * Routes for the current language, minus the featured route once sortGPS has run; the adapter
	 * and AutoRun both read it on every use, so it must be loaded before the adapter is set.
	 */
	private List<Route> routeList;
	/**
	 * Decoded bitmap of the featured route, recycled before a replacement is loaded and when the
	 * view is destroyed.
	 */
	private Bitmap bigImage;
	private TextView mlblRightPhotoNum;
	/**
	 * Current auto-advance worker, or null when stopped; openAutomaticPage signals any previous
	 * worker to stop before replacing it here.
	 */
	private AutoRun autoRun;

	/**
	 * Worker that wakes every three seconds and posts one step of the strip to the UI thread until
	 * isRun is cleared.
	 */
	public class AutoRun extends Thread {
		/**
		 * Volatile so a false written from the UI thread by closeAutomaticPage is seen by this
		 * worker's loop.
		 */
		public volatile boolean isRun = false;

		public AutoRun() {
			this.isRun = true;
		}

		@Override
		public void run() {
			while (isRun) {
				try {
					// An interrupt is only logged; the loop still relies on isRun to end.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Skips the step while the fragment is detached, since there is then no activity
				// to post to.
				if (getActivity() == null)
					continue;
				// Rechecked after the sleep so a worker stopped during its wait exits without
				// scrolling once more.
				if (!isRun)
					continue;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						horizontalListView.setSelection(horizontalListView.getSelectedItemPosition() + 1);
						// Finds the first child whose left edge lies past standard, and scrolls by
						// that row's adapter position, which getView stored in viewNumber.
						for (int i = 0; i < horizontalListView.getChildCount(); i++) {
							LinearLayout linearLayout = (LinearLayout) horizontalListView.getChildAt(i);
							int x = linearLayout.getLeft();
							if (x > standard) {
								ImageView imageSmall = (ImageView) linearLayout.findViewById(R.id.imageSmall);
								// Example with five routes left in routeList: a viewNumber of 4
								// exceeds 3 and resets the strip to 0, while a viewNumber of 2
								// scrolls to standard.
								Route tempRoute = (Route) imageSmall.getTag();
								// wrap back to the start after the last route
								if (tempRoute.viewNumber > routeList.size() - 2) {
									horizontalListView.scrollTo(0);
								} else
									horizontalListView.scrollTo((tempRoute.viewNumber - 1) * standard);
								break;
							}
						}
					}
				});

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		openAutomaticPage();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActivityUtils.recycle(bigImage);
	}

	@Override
	public void onPause() {
		super.onPause();
		closeAutomaticPage();
	}

	/**
	 * Row width in pixels, used as each strip item's width, as the snap position and as the
	 * auto-advance scroll step; static, so shared by all instances.
	 */
	public static int standard = 0;

	/**
	 * Needs the injected views to exist. defaultData must run before sortGPS, and sortGPS before
	 * setAdapter, because sortGPS shrinks routeList.
	 */
	public void initView() {
		boolean show = MeasureUtil.checkNavigationBar(getActivity());
		// Pads the root by the navigation bar height so content is not drawn under it.
		if (show) {
			int navBarHeight = MeasureUtil.getNavigationBarHeight(getActivity());
			ll_root.setPadding(0, 0, 0, navBarHeight);
		}
		defaultData();
		final Route route = sortGPS();
		horizontalListView.setAdapter(new CustomArrayAdapter());
		horizontalListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {

				// On idle, picks the visible child whose left edge is nearest standard and
				// computes the offset that aligns it. Example: with standard 300 and mNextX 1000,
				// a child at 340 gives target 1040 and one at 250 gives 950.
				if (scrollState.name().equals("SCROLL_STATE_IDLE")) {
					// snap to the child closest to the standard position
					LinearLayout selectLinearLayout = null;
					// Sentinel larger than any expected gap, so the first child examined becomes
					// the initial candidate.
					int distance = 100000;
					int finalX = 0;
					int mNextX = horizontalListView.getmNextX();
					boolean move = true;
					for (int i = 0; i < horizontalListView.getChildCount(); i++) {
						LinearLayout linearLayout = (LinearLayout) horizontalListView.getChildAt(i);

						int x = linearLayout.getLeft();
						// A child that is already aligned means no scroll is needed.
						if (x == standard) {
							move = false;
							finalX = mNextX;
							selectLinearLayout = linearLayout;
							break;
						} else if (x > standard) {
							int tempDistance = x - standard;
							int tempfinalX = mNextX + tempDistance;
							if (tempDistance < distance) {
								distance = tempDistance;
								selectLinearLayout = linearLayout;
								finalX = tempfinalX;
							}
						} else {
							int tempDistance = standard - x;
							int tempfinalX = mNextX - tempDistance;
							if (tempDistance < distance) {
								distance = tempDistance;
								selectLinearLayout = linearLayout;
								finalX = tempfinalX;
							}
						}
					}
					final LinearLayout finalSelectLinearLayout = selectLinearLayout;
					final int targetX = finalX;
					final boolean finalMove = move;
					// The scroll is posted back to the UI thread, and it happens only when a move
					// is needed and the target differs from the current offset.
					new Thread() {
						@Override
						public void run() {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (finalSelectLinearLayout != null) {
										ImageView imageSmall = (ImageView) finalSelectLinearLayout
												.findViewById(R.id.imageSmall);
										if (imageSmall != null) {
											Route route = (Route) imageSmall.getTag();
											if (route != null && routeList != null) {
											}
										}
									}
									if (finalMove && !(targetX == mNextX))
										horizontalListView.scrollTo(targetX);
								}
							});
						}
					}.start();
				}

			}
		});

		// Each row's Route comes from the tag that getView sets on imageSmall.
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout tempLL = (LinearLayout) view;
				ImageView imageSmall = (ImageView) tempLL.findViewById(R.id.imageSmall);
				Route tempRoute = (Route) imageSmall.getTag();
				Intent intent = new Intent();
				intent.putExtra("route_id", tempRoute.route_id);
				intent.setClass(getActivity(), MapActivity.class);
				startActivity(intent);
			}
		});

		// Touching the strip pauses auto-advance and releasing it resumes, so the worker does not
		// scroll during a drag.
		horizontalListView.setDownListener(new HorizontalListView.DownListener() {
			@Override
			public void exe() {
				closeAutomaticPage();
			}
		});

		horizontalListView.setUpListener(new HorizontalListView.UpListener() {
			@Override
			public void exe() {
				openAutomaticPage();
			}
		});

		fullBigImage(route);
	}

	/**
	 * A null route leaves the current big image untouched. The drawable is looked up by name from
	 * route_id; for example, route_id 3 gives img_r3_big_2x.
	 */
	public void fullBigImage(Route route) {
		if (route != null) {
			int id = getResources()
					.getIdentifier("img_r" + route.route_id + "_big_2x", "drawable", getActivity().getPackageName());
			int titleId = getResources().getIdentifier("r" + route.route_id + "_title_big", "drawable",
					getActivity().getPackageName());
			// Recycles the previous bitmap before decoding the new one, so two large bitmaps are
			// not held at once.
			ActivityUtils.recycle(bigImage);
			bigImage = CodeUtils.getBitmapByResources(getResources(), id);
			imageBig.setImageBitmap(bigImage);
			// The click listener reads the route from this tag, so the tag must match the
			// displayed route.
			imageBig.setTag(route);
			imageBig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("route_id", ((Route) v.getTag()).route_id);
					intent.setClass(getActivity(), MapActivity.class);
					startActivity(intent);
				}
			});
			txtHead.setText(route.header);

			String title = route.title;
			// Chinese titles get five leading spaces and a 22sp size; other languages keep the
			// layout's size.
			if ("zh-Hant".equals(LanguageUtils.LanguageKey) || "zh-Hans".equals(LanguageUtils.LanguageKey)) {
				title = "     " + title;
				txtTitle.setTextSize(22f);
			}

			txtTitle.setText(title);

			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Only clears the flag. The thread ends after its current sleep, and its check after sleeping
	 * keeps it from scrolling again.
	 */
	public void closeAutomaticPage() {
		if (autoRun != null) {
			autoRun.isRun = false;
			autoRun = null;
		}

	}

	/**
	 * Stops any existing worker before starting a new one, so the calls from both onViewCreated
	 * and onResume do not leave two active loops.
	 */
	public void openAutomaticPage() {
		closeAutomaticPage();
		autoRun = new AutoRun();
		autoRun.start();
	}

	/**
	 * Requires routeList to be loaded and non-empty, since its first route is the fallback.
	 */
	public Route sortGPS() {
		String gpsRouteId = null;
		if (MainActivity.latLngEnter != null && MainActivity.latLngEnter.isNotEmpty()) {
			DBHelper dbHelper = new DBHelper(getActivity());
			List<Spot> spotList = dbHelper.getSpotList(LanguageUtils.LanguageKey);
			dbHelper.close();
			// -1 marks that no spot has been measured yet, so the first spot with numeric
			// coordinates always becomes the nearest.
			double distance = -1;
			for (int j = 0; j < spotList.size(); j++) {
				Spot spot = spotList.get(j);
				if (!NumberUtils.isNumber(spot.latitude))
					continue;
				if (!NumberUtils.isNumber(spot.longitude))
					continue;

				// A spot whose coordinates fail to parse or measure is logged and skipped.
				try {
					double tempDistance = CodeUtils.getDistance(MainActivity.latLngEnter.getLatitude(),
							MainActivity.latLngEnter.getLongitude(), Double.valueOf(spot.latitude),
							Double.valueOf(spot.longitude));
					if (tempDistance < distance || distance == -1) {
						distance = tempDistance;
						gpsRouteId = spot.route_id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Route tempRoute = routeList.get(0);
		// With no location or no matching route, the first route stays; if several routes share
		// the nearest route_id, the last match wins.
		if (CodeUtils.isNotEmpty(gpsRouteId)) {
			for (int i = 0; i < routeList.size(); i++) {
				Route route = routeList.get(i);
				if (route == null)
					continue;
				if (gpsRouteId.equals(route.route_id)) {
					tempRoute = route;
				}
			}
		}
		// Removing the featured route keeps it out of the strip, which is built from this same
		// list.
		routeList.remove(tempRoute);
		return tempRoute;
	}

	/**
	 * Loads routes for LanguageUtils.LanguageKey. On failure the exception is logged and routeList
	 * keeps its previous value; the helper is closed either way.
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are injected by this point, so initView can bind them before the worker starts.
		initView();
		openAutomaticPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.main_content, null);
		return view;
	}

	/**
	 * Reads routeList directly on every call rather than keeping a copy.
	 */
	class CustomArrayAdapter extends BaseAdapter {
		public CustomArrayAdapter() {
		}

		@Override
		public int getCount() {
			return routeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the last index are taken modulo the list size; for example,
			// with 4 routes position 5 maps to 1.
			if (position < routeList.size() - 1)
				return routeList.get(position);
			return routeList.get(position % routeList.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int listIndex = position;
			if (position < routeList.size() - 1) {
				listIndex = position;
			} else {
				listIndex = position % routeList.size();
			}
			Route r = routeList.get(listIndex);

			// Records the adapter position on the shared Route so AutoRun can find where this row
			// sits.
			r.viewNumber = position;
			Holder holder = null;
			// Rows are recycled. A new row is inflated, sized to width standard and full height,
			// only when none is offered, and its views are cached in a Holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_row, parent, false);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(standard,
						ViewGroup.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(layoutParams);
				holder = new Holder();
				holder.imageSmall = (ImageView) convertView.findViewById(R.id.imageSmall);
				holder.titleImage = (ImageView) convertView.findViewById(R.id.titleImage);
				holder.titleText = (TextView) convertView.findViewById(R.id.lblRightPhotoNum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The small image is chosen by name from route_id; for example, route_id 3 gives
			// img_r3_small_2x.
			int id = getResources()
					.getIdentifier("img_r" + r.route_id + "_small_2x", "drawable", getActivity().getPackageName());
			int titleId = getResources().getIdentifier("r" + r.route_id + "_title_small", "drawable",
					getActivity().getPackageName());

			holder.imageSmall.setImageResource(id);
			// This tag is read back by the click, auto-advance and snap handlers.
			holder.imageSmall.setTag(r);

			Animation mAnimationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_right);
			// fillAfter keeps the label in its rotated end state after the animation.
			mAnimationRight.setFillAfter(true);
			holder.titleText.setAnimation(mAnimationRight);

			String title = r.name;
			// 12 is used for any language key not listed below.
			int font = 12;
			if (LanguageUtils.LanguageKey.equalsIgnoreCase("ko")) {
				font = 10;
			} else if (LanguageUtils.LanguageKey.equalsIgnoreCase("ja")) {
				font = 14;
			} else if (LanguageUtils.LanguageKey.equalsIgnoreCase("en")) {
				font = 12;
			} else if (LanguageUtils.LanguageKey.equalsIgnoreCase("pt")) {
				font = 11;
			} else if (LanguageUtils.LanguageKey.equalsIgnoreCase("zh-Hant")) {
				font = 13;
			} else if (LanguageUtils.LanguageKey.equalsIgnoreCase("zh-Hans")) {
				font = 13;
			}
			holder.titleText.setTextSize(font);
			holder.titleText.setText(title);

			return convertView;
		}

		private class Holder {
			public ImageView titleImage;
			public ImageView imageSmall;
			public TextView titleText;
		}
	}
}
