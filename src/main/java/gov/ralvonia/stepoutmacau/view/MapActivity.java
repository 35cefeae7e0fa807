/*
 * Shows one walking route on two interchangeable maps: a pan-and-zoom paper map image with spot,
 * item and building icons laid over it as views, and a Google map with custom tiles and markers
 * built from the same database lists. onCreate loads the route and its lists, creates the overlay
 * views and wires every button. After that, MatrixChangeListener moves the overlays on each pan or
 * zoom, and onMapReady builds the markers. Taps on either map open spot details, gastronomy pages,
 * a fading item card or a full-size building popup. The activity also runs a two-size compass,
 * moves a user pin on GPS broadcasts and shares the route to four social apps.
 */
package gov.ralvonia.stepoutmacau.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Building;
import gov.ralvonia.stepoutmacau.bean.GastronomyRecommendation;
import gov.ralvonia.stepoutmacau.bean.Item;
import gov.ralvonia.stepoutmacau.bean.ItemCategory;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.compass.CompassView;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.dialog.BusRouteDialog;
import gov.ralvonia.stepoutmacau.dialog.GastronomyDialog;
import gov.ralvonia.stepoutmacau.dialog.IntroductionDialog;
import gov.ralvonia.stepoutmacau.dialog.ItemCategoryDialog;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.share.AccessTokenKeeper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.DataUtil;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.util.PermissionUtils;
import gov.ralvonia.stepoutmacau.view.map.SpotListFragment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is its own callback for map readiness, the my-location button, permission results,
 * WeChat request and response events, Weibo share responses and Facebook share results, so each
 * SDK reports straight back into this class.
 */
@SuppressWarnings("ALL")
public class MapActivity extends SlidingFragmentActivity
        implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, ActivityCompat.OnRequestPermissionsResultCallback, IWXAPIEventHandler, IWeiboHandler.Response, FacebookCallback<Sharer.Result> {

    /**
     * Compared by hasPublishPermission against the permissions granted to the current Facebook
     * access token.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String [], int[]) 
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Passed both to createWeiboAPI in initWeibo and to AuthInfo in shareToWeibo, so the two Weibo
     * calls always use the same key.
     */
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Used twice in initWeixin, once to create the WeChat API object and once to register the app
     * with it.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Injected by the Guice-based injector rather than created here; onCreate writes the route
     * name into it under the key "title".
     */
    @Inject
    private SharedPreferences sharedPreferences;

    @InjectView(R.id.title)
    TextView title;

    @InjectView(R.id.mapTop)
    View mapTop;

    @InjectView(R.id.open_google_rl)
    RelativeLayout open_google_rl;

    @InjectView(R.id.mapBottom)
    View mapBottom;

    @InjectView(R.id.ic_open_google_map)
    ImageView mBtnSwitchMapType;

    @InjectView(R.id.leftImg)
    ImageView mBtnBack;

    @InjectView(R.id.infoImg)
    ImageView mBtnInfo;

    @InjectView(R.id.busImg)
    ImageView mBtnBus;

    @InjectView(R.id.itemView)
    ImageView mBtnCategory;

    @InjectView(R.id.shareImg)
    ImageView mBtnShare;

    @InjectView(R.id.rightImg)
    ImageView mBtnRight;

    @InjectView(R.id.img_map)
    ImageView img_map;

    @InjectView(R.id.eLinearLayout)
    LinearLayout eLinearLayout;

    @InjectView(R.id.nLinearLayout)
    LinearLayout nLinearLayout;

    @InjectView(R.id.wLinearLayout)
    LinearLayout wLinearLayout;

    @InjectView(R.id.sLinearLayout)
    LinearLayout sLinearLayout;

    @InjectView(R.id.shareLinearLayout)
    LinearLayout shareLinearLayout;

    @Inject
    LayoutInflater layoutInflater;

    @InjectView(R.id.imageContext)
    FrameLayout imageContext;

    @InjectView(R.id.progressBar)
    ProgressBar progressBar;

    @InjectView(R.id.popTop)
    LinearLayout popTop;

    @InjectView(R.id.map_content)
    FrameLayout map_content;

    @InjectView(R.id.btn_food)
    ImageView mBtnFood;

    @InjectView(R.id.wechat)
    ImageView wechat;

    @InjectView(R.id.facebook)
    ImageView facebook;

    @InjectView(R.id.twitter)
    ImageView twitter;

    @InjectView(R.id.weibo)
    ImageView weibo;

    /**
     * Set by initCenterLatLng from the route id before the map fragment reports ready; onMapReady
     * moves the camera to this point and zoom.
     */
    private LatLng centerLatLng;
    private float initZoom;
    /**
     * The two flags make only one compass clickable at a time: canClick guards the small compass
     * and canClick2 the large one, and the animation listeners swap them so a tap during the
     * one-second move is ignored.
     */
    private boolean canClick = true;
    private boolean canClick2 = false;

    /**
     * Compass sizes are only known after layout, so they are measured when the window gains focus
     * and cached in fields that the two compass click handlers read to size and place their
     * animations.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The large compass target sits a quarter of its container's height down and a fifth
            // of its width in: a 400 px wide, 300 px tall container gives left 80 and top 75.
            compassView2top = relate_compass2.getHeight() / 4;
            compassView2left = relate_compass2.getWidth() / 5;
            compassView2width = compass_f2.getWidth();
            compassView2height = compass_f2.getHeight();
            compassViewWidth = compass_f.getWidth();
            compassViewHeight = compass_f.getHeight();
            // The small compass's left inset is taken as 3 percent of its container width, so a
            // 500 px container gives 15 px.
            compassViewLeft = relate_compass.getWidth() * 3 / 100;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so every resource lookup in this activity, including map tile
        // language and strings, resolves in the locale chosen by LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SlidingFragmentActivity needs its behind view set along with the content view before the
        // sliding menu is configured further down.
        setBehindContentView(R.layout.menu_frame);
        setContentView(R.layout.activity_map);

        // Posted to the decor view so the navigation bar check runs once the window is attached;
        // on API levels above KitKat the map content is then padded by the bar height so its
        // bottom controls stay clear of it.
        getWindow().getDecorView().post(() -> {
            //判断是否存在底部导航栏
            if (NavigationBarUtil.hasNavBar(MapActivity.this)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    map_content.setPadding(0, 0, 0, NavigationBarUtil.getNavBarHeight(MapActivity.this));
                }
            }
        });

        // Order matters: the tile URL format must be set before onMapReady adds the tile overlay,
        // and the share SDKs must exist before any share button or onNewIntent can reach them.
        initMapUrl();
        initWeixin();
        initWeibo(savedInstanceState);
        initFacebook();

        // Get the SupportMapFragment and request notification when the map is ready to be
        // used.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        // onMapReady arrives later on the main thread; the Google map view is hidden meanwhile so
        // the paper map is what the user sees first.
        mapFragment.getMapAsync(this);
        googleMapView = mapFragment.getView();
        if (googleMapView != null) {
            googleMapView.setVisibility(View.GONE);
        }

        // Real metrics on API 17 and above include system bar areas, so the width that drives
        // every marker size below is the full screen width.
        metric = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(metric);
        }
        System.out.println(" metric.widthPixels " + metric.widthPixels);
        // The level is the screen width over 480 px: a 1080 px wide screen gives 2.25, 720 px
        // gives 1.5 and 360 px gives 0.75. Every marker size below is derived from this level.
        float scaleLevel = metric.widthPixels / 480f;
        // Worked example at level 2 (960 px): spotHeight 160, spotWidth (int)(160 / 96 * 114) = 190,
        // textSize 32, text origin (32, 64). The larger labels use size 36 at (64, 92).
        spotHeight = (int) (80 * scaleLevel);
        spotWidth = (int) (spotHeight / 96.0F * 114.0F);
        textSize = (int) (16 * scaleLevel);
        text_x = textSize;
        text_y = (int) (32 * scaleLevel);
        textSize2 = (int) (18 * scaleLevel);
        text_x2 = text_y;
        text_y2 = (int) (46 * scaleLevel);
        // The spot list lives in the right-hand secondary menu; with touch mode NONE it cannot be
        // swiped open over the content, so mBtnRight is the way to open it.
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // The route id extra is required: initCenterLatLng calls a method on it, and later code
        // parses it as a number to index per-route arrays.
        String route_id = getIntent().getStringExtra("route_id");
        Log.e("languageKey", "------------ languageKey is: " + LanguageUtils.LanguageKey);
        initCenterLatLng(route_id);
        DBHelper dbHelper = new DBHelper(this);
        // The helper is closed in finally whether or not the lookup throws; every following line
        // expects route to hold a loaded record.
        try {
            route = dbHelper.getRouteById(route_id, LanguageUtils.LanguageKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        title.setText(route.name);
        // Per-route tables in AppCache are indexed by route id minus one, so route "1" uses index
        // 0. In style, entry 0 is the bar background and entries 1 to 4 are the east, north, south
        // and west bar backgrounds.
        style = AppCache.style[Integer.valueOf(route.route_id) - 1];
        bg = style[0];
        mapTop.setBackgroundResource(bg);
        mapBottom.setBackgroundResource(bg);
        int eColor = style[1];
        style_n = style[2];
        int sColor = style[3];
        int wColor = style[4];


        // Metrics are read again without the real-size call; the marker sizes were already
        // computed from the first reading and are not affected.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        System.out.println(" metric.widthPixels " + metric.widthPixels);

        nLinearLayout.setBackgroundResource(style_n);
        sLinearLayout.setBackgroundResource(sColor);
        wLinearLayout.setBackgroundResource(wColor);
        eLinearLayout.setBackgroundResource(eColor);
        // The fragment gets the loaded route and is placed into the secondary menu frame that was
        // just set on the sliding menu.
        spotListFragment = new SpotListFragment(route);
        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, spotListFragment).commit();

        // Per-route image table: in this file entry 0 is the paper map, entries 1 and 4 are circle
        // marker images and entry 5 is the spot number text colour.
        imageInfo = AppCache.images[Integer.valueOf(route.route_id) - 1];
        mapBitmap = CodeUtils.getBitmapByResources(getResources(), imageInfo[0]);
        // The bitmap's own pixel width; MatrixChangeListener divides it by the displayed width to
        // get how many bitmap pixels fall on one screen pixel.
        mapBitmap_w = mapBitmap.getWidth();
        img_map.setImageBitmap(mapBitmap);

        // This helper object is also captured by the tap listener and the food button listener,
        // which call getGastronomyById and getAllGastronomyRecommendation on it after the close
        // call below.
        DBHelper dataHelper = new DBHelper(this);
        spotList = dataHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id);
        buildingList = dataHelper.getBuildingList(LanguageUtils.LanguageKey, route.route_id);
        itemList = dataHelper.getItems(LanguageUtils.LanguageKey, route.route_id);
        itemCategoryList = dataHelper.getItemCategorys(LanguageUtils.LanguageKey);
        // Lookup by category id for initItem, initItemMarkerList and the item cards; a repeated
        // categ_id keeps the last entry read.
        itemCategoryMap = new HashMap<>();
        for (int i = 0; i < itemCategoryList.size(); i++) {
            ItemCategory entity = itemCategoryList.get(i);
            itemCategoryMap.put(entity.categ_id, entity);
        }
        dataHelper.close();

        // Gives img_map pinch zoom and panning up to five times scale; every change of its matrix
        // calls MatrixChangeListener, which keeps the overlay views on their map points.
        mAttacher = new PhotoViewAttacher(img_map);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttacher.setMaxScale(5);
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        // x and y are in img_map view coordinates, the same frame the overlay views are placed in.
        // Spots are tested first, then items, then buildings, and the first hit ends the search.
        mAttacher.setOnViewTapListener((view, x, y) -> {

            Log.i("-----------", "mAttacher.setOnViewTapListener");

            mAttacher.getDisplayRect();

            // Lists are walked from the end because views added later are drawn on top, so the
            // topmost overlapping icon wins the tap.
            for (int j = spotList.size() - 1; j >= 0; j--) {
                Spot spot = spotList.get(j);
                if (spot.getImageView() != null) {

                    float left = spot.getImageView().getX();
                    float top = spot.getImageView().getY();
                    float layoutParamsWidth = spot.getImageView().getWidth();
                    float layoutParamsHeight = spot.getImageView().getHeight();

                    // The path's corners are (left, top), (left + height, top), (left + width, top
                    // + height) and (left, top + height). Its bounds therefore span left to left
                    // plus the larger of width and height, and top to top plus height. A 190 by
                    // 160 view at (100, 50) accepts taps from 100 to 290 across and 50 to 210
                    // down.
                    Path p = new Path();
                    p.moveTo(left, top);
                    p.lineTo(left + layoutParamsHeight, top);
                    p.lineTo(left + layoutParamsWidth, top + layoutParamsHeight);
                    p.lineTo(left, top + layoutParamsHeight);

                    RectF tempRf = new RectF();
                    p.computeBounds(tempRf, true);
                    if (tempRf.contains(x, y)) {

                        // A hit on a spot that is hidden or has no detail page still returns, so
                        // items and buildings under it are not tested.
                        if ("1".equals(spot.hasDetail) && spot.getImageView().getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent();
                            intent.putExtra("route", route);
                            intent.putExtra("spot_id", spot.spot_id);
                            intent.setClass(MapActivity.this, SpotInfoActivity.class);
                            startActivity(intent);
                        }
                        return;
                    }
                }
            }

            // Item icons take taps only when they were placed on the paper map, which initItem
            // marks by setting item.imageView.
            for (int j = itemList.size() - 1; j >= 0; j--) {
                Item item = itemList.get(j);
                if (item.imageView != null) {
                    ImageView iv = item.imageView;

                    float left = iv.getX();
                    float top = iv.getY();
                    float layoutParamsWidth = iv.getWidth();
                    float layoutParamsHeight = iv.getHeight();

                    Path p = new Path();
                    p.moveTo(left, top);
                    p.lineTo(left + layoutParamsHeight, top);
                    p.lineTo(left + layoutParamsWidth, top + layoutParamsHeight);
                    p.lineTo(left, top + layoutParamsHeight);

                    RectF tempRf = new RectF();
                    p.computeBounds(tempRf, true);

                    if (tempRf.contains(x, y)) {
                        if (iv.getVisibility() == View.VISIBLE) {

                            // Only one item card is kept on screen: the previous card is tagged
                            // "end", its animation stopped and the view hidden before a new one is
                            // inflated.
                            if (last_map_item_row != null) {
                                last_map_item_row.setTag("end");
                                last_map_item_row.clearAnimation();
                                last_map_item_row.setVisibility(View.GONE);
                            }

                            // Category "9" items open the gastronomy page instead of showing a
                            // card.
                            if (!item.categ_id.equals("9")) {

                                LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.map_item_row, null);
                                last_map_item_row = linearLayout;
                                ImageView itemImage = (ImageView) linearLayout.findViewById(R.id.itemImage);
                                TextView itemName = (TextView) linearLayout.findViewById(R.id.itemName);

                                TextView itemText = (TextView) linearLayout.findViewById(R.id.itemText);

                                itemName.setText(item.name);
                                if (CodeUtils.isEmpty(item.content)) {
                                    itemText.setVisibility(View.GONE);
                                } else {
                                    itemText.setText(item.content);
                                }

                                // The icon drawable name is the category icon file name up to the
                                // first dot, lower-cased, so "ICON_WC.png" looks up drawable
                                // "icon_wc".
                                String strCategoryName = StringUtils.substringBefore(item.itemCategory.icon_name, ".");
                                strCategoryName = strCategoryName.toLowerCase();
                                int itemResId = getResources().getIdentifier(strCategoryName, "drawable", getPackageName());
                                itemImage.setImageResource(itemResId);


                                // The card fades in over 500 ms; the fade-out waits 2000 ms and
                                // then runs 500 ms, so an untouched card is removed about three
                                // seconds after the tap.
                                AlphaAnimation alpha_in = new AlphaAnimation(0, 1);
                                alpha_in.setDuration(500);

                                final AlphaAnimation alpha_out = new AlphaAnimation(1, 0);
                                alpha_out.setStartOffset(2000);
                                alpha_out.setDuration(500);


                                map_content.addView(linearLayout);
                                linearLayout.setAnimation(alpha_in);
                                linearLayout.setVisibility(View.VISIBLE);

                                alpha_out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        linearLayout.clearAnimation();
                                        map_content.removeView(linearLayout);
                                    }
                                });

                                // When the fade-in ends, a card tagged "end" is removed at once;
                                // otherwise the fade-out is attached and started, and its own end
                                // listener removes the card.
                                alpha_in.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        if ("end".equals(last_map_item_row.getTag())) {

                                            linearLayout.clearAnimation();
                                            map_content.removeView(linearLayout);

                                        } else {

                                            linearLayout.clearAnimation();
                                            linearLayout.setAnimation(alpha_out);

                                            alpha_out.start();

                                        }
                                    }
                                });

                            } else {

                                // Looks up the recommendation by the item's tid in the current
                                // language; when nothing is found the tap does nothing more.
                                GastronomyRecommendation entity = dataHelper.getGastronomyById(item.tid, LanguageUtils.LanguageKey);
                                if (entity != null) {
                                    GastronomyActivity.start(MapActivity.this, entity, route);
                                }
                            }

                            return;
                        }
                    }
                }
            }

            // Buildings are tested last. One linked to a spot opens that spot's detail page;
            // otherwise its "_full" drawable is shown in the popup, so imagename "Temple.png"
            // looks up "temple_full", and a missing drawable gives id 0 and shows nothing.
            for (int j = buildingList.size() - 1; j >= 0; j--) {

                Building building = buildingList.get(j);
                if (building.getImageView() != null) {
                    float left = building.getImageView().getX();
                    float top = building.getImageView().getY();
                    float layoutParamsWidth = building.getImageView().getWidth();
                    float layoutParamsHeight = building.getImageView().getHeight();

                    Path p = new Path();
                    p.moveTo(left, top);
                    p.lineTo(left + layoutParamsHeight, top);
                    p.lineTo(left + layoutParamsWidth, top + layoutParamsHeight);
                    p.lineTo(left, top + layoutParamsHeight);

                    RectF tempRf = new RectF();
                    p.computeBounds(tempRf, true);
                    if (tempRf.contains(x, y)) {

                        if (building.getImageView().getVisibility() == View.VISIBLE) {

                            if (CodeUtils.isNotEmpty(building.spot_id)) {

                                Intent intent = new Intent();
                                intent.putExtra("route", route);
                                intent.putExtra("spot_id", building.spot_id);
                                intent.setClass(MapActivity.this, SpotInfoActivity.class);
                                startActivity(intent);

                            } else {

                                String strBuildingName = StringUtils.substringBefore(building.imagename, ".");
                                strBuildingName = strBuildingName.toLowerCase() + "_full";
                                int buildingResId = getResources().getIdentifier(strBuildingName, "drawable", getPackageName());
                                if (buildingResId > 0) {

                                    showImageView(buildingResId, building.name);
                                }
                            }

                            return;
                        }
                    }
                }
            }

        });

        // Per-route GPS calibration read by getXYByUserLocalhost: coordinates holds the latitude
        // and longitude of the map origin, and xy holds the pixels per degree on each axis.
        coordinates = AppCache.coordinates[Integer.valueOf(route.route_id) - 1];
        xy = AppCache.xy[Integer.valueOf(route.route_id) - 1];

        // Views are added to imageContext in this order, so the nearby circle is drawn lowest,
        // then buildings, items and spots, with the user pin on top. The tap listener's test order
        // follows the same stacking.
        initNearbyImage();
        initBuilding();
        initItem();
        initSpot();
        initLocalImage();

        mBtnBack.setOnClickListener(v -> finish());
        mBtnRight.setOnClickListener(v -> getSlidingMenu().showSecondaryMenu());

        mBtnSwitchMapType.setVisibility(View.VISIBLE);
        // Switching to paper restores overlay visibility through refreshMark, which only acts
        // while the Google map is hidden, so the view swap must come first. Switching to Google
        // hides every overlay, and the network toast only warns without blocking the switch.
        mBtnSwitchMapType.setOnClickListener(v -> {
            if (googleMapView.getVisibility() == View.VISIBLE) {

                googleMapView.setVisibility(View.GONE);
                img_map.setVisibility(View.VISIBLE);
                refreshMark();
                mBtnSwitchMapType.setImageResource(R.drawable.btn_google_map);

            } else {

                // The user pin and nearby circle are made invisible here, and GPSReceiver keeps
                // them invisible while the Google map is showing.
                googleMapView.setVisibility(View.VISIBLE);
                img_map.setVisibility(View.GONE);
                localImage.setVisibility(View.INVISIBLE);
                nearbyImage.setVisibility(View.INVISIBLE);
                hideMark();
                if (!ActivityUtils.hasNetwork(MapActivity.this)) {
                    Toast.makeText(MapActivity.this, getString(R.string.PleseOpenInternetConnection), Toast.LENGTH_SHORT).show();
                }
                mBtnSwitchMapType.setImageResource(R.drawable.btn_paper_map);
            }
        });
        mBtnInfo.setOnClickListener(v -> {
            IntroductionDialog dialog = new IntroductionDialog(MapActivity.this, route);
            dialog.show();
        });
        mBtnBus.setOnClickListener(v -> {
            BusRouteDialog dialog = new BusRouteDialog(MapActivity.this, route);
            dialog.show();
        });

        // The dialog receives categorySelect itself, which refreshMark reads for the paper map,
        // while the OK callback rebuilds the Google markers from selectList.
        mBtnCategory.setOnClickListener(v -> {
            ItemCategoryDialog dialog = new ItemCategoryDialog(MapActivity.this, categorySelect, itemList, route);
            dialog.setOnOKClickListener(selectList -> {

                refreshMark();

                // Google markers are rebuilt only while that map is showing; clear removes markers
                // and the tile overlay alike, so the overlay is added back before any marker.
                if (mGoogleMap != null && googleMapView.getVisibility() == View.VISIBLE) {
                    mGoogleMap.clear();
                    mapAddTileOverlay(mGoogleMap);

                    boolean itemsAdded = false;
                    for (int m = 0; m < selectList.size(); m++) {
                        String s = selectList.get(m);

                        // Selection "1" stands for buildings and spots together. The first other
                        // selected id rebuilds the item markers of all selected categories.
                        if (s.equals("1")) {
                            initBuildingMarkerList();
                            initSpotMarkerList();

                        } else if (!itemsAdded) {
                            initItemMarkerList(selectList);
                            itemsAdded = true;
                        }
                    }
                }
            });
            dialog.show();
        });

        shareLinearLayout.setVisibility(View.GONE);
        mBtnShare.setOnClickListener(v -> shareLinearLayout.setVisibility(shareLinearLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE));

        // Queries every gastronomy recommendation for the route on each tap; an empty result shows
        // a hint dialog instead of the list dialog.
        mBtnFood.setOnClickListener(v -> {

            List<GastronomyRecommendation> list = dataHelper.getAllGastronomyRecommendation(LanguageUtils.LanguageKey, route.route_id);
            if (list.size() > 0) {
                GastronomyDialog dialog = new GastronomyDialog(MapActivity.this, route);
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.Hints)).setMessage(R.string.no_related_info)
                        .setPositiveButton(getString(R.string.OK), (dialog, which) -> dialog.dismiss());
                builder.show();

            }
        });

        // Two compass views: the small one, built with the extra true flag, sits in
        // relate_compass, and the large one in relate_compass2 starts invisible. Only the visible
        // compass is registered, so only one listens for sensor updates at a time.
        relate_compass = (LinearLayout) findViewById(R.id.relate_compass);
        relate_compass2 = (RelativeLayout) findViewById(R.id.relate_compass2);
        compassView = new CompassView(this, true);
        compassView2 = new CompassView(this);
        relate_compass.addView(compassView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relate_compass2.addView(compassView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relate_compass2.setVisibility(View.INVISIBLE);
        compass_f = (FrameLayout) relate_compass.findViewById(R.id.compassf);
        compass_f2 = (FrameLayout) relate_compass2.findViewById(R.id.compassf2);

        // Grows the small compass onto the large one. It scales by the width ratio and translates
        // so the scaled small compass's centre lands on the large compass's centre, over one
        // second with the final state held until the end listener swaps the views.
        compass_f.setOnClickListener(v -> {
            if (canClick) {

                // With compass widths 100 and 300 the ratio is 3. With large-compass top 75, large
                // height 300 and small height 100, deltaY is 75 + 150 - 150 = 75.
                float ratio = (float) compassView2width / compassViewWidth;
                ScaleAnimation scaleAnimation = null;
                scaleAnimation = new ScaleAnimation(1, ratio, 1, ratio);
                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setFillEnabled(true);
                float deltaY = compassView2top + compassView2height / 2 - compassViewHeight * ratio / 2;

                // Continuing the example with large-compass left 80 and small left inset 15:
                // deltaX is 80 + 150 - 150 - 15 * 3 = 35.
                float deltaX = compassView2left + compassView2width / 2 - compassViewWidth * ratio / 2 - compassViewLeft * ratio;

                TranslateAnimation translateAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
                translateAnimation.setDuration(1000);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setFillAfter(true);
                animationSet.setFillEnabled(true);
                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        // The small compass stops listening as soon as it starts moving, and
                        // canClick blocks a second tap during the animation.
                        compassView.unregister();
                        canClick = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // At the end the small container is hidden and its animation cleared, then
                        // the large compass is shown, registered and made clickable.
                        relate_compass.setVisibility(View.GONE);
                        relate_compass.clearAnimation();
                        canClick2 = true;
                        relate_compass2.setVisibility(View.VISIBLE);
                        compassView2.register();

                    }
                });
                relate_compass.startAnimation(animationSet);
            }
        });

        compass_f2.setOnClickListener(v -> {

            if (canClick2) {

                // Reverse move with the inverse ratio: widths 100 and 300 give about 0.333.
                float ratio = (float) compassViewWidth / compassView2width;

                ScaleAnimation scaleAnimation = null;

                scaleAnimation = new ScaleAnimation(1, ratio, 1, ratio);

                scaleAnimation.setDuration(1000);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setFillEnabled(true);

                // Continuing that example, the translation is (-(80 * 0.333 - 15), -(75 * 0.333)),
                // about (-11.7, -25), which pulls the large compass back toward the small one's
                // corner.
                float deltaX = compassView2left * ratio - compassViewLeft;
                float deltaY = compassView2top * ratio;

                TranslateAnimation translateAnimation = new TranslateAnimation(0, -deltaX, 0, -deltaY);
                translateAnimation.setDuration(1000);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setFillAfter(true);
                animationSet.setFillEnabled(true);

                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        canClick2 = false;
                        compassView2.unregister();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        relate_compass2.setVisibility(View.GONE);
                        relate_compass2.clearAnimation();
                        canClick = true;
                        relate_compass.setVisibility(View.VISIBLE);
                        compassView.register();

                    }
                });
                relate_compass2.startAnimation(animationSet);

            }

        });

        // Share state is fixed once per screen: title and website come from the route, and the
        // image comes from the per-route file in App.routeFiles. decodeFile returns null when the
        // file cannot be decoded, and the share methods then fall back to app icons.
        sharedPreferences.edit().putString("title", route.name).commit();
        shareTitle = route.name;
        shareUrl = route.website;
        File routeImage = App.routeFiles[Integer.valueOf(route.route_id) - 1];
        shareImage = BitmapFactory.decodeFile(routeImage.getPath());
        shareImgUri = Uri.fromFile(routeImage);

        // All four share buttons follow one pattern: offline shows a notice with only OK, while
        // online asks for confirmation and runs the matching share method on OK.
        wechat.setOnClickListener(v -> {
            if (!ActivityUtils.hasNetwork(MapActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
                        .setNegativeButton(this.getString(R.string.OK), (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.Hints)).
                        setMessage(this.getString(R.string.ShareNeedOnline))
                        .setNegativeButton(this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(this.getString(R.string.OK), (dialog, which) -> shareToWeChat());
                builder.create().show();
            }
        });

        facebook.setOnClickListener(v -> {
            if (!ActivityUtils.hasNetwork(MapActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
                        .setNegativeButton(this.getString(R.string.OK), (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.Hints)).
                        setMessage(this.getString(R.string.ShareNeedOnline))
                        .setNegativeButton(this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(this.getString(R.string.OK), (dialog, which) -> shareToFacebook());
                builder.create().show();
            }
        });

        twitter.setOnClickListener(v -> {
            if (!ActivityUtils.hasNetwork(MapActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
                        .setNegativeButton(this.getString(R.string.OK), (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.Hints)).
                        setMessage(this.getString(R.string.ShareNeedOnline))
                        .setNegativeButton(this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(this.getString(R.string.OK), (dialog, which) -> shareToTwitter());
                builder.create().show();
            }
        });

        weibo.setOnClickListener(v -> {
            if (!ActivityUtils.hasNetwork(MapActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
                        .setNegativeButton(this.getString(R.string.OK), (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this).setTitle(getString(R.string.Hints)).
                        setMessage(this.getString(R.string.ShareNeedOnline))
                        .setNegativeButton(this.getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(this.getString(R.string.OK), (dialog, which) -> shareToWeibo());
                builder.create().show();
            }
        });

    }

    /**
     * Maps route ids "1" to "8" to the start point and zoom stored in DataUtil; any other id
     * leaves centerLatLng null and initZoom at 0 for onMapReady.
     */
    private void initCenterLatLng(String route_id) {

        if (route_id.equalsIgnoreCase("1")) {
            centerLatLng = new LatLng(DataUtil.r1_gMapStartLatitude, DataUtil.r1_gMapStartLongitude);
            initZoom = DataUtil.r1_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("2")) {
            centerLatLng = new LatLng(DataUtil.r2_gMapStartLatitude, DataUtil.r2_gMapStartLongitude);
            initZoom = DataUtil.r2_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("3")) {
            centerLatLng = new LatLng(DataUtil.r3_gMapStartLatitude, DataUtil.r3_gMapStartLongitude);
            initZoom = DataUtil.r3_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("4")) {
            centerLatLng = new LatLng(DataUtil.r4_gMapStartLatitude, DataUtil.r4_gMapStartLongitude);
            initZoom = DataUtil.r4_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("5")) {
            centerLatLng = new LatLng(DataUtil.r5_gMapStartLatitude, DataUtil.r5_gMapStartLongitude);
            initZoom = DataUtil.r5_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("6")) {
            centerLatLng = new LatLng(DataUtil.r6_gMapStartLatitude, DataUtil.r6_gMapStartLongitude);
            initZoom = DataUtil.r6_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("7")) {
            centerLatLng = new LatLng(DataUtil.r7_gMapStartLatitude, DataUtil.r7_gMapStartLongitude);
            initZoom = DataUtil.r7_gMapInitZoom;

        } else if (route_id.equalsIgnoreCase("8")) {
            centerLatLng = new LatLng(DataUtil.r8_gMapStartLatitude, DataUtil.r8_gMapStartLongitude);
            initZoom = DataUtil.r8_gMapInitZoom;

        }
    }

    Route route;
    private int[] style;
    private int bg;
    int[] imageInfo;
    private FrameLayout compass_f;
    private FrameLayout compass_f2;
    private boolean isChange_n;
    private DisplayMetrics metric;
    private int style_n;

    /**
     * Starting sizes only; onCreate overwrites all of these from the screen width before any icon
     * is drawn.
     */
    int spotHeight = 54;
    int spotWidth = (int) ((spotHeight / 96.0) * 114.0);
    int textSize = 16;
    int text_x = 8;
    int text_y = 23;

    int textSize2 = 16;
    int text_x2 = 8;
    int text_y2 = 23;

    private List<Spot> spotList;
    private List<Building> buildingList;
    private List<Item> itemList;
    private List<ItemCategory> itemCategoryList;
    private HashMap<String, ItemCategory> itemCategoryMap;

    /**
     * Fixed reference sizes that MatrixChangeListener keeps while spotHeight and spotWidth follow
     * the screen. Initialisers run in order, so sourceSpotWidth is computed while spotHeight still
     * holds 54: (int) (54 / 96.0 * 114.0) = 64.
     */
    int sourceSpotHeight = 54;
    int sourceSpotWidth = (int) ((spotHeight / 96.0) * 114.0);

    /**
     * Starts with every selection id chosen: "1" stands for buildings and spots, the others for
     * item categories. The list is shared with ItemCategoryDialog and read by refreshMark and
     * onMapReady.
     */
    private List<String> categorySelect = new ArrayList<String>() {{
        // 全部分类选中
        add("1");
        add("2");
        add("3");
        add("4");
        add("5");
        add("6");
        add("7");
        add("8");
        add("9");
    }};

    /**
     * The item card most recently shown on the paper map; the tap listener hides it before showing
     * the next one.
     */
    LinearLayout last_map_item_row = null;

    private ImageView localImage;
    private ImageView nearbyImage;
    private int localImageWidth;
    private int nearbyImageWidth;
    private float buildingWidth;

    /**
     * Created in onResume and unregistered in onPause, so location broadcasts only move the pin
     * while the activity is in the foreground.
     */
    GPSReceiver gpsReceiver = null;
    /**
     * The last bitmap-to-screen divisor from MatrixChangeListener; it is null until the paper
     * map's matrix has changed once, and GPSReceiver ignores updates until then.
     */
    Float stateP = null;

    /**
     * Both are created lazily by initImageViewPop and reused for every building picture.
     */
    PhotoViewAttacher photoViewAttacher = null;
    PopupWindow imageViewPop = null;

    private PhotoViewAttacher mAttacher;

    /**
     * Marker lists are kept separately for spots, Wi-Fi badges, items and buildings so marker
     * clicks can tell which kind was tapped.
     */
    private List<LatLng> spotLatLngList = new ArrayList<>();
    private List<Marker> spotMarkerList = new ArrayList<>();
    private List<Marker> spotMarkerWifiList = new ArrayList<>();
    private List<Marker> itemMarkerList = new ArrayList<>();
    private List<Marker> buildingMarkerList = new ArrayList<>();
    private List<Bitmap> buildingBitmapList = new ArrayList<>();
    /**
     * Marker lists keyed by zoom level: buildings are stored under 16 and spots under 15.
     * onCameraMove and onMapReady only read the building entry.
     */
    SparseArray<List<Marker>> mZoomBuildingMarkerList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomSpotMarkerList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomSpotMarkerWifiList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomItemMarkerList = new SparseArray<>();
    /**
     * Google map
     */
    private GoogleMap mGoogleMap;

    private SpotListFragment spotListFragment;

    private CompassView compassView;
    private CompassView compassView2;

    private float compassViewLeft;

    private float compassView2left;
    private float compassView2top;
    private float mapBitmap_w;
    /**
     * Empty until initMapUrl sets it; it stays empty for a language key that initMapUrl does not
     * list.
     */
    private String MAP_URL_FORMAT = "";
    /**
     * The last camera zoom seen, so onCameraMove can skip camera moves that do not change the
     * zoom.
     */
    private float mOldZoom;
    private Bitmap mapBitmap;
    private boolean mPermissionDenied = false;
    private View googleMapView;
    private int compassViewWidth;
    private int compassViewHeight;
    private int compassView2width;
    private int compassView2height;
    private int marker_font_color;

    public String shareTitle = "";
    public String shareUrl = "";
    private LinearLayout relate_compass;
    private RelativeLayout relate_compass2;
    private LatLng currentUserLocation;
    double[] coordinates = null;
    double[] xy = null;
    // facebook related
    CallbackManager callbackManager;
    // Facebook share button
    ShareDialog shareDialog;
    // WEIBO related
    private IWeiboShareAPI iWeiboShareAPI;
    // wechat related
    private IWXAPI iwxapi;
    public Uri shareImgUri;
    WXWebpageObject wxWebpageObject;
    public Bitmap shareImage;

    /**
     * The nearby circle's base size in bitmap pixels; placement divides it by the current scale
     * divisor, so a divisor of 2 shows it 120 px wide.
     */
    public void initNearbyImage() {

        nearbyImageWidth = 240;
        nearbyImage = new ImageView(this);
        nearbyImage.setImageResource(R.drawable.sb);
        nearbyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        nearbyImage.setLayoutParams(new FrameLayout.LayoutParams(nearbyImageWidth, nearbyImageWidth));
        imageContext.addView(nearbyImage);
        nearbyImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The user pin stays 80 px square on screen at every zoom; only its position is recomputed,
     * offset by half its size so its centre sits on the user's point.
     */
    public void initLocalImage() {

        localImageWidth = 80;
        localImage = new ImageView(this);
        Bitmap bit = CodeUtils.getBitmapByResources(getResources(), R.drawable.user_pin_2x);
        localImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        localImage.setLayoutParams(new FrameLayout.LayoutParams(localImageWidth, localImageWidth));

        localImage.setImageBitmap(bit);
        imageContext.addView(localImage);
        localImage.setVisibility(View.INVISIBLE);

    }

    /**
     * Turns the last GPS fix into paper-map pixels: the absolute degree offset from the route
     * origin times pixels per degree, so 0.01 degrees of longitude at 100000 px per degree gives x
     * 1000. With no fix it returns {0, 0} and leaves currentUserLocation unchanged.
     */
    public double[] getXYByUserLocalhost() {
        double x = 0;
        double y = 0;
        LatLngEnter latLngEnter = ActivityUtils.getLocationInfo(this);
        if (latLngEnter != null) {
            double log = latLngEnter.longitude;
            double lat = latLngEnter.latitude;

            currentUserLocation = new LatLng(lat, log);

            // Math.abs drops the side of the origin a point lies on; callers restore that check by
            // comparing currentUserLocation with coordinates before showing the pin.
            x = Math.abs(log - coordinates[1]) * xy[0];
            y = Math.abs(lat - coordinates[0]) * xy[1];

            Log.d(App.TAG, "GPS坐标: getXYByUserLocalhost log = " + log);
            Log.d(App.TAG, "GPS坐标: getXYByUserLocalhost lat = " + lat);
            Log.d(App.TAG, "纸地图坐标: getXYByUserLocalhost x =" + (int) x);
            Log.d(App.TAG, "纸地图坐标: getXYByUserLocalhost y =" + (int) y);
        }

        return new double[]{x, y};
    }

    /**
     * Builds a numbered circle view for each spot with paper-map coordinates. The circle is scaled
     * to spotHeight square and the spot id is drawn on it, then the scaled copy and both source
     * circles are recycled once the loop is done. Views start at no position until
     * MatrixChangeListener places them.
     */
    public void initSpot() {

        Bitmap bitCircle = CodeUtils.getBitmapByResources(getResources(), imageInfo[1]);
        Bitmap bitCircleH = CodeUtils.getBitmapByResources(getResources(), imageInfo[4]);

        for (int i = 0; i < spotList.size(); i++) {

            Spot spot = spotList.get(i);
            // Kept when both coordinate strings are present and at least one is not "0": ("0",
            // "35") is placed, ("0", "0") is skipped.
            if (spot.mapx != null && spot.mapy != null && ((!"0".equals(spot.mapx)) || (!"0".equals(spot.mapy)))) {

                ImageView spotImage = new ImageView(this);
                spotImage.setTag(spot);
                Bitmap tempB = CodeUtils.createPhoto(spotHeight, spotHeight, bitCircle);
                spotImage.setLayoutParams(new FrameLayout.LayoutParams(spotHeight, spotHeight));

                int spot_id = Integer.valueOf(spot.spot_id);
                // spot_id must be numeric. Single digits get a leading space so numbers occupy the
                // same width: id 7 draws " 7" and id 12 draws "12".
                Bitmap icon = newIcon(tempB, (spot_id >= 10) ? spot_id + "" : " " + spot_id);
                ActivityUtils.recycle(tempB);
                spotImage.setImageBitmap(icon);
                imageContext.addView(spotImage);

                spot.setImageView(spotImage);
            }
        }
        ActivityUtils.recycle(bitCircle);
        ActivityUtils.recycle(bitCircleH);
    }

    /**
     * Gives each item with paper-map coordinates a spotWidth by spotHeight view tagged with the
     * item. Every item's categ_id must be present in itemCategoryMap, because the category's icon
     * name is read for all of them.
     */
    private void initItem() {

        int index_num = 1;
        for (int i = 0; i < itemList.size(); i++) {

            Item item = itemList.get(i);
            if (item.mapx != null && item.mapy != null && ((!"0".equals(item.mapx)) || (!"0".equals(item.mapy)))) {

                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new FrameLayout.LayoutParams(spotWidth, spotHeight));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setTag(item);

                ItemCategory category = itemCategoryMap.get(item.categ_id);
                item.itemCategory = category;
                item.imageView = iv;

                // Category "2" items get their category icon scaled and numbered by index_num,
                // which counts only these items, so they read 1, 2, 3 whatever other items come
                // between. Other categories show the plain icon.
                if ("2".equals(item.categ_id)) {

                    String strCategoryName = StringUtils.substringBefore(category.icon_name, ".");
                    strCategoryName = strCategoryName.toLowerCase();

                    int itemResId = getResources().getIdentifier(strCategoryName, "drawable", getPackageName());
                    Bitmap bit = CodeUtils.getBitmapByResources(getResources(), itemResId);
                    Bitmap tempB = CodeUtils.createPhoto(spotHeight, spotHeight, bit);
                    Bitmap icon = newIcon2(tempB, (index_num >= 10) ? index_num + "" : " " + index_num);
                    index_num++;
                    iv.setImageBitmap(icon);
                    imageContext.addView(iv);

                    ActivityUtils.recycle(bit);
                    ActivityUtils.recycle(tempB);
                } else {

                    String strCategoryName = StringUtils.substringBefore(category.icon_name, ".");
                    strCategoryName = strCategoryName.toLowerCase();

                    int itemResId = getResources().getIdentifier(strCategoryName, "drawable", getPackageName());
                    Bitmap bit = CodeUtils.getBitmapByResources(getResources(), itemResId);

                    iv.setImageBitmap(bit);
                    imageContext.addView(iv);
                }
            }
        }
    }

    /**
     * Loads each building's drawable from its image name and, when the building has paper-map
     * coordinates, shows it in a 200 px square view that MatrixChangeListener later resizes.
     */
    public void initBuilding() {

        buildingWidth = 200;
        for (int i = 0; i < buildingList.size(); i++) {

            Building building = buildingList.get(i);

            String strBuildingName = StringUtils.substringBefore(building.imagename, ".");
            strBuildingName = strBuildingName.toLowerCase();

            int buildingResId = getResources().getIdentifier(strBuildingName, "drawable", getPackageName());
            Bitmap bit = CodeUtils.getBitmapByResources(getResources(), buildingResId);

            // Icons are kept for every building, in building order, and reused as Google map marker
            // icons in initBuildingMarkerList, also for buildings that are not on the paper map.
            buildingBitmapList.add(bit);
            if (building.mapx != null && building.mapy != null && ((!"0".equals(building.mapx)) || (!"0".equals(building.mapy)))) {

                ImageView iv = new ImageView(this);
                iv.setLayoutParams(new FrameLayout.LayoutParams((int) buildingWidth, (int) buildingWidth));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setTag(building);

                iv.setImageBitmap(bit);
                imageContext.addView(iv);

                building.setImageView(iv);
            }
        }
    }

    /**
     * Copies the scaled icon into a new ARGB bitmap and draws the number in bold white at the
     * larger label size and origin set in onCreate; used for category "2" item icons.
     */
    public Bitmap newIcon2(Bitmap bit, String text) {// item spot

        Bitmap icon = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
        Rect src = new Rect(0, 0, bit.getWidth(), bit.getHeight());
        Rect dst = new Rect(0, 0, bit.getWidth(), bit.getHeight());
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(icon);
        canvas.drawBitmap(bit, src, dst, paint);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(textSize2);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(getResources().getColor(android.R.color.white));
        System.out.println(" bitmap.getWidth() " + bit.getWidth());
        canvas.drawText(text, text_x2, text_y2, textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return icon;

    }

    /**
     * Same drawing as newIcon2 but for spot circles: smaller text at text_x, text_y, in the
     * per-route colour from imageInfo entry 5.
     */
    public Bitmap newIcon(Bitmap bit, String text) {

        // spot
        Bitmap icon = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);// 建立一个空的BItMap
        Rect src = new Rect(0, 0, bit.getWidth(), bit.getHeight());// 图像区域
        Rect dst = new Rect(0, 0, bit.getWidth(), bit.getHeight());
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上

        canvas.drawBitmap(bit, src, dst, paint);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(getResources().getColor(imageInfo[5]));

        System.out.println(" bitmap.getWidth() " + bit.getWidth());
        canvas.drawText(text, text_x, text_y, textPaint);// 在x,y处用textPaint绘制文字
        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvas.restore();

        return icon;
    }

    /**
     * Registers the location receiver and the visible compass, then starts the north-bar polling
     * loop; onPause undoes each of these.
     */
    @Override
    protected void onResume() {

        super.onResume();

        long s_time = System.currentTimeMillis();

        gpsReceiver = new GPSReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver listens for the action string MapActivity.class.toString(), which is "class
        // " followed by the full class name, so the sender must broadcast exactly that action.
        filter.addAction(MapActivity.class.toString());
        registerReceiver(gpsReceiver, filter);

        // Only the compass whose container is visible is registered, matching the swap done by the
        // compass animations.
        if (relate_compass.getVisibility() == View.VISIBLE) {
            compassView.register();
        } else {
            compassView2.register();
        }
        compass_o_n_handler.post(compass_o_n_runnable);

        long e_time = System.currentTimeMillis();

        System.out.println("------------ onResume load time: " + (e_time - s_time) + "s");
    }

    /**
     * Mirrors onResume: the receiver reference is dropped after unregistering, and removing the
     * runnable ends the self-rescheduling poll.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(gpsReceiver);
        gpsReceiver = null;
        if (relate_compass.getVisibility() == View.VISIBLE) {
            compassView.unregister();
        } else {
            compassView2.unregister();
        }
        compass_o_n_handler.removeCallbacks(compass_o_n_runnable);
    }

    /**
     * Releases the paper map bitmap, the building popup and every overlay view, then empties and
     * nulls the lists. It also unregisters the Facebook login callback added in initFacebook.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAttacher.cleanup();
        dismissImageView();

        ActivityUtils.recycleImageView(img_map);
        ActivityUtils.recycle(mapBitmap);

        if (buildingList != null) {
            for (int i = 0; i < buildingList.size(); i++) {
                Building building = buildingList.get(i);
                ActivityUtils.recycleImageView(building.getImageView());
                building.setImageView(null);
            }
            buildingList.clear();
            buildingList = null;
        }

        if (spotList != null) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                ActivityUtils.recycleImageView(spot.getImageView());
                spot.setImageView(null);
            }
            spotList.clear();
            spotList = null;
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                Item entity = itemList.get(i);
                ActivityUtils.recycleImageView(entity.imageView);
                entity.imageView = null;
            }
            itemList.clear();
            itemList = null;
        }

        System.gc();
        Runtime.getRuntime().gc();

        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    /**
     * The polling loop runs on the main thread through this handler.
     */
    Handler compass_o_n_handler = new Handler();
    /**
     * Every 20 ms, about 50 times a second, reads the visible compass's north flag and shows
     * either the highlighted north bar or the route's own north style. It posts itself again each
     * run, so only removeCallbacks in onPause stops it.
     */
    Runnable compass_o_n_runnable = new Runnable() {

        @Override
        public void run() {

            if (relate_compass.getVisibility() == View.VISIBLE) {

                isChange_n = compassView.getischange_n();
            } else if (relate_compass2.getVisibility() == View.VISIBLE) {
                isChange_n = compassView2.getischange_n();
            }

            if (isChange_n) {
                nLinearLayout.setBackgroundResource(R.drawable.style_n_select);
            } else {
                nLinearLayout.setBackgroundResource(style_n);
            }
            // Reschedules itself after every run rather than using a fixed timer.
            compass_o_n_handler.postDelayed(compass_o_n_runnable, 20);

        }
    };

    /**
     * Runs only when the zoom actually changes. Building markers are shown from zoom 16.5 to 18
     * inclusive and hidden otherwise, so zoom 17 shows them while 15.9 or 18.2 hides them.
     */
    GoogleMap.OnCameraMoveListener onCameraMoveListener = new GoogleMap.OnCameraMoveListener() {

        @Override
        public void onCameraMove() {

            CameraPosition position = mGoogleMap.getCameraPosition();
            if (mOldZoom != position.zoom) {
                Log.e("googleMap", position.zoom + "");
                mOldZoom = position.zoom;

                for (int i = 0; i < mZoomBuildingMarkerList.size(); i++) {
                    // The building entry under key 16 holds the same list object as
                    // buildingMarkerList, so this toggles every building marker together.
                    if (mOldZoom >= 16.5 && mOldZoom <= 18) {
                        showMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
                    } else {
                        hideMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
                    }
                }
            }
        }
    };

    private void showMarkers(List<Marker> markerList) {

        if (markerList != null) {
            for (Marker marker : markerList) {
                marker.setVisible(true);
            }
        }
    }

    private void hideMarkers(List<Marker> markerList) {

        if (markerList != null) {
            for (Marker marker : markerList) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Configures the map with its own buttons and toolbar off, adds tiles and every marker kind
     * for the current selection, then centres on the route start.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMyLocationButtonClickListener(this);

        // The location layer is enabled only when ActivityUtils.isOPen reports true;
        // enableMyLocation may first ask for the permission.
        if (ActivityUtils.isOPen(this)) {
            enableMyLocation();
        }
        mapAddTileOverlay(mGoogleMap);
        initItemMarkerList(categorySelect);
        initSpotMarkerList();
        initBuildingMarkerList();
        // The zoom is read before the camera move below, so mOldZoom holds the map's starting
        // zoom, not initZoom.
        mOldZoom = mGoogleMap.getCameraPosition().zoom;
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, initZoom));
        System.out.println("中心点坐标 centerLatLng(" + centerLatLng.latitude + ", " + centerLatLng.longitude + "), initZoom = " + initZoom);
        // SparseArray keys are kept in ascending order, so the loop shows each zoom group whose
        // key is at or below mOldZoom and stops at the first larger key.
        for (int i = 0; i < mZoomBuildingMarkerList.size(); i++) {
            if (mZoomBuildingMarkerList.keyAt(i) > mOldZoom) {
                break;
            }
            showMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
        }
        mGoogleMap.setOnCameraMoveListener(onCameraMoveListener);
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // Returning false in every case keeps the Maps default behaviour as well, centring on the
        // marker and opening its info window.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Spot markers are matched back to spots by title, so two spots sharing a name
                // resolve to the first with a detail page.
                if (spotMarkerList.contains(marker)) {

                    for (int i = 0; i < spotList.size(); i++) {
                        Spot spot = spotList.get(i);
                        if (spot.name.equals(marker.getTitle()) && "1".equals(spot.hasDetail)) {
                            Intent intent = new Intent();
                            intent.putExtra("route", route);
                            intent.putExtra("spot_id", spot.spot_id);
                            intent.setClass(MapActivity.this, SpotInfoActivity.class);
                            startActivity(intent);
                            return false;
                        }
                    }

                } else if (buildingMarkerList.contains(marker)) {
                    for (int i = 0; i < buildingMarkerList.size(); i++) {
                        Marker temp = buildingMarkerList.get(i);
                        // Each building marker carries its building as the tag. The title check then
                        // confirms the pair before acting.
                        Building building = (Building) temp.getTag();
                        if (marker.equals(temp)) {
                            if (building.name.equals(marker.getTitle())) {

                                if (CodeUtils.isNotEmpty(building.spot_id)) {

                                    Intent intent = new Intent();
                                    intent.putExtra("route", route);
                                    intent.putExtra("spot_id", building.spot_id);
                                    intent.setClass(MapActivity.this, SpotInfoActivity.class);
                                    startActivity(intent);

                                } else {

                                    String strBuildingName = StringUtils.substringBefore(building.imagename, ".");
                                    strBuildingName = strBuildingName.toLowerCase() + "_full";
                                    int buildingResId = getResources().getIdentifier(strBuildingName, "drawable", getPackageName());
                                    if (buildingResId > 0) {

                                        showImageView(buildingResId, building.name);
                                    }
                                }

                                return false;
                            }
                        }
                    }

                } else {

                    // Item markers carry their Item as the tag; only category "9" items act on
                    // click, by opening the gastronomy page.
                    if (marker.getTag() instanceof Item) {

                        Item entity = (Item) marker.getTag();
                        String tid = entity.tid;

                        if (entity.categ_id.equals("9")) {

                            DBHelper helper = new DBHelper(MapActivity.this);
                            GastronomyRecommendation gy_entity = helper.getGastronomyById(tid,LanguageUtils.LanguageKey);
                            helper.close();
                            if (gy_entity != null) {
                                GastronomyActivity.start(MapActivity.this, gy_entity, route);
                            }
                        }
                    }
                }
                // Reached when the marker matched nothing that opens a page, leaving only the
                // default info window.
                return false;
            }
        });
    }

    /**
     * Keeps every overlay view on its map point as the paper map is panned or zoomed; rect is
     * where the bitmap is drawn in view coordinates.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {

            shareLinearLayout.setVisibility(View.GONE);
            // Bitmap pixels per screen pixel: a 2000 px wide bitmap shown 1000 px wide gives 2.
            // Map coordinates divided by this value, plus the rect offset, give screen positions.
            float matrix_width = mapBitmap_w / rect.width();
            stateP = matrix_width;

            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                ImageView imageView = spot.getImageView();
                if (imageView != null) {

                    float scaledBaseHeight = sourceSpotHeight / matrix_width;

                    // Centres the icon width on the point, then shifts it right by 11.3 / 64 of
                    // the icon width. At spotWidth 190, rect.left -100, mapx 800 and divisor 2,
                    // this gives -100 + 400 - 95 + 33.5 = 238.5.
                    float scaleX = (rect.left + Float.valueOf(spot.mapx) / matrix_width) - spotWidth / 2 + 11.3f / sourceSpotWidth * spotWidth;
                    // This puts the icon's bottom edge half of (54 / matrix_width) below the
                    // map point. At matrix_width 2 and spotHeight 160, that is point + 27 / 2 -
                    // 160, so the icon top sits 146.5 px above the point.
                    float scaleY = ((rect.top + Float.valueOf(spot.mapy) / matrix_width) + scaledBaseHeight / 2) - spotHeight;
                    imageView.setX(scaleX);
                    imageView.setY(scaleY);
                    imageView.requestLayout();

                }
            }

            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                ImageView imageView = item.imageView;
                if (imageView != null) {

                    float scaledBaseHeight = sourceSpotHeight / matrix_width;

                    // Items use the same placement formula as spots, since both views share the
                    // spot icon sizes.
                    float scaleX = (rect.left + Float.valueOf(item.mapx) / matrix_width) - spotWidth / 2 + 11.3f / sourceSpotWidth * spotWidth;
                    float scaleY = ((rect.top + Float.valueOf(item.mapy) / matrix_width) + scaledBaseHeight / 2) - spotHeight;
                    imageView.setX(scaleX);
                    imageView.setY(scaleY);
                    imageView.requestLayout();
                }
            }

            for (int i = 0; i < buildingList.size(); i++) {

                Building entity = buildingList.get(i);
                ImageView imageView = entity.getImageView();
                if (imageView != null) {

                    // Building icons scale with the map: 200 px at divisor 1, 100 px at divisor 2.
                    // At rect.left 0 and mapx 600 with divisor 2, the icon is centred by placing
                    // its left edge at 300 - 50 = 250.
                    int iv_height = (int) (buildingWidth / matrix_width);
                    int iv_width = (int) (buildingWidth / matrix_width);

                    imageView.getLayoutParams().height = iv_height;
                    imageView.getLayoutParams().width = iv_width;

                    float scaleX = rect.left + Float.valueOf(entity.mapx) / matrix_width - imageView.getLayoutParams().width / 2;
                    float scaleY = rect.top + Float.valueOf(entity.mapy) / matrix_width - imageView.getLayoutParams().height / 2;
                    imageView.setX(scaleX);
                    imageView.setY(scaleY);
                    imageView.requestLayout();
                }
            }

            // The user pin is placed again on every matrix change with the same scale, using the
            // latest GPS fix.
            double[] XY = getXYByUserLocalhost();
            int x = (int) XY[0];
            int y = (int) XY[1];

            if (isDisplay(x, y)) {
                int offsetX = localImage.getLayoutParams().width / 2;
                int offsetY = localImage.getLayoutParams().height / 2;

                float scaleX = (float) (XY[0] / matrix_width + rect.left - offsetX);
                float scaleY = (float) (XY[1] / matrix_width + rect.top - offsetY);
                localImage.setX(scaleX);
                localImage.setY(scaleY);

                int iv_height = (int) (nearbyImageWidth / matrix_width);
                int iv_width = (int) (nearbyImageWidth / matrix_width);
                nearbyImage.getLayoutParams().height = iv_height;
                nearbyImage.getLayoutParams().width = iv_width;
                float nearScaleX = (float) (XY[0] / matrix_width + rect.left - iv_height / 2);
                float nearScaleY = (float) (XY[1] / matrix_width + rect.top - iv_width / 2);
                nearbyImage.setX(nearScaleX);
                nearbyImage.setY(nearScaleY);
                nearbyImage.requestLayout();

                // Route "5" never shows the pin or the nearby circle.
                if ("5".equals(route.route_id)) {
                    localImage.setVisibility(View.INVISIBLE);
                    nearbyImage.setVisibility(View.INVISIBLE);
                } else {
                    // Hides the pin when the user is north of or west of the map origin, the sides
                    // that Math.abs in getXYByUserLocalhost folds onto the map.
                    if (currentUserLocation.latitude > coordinates[0] || currentUserLocation.longitude < coordinates[1]) {
                        localImage.setVisibility(View.INVISIBLE);
                        nearbyImage.setVisibility(View.INVISIBLE);
                    } else {
                        localImage.setVisibility(View.VISIBLE);
                        nearbyImage.setVisibility(View.VISIBLE);
                    }
                }

                Log.d(App.TAG, "onMatrixChanged rect.left = " + rect.left);
                Log.d(App.TAG, "onMatrixChanged rect.top = " + rect.top);
                Log.d(App.TAG, "纸地图缩放用户坐标: onMatrixChanged localImageX = " + scaleX);
                Log.d(App.TAG, "纸地图缩放用户坐标: onMatrixChanged localImageY = " + scaleY);
                Log.d(App.TAG, "纸地图缩放范围坐标: onMatrixChanged nearbyImageX = " + nearScaleX);
                Log.d(App.TAG, "纸地图缩放范围坐标: onMatrixChanged nearbyImageY = " + nearScaleY);
            } else {
                localImage.setVisibility(View.INVISIBLE);
                nearbyImage.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Exclusive bounds on both axes, so 0 fails, and the {0, 0} result for a missing fix never
     * shows the pin.
     */
    public boolean isDisplay(int x, int y) {

        return x > 0 && x < 2000 && y > 0 && y < 1825 ? true : false;
    }

    /**
     * Without the fine location permission it asks for it; onRequestPermissionsResult then calls
     * back here, and the second pass enables the location layer once mGoogleMap exists.
     */
    private void enableMyLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Clears only the local lists, so callers clear the map first when rebuilding. Each spot's
     * icon is a freshly inflated layout rendered to a bitmap. Spots get zIndex 3 so they draw
     * above items at 2 and buildings at 1.
     */
    private void initSpotMarkerList() {

        spotLatLngList.clear();
        spotMarkerList.clear();
        marker_font_color = AppCache.marker_font_color[Integer.valueOf(route.route_id) - 1];
        Bitmap bitCircle = CodeUtils.getBitmapByResources(getResources(), imageInfo[1]);
        if (spotList != null && spotList.size() > 0) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                View view = getLayoutInflater().inflate(R.layout.view_spot_image, null);
                ImageView spotImage = (ImageView) view.findViewById(R.id.iv_spot_view);
                TextView spotNum = (TextView) view.findViewById(R.id.tv_spot_num);
                spotImage.setImageBitmap(bitCircle);
                spotNum.setTextColor(ContextCompat.getColor(this, marker_font_color));
                // Google markers are numbered by list position i + 1, counting spots skipped for
                // missing coordinates, while the paper map draws spot_id.
                spotNum.setText(String.valueOf(i + 1));
                Bitmap markerIcon = convertViewToBitmap(view);

                if (spot.latitude != null && !spot.latitude.equals("") && spot.longitude != null && !spot.longitude.equals("")) {
                    LatLng spotLatlng = new LatLng(Double.valueOf(spot.latitude), Double.valueOf(spot.longitude));
                    spotLatLngList.add(spotLatlng);
                    // Spots with an empty or missing latitude or longitude get no marker.
                    Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(spotLatlng).title(spot.name).zIndex(3).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
                    spotMarkerList.add(marker);
                    // Stores a reference to the shared list under key 15 rather than a copy, so
                    // later additions appear there too.
                    mZoomSpotMarkerList.append(15, spotMarkerList);
                }

            }
        }
    }

    /**
     * Adds a free Wi-Fi badge for spots flagged "1" in wifigo, only when category "8" is selected.
     * The badge sits 0.00005 degrees east of the spot so it does not cover the spot marker.
     */
    private void initSpotMarkerWifiList(List<String> categorys) {

        spotMarkerWifiList.clear();
        if (spotList != null && spotList.size() > 0) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                if (spot.wifigo.equals("1") && categorys.contains("8")) {
                    View view = getLayoutInflater().inflate(R.layout.view_spot_image_wifi, null);
                    Bitmap markerIcon = convertViewToBitmap(view);
                    if (spot.latitude != null && !spot.latitude.equals("") && spot.longitude != null && !spot.longitude.equals("")) {
                        LatLng spotLatlng = new LatLng(Double.valueOf(spot.latitude), Double.valueOf(spot.longitude) + 5.0e-5);
                        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(spotLatlng).title(getResources().getString(R.string.wifi)).snippet(getResources().getString(R.string.free_wifi)).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
                        spotMarkerWifiList.add(marker);
                        mZoomSpotMarkerWifiList.append(15, spotMarkerWifiList);
                    }
                }
            }
        }
    }

    /**
     * Builds markers only for items whose category is in categorys. Category "2" items use a
     * numbered layout rendered to a bitmap, and others use their category drawable directly.
     */
    private void initItemMarkerList(List<String> categorys) {

        itemMarkerList.clear();
        if (itemList != null && itemList.size() > 0) {

            for (int i = 0; i < itemList.size(); i++) {

                Item item = itemList.get(i);
                ItemCategory category = itemCategoryMap.get(item.categ_id);

                View view = getLayoutInflater().inflate(R.layout.view_restaurant_image, null);
                TextView itemNum = (TextView) view.findViewById(R.id.tv_spot_num);
                itemNum.setText(String.valueOf(i + 1));
                // Category "2" items are numbered by list position i + 1 across all items, unlike
                // initItem, which counts only category "2" items.
                if (categorys.contains("2") && "2".equals(item.categ_id)) {

                    Bitmap markerIcon = convertViewToBitmap(view);

                    if (item.latitude != null && !item.latitude.equals("") && item.longitude != null && !item.longitude.equals("")) {
                        LatLng spotLatlng = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(spotLatlng).title(item.name).zIndex(2).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
                        marker.setTag(item);
                        itemMarkerList.add(marker);
                    }
                } else {

                    for (int j = 0; j < categorys.size(); j++) {
                        String categ_id = categorys.get(j);
                        // contains is a substring test; with the single-character ids in
                        // categorySelect it works as equality. The break ensures one marker per
                        // item.
                        if (categ_id.contains(item.categ_id)) {

                            String strCategoryName = StringUtils.substringBefore(category.icon_name, ".");
                            strCategoryName = strCategoryName.toLowerCase();

                            int itemResId = getResources().getIdentifier(strCategoryName, "drawable", getPackageName());
                            Bitmap bit = CodeUtils.getBitmapByResources(getResources(), itemResId);

                            if (item.latitude != null && !item.latitude.equals("") && item.longitude != null && !item.longitude.equals("")) {
                                LatLng spotLatlng = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                                Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(spotLatlng).title(item.name).zIndex(2).icon(BitmapDescriptorFactory.fromBitmap(bit)));
                                // Category "9" markers get no snippet, so their info window shows
                                // only the title.
                                if (!item.categ_id.equals("9")) {
                                    marker.setSnippet(item.content);
                                }
                                marker.setTag(item);
                                itemMarkerList.add(marker);
                            }
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Adds one hidden marker per building with coordinates, tagged with its building. Visibility
     * is then driven by zoom in onCameraMove and onMapReady.
     */
    private void initBuildingMarkerList() {

        if (buildingList != null && buildingList.size() > 0) {
            buildingMarkerList.clear();
            for (int i = 0; i < buildingList.size(); i++) {
                Building building = buildingList.get(i);
                if (building.latitude != null && !building.latitude.equals("") && building.longitude != null && !building.longitude.equals("")) {
                    LatLng spotLatlng = new LatLng(Double.valueOf(building.latitude), Double.valueOf(building.longitude));
                    // Icons are taken by the same index i, which relies on initBuilding having
                    // added exactly one bitmap per building in list order.
                    Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(spotLatlng).title(building.name).zIndex(1f).icon(BitmapDescriptorFactory.fromBitmap(buildingBitmapList.get(i))));
                    marker.setTag(building);
                    buildingMarkerList.add(marker);
                    // Re-hides every marker so far after each add, so every building marker starts
                    // hidden.
                    for (Marker addedMarker : buildingMarkerList) {
                        addedMarker.setVisible(false);
                    }
                    mZoomBuildingMarkerList.put(16, buildingMarkerList);
                }
            }
        }
    }

    /**
     * 使View生成Bitmap
     *
     * @param view 需要生成BitMap的view
     */
    public static Bitmap convertViewToBitmap(View view) {

        // An unspecified measure lets the view take its natural size; laying it out at the origin
        // then lets the drawing cache render it at that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        return bitmap;
    }

    /**
     * 添加地图覆盖层
     */
    private void mapAddTileOverlay(GoogleMap map) {
        // Serves 256 px tiles from the format string set by initMapUrl for zooms below 17; outside
        // that range the Maps library keeps its own base map.
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                // no tiles are provided from zoom 17 on
                if (zoom >= 17) {
                    return null;
                }
                // Fills route id, zoom, x and y into the format, so route 3 at zoom 15, tile x
                // 100, y 200 ends in r3/<language>/15/100/200.png.
                String mapDirectory = String.format(Locale.US, MAP_URL_FORMAT, Integer.valueOf(route.route_id), zoom, x, y);
                try {
                    URL url = new URL(mapDirectory);
                    return url;
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
        map.addTileOverlay(new TileOverlayOptions().tileProvider(urlTileProvider).fadeIn(true));
    }

    /**
     * 控制googleMap Tile的ULR
     */
    private void initMapUrl() {

        // Picks the tile folder matching the current language key; each of the six listed keys
        // uses the same path pattern with its own language segment.
        String host_url = "http://maptiles.example";
        if ("pt".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/pt/%d/%d/%d.png";
        } else if ("en".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/en/%d/%d/%d.png";
        } else if ("ja".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/ja/%d/%d/%d.png";
        } else if ("ko".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/ko/%d/%d/%d.png";
        } else if ("zh-Hans".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/zh-Hans/%d/%d/%d.png";
        } else if ("zh-Hant".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = host_url + "/route/test/googlemaptile/r%d/zh-Hant/%d/%d/%d.png";
        }
    }

    /**
     * Info Windows
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One inflated view is reused for every marker's info window and refilled by render on
         * each call.
         */
        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        /**
         * Returning null keeps the default window frame and bubble; only the inner contents come
         * from getInfoContents.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(Marker marker, View view) {

            String title = marker.getTitle();
            TextView titleUi = (TextView) view.findViewById(R.id.title);

            if (title != null) {

                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
                titleUi.setText(titleText);

            } else {

                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = (TextView) view.findViewById(R.id.snippet);

            // Semicolons in a snippet become line breaks, so "Open daily;Closed Mon" shows on two
            // lines; an empty snippet hides the field.
            if (snippet != null && !snippet.equals("")) {
                snippet = snippet.replace(";", "\n");
                snippetUi.setVisibility(View.VISIBLE);
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippet.length(), 0);
                snippetUi.setText(snippetText);

            } else {

                snippetUi.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {

        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the location request code is handled here; other results are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    /**
     * Builds the full-screen focusable popup once. Its close button and the back key both call
     * dismissImageView, and onKey returns false so the key event is not consumed.
     */
    public void initImageViewPop() {

        if (imageViewPop == null) {

            View view = getLayoutInflater().inflate(R.layout.map_image, null);
            final ImageView alertImage = (ImageView) view.findViewById(R.id.alertImage);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            imageViewPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            View v = view.findViewById(R.id.btn_close_2x);
            photoViewAttacher = new PhotoViewAttacher(alertImage);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissImageView();
                }
            });
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        MapActivity.this.dismissImageView();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * If the popup is already open the call does nothing. Otherwise it shows a spinner, decodes
     * the drawable off the main thread, then swaps in the image and title on the UI thread, and
     * update lets the zoom attacher pick up the new drawable.
     */
    public void showImageView(final int imageId, final String title) {

        initImageViewPop();
        if (!imageViewPop.isShowing()) {

            final ImageView imageView = (ImageView) imageViewPop.getContentView().findViewById(R.id.alertImage);
            final ProgressBar loading = (ProgressBar) imageViewPop.getContentView().findViewById(R.id.sb);
            final TextView imageTitle = (TextView) imageViewPop.getContentView().findViewById(R.id.imageTitle);

            loading.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageViewPop.showAsDropDown(popTop);

            new Thread() {

                @Override
                public void run() {

                    final Bitmap newBit = CodeUtils.getBitmapByResources(MapActivity.this.getResources(), imageId);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            loading.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(newBit);
                            imageTitle.setText(title);
                            photoViewAttacher.update();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Calls initImageViewPop first so the popup always exists, which lets onDestroy call this even
     * when no picture was ever shown. The image view's bitmap is recycled before dismissing.
     */
    public void dismissImageView() {

        initImageViewPop();
        if (imageViewPop.isShowing()) {
            ImageView imageView = (ImageView) imageViewPop.getContentView().findViewById(R.id.alertImage);
            ActivityUtils.recycleImageView(imageView);
            imageViewPop.dismiss();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * Acts only while the paper map is shown. Buildings and spots follow the "1" selection
     * together, and each item follows its own category id.
     */
    public void refreshMark() {

        if (googleMapView.getVisibility() != View.VISIBLE) {

            if (buildingList != null) {
                for (int i = 0; i < buildingList.size(); i++) {
                    Building entity = buildingList.get(i);
                    if (entity.getImageView() != null) {
                        if (categorySelect.contains("1")) {
                            entity.getImageView().setVisibility(View.VISIBLE);
                        } else {
                            entity.getImageView().setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (spotList != null) {
                for (int i = 0; i < spotList.size(); i++) {
                    Spot entity = spotList.get(i);
                    if (entity.getImageView() != null) {
                        if (categorySelect.contains("1")) {
                            entity.getImageView().setVisibility(View.VISIBLE);
                        } else {
                            entity.getImageView().setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    Item entity = itemList.get(i);
                    if (entity.imageView != null) {

                        if (categorySelect.contains(entity.categ_id)) {
                            entity.imageView.setVisibility(View.VISIBLE);
                        } else {
                            entity.imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides every overlay view regardless of selection, as when switching to the Google map.
     */
    public void hideMark() {

        if (buildingList != null) {
            for (int i = 0; i < buildingList.size(); i++) {
                Building entity = buildingList.get(i);
                if (entity.getImageView() != null) {
                    entity.getImageView().setVisibility(View.GONE);
                }
            }
        }

        if (spotList != null) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot entity = spotList.get(i);
                if (entity.getImageView() != null) {
                    entity.getImageView().setVisibility(View.GONE);
                }
            }
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                Item item = itemList.get(i);
                if (item.imageView != null) {
                    item.imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Moves the user pin on broadcasts whose "ACTION" extra is "UPDATE_GPS". It uses the scale
     * divisor saved by MatrixChangeListener and the current display rect, so positions match the
     * matrix listener's formula.
     */
    public class GPSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            if (intent == null) {
                return;
            }

            String action = intent.getStringExtra("ACTION");
            System.out.println(action.toString());
            if ("UPDATE_GPS".equals(action)) {

                // No matrix change has happened yet, so there is no divisor to place the pin with.
                if (stateP == null) {
                    return;
                }

                double[] XY = getXYByUserLocalhost();
                int x = (int) XY[0];
                int y = (int) XY[1];
                if (isDisplay(x, y)) {

                    float left = mAttacher.getDisplayRect().left;
                    float top = mAttacher.getDisplayRect().top;

                    int offsetX = localImage.getLayoutParams().width / 2;
                    int offsetY = localImage.getLayoutParams().height / 2;

                    float scaleX = (float) (XY[0] / stateP + left - offsetX);
                    float scaleY = (float) (XY[1] / stateP + top - offsetY);
                    localImage.setX(scaleX);
                    localImage.setY(scaleY);

                    int iv_height = (int) (nearbyImageWidth / stateP);
                    int iv_width = (int) (nearbyImageWidth / stateP);
                    nearbyImage.getLayoutParams().height = iv_height;
                    nearbyImage.getLayoutParams().width = iv_width;
                    float nearScaleX = (float) (XY[0] / stateP + left - iv_height / 2);
                    float nearScaleY = (float) (XY[1] / stateP + top - iv_width / 2);
                    nearbyImage.setX(nearScaleX);
                    nearbyImage.setY(nearScaleY);
                    nearbyImage.requestLayout();

                    // The pin is first made visible, then the route "5", region and Google map
                    // rules below can hide it again; the last rule that applies wins.
                    localImage.setVisibility(View.VISIBLE);
                    nearbyImage.setVisibility(View.VISIBLE);

                    Log.d(App.TAG, "handleIntent rect.left = " + left);
                    Log.d(App.TAG, "handleIntent rect.top = " + top);
                    Log.d(App.TAG, "纸地图用户位置坐标: handleIntent localImageX = " + scaleX);
                    Log.d(App.TAG, "纸地图用户位置坐标: handleIntent localImageY = " + scaleY);
                    Log.d(App.TAG, "纸地图用户范围坐标: handleIntent nearbyImageX = " + nearScaleX);
                    Log.d(App.TAG, "纸地图用户范围坐标: handleIntent nearbyImageY = " + nearScaleY);

                    if ("5".equals(route.route_id)) {
                        localImage.setVisibility(View.INVISIBLE);
                        nearbyImage.setVisibility(View.INVISIBLE);
                    } else {
                        if (currentUserLocation.latitude > coordinates[0] || currentUserLocation.longitude < coordinates[1]) {
                            localImage.setVisibility(View.INVISIBLE);
                            nearbyImage.setVisibility(View.INVISIBLE);
                        } else {
                            localImage.setVisibility(View.VISIBLE);
                            nearbyImage.setVisibility(View.VISIBLE);
                        }
                    }

                    // The pin belongs to the paper map, so it stays invisible while the Google map
                    // view is showing.
                    if (googleMapView.getVisibility() == View.VISIBLE) {
                        localImage.setVisibility(View.INVISIBLE);
                        nearbyImage.setVisibility(View.INVISIBLE);
                    }

                } else {
                    localImage.setVisibility(View.INVISIBLE);
                    nearbyImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Sends one analytics event each time the activity window is attached, labelled with the
        // route id from the intent.
        App.tracker().send(new HitBuilders.EventBuilder().setCategory("Android_RouteMapVC").setAction("View").setLabel("Route " + getIntent().getStringExtra("route_id")).build());
    }

    /** ********************* share function ********************* */

    public void initWeibo(Bundle savedInstanceState) {

        // The Weibo app key is registered when the activity is created. When the activity is
        // recreated from saved state, the current intent is passed to the SDK so a reply carried
        // on it reaches onResponse.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
        iWeiboShareAPI.registerApp();

        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    public void initWeixin() {

        // The WeChat API object is created and registered once here, and shareToWeChat later sends
        // through it.
        iwxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        iwxapi.registerApp(WECHAT_APP_ID);
    }

    public void initFacebook() {

        // One CallbackManager serves both the login callback and the share dialog callback;
        // onActivityResult must forward results to it for either to fire.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // A successful login continues straight into sharing.
                shareToFacebook();
            }

            @Override
            public void onCancel() {

                Log.d(this.getClass().getSimpleName(), "facebook login canceled ");
                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {

                Log.d(this.getClass().getSimpleName(), "facebook login error");
                e.printStackTrace();
                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
            }
        });

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {

                Toast.makeText(MapActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {

                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 分享到Facebook
     */
    private void shareToFacebook() {

        // Checks the Facebook app package first; without it a toast is shown and nothing is
        // shared.
        if (!isAppInstalled(this, "com.facebook.katana")) {
            Toast.makeText(this, getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shares a link to the route website only; the title and image are not part of the
        // Facebook content.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareLinkContent);
        }
    }

    /**
     * 登陆Facebook，并将分享权限授权给我们的APP
     */
    private void loginWithFacebook() {

        // Requests the same publish permission that hasPublishPermission checks for.
        LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }

    /**
     * 分享到微博
     */
    private void shareToWeibo() {

        // With the Weibo app installed, it sends a plain share intent addressed to a Weibo
        // activity. The intent carries an image when the route image URI exists and text
        // otherwise, and the title and URL are joined with no separator.
        if (iWeiboShareAPI.isWeiboAppInstalled()) {

            Intent intent = new Intent(Intent.ACTION_SEND);

            if (shareImgUri != null) {
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }

            // Finds the Weibo activity among the handlers of this share intent by package name, so
            // the explicit class set below matches the chosen MIME type.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo info = null;
            for (ResolveInfo resolveInfo : resInfoList) {
                if ("com.sina.weibo".equals(resolveInfo.activityInfo.applicationInfo.packageName)) {
                    info = resolveInfo;
                    break;
                }
            }

            intent.setClassName("com.sina.weibo", info.activityInfo.name);
            intent.putExtra(Intent.EXTRA_TEXT, shareTitle + shareUrl);

            if (shareImgUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
            }

            startActivity(intent);

        } else {

            // Without the app, it builds an SDK message with text, image, falling back to the
            // launcher icon, and a webpage object, and sends it with the stored OAuth token, or an
            // empty token if none is stored.
            TextObject textObject = new TextObject();
            textObject.text = shareTitle;

            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            weiboMultiMessage.textObject = textObject;

            ImageObject imageObject = new ImageObject();
            if (shareImage != null) {
                imageObject.setImageObject(shareImage);
            } else {
                imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }

            weiboMultiMessage.imageObject = imageObject;
            WebpageObject webpageObject = new WebpageObject();
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = shareTitle;
            webpageObject.actionUrl = shareUrl;

            weiboMultiMessage.mediaObject = webpageObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMultiMessage;

            AuthInfo authInfo = new AuthInfo(this, WEIBO_APP_KEY, "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");

            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());

            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            iWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {

                    System.out.println(e);
                }

                @Override
                public void onComplete(Bundle bundle) {

                    // A completed authorisation replaces the stored Weibo token, so later shares
                    // reuse it.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(MapActivity.this.getApplicationContext(), newToken);

                }

                @Override
                public void onCancel() {

                    Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * 分享到微信，会弹出选择对话框让选择分享到对话或朋友圈
     */
    private void shareToWeChat() {

        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when WeChat is absent; the catch below
            // shows the same install toast as the null check.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
            } else {

                String[] allItems = {getString(R.string.wechat_share_friend), getString(R.string.wechat_share_moment)};
                new AlertDialog.Builder(this).setTitle(R.string.share_wechat).setItems(allItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The first list entry sends to a chat session and the second to the
                        // timeline.
                        int scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                        try {

                            wxWebpageObject = new WXWebpageObject();
                            wxWebpageObject.webpageUrl = shareUrl;

                            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                            msg.title = shareTitle;
                            msg.description = "";

                            if (shareImage != null) {
                                // The thumbnail is scaled to fit within 300 by 300 before being
                                // attached, keeping the image's proportions.
                                msg.setThumbImage(getScaleImage(shareImage, 300, 300));
                            } else {
                                msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = scene;

                            iwxapi.sendReq(req);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * 分享到推特
     */
    private void shareToTwitter() {

        // Both branches send to the Twitter app package directly with the title and URL on
        // separate lines; the image branch also attaches the route image. Any failure, including a
        // missing app, shows the install toast.
        PackageManager packageManager = getPackageManager();
        if (shareImgUri != null) {
            try {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("image/*");
                String tweetText = shareTitle + "\n" + shareUrl;
                PackageInfo tweetInfo = packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (tweetInfo == null) {
                    Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    tweetIntent.setPackage("com.twitter.android");
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
                    startActivity(tweetIntent);
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }

        } else {
            try {
                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.setType("text/plain");
                String tweetText = shareTitle + "\n" + shareUrl;
                PackageInfo tweetInfo = packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (tweetInfo == null) {
                    Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    tweetIntent.setPackage("com.twitter.android");
                    tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
                    startActivity(tweetIntent);

                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then lets the WeChat SDK dispatch
        // its reply to onResp and the Weibo SDK its reply to onResponse.
        setIntent(intent);
        // Each SDK checks the intent for its own reply, so both can be handed the same intent.
        iwxapi.handleIntent(intent, this);
        iWeiboShareAPI.handleWeiboResponse(intent, this);

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // WeChat reply codes map to three toasts: failure, cancel or success; unlisted codes show
        // nothing.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResponse(BaseResponse baseResponse) {

        // Weibo reply codes map to the same three toasts; other codes are ignored.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook login and share dialogs never report back to their
        // callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scales uniformly to fit inside the target box: a 1200 by 800 image into 300 by 300 uses
     * scale 0.25. createBitmap returns the transformed bounds, so the result is 300 by 200, not
     * padded to a square.
     */
    public Bitmap getScaleImage(Bitmap orgBitmap, int newWidth, int newHeight) {

        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, orgBitmap.getWidth(), orgBitmap.getHeight());
        RectF dst = new RectF(0, 0, newWidth, newHeight);
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        Bitmap tmpBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix, true);

        return tmpBitmap;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The denial dialog is shown here rather than in the permission callback, once the
        // fragments have resumed; the flag is cleared so it appears only once per denial.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Activity-level share callbacks for the FacebookCallback interface; the share dialog in
     * initFacebook registers its own anonymous callback with the same three toasts.
     */
    @Override
    public void onSuccess(Sharer.Result result) {
        Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
    }

    private boolean hasPublishPermission() {
        // True only when the current Facebook token is active and its granted permissions include
        // the publish permission.
        return AccessToken.isCurrentAccessTokenActive() && AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION);
    }

    private boolean isAppInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A NameNotFoundException means the package is not installed; otherwise the package is
            // present.
            packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
