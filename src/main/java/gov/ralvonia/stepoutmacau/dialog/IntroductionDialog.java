/*
 * Shows a route's introduction and explain texts as the header of a list that has no rows.
 * onCreate inflates the introduction layout into the root from initRootView and fills the two
 * header text views from the Route passed in. It also disables pull-to-load and pull-to-refresh,
 * and wires the close button to dismiss the dialog.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Route;

import me.maxwin.view.XListView;

public class IntroductionDialog extends BaseDialog
{
  Route route = null;



  public IntroductionDialog(Context context,Route route)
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

    ViewGroup layout = (ViewGroup)LayoutInflater.from(this.getContext()).inflate(R.layout.introduction, null, false);
    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    // 初始化关闭按钮
    View home_button = layout.findViewById(R.id.btn_close_2x);
    home_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntroductionDialog.this.dismiss();
      }
    });

    //添加Header
    XListView list = (XListView) layout.findViewById(R.id.list);

    LinearLayout header = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.text, null);
    TextView introduction = (TextView)header.findViewById(R.id.text);
    TextView explain = (TextView)header.findViewById(R.id.explain);

    list.setPullLoadEnable(false);
    list.setPullRefreshEnable(false);
    // The texts sit in a header rather than in the adapter, so the list can scroll them while
    // SpotListAdapter supplies no items.
    list.addHeaderView(header);


    introduction.setText(route.introduction);
    explain.setText(route.explain);

    list.setAdapter(new SpotListAdapter());
    this.layout_root.addView(layout);
  }



  class SpotListAdapter extends BaseAdapter
  {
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

    /**
     * The count is always zero, so the list never asks getView for a row and only the header
     * appears.
     */
    public int getCount() {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      return null;
    }

  }
}
