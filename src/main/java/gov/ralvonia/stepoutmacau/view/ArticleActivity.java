package gov.ralvonia.stepoutmacau.view;

import android.content.Context;
import android.content.Intent;

import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.Route;

/**
 * Shows a food place's article (Item.article_url) in a WebView, titled with the route name.
 */
public class ArticleActivity extends PoiMonitorActivity {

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
    protected CharSequence pageTitle() {
        return getIntent().getStringExtra("title");
    }
}
