/*
 * An ImageView that draws its image turned by a stored angle about its centre; updateDirection
 * stores the angle and invalidates, so the next onDraw applies it.
 */
package gov.ralvonia.stepoutmacau.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassPointerView extends ImageView {

	private float mDirection = 0;

    private Drawable compass = null;
	public CompassPointerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public CompassPointerView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CompassPointerView(Context context) {
		super(context);


	}

	 /**
	  * 按当前角度旋转画布后绘制指针
	  */
 	@Override
	protected void onDraw(Canvas canvas) {

 		int height = getHeight();
 		int width = getWidth();
 		// 旋转指针
 		canvas.rotate(mDirection, width / 2, height / 2);// 按画布的中心点旋转
		super.onDraw(canvas);
	}

	/**
	 * 更新指针的角度，正常值 0°- 359°保存指针的角度
	 *
	 * @param direction 指针的角度
	 */
	public void updateDirection(float direction) {
		mDirection = direction;
		// 强制重绘
		invalidate();
	}
}
