/*
 * Shows a swipeable tutorial of five images with a row of page indicators, and closes when the
 * text view is tapped. Each pager page decodes its bitmap and tags its ImageView with a
 * ViewGroupInfo holding that bitmap and a status. When a page is destroyed, or when the activity
 * is destroyed, removeImageView hands COMPLETE bitmaps to ActivityUtils.recycle. It marks them
 * RECYCLE so they are not handed over twice.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bj.android.ViewGroupInfo;
import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

public class GuideActivity extends Activity {
	ViewPager viewPager;
	LinearLayout pageContent;
	View text;
	/**
	 * Drawables in page order. The length sets the page count, the offscreen limit and the number
	 * of indicators.
	 */
	int[] images = {
			R.drawable.tutorial_1,
			R.drawable.tutorial_2,
			R.drawable.tutorial_3,
			R.drawable.tutorial_4,
			R.drawable.tutorial_5
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is passed through LocaleManager.setLocale before it is attached, so
		// resources resolve through the context that call returns.
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		pageContent = (LinearLayout)findViewById(R.id.pageContent);
		text = findViewById(R.id.text);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.requestLayout();
		viewPager.setAdapter(new ImagePagerAdapter(images));
		viewPager.setCurrentItem(0);
		// A limit equal to the page count keeps all five pages attached, so swiping does not
		// trigger destroyItem.
		viewPager.setOffscreenPageLimit(images.length);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				setPageContent(images.length, i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		// The listener was not set when page 0 became current, so the first indicator row is drawn
		// here.
		setPageContent(images.length, 0);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GuideActivity.this.finish();
			}
		});
	}

	/**
	 * Rebuilds the indicator row with one view per page, using the selected layout at pos. For
	 * example, max 5 and pos 2 give five views, the third from image_view_select. With fewer than
	 * two pages it returns and leaves the row untouched.
	 */
	public void setPageContent(int max, int pos){
		if(max < 2) return;
		// Clearing first keeps repeated calls from appending extra indicators.
		pageContent.removeAllViews();
		for (int i = 0; i < max; i++) {
			LinearLayout layout;
			if(pos == i)layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.image_view_select, null);
			else layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.image_view, null);
			pageContent.addView(layout);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearViewPagerImage(viewPager);
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void removeImageView(ViewGroup container,ViewGroup pagerView){
		ImageView mPhoto = (ImageView) pagerView.findViewById(R.id.image);
		// Only COMPLETE bitmaps are handed over. Setting RECYCLE first makes a later call on the
		// same page skip this step.
		if(mPhoto != null){
	       ViewGroupInfo info = (ViewGroupInfo) mPhoto.getTag();
	       if(info!=null && info.status==ViewGroupInfo.COMPLETE){
	           info.status = ViewGroupInfo.RECYCLE;
	           Bitmap bitmap = info.bitmap;
	           ActivityUtils.recycle(bitmap);
	       }
		}
		// Called from destroyItem, so the page must leave the container here as well.
		container.removeView(pagerView);
	}
	//用于清除ViewPager的图片内存测试
	public void clearViewPagerImage(ViewPager mViewPager){
	   if(mViewPager!=null){
	     // Runs backwards because each removeImageView call removes a child and shifts the later
	     // indices.
	     for (int i=mViewPager.getChildCount()-1;i>=0;i--) {
	        ViewGroup group =(ViewGroup) mViewPager.getChildAt(i);
	        removeImageView(mViewPager,group);
	     }
	   }
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private int[] images;
		ImagePagerAdapter(int[] images){
			this.images = images;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page layout itself, so the view and its key are the same
			// object.
			return arg0.equals(arg1);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			removeImageView(container,(ViewGroup)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated with no parent and added to the container at index 0. The layout doubles as
			// the page key.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_pager_image3, null);
			ImageView mPhoto = (ImageView) layout.findViewById(R.id.image);

			// The bitmap is decoded anew each time a page is built. The tag is how removeImageView
			// finds it again.
			Bitmap bitmap = CodeUtils.getBitmapByResources(getResources(), images[position]);
			ViewGroupInfo info = new ViewGroupInfo();
			info.bitmap = bitmap;
			info.status = ViewGroupInfo.COMPLETE;
			mPhoto.setImageBitmap(bitmap);
			mPhoto.setTag(info);
			container.addView(layout, 0);
			return layout;
		}
	
	}
}
