/*
 * Shows text passed in the launching Intent. The "content" extra fills the web TextView. A
 * non-empty "title" extra fills the title view and the activity title. RoboActivity injects the
 * views when setContentView runs, and tapping leftImg closes the screen.
 */
package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class WebActivity extends RoboActivity {
	@InjectView(R.id.web)
	TextView web;

	@InjectView(R.id.leftImg)
	ImageView leftImg;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		web.setText(content);

		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});


		// CodeUtils.isNotEmpty decides this. With no title extra, the layout's own title text and
		// the default activity title are left as they are.
		if(CodeUtils.isNotEmpty(title)){
			TextView title_text = (TextView) findViewById(R.id.title);

			title_text.setText(title);
			setTitle(title);
		}
		
	}

	

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("------MainActivity onStop---------");
	}

}
