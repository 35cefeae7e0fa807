/*
 * Turns a Spot or an Item into a map query. Both public start methods pass through one private
 * starter that puts latitude, longitude and name as string extras. onCreate builds a geo uri from
 * them, asks the system to view it, and finishes at once whichever way that goes.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

/**
 * Has no screen: hands the place's coordinates and name to a map app (geo: uri) and finishes.
 */
public class NavigateActivity extends Activity {

    public static void start(Context context, Spot spot) {
        start(context, spot.latitude, spot.longitude, spot.name);
    }

    public static void start(Context context, Item item) {
        start(context, item.latitude, item.longitude, item.name);
    }

    private static void start(Context context, String latitude, String longitude, String name) {
        Intent intent = new Intent(context, NavigateActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The coordinates go in unchanged, e.g. "22.19" and "113.54" give "22.19,113.54".
        String position = intent.getStringExtra("latitude") + "," + intent.getStringExtra("longitude");
        // The name is encoded so spaces or brackets cannot break the label, e.g. Lotus Square
        // gives q=22.19,113.54(Lotus%20Square).
        Uri uri = Uri.parse("geo:0,0?q=" + position + "(" + Uri.encode(intent.getStringExtra("name")) + ")");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.screen_no_map_app, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
