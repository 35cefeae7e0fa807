/*
 * Builds a picture from a layout that is never put on screen. view_spot_image is inflated without
 * a parent and filled with a bitmap and the text "6". convertViewToBitmap then renders it to a
 * bitmap, which is shown in viewImage.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

public class TextActivity extends Activity {

	
	ImageView viewImage;
	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources come from the context that LocaleManager.setLocale returns. This runs before
		// onCreate, so the layouts and strings loaded there already use it.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);


		viewImage = (ImageView) findViewById(R.id.viewImage);



		// Integer.valueOf("2")-1 evaluates to 1 and Integer.valueOf("7")-1 to 6. So the second row
		// of AppCache.images and the seventh row of AppCache.style are read. If either array is
		// shorter, onCreate ends with an ArrayIndexOutOfBoundsException.
		int[] imageInfo = AppCache.images[Integer.valueOf("2")-1];
		int[] textColor = AppCache.style[Integer.valueOf("7")-1];


		LayoutInflater layoutInflater = getLayoutInflater();
		View spotView = layoutInflater.inflate(R.layout.view_spot_image, null);
		// Element 1 of the image row is used as a drawable resource id, and element 0 of the style
		// row as a color resource id.
		Bitmap bitmap = CodeUtils.getBitmapByResources(getResources(), imageInfo[1]);
		ImageView ivSpotView = (ImageView) spotView.findViewById(R.id.iv_spot_view);
		TextView tvSpotNum = (TextView) spotView.findViewById(R.id.tv_spot_num);
		ivSpotView.setImageBitmap(bitmap);
		tvSpotNum.setText("6");
		tvSpotNum.setTextColor(ContextCompat.getColor(this,textColor[0]));



		Bitmap bitmap1 = convertViewToBitmap(spotView);
		viewImage.setImageBitmap(bitmap1);
	}


	public static Bitmap convertViewToBitmap(View view) {
		// Size 0 with UNSPECIFIED puts no limit on either side, so measure gives the view the size
		// its content asks for.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// 指定其宽高
		view.measure(w, h);
		// The view has no parent, so it must be laid out at the origin by hand before the drawing
		// cache can be built at its measured size.
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		view.buildDrawingCache();

		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

}
