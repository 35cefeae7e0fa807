/*
 * Dialog that shows a route's introduction and explanation text. Both texts go into a header view
 * of an XListView whose adapter reports zero items, so the list serves only as a scrolling
 * container for that header. The close button dismisses the dialog.
 */
package gov.ralvonia.stepoutmacau;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.enter.Route;

import me.maxwin.view.XListView;

public class IntroductionDialog extends MyDialog {

	/**
	 * Source of the introduction and explain texts shown in the header.
	 */
	Route route = null;
	
	public IntroductionDialog(Context context, Route route) {
		super(context);
		this.route = route;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initRootView();
		ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.introduction, null, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		View mExitBtn = view.findViewById(R.id.btn_close_2x);
		mExitBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IntroductionDialog.this.dismiss();
			}
		});
		
		XListView xListView = (XListView) view.findViewById(R.id.list);
		
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.text, null);
		TextView text = (TextView) linearLayout.findViewById(R.id.text);
		TextView explain = (TextView) linearLayout.findViewById(R.id.explain);
		
		// Pulling to refresh or to load more is disabled, as there is nothing to load.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.addHeaderView(linearLayout);
		text.setText(route.introduction);
		explain.setText(route.explain);
		
		xListView.setAdapter(new SpotListAdapter());
		
		rootlinearLayout.addView(view);
    }
	
	/**
	 * Reports zero rows, so getView is never asked for a view and its null return is never used.
	 */
	class SpotListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return 0;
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
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			return null;
		}
	}
}
