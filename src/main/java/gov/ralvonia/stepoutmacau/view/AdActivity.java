package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;

import java.util.Map;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows the news page of the current language: the "link_<lang>" entry of the cached "adData" map
 * (zh-Hant → link_zhHant, zh-Hans → link_zhHans, en → link_en, ...).
 */
public class AdActivity extends RoboActivity {
    @InjectView(R.id.screen_webview)
    WebView webView;

    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        title.setText(R.string.screen_news);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<String, String> adData = (Map<String, String>) CodeUtils.getSerializable(
                PreferenceManager.getDefaultSharedPreferences(this), "adData");
        String link = adData == null ? null : adData.get("link_" + LanguageUtils.LanguageKey.replace("-", ""));
        if (CodeUtils.isEmpty(link)) {
            Toast.makeText(this, R.string.no_related_info, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
    }
}
