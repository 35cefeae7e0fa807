/*
 * Builds a spot-marker view off-screen, using a numbered spot image from AppCache and a text
 * colour from AppCache.style. It renders the view into a bitmap and displays it in viewImage.
 */
package gov.ralvonia.stepoutmacau.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.R;

public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		viewImage = (ImageView) findViewById(R.id.viewImage);

		int spot_itemIndex = 2;
		int color_itemIndex = 7;
		int spot_item = 6;

		// The item indexes are 1-based, hence minus one. imageInfo[1] is a drawable id;
		// style[...][0] is a colour resource id.
		int[] imageInfo = AppCache.images[spot_itemIndex - 1];
		int bg = AppCache.style[color_itemIndex - 1][0];

		View item = getLayoutInflater().inflate(R.layout.view_spot_image, null);

		Bitmap bitmap_bg = CodeUtils.getBitmapByResources(getResources(), imageInfo[1]);

		ImageView iv = (ImageView) item.findViewById(R.id.iv_spot_view);

		TextView tv = (TextView) item.findViewById(R.id.tv_spot_num);

		iv.setImageBitmap(bitmap_bg);
		tv.setText(spot_item + "");
		tv.setTextColor(ContextCompat.getColor(this, bg));

		Bitmap bitmap = convertViewToBitmap(item);

		viewImage.setImageBitmap(bitmap);

	}

	ImageView viewImage;

	/**
	 * Measures the unattached view with no size limits, lays it out at its natural size and
	 * returns its drawing-cache bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view){
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

}
