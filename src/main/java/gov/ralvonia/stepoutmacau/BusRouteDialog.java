/*
 * Dialog listing the bus routes of one route, grouped by gateway. onCreate runs one SQL query and
 * copies every row into a map. It groups those maps by gateway name into a list of maps that hold
 * "gateway" and "list", then closes the cursor and database before anything is drawn.
 * BusRoutesListAdapter reads that list: each group becomes one row titled with the gateway. Its
 * sub-rows show each destination spot with its bus route, or the Walk text when the route is
 * empty.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class BusRouteDialog extends MyDialog {

    /**
     * Groups in order of first appearance; each is a Map with "gateway" (String) and "list" (List
     * of row maps).
     */
    private ArrayList bus_routes;
    /**
     * Its route_id selects the BusRoute rows.
     */
    Route route = null;

    public BusRouteDialog(Context context, Route route) {
        super(context);
        this.route = route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initRootView();
        View view = getLayoutInflater().inflate(R.layout.bus_route, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View mExitBtn = view.findViewById(R.id.btn_close_2x);
        mExitBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusRouteDialog.this.dismiss();
            }
        });

        // Filters BusRoute by route_id and keeps only active gateways in the current language. It
        // then joins spots in the same language on the same route that have a non-empty listname,
        // and keeps only active bus routes. The three placeholders are route_id, then the language
        // key twice.
        String sql = "select T2.tid as tid, T2.active as active, T2.gateway as gateway, s.listname as spot, T2.bus_route as bus_route from\n" +
                "                       (select g.name as gateway, T.* from Gateway g,\n" +
                "                       (select * from BusRoute\n" +
                "                       WHERE route_id = ?) as T\n" +
                "                       WHERE g.gateway_id = T.gateway_id\n" +
                "                       AND g.language = ? \n" +
                "                       AND g.active = '1') as T2, Spot s\n" +
                "                       WHERE T2.spot_tid = s.spot_id\n" +
                "                       AND s.language = ?\n" +
                "                       AND T2.active = '1'\n" +
                "                       AND s.route_id = T2.route_id AND s.listname != ''";
        XListView xListView = (XListView) view.findViewById(R.id.list);

        DBHelper dbHelper = new DBHelper(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(route.route_id),
                String.valueOf(LanguageUtils.LanguageKey), String.valueOf(LanguageUtils.LanguageKey)});
        bus_routes = new ArrayList();
        while (cursor.moveToNext()) {
            Map map = new HashMap();
            map.put("tid", cursor.getString(cursor.getColumnIndex("tid")));
            map.put("active", cursor.getString(cursor.getColumnIndex("active")));
            map.put("gateway", cursor.getString(cursor.getColumnIndex("gateway")));
            map.put("spot", cursor.getString(cursor.getColumnIndex("spot")));
            map.put("bus_route", cursor.getString(cursor.getColumnIndex("bus_route")));
            System.out.println(map);
            // Linear search for an existing group with the same gateway name; rows for gateways A,
            // B, A give [A: two rows, B: one row].
            Map find = null;
            for (int i = 0; i < bus_routes.size(); i++) {
                Map _map = (Map) bus_routes.get(i);
                String gateway = (String) _map.get("gateway");
                if (gateway.equals(map.get("gateway"))) {
                    find = _map;
                    break;
                }
            }
            // The first row for a gateway creates its group and appends it, which fixes the group
            // order.
            if (find == null) {
                find = new HashMap();
                find.put("gateway", map.get("gateway"));
                ArrayList maps = new ArrayList();
                find.put("list", maps);
                bus_routes.add(find);
            }
            List maps = (List) find.get("list");
            maps.add(map);
        }
        // All data has been copied into maps, so the cursor and helper can be closed before the
        // adapter reads bus_routes.
        cursor.close();
        dbHelper.close();

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bus_header, null);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        xListView.addHeaderView(linearLayout);

        // Both pull-to-refresh and pull-to-load are turned off, so the list is filled once.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setAdapter(new BusRoutesListAdapter());

        rootlinearLayout.addView(view);
    }

    /**
     * One list row per gateway group; positions index bus_routes directly, and the list handles
     * the header view's offset.
     */
    class BusRoutesListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bus_routes.size();
        }

        public void clear() {
            bus_routes.clear();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the group map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Map map = (Map) bus_routes.get(position);
            View view = convertView;
            ViewHolder viewHolder;
            // A new row view gets a ViewHolder stored as its tag; a recycled view reuses it, so
            // findViewById runs once per view.
            if (view == null) {
                view = LayoutInflater.from(BusRouteDialog.this.getContext()).inflate(R.layout.bus_route_row, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.sub_row = (LinearLayout) view.findViewById(R.id.sub_row);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String gateway = (String) map.get("gateway");
            List<Map> maps = (List<Map>) map.get("list");
            viewHolder.title.setText(gateway);

            // A recycled row may still hold the sub-rows of another gateway, so they are cleared
            // before this group's are added.
            viewHolder.sub_row.removeAllViews();
            for (int i = 0; i < maps.size(); i++) {
                Map map1 = maps.get(i);
                String spot = (String) map1.get("spot");
                String bus_route = (String) map1.get("bus_route");

                LinearLayout view_ = (LinearLayout) LayoutInflater.from(BusRouteDialog.this.getContext()).inflate(R.layout.bus_route_sub_row, null);
                TextView title = (TextView) view_.findViewById(R.id.title);
                TextView bus_route_ = (TextView) view_.findViewById(R.id.bus_route);

                title.setText(getContext().getString(R.string.To) + ":" + spot);
                // An empty bus_route means the spot is reached on foot.
                if (CodeUtils.isEmpty(bus_route)) {
                    bus_route_.setText(getContext().getString(R.string.Walk));
                } else {
                    bus_route_.setText(bus_route);
                }
                viewHolder.sub_row.addView(view_);
            }
            return view;
        }

        private class ViewHolder {
            public TextView title;
            public LinearLayout sub_row;
        }
    }
}
