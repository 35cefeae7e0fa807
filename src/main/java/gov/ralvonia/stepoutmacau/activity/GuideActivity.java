/*
 * Shows a swipeable guide of five tutorial images with a row of indicator dots, and closes when
 * the text view is tapped. ImagePagerAdapter loads each page's bitmap and tags its ImageView with
 * a ViewGroupInfo marked COMPLETE. removeImageView recycles the bitmaps still marked COMPLETE and
 * flips them to RECYCLE; it runs when the pager destroys a page and, through clearViewPagerImage,
 * from onDestroy. onPageSelected rebuilds the dots through setPageContent so the highlighted dot
 * follows the current page.
 */
package gov.ralvonia.stepoutmacau.activity;

import android.app.Activity;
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

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.R;

/**
 *   
 * * 类描述： 引导页 界面
 */
public class GuideActivity extends Activity {

	LinearLayout pageContent;
	View text;
	ViewPager viewPager;

	/**
	 * Page order and page count both come from this array; adding a drawable adds both a page and
	 * a dot.
	 */
	int[] images = { R.drawable.tutorial_1, R.drawable.tutorial_2,
			R.drawable.tutorial_3, R.drawable.tutorial_4, R.drawable.tutorial_5 };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide);

		pageContent = (LinearLayout) findViewById(R.id.pageContent);
		text = findViewById(R.id.text);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setVisibility(View.VISIBLE);
		viewPager.requestLayout();

		viewPager.setAdapter(new ImagePagerAdapter(images));
		viewPager.setCurrentItem(0);// 设置默认的
		// With the limit equal to the page count, pages are kept rather than destroyed while
		// swiping, so their bitmaps stay loaded until onDestroy.
		viewPager.setOffscreenPageLimit(images.length);// 设置预加载的View的个数
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setPageContent(images.length, arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// 设置页面指示点
		setPageContent(images.length, 0);

		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GuideActivity.this.finish();
			}
		});
	}

	/***
	 * 根据 n 设置显示页面的数量
	 * 
	 * @param n
	 * @param index
	 */
	public void setPageContent(int n, int index) {

		// With fewer than two pages no dots are shown and any existing ones are left alone;
		// otherwise the row is cleared and rebuilt. For n = 5 and index = 2, the third dot uses
		// image_view_select and the other four use image_view.
		if (n >= 2) {

			pageContent.removeAllViews();

			for (int i = 0; i < n; i++) {

				LinearLayout imageView;
				if (index == i) {
					imageView = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.image_view_select, null);

				} else {
					imageView = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.image_view, null);

				}
				pageContent.addView(imageView);

			}
		}
	}

	/* 适配器 */
	private class ImagePagerAdapter extends PagerAdapter {

		private int[] images;

		ImagePagerAdapter(int[] images) {

			this.images = images;
		}

		/**
		 * 销毁滑动组件的子View
		 */
		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			// object is the LinearLayout returned by instantiateItem, so the cast holds.
			removeImageView(container, (ViewGroup) object);

		}

		/***
		 * 返回图片数量
		 */
		@Override
		public int getCount() {

			return images.length;
		}

		/**
		 * 加载子View
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
					GuideActivity.this).inflate(R.layout.item_pager_image3,
					null);

			ImageView image = (ImageView) linearLayout.findViewById(R.id.image);
			Bitmap bitmap = CodeUtils.getBitmapByResources(
					GuideActivity.this.getResources(), images[position]);

			// 加载到内存中
			ViewGroupInfo viewGroupInfo = new ViewGroupInfo();
			viewGroupInfo.bitmap = bitmap;
			// Marking the bitmap COMPLETE tells removeImageView that it is live and may be
			// recycled.
			viewGroupInfo.status = ViewGroupInfo.COMPLETE;
			image.setImageBitmap(bitmap);
			image.setTag(viewGroupInfo);
			container.addView(linearLayout, 0);
			return linearLayout;
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {

			// Pages are keyed by their own view, since instantiateItem returns the inflated layout
			// itself.
			return view.equals(obj);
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

		// Recycles the bitmaps of the pages still attached to the pager.
		clearViewPagerImage(viewPager);

		System.gc();// 发送信号给GC，但是不确定
		Runtime.getRuntime().gc();// 告诉GC进行垃圾回收

	}

	/**
	 * The COMPLETE check means a bitmap is recycled at most once per tag. The view is removed from
	 * the container whether or not it held an image.
	 */
	public void removeImageView(ViewGroup container, ViewGroup view) {
		ImageView image = (ImageView) view.findViewById(R.id.image);

		if (image != null) {
			ViewGroupInfo viewGroupInfo = (ViewGroupInfo) image.getTag();
			if (viewGroupInfo != null
					&& viewGroupInfo.status == ViewGroupInfo.COMPLETE) {
				viewGroupInfo.status = ViewGroupInfo.RECYCLE;
				ActivityUtils.recycle(viewGroupInfo.bitmap);// 清除内存的图片
			}

		}
		container.removeView(view);

	}

	/**
	 * 清除ViewPager里面Imageview的快照,释放内存
	 * 
	 * @param viewpage
	 */
	public void clearViewPagerImage(ViewPager viewpage) {
		if (viewpage != null) {

			// Walks backwards, because each removal shifts the later children down.
			for (int i = viewpage.getChildCount() - 1; i >= 0; i--) {
				// Each child is one page layout added by instantiateItem.
				ViewGroup container = (ViewGroup) viewpage.getChildAt(i);

				removeImageView(viewpage, container);
			}
		}
	}
}
