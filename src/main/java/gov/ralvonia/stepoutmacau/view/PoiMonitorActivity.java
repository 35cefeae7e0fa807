/*
 * Shows a web page inside the screen with a back arrow and a header. Subclasses change only
 * pageUrl and pageTitle, which onCreate calls to fill the header and choose the page. A null or
 * empty url ends the screen with a toast before the WebView is touched.
 */
package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows the POI monitor page ("url" extra) in a WebView. AdActivity and ArticleActivity show their
 * pages the same way. Without a page it says there is no related information and closes.
 */
public class PoiMonitorActivity extends RoboActivity {
    @InjectView(R.id.screen_webview)
    WebView webView;

    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PoiMonitorActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /** The page to show. */
    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    /** The header text. */
    protected CharSequence pageTitle() {
        return getString(R.string.screen_poi_monitor);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        // The header is set before the url check, so pageTitle runs even when the page turns out
        // to be missing.
        title.setText(pageTitle());
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = pageUrl();
        // Covers both an absent extra and a subclass returning null, as AdActivity does when
        // nothing is cached.
        if (CodeUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.no_related_info, Toast.LENGTH_SHORT).show();
            finish();
            // finish only schedules the close, so the return keeps an empty url from reaching
            // loadUrl.
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
