/*
 * Routes the app's start, and it decides on the first start from one stored flag.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import gov.ralvonia.stepoutmacau.util.LocaleManager;

/**
 * Launcher: opens MainActivity, with the tutorial (GuideActivity) over it on the first start, and
 * finishes.
 */
public class IndexActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity is started first, so the guide lands on top of it and MainActivity remains
        // once the guide finishes.
        startActivity(new Intent(this, MainActivity.class));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key defaults to true, so it counts as the first start. Once the flag is stored
        // as false, the guide is skipped afterwards. commit writes it synchronously before finish.
        if (sharedPreferences.getBoolean("first_opened", true)) {
            startActivity(new Intent(this, GuideActivity.class));
            sharedPreferences.edit().putBoolean("first_opened", false).commit();
        }
        finish();
    }
}
