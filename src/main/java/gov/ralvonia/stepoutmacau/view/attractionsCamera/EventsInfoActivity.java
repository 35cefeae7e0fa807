/*
 * Shows a fixed header and text, taken from two string ids, in a simple text layout with a back
 * arrow. Subclasses show other pages by reassigning the ids in an instance initializer, which runs
 * before onCreate reads them.
 */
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
 * The photo check-in event's information page. Callers pass act="1"; it is not read.
 */
public class EventsInfoActivity extends RoboActivity {
    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.screen_text)
    TextView text;

    /** The page's header and text. */
    int titleId = R.string.screen_events_title;
    /**
     * Package-visible and non-final so a subclass initializer can replace both before onCreate.
     */
    int textId = R.string.screen_events_info;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_text);
        title.setText(titleId);
        text.setText(textId);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
