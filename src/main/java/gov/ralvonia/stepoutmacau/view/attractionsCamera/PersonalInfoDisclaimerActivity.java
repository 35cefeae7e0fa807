package gov.ralvonia.stepoutmacau.view.attractionsCamera;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * The personal-information disclaimer of the prize-draw form.
 */
public class PersonalInfoDisclaimerActivity extends RoboActivity {
    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.screen_text)
    TextView text;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_text);
        title.setText(R.string.screen_disclaimer_title);
        text.setText(R.string.screen_disclaimer);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
