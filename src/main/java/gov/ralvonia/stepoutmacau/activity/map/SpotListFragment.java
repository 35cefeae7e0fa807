/*
 * Shows the spots of one route as a list and opens a spot's detail screen when a row is tapped.
 * The route comes in through the fragment arguments. onCreate resolves per-route style arrays and
 * drawable ids. onViewCreated loads the spots from the database into spotList and attaches the
 * inner adapter, which binds each Spot to a recycled row and tags the row's title with its Spot
 * for the click listener.
 */
package gov.ralvonia.stepoutmacau.activity.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.MapActivity;
import gov.ralvonia.stepoutmacau.activity.SpotInfoActivity;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Lint is silenced because of the constructor taking a Route; that constructor also copies the
 * route into the arguments so a system-recreated instance can still find it.
 */
@SuppressLint("ValidFragment")
public class SpotListFragment extends RoboFragment {
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.root)
    LinearLayout root;
    @InjectView(R.id.list)
    XListView list;
    private SlidingFragmentActivity slidingFragmentActivity;
    /**
     * Shared by the loader in onViewCreated and the adapter, which reads it directly; it is
     * refilled in place rather than replaced.
     */
    private List<Spot> spotList = new ArrayList<Spot>();
    Route route;
    /**
     * Per-route entry from AppCache.images; element 5 is used as the colour resource of the row
     * number.
     */
    private int[] imageinfo;
    private int noImgId;
    private int noImgId2;
    private int bgId;
    private int lengthImgId;
    private int timeImgId;
    /**
     * The system uses this one to recreate the fragment; route then comes from the arguments.
     */
    public SpotListFragment() {
        super();
    }
    public SpotListFragment(Route route) {
        super();
        this.route = route;
        Bundle arguments = new Bundle();
        arguments.putSerializable("route", route);
        setArguments(arguments);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        spotList.clear();
        spotList = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Route under "route", as set by the one-argument constructor
        // and restored by the system on recreation.
        route = (Route) getArguments().getSerializable("route");
        // route_id is read as a one-based number and shifted to a zero-based index, so "3" selects
        // AppCache.style[2] and AppCache.images[2]; a non-numeric id throws NumberFormatException.
        int[] style = AppCache.style[Integer.valueOf(route.route_id)-1];
        imageinfo = AppCache.images[Integer.valueOf(route.route_id)-1];
        // Drawable names are built from the route id, e.g. "r3_img_map_pin_2x" for route "3";
        // getIdentifier returns 0 when no such drawable exists.
        noImgId = getResources().getIdentifier("r"+route.route_id+"_img_map_pin_2x", "drawable", getActivity().getPackageName());
        lengthImgId = getResources().getIdentifier("r"+route.route_id+"_img_distance_2x", "drawable", getActivity().getPackageName());
        timeImgId = getResources().getIdentifier("r"+route.route_id+"_img_time_2x", "drawable", getActivity().getPackageName());

        noImgId2 = getResources().getIdentifier("r"+route.route_id+"_img_map_pin_star_no_shadow_2x", "drawable", getActivity().getPackageName());
        // Element 5 of the route style is the background applied to the root in onViewCreated.
        bgId = style[5];

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // RoboGuice injects the @InjectView fields during this super call, so root and list can be
        // used only after it.
        super.onViewCreated(view, savedInstanceState);

        DBHelper dbHelper = new DBHelper(getActivity());

        // Clearing first keeps a recreated view from duplicating rows. If the query throws, the
        // error is printed and the list stays empty; the helper is closed either way.
        try {
            spotList.clear();
            spotList.addAll(dbHelper.getSpotList(LanguageUtils.LanguageKey,route.route_id));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }


        // With both pull gestures off, the list behaves as a plain static list.
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        list.setAdapter(new SpotListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int index,
                                    long id) {
                // The Spot comes from the title's tag, which getView resets on every bind, so a
                // recycled row still yields its current spot.
                View tv = v.findViewById(R.id.title);
                Spot s = (Spot)tv.getTag();

                Activity activity = SpotListFragment.this.getActivity();
                // Only spots whose hasDetail is exactly "1" open anything. Taps are also ignored
                // when the host is neither activity below.
                if ("1".equals(s.hasDetail)){
                    // Classes are compared by exact name, so a subclass of either activity matches
                    // neither branch. An open detail screen is finished first, so the new one
                    // replaces it instead of stacking.
                    if (activity.getClass().toString().equals(SpotInfoActivity.class.toString())){
                        SpotListFragment.this.getActivity().finish();
                        Intent intent = new Intent();
                        intent.putExtra("route", route);
                        intent.putExtra("spot_id", s.spot_id);
                        intent.setClass(SpotListFragment.this.getActivity(), SpotInfoActivity.class);
                        SpotListFragment.this.startActivity(intent);
                    }else if (activity.getClass().toString().equals(MapActivity.class.toString())){
                        ((MapActivity)SpotListFragment.this.getActivity()).showContent();
                        Intent intent = new Intent();
                        intent.putExtra("route", route);
                        intent.putExtra("spot_id", s.spot_id);
                        intent.setClass(SpotListFragment.this.getActivity(), SpotInfoActivity.class);
                        SpotListFragment.this.startActivity(intent);
                    }
                }

            }
        });


        root.setBackgroundResource(bgId);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is not a SlidingFragmentActivity.
        slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.spot_list, null);
    }




    /**
     * Keeps no copy of its own; every call reads the fragment's spotList.
     */
    class SpotListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return spotList.size();
        }
        public void clear(){
            spotList.clear();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Spot data = spotList.get(position);
            View v = convertView;
            ViewHolder holder;
            // Route-wide icons are set only when a row is first inflated, since they are the same
            // for every row and survive recycling.
            if (convertView == null) {
                v = layoutInflater.inflate(R.layout.spot_list_row, parent, false);
                holder = new ViewHolder();

                holder.noImg = (ImageView) v.findViewById(R.id.noImg);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.gpsImg = (ImageView) v.findViewById(R.id.gpsImg);
                holder.lengthImg = (ImageView) v.findViewById(R.id.lengthImg);
                holder.lengthText = (TextView) v.findViewById(R.id.lengthText);
                holder.timeImg = (ImageView)v.findViewById(R.id.timeImg);
                holder.timeText = (TextView) v.findViewById(R.id.timeText);
                holder.noText = (TextView) v.findViewById(R.id.noText);
                holder.linearLayout =(LinearLayout)v.findViewById(R.id.linearLayout);
                holder.lengthImg.setImageResource(lengthImgId);
                holder.timeImg.setImageResource(timeImgId);
                holder.noImg.setImageResource(noImgId);
                holder.spot_content = (LinearLayout)v.findViewById(R.id.spot_content);
                holder.space = (LinearLayout)v.findViewById(R.id.space);

                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();
            holder.title.setText(data.listname);
            // The click listener reads this tag back.
            holder.title.setTag(data);
            // A distance that is not a plain integer shows as 0: "350" gives 350, while "12.5", ""
            // or null give 0.
            int distance = NumberUtils.toInt(data.distance, 0);

            holder.spot_content.setVisibility(View.GONE);
            holder.space.setVisibility(View.VISIBLE);

            holder.noText.setText(data.spot_id);
            holder.noText.setTextColor(getResources().getColor(imageinfo[5]));
            holder.lengthText.setText(distance+"");
            holder.timeText.setText(data.time);
            if("1".equals(data.wifigo)){
                holder.gpsImg.setVisibility(View.VISIBLE);
            }else{
                holder.gpsImg.setVisibility(View.GONE);
            }
            // The separator is hidden on the last row only: with 5 spots, position 4 hides it and
            // positions 0 to 3 show it.
            holder.linearLayout.setVisibility(position == spotList.size() - 1 ? View.GONE: View.VISIBLE);
            return v;
        }

        /**
         * Kept in the row's tag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public ImageView noImg;
            public TextView title;
            public ImageView gpsImg;
            public TextView noText;
            public ImageView lengthImg;
            public TextView lengthText;
            public ImageView timeImg;
            public TextView timeText;
            public LinearLayout linearLayout;
            public LinearLayout spot_content;
            public LinearLayout space;

        }
    }
}
