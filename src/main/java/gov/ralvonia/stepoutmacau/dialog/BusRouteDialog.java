/*
 * Shows, for one route, which bus lines lead from each gateway to each spot, or that the spot is
 * reached on foot. onCreate runs one joined query over BusRoute, Gateway and Spot in the current
 * language, groups the rows by gateway name into bus_routes, and hands that list to
 * BusRoutesListAdapter. Each adapter row shows one gateway and builds one sub-row for each
 * destination spot beneath it. The close button dismisses the dialog.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class BusRouteDialog extends BaseDialog
{
    /**
     * One map per distinct gateway name, holding "gateway" and "list". The list holds per-row maps
     * with tid, active, gateway, spot and bus_route. The adapter reads this field directly.
     */
    private ArrayList bus_routes;
    Route route = null;

    public BusRouteDialog(Context context,Route route)
    {
        super(context);
        this.route = route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 初始化根View
        this.initRootView();
        
        View layout = this.getLayoutInflater().inflate(R.layout.bus_route, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 初始化关闭按钮
        View home_button = layout.findViewById(R.id.btn_close_2x);
        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusRouteDialog.this.dismiss();
            }
        });

        // The innermost query keeps this route's BusRoute rows. The middle query joins active
        // gateways in the chosen language to get each gateway's name. The outer query joins spots
        // of the same route and language, keeps only active bus routes, and drops spots whose
        // listname is empty. The three ? are bound as route_id, language, language.
        String sql = "select T2.tid as tid, T2.active as active, T2.gateway as gateway, s.listname as spot, T2.bus_route as bus_route from\n"+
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

        XListView list = (XListView) layout.findViewById(R.id.list);

        DBHelper db = new DBHelper(getContext());

        Cursor c = db.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(route.route_id),
                String.valueOf(LanguageUtils.LanguageKey), String.valueOf(LanguageUtils.LanguageKey)});
        this.bus_routes = new ArrayList();
        while (c.moveToNext()) {
            Map map = new HashMap();
            map.put("tid", c.getString(c.getColumnIndex("tid")));
            map.put("active", c.getString(c.getColumnIndex("active")));
            map.put("gateway", c.getString(c.getColumnIndex("gateway")));
            map.put("spot", c.getString(c.getColumnIndex("spot")));
            map.put("bus_route", c.getString(c.getColumnIndex("bus_route")));
            System.out.println(map);
            // Linear search for an existing group with the same gateway name. Groups keep the
            // order in which each gateway first appears; for example, rows for gateways A, B, A
            // give two groups, A with two entries and then B with one.
            boolean found_gateway = false;
            Map m = null;
            for (int i = 0; i < this.bus_routes.size(); i++)
            {
                m = (Map)this.bus_routes.get(i);
                String gateway1 = (String)m.get("gateway");
                String gateway2 = (String)map.get("gateway");

                if (gateway1.equals(gateway2))
                {
                    found_gateway = true;
                    break;
                }
            }
            // Without this reset, m would still hold the last group the loop checked, and the row
            // would be filed under the wrong gateway.
            if(!found_gateway){m = null;}

            if (m == null) {
                m = new HashMap();
                m.put("gateway", map.get("gateway"));
                List l = new ArrayList();
                m.put("list", l);
                this.bus_routes.add(m);
            }

            List l = (List)m.get("list");
            l.add(map);
        }
        c.close();
        // The adapter needs no database access after this point, since all the data has already
        // been copied into bus_routes.
        db.close();

        //添加Header
        LinearLayout header = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.bus_header, null);
        // The header is added before setAdapter, which follows older ListView rules that required
        // headers to be added first.
        list.addHeaderView(header);

        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);
        list.setAdapter(new BusRoutesListAdapter());
        this.layout_root.addView(layout);
    }



    class BusRoutesListAdapter extends BaseAdapter
    {
    	public int getCount()
        {
            // One row per gateway group, not one per query row.
            return bus_routes.size();
        }

        public void clear()
        {
          BusRouteDialog.this.bus_routes.clear();
            
        }
        
    	public Object getItem(int position)
        {
            return position;
        }
        
    	public long getItemId(int position)
        {
            return position;
        }
        
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
          return super.getDropDownView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Map map = (Map)BusRouteDialog.this.bus_routes.get(position);

            final ViewHolder holder;
            if (convertView == null)
            {
              convertView = LayoutInflater.from(getContext()).inflate(R.layout.bus_route_row, parent, false);
              holder = new ViewHolder();
                
              holder.title = (TextView)convertView.findViewById(R.id.title);
              holder.sub_row = (LinearLayout)convertView.findViewById(R.id.sub_row);
              convertView.setTag(holder);
            }
            else
            {
              holder = (ViewHolder)convertView.getTag();
            }

            String gateway = (String) map.get("gateway");
            List list = (List)map.get("list");

            holder.title.setText(gateway);
            // A recycled row view still holds the sub-rows of a previous gateway, so they are
            // removed before the new ones are added.
            holder.sub_row.removeAllViews();

            for (int i = 0; i < list.size(); i++)
            {
                Map m = (Map)list.get(i);
                String spot = (String)m.get("spot");
                String bus_route = (String)m.get("bus_route");

                LinearLayout sub_row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bus_route_sub_row, null);
                TextView tx_spot = (TextView)sub_row.findViewById(R.id.title);
                TextView tx_bus_route = (TextView)sub_row.findViewById(R.id.bus_route);

                tx_spot.setText(getContext().getString(R.string.To) + ":" + spot);

                // An empty bus_route means the spot is reached on foot, so the localized Walk
                // label is shown instead of a bus line.
                if(CodeUtils.isEmpty(bus_route)){
                    tx_bus_route.setText(getContext().getString(R.string.Walk));
                }else{
                    tx_bus_route.setText(bus_route);
                }
                holder.sub_row.addView(sub_row);
            }


            return convertView;
        }
        private class ViewHolder
        {
          public TextView title;
          public LinearLayout sub_row;
        }
    }
}
