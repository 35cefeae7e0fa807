/*
 * Base dialog that applies the loading_dialog style. Its initRootView creates a centering
 * LinearLayout root as wide as the screen and as tall as the screen height minus
 * CodeUtils.getTagHeight. Subclasses call initRootView in onCreate and then add their content to
 * layout_root.
 */
package gov.ralvonia.stepoutmacau.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.R;

public class BaseDialog extends Dialog
{
  protected LinearLayout layout_root;



	public BaseDialog(Context context)
	{
		super(context, R.style.loading_dialog);
	}
	
  // 初始化根容器
  protected void initRootView()
  {
  	//获取手机屏幕信息
  	DisplayMetrics dm = new DisplayMetrics();
  	this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
  	int screenwidth = dm.widthPixels;
  	int screenheight = dm.heightPixels;
    
  	//获取TagBar高度
  	int tagbar_height = CodeUtils.getTagHeight(getContext());

  	// 初始化layout_root
  	layout_root = new LinearLayout(getContext());
  	setContentView(layout_root);
  	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenwidth, screenheight - tagbar_height);
  	layout_root.setLayoutParams(layoutParams);
  	layout_root.setGravity(Gravity.CENTER);
  }

	
	
}
