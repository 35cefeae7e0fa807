/*
 * Dialog in the loading_dialog style whose initRootView builds a centred, full-width LinearLayout
 * as its content view and exposes it through rootlinearLayout for callers to fill.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bj.utls.CodeUtils;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {

		super(context, R.style.loading_dialog);

	}

	public void initRootView() {
		DisplayMetrics dm = new DisplayMetrics();
		MyDialog.this.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		int barHeigh = CodeUtils.getTagHeight(MyDialog.this.getContext());

		rootlinearLayout = new LinearLayout(MyDialog.this.getContext());
		MyDialog.this.setContentView(rootlinearLayout);
		// The height is the screen height minus CodeUtils.getTagHeight, for example 1920 − 72 =
		// 1848 pixels.
		rootlinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				screenWidth,
						screenHeigh
								- barHeigh));

		rootlinearLayout.setGravity(Gravity.CENTER);

	}

	/**
	 * Null until initRootView runs.
	 */
	public LinearLayout rootlinearLayout;
}
