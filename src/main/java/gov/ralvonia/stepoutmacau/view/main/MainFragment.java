/*
 * Builds the main screen: a large image of one featured route above a horizontal, auto-advancing
 * strip of the other routes. initView loads every route for the current language into routeList.
 * sortGPS then picks the featured route and removes it from that list: this is the route of the
 * spot nearest the last known position, or else the first route. The adapter shows the routes that
 * remain. After each scroll the strip snaps a row to the static standard value, which is also each
 * row's width. An AutoRun thread advances the strip every three seconds; pressing the strip or
 * pausing the fragment stops the thread, and lifting the finger or resuming restarts it. Tapping
 * the big image or a strip row opens MapActivity with that route's id.
 */
package gov.ralvonia.stepoutmacau.view.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class MainFragment extends RoboFragment {

    @InjectView(R.id.title)
    ImageView title;
    @InjectView(R.id.horizontalListView)
    HorizontalListView horizontalListView;
    @InjectView(R.id.imageBig)
    ImageView imageBig;
    /**
     * Bitmap decoded for imageBig. It is recycled before each replacement in fullBigImage and when
     * the view is destroyed.
     */
    private Bitmap bigImage;
    /**
     * The current auto-scroll thread, or null when stopped. Only openAutomaticPage and
     * closeAutomaticPage write this field.
     */
    private AutoRun autoRun;
    @InjectView(R.id.ll_root)
    LinearLayout ll_root;
    @InjectView(R.id.txtHead)
    TextView txtHead;
    @InjectView(R.id.txtTitle)
    TextView txtTitle;

    /**
     * Holds the routes loaded by defaultData, minus the featured route that sortGPS removes. The
     * adapter and AutoRun both read it.
     */
    private List<Route> routeList;
    private TextView mlblRightPhotoNum;

    /**
     * Used as each row's width in pixels, as the left offset at which a row counts as aligned, and
     * as the scroll step in AutoRun.
     */
    public static int standard;


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer that onPause stopped. openAutomaticPage stops any running thread
        // first, so this call and the one in onViewCreated do not leave two threads running.
        openAutomaticPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the featured bitmap when the view goes away; fullBigImage decodes a new one
        // when the view is built again.
        ActivityUtils.recycle(bigImage);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stopping the thread on pause means no scroll is posted while the fragment is not in the
        // foreground.
        closeAutomaticPage();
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
        initView();
        openAutomaticPage();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the decor view's pending work. On API levels above 19, when a navigation bar
        // is present, the root layout gets bottom padding equal to the bar's height.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (NavigationBarUtil.hasNavBar(getActivity()) && Build.VERSION.SDK_INT > 19)
                    ll_root.setPadding(0, 0, 0, NavigationBarUtil.getNavBarHeight(getActivity()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.main_content, null);

        return contentView;
    }

    /**
     * The order of steps matters. defaultData fills routeList, sortGPS removes the featured route
     * from it, and only then is the adapter attached, so the strip does not list the featured
     * route.
     */
    public void initView() {
        defaultData();

        Route defaultRoute = sortGPS();

        horizontalListView.setAdapter(new CustomArrayAdapter());

        horizontalListView.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {

                // Snapping runs only once scrolling has settled; the scroll state is compared by
                // its enum constant name.
                if (scrollState.name().equals("SCROLL_STATE_IDLE")) {
                    int start_x = horizontalListView.getmNextX();
                    int minDifference = 100000;
                    LinearLayout selectLinearLayout = null;
                    int x = 0;
                    boolean move = true;
                    // snap to the child whose left edge is closest to the standard position
                    for (int i = 0; i < horizontalListView.getChildCount(); i++) {
                        LinearLayout temLinearLayout = (LinearLayout) horizontalListView.getChildAt(i);
                        int left = temLinearLayout.getLeft();
                        // A row whose left edge sits exactly at standard ends the search with move
                        // set to false, so no scroll follows.
                        if (left == standard) {
                            selectLinearLayout = temLinearLayout;
                            x = start_x;
                            move = false;
                            break;
                        }
                        // For a row to the right of standard, the target offset is the current
                        // offset plus s; for a row to the left, it is the current offset minus s.
                        // The row with the smallest s wins. Example: with standard 300 and start_x
                        // 900, a row at left 420 gives s = 120 and x = 1020, and a row at left 250
                        // gives s = 50 and x = 850, so the strip scrolls to 850.
                        if (left > standard) {
                            int s = left - standard;
                            int temX = start_x + s;
                            if (s < minDifference) {
                                x = temX;
                                selectLinearLayout = temLinearLayout;
                                minDifference = s;
                            }
                        } else {
                            int s = standard - left;
                            int temX = start_x - s;
                            if (s < minDifference) {
                                x = temX;
                                selectLinearLayout = temLinearLayout;
                                minDifference = s;
                            }
                        }
                    }


                    final LinearLayout finalSelectLinearLayout = selectLinearLayout;
                    final boolean finalMove = move;
                    final int finalX = x;
                    // A new thread hands the scroll back to the UI thread, so the scroll runs
                    // after the current scroll-state callback has returned.
                    new Thread() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (finalSelectLinearLayout != null) {
                                        View imageSmall = finalSelectLinearLayout.findViewById(R.id.imageSmall);
                                        if (imageSmall != null) {
                                            Route temRoute = (Route) imageSmall.getTag();
                                            if (temRoute != null) {
                                                List<Route> routes = routeList;
                                            }
                                        }
                                    }

                                    if (finalMove) {
                                        // scrollTo is called only when the chosen offset differs
                                        // from the current one.
                                        if (finalX != start_x) {
                                            horizontalListView.scrollTo(finalX);
                                        }
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LinearLayout linearLayout = (LinearLayout) view;
                View imageSmall = linearLayout.findViewById(R.id.imageSmall);
                // The Route is read from the tag that getView sets on each row's imageSmall.
                Route route = (Route) imageSmall.getTag();
                Intent intent = new Intent();
                intent.putExtra("route_id", route.route_id);
                intent.setClass(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });
        // Pressing the strip stops auto-advance; lifting the finger restarts it, with a fresh
        // three-second wait.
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
        fullBigImage(defaultRoute);
    }


    /**
     * Shows the featured route. It looks up the drawable named "img_r<route_id>_big_2x" (route_id
     * 5 gives img_r5_big_2x) and recycles the old bitmap before decoding the new one. The route is
     * stored as the image's tag for the click handler. A null route leaves the views unchanged.
     */
    public void fullBigImage(Route route) {
        if (route != null) {
            int imgId = 0;
            int headId = 0;
            imgId = getResources().getIdentifier("img_r" + route.route_id + "_big_2x", "drawable", getActivity().getPackageName());
            headId = getResources().getIdentifier("r" + route.route_id + "_title_big", "drawable", getActivity().getPackageName());
            ActivityUtils.recycle(bigImage);
            bigImage = CodeUtils.getBitmapByResources(getResources(), imgId);
            imageBig.setImageBitmap(bigImage);
            this.imageBig.setTag(route);
            imageBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Route route = (Route) view.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("route_id", route.route_id);
                    intent.setClass(getActivity(), MapActivity.class);
                    startActivity(intent);
                }
            });
            this.txtHead.setText(route.header);
            String name = route.title;
            // For the two Chinese language keys, the title gets five leading spaces and a text
            // size of 22sp; other languages keep the layout's size.
            if ("zh-Hant".equals(LanguageUtils.LanguageKey) || "zh-Hans".equals(LanguageUtils.LanguageKey)) {
                name = "     " + name;
                this.txtTitle.setTextSize(22);
            }
            this.txtTitle.setText(name);
            System.gc();
            Runtime.getRuntime().gc();
        }
    }


    /**
     * Every three seconds this thread moves the selection forward and scrolls the first row to the
     * right of standard into place. isRun is volatile so this loop sees the write that
     * closeAutomaticPage makes on the UI thread. A stopped thread wakes from its current sleep,
     * sees the cleared flag and exits without posting anything.
     */
    public class AutoRun extends Thread {
        public volatile boolean isRun = false;

        public AutoRun() {
            this.isRun = true;
        }

        @Override
        public void run() {
            while (this.isRun) {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // getActivity returns null once the fragment is detached. The loop then keeps
                // sleeping without posting until isRun is cleared.
                if (getActivity() != null) {
                    if (!this.isRun) {
                        break;
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            horizontalListView.setSelection(horizontalListView.getSelectedItemPosition() + 1);
                            for (int i = 0; i < horizontalListView.getChildCount(); i++) {
                                LinearLayout temLinearLayout = (LinearLayout) horizontalListView.getChildAt(i);
                                int left = temLinearLayout.getLeft();
                                if (left > standard) {
                                    View s = temLinearLayout.findViewById(R.id.imageSmall);
                                    Route temRoute = (Route) s.getTag();
                                    // viewNumber is the adapter position at which that route was
                                    // last drawn. Example: with 6 routes in routeList, a row at
                                    // position 5 is past 4, so the strip jumps back to 0. A row at
                                    // position 3 scrolls to (3 - 1) * standard.
                                    if (temRoute.viewNumber > routeList.size() - 2) {
                                        horizontalListView.scrollTo(0);
                                    } else {
                                        horizontalListView.scrollTo((temRoute.viewNumber - 1) * standard);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Stops the thread only by clearing its flag. The field is set to null at once, so a new
     * thread can start while the old one finishes its sleep.
     */
    public void closeAutomaticPage() {
        if (this.autoRun != null) {
            this.autoRun.isRun = false;
            this.autoRun = null;
        }
    }

    public void openAutomaticPage() {
        closeAutomaticPage();
        this.autoRun = new AutoRun();
        this.autoRun.start();
    }

    /**
     * Chooses the featured route. When MainActivity.latLngEnter holds a position, each spot in the
     * current language with numeric latitude and longitude is measured with CodeUtils.getDistance.
     * The route_id of the closest spot is kept; -1 means no distance has been seen yet, and a spot
     * whose parse or distance call throws is skipped. The matching route is removed from routeList
     * and returned; with no position or no match, the first route is used instead. routeList must
     * not be empty.
     */
    public Route sortGPS() {
        String routeId = null;
        if (MainActivity.latLngEnter != null && MainActivity.latLngEnter.isNotEmpty()) {
            DBHelper dbHelper = new DBHelper(getActivity());
            List<Spot> spotLst = null;
            spotLst = dbHelper.getSpotList(LanguageUtils.LanguageKey);
            dbHelper.close();
            // The smallest distance seen so far; -1 means none yet.
            double minDistance = -1;
            // pick the route of the nearest spot
            for (int i = 0; i < spotLst.size(); i++) {
                Spot spot = spotLst.get(i);
                if (NumberUtils.isNumber(spot.latitude) && NumberUtils.isNumber(spot.longitude)) {
                    try {

                        double distance = CodeUtils.getDistance(MainActivity.latLngEnter.getLatitude(), MainActivity.latLngEnter.getLongitude(), Double.valueOf(spot.latitude).doubleValue(), Double.valueOf(spot.longitude).doubleValue());
                        if (distance < minDistance || minDistance == -1) {
                            routeId = spot.route_id;
                            minDistance = distance;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Route defaultRoute = this.routeList.get(0);
        if (CodeUtils.isNotEmpty(routeId)) {
            for (int i = 0; i < this.routeList.size(); i++) {
                Route temRoute = this.routeList.get(i);
                if (temRoute != null && routeId.equals(temRoute.route_id)) {
                    // If several routes share the route_id, the last match is kept.
                    defaultRoute = temRoute;
                }
            }
        }
        // Removing the featured route shrinks the strip by one; that route then appears only in
        // the big image.
        this.routeList.remove(defaultRoute);

        return defaultRoute;
    }


    class CustomArrayAdapter extends BaseAdapter {
        public CustomArrayAdapter() {
        }


        @Override
        public int getCount() {
            return routeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions from size - 1 upward wrap with a modulo. With 5 routes, position 4 stays 4
            // and position 7 becomes 2.
            if (position >= routeList.size() - 1) {
                position = position % routeList.size();
            }
            return routeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int temPosition = position;
            Holder holder;
            if (temPosition >= routeList.size() - 1) {
                temPosition = temPosition % routeList.size();
            }

            final Route route = routeList.get(temPosition);
            // The route records the raw adapter position at which it was last drawn; AutoRun uses
            // this to compute its next scroll offset.
            route.viewNumber = position;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_row, parent, false);

                // Each new row is standard pixels wide and fills the strip's height.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(standard, ViewGroup.LayoutParams.MATCH_PARENT));


                holder = new Holder();
                holder.imageSmall = (ImageView) convertView.findViewById(R.id.imageSmall);
                holder.titleImage = (ImageView) convertView.findViewById(R.id.titleImage);
                holder.titleText = (TextView) convertView.findViewById(R.id.lblRightPhotoNum);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            int imgId = 0;
            int headId = 0;
            // Drawable names are built from route_id, so route_id 2 gives img_r2_small_2x.
            // getIdentifier returns 0 when no such drawable exists.
            imgId = getResources().getIdentifier("img_r" + route.route_id + "_small_2x", "drawable", getActivity().getPackageName());
            headId = getResources().getIdentifier("r" + route.route_id + "_title_small", "drawable", getActivity().getPackageName());
            holder.imageSmall.setImageResource(imgId);
            holder.imageSmall.setTag(route);
            final Animation animationLefttoRightRotate = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.rotate_right);
            // With fill-after set, the label keeps the end state of the rotate_right animation.
            animationLefttoRightRotate.setFillAfter(true);
            holder.titleText.setAnimation(animationLefttoRightRotate);
            String text = route.name;
            String languageKey = LanguageUtils.LanguageKey;
            // Label size in sp depends on the language key: ko 10, pt 11, en 12, both Chinese keys
            // 13, ja 14, and any other key 12.
            int h1TextSize = 13;
            if (languageKey.equalsIgnoreCase("ko")) {
                h1TextSize = 10;
            } else if (languageKey.equalsIgnoreCase("ja")) {
                h1TextSize = 14;
            } else if (languageKey.equalsIgnoreCase("en")) {
                h1TextSize = 12;
            } else if (languageKey.equalsIgnoreCase("pt")) {
                h1TextSize = 11;
            } else if (languageKey.equalsIgnoreCase("zh-Hant") || languageKey.equalsIgnoreCase("zh-Hans")) {
                h1TextSize = 13;
            } else {
                h1TextSize = 12;
            }

            holder.titleText.setTextSize(h1TextSize);
            holder.titleText.setText(text);
            return convertView;
        }

        private class Holder {
            public ImageView imageSmall;
            public ImageView titleImage;
            public TextView titleText;
        }
    }

    /**
     * Loads every route for the current language key into routeList. On an exception the error is
     * printed and routeList keeps its earlier value; the helper is closed either way.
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
}
