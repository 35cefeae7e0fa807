package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows a food place's article (Item.article_url) in a WebView, titled with the route name.
 */
public class ArticleActivity extends RoboActivity {
    @InjectView(R.id.screen_webview)
    WebView webView;

    @InjectView(R.id.leftImg)
    ImageView leftImg;

    @InjectView(R.id.title)
    TextView title;

    /**
     * Only the url and the name are passed: Item.itemCategory and Item.imageView do not serialize.
     */
    public static void start(Context context, Item item, Route route) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("url", item.article_url);
        intent.putExtra("title", route.name);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_web);
        String name = getIntent().getStringExtra("title");
        title.setText(name);
        setTitle(name);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
