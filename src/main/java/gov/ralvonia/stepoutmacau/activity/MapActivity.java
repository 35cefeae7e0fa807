/*
 * Shows one walking route on two switchable maps: a zoomable bitmap with overlay ImageViews for
 * spots, items, buildings and the user, and a Google map with a route tile overlay and markers.
 * onCreate loads the route and its lists through DBHelper, builds the overlays and wires the
 * buttons. MatrixChangeListener moves the overlays on every pan or zoom and leaves its scale in
 * stateP for GPS broadcasts. onMapReady and the category dialog build markers from the same lists
 * and from categorySelect. Two compass views swap by animation, and sharing to four services uses
 * fields set at the end of onCreate.
 */
package gov.ralvonia.stepoutmacau.activity;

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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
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
import com.google.android.gms.maps.model.TileProvider;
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

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.BusRouteDialog;
import gov.ralvonia.stepoutmacau.IntroductionDialog;
import gov.ralvonia.stepoutmacau.ItemCategoryDialog;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.map.SpotListFragment;
import gov.ralvonia.stepoutmacau.compass.CompassView;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Building;
import gov.ralvonia.stepoutmacau.enter.Item;
import gov.ralvonia.stepoutmacau.enter.ItemCategory;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.gps.LatLngEnter;
import gov.ralvonia.stepoutmacau.share.AccessTokenKeeper;
import gov.ralvonia.stepoutmacau.util.DataUtil;
import gov.ralvonia.stepoutmacau.util.MeasureUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Extends a sliding-menu fragment activity, whose secondary menu holds the spot list. It
 * implements the Google map ready and my-location callbacks, the runtime permission result
 * callback, and the WeChat and Weibo response handlers, so each of these reports straight back to
 * this activity.
 */
public class MapActivity extends SlidingFragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, IWXAPIEventHandler, IWeiboHandler.Response {
    static int i = 0;
    @Inject
    LayoutInflater layoutInflater;
    @Inject
    private SharedPreferences sharedPreferences;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.mapTop)
    View mapTop;
    @InjectView(R.id.mapBottom)
    View mapBottom;
    @InjectView(R.id.nLinearLayout)
    LinearLayout nLinearLayout;
    @InjectView(R.id.sLinearLayout)
    LinearLayout sLinearLayout;
    @InjectView(R.id.wLinearLayout)
    LinearLayout wLinearLayout;
    @InjectView(R.id.eLinearLayout)
    LinearLayout eLinearLayout;
    @InjectView(R.id.imageContext)
    FrameLayout imageContext;
    @InjectView(R.id.img_map)
    ImageView img_map;
    @InjectView(R.id.popTop)
    LinearLayout popTop;
    @InjectView(R.id.leftImg)
    ImageView leftImg;
    @InjectView(R.id.rightImg)
    ImageView rightImg;
    @InjectView(R.id.busImg)
    ImageView busImg;
    @InjectView(R.id.infoImg)
    ImageView infoImg;
    @InjectView(R.id.itemView)
    ImageView itemView;
    @InjectView(R.id.progressBar)
    ProgressBar progressBar;
    @InjectView(R.id.map_content)
    FrameLayout map_content;
    @InjectView(R.id.ic_open_google_map)
    ImageView openGoogleMap;
    @InjectView(R.id.shareImg)
    ImageView shareImg;
    @InjectView(R.id.videoImg)
    ImageView videoImg;
    /**
     * Panel holding the four share buttons. shareImg toggles it, and every pan or zoom of the
     * paper map hides it again.
     */
    @InjectView(R.id.shareLinearLayout)
    LinearLayout shareLinearLayout;
    @InjectView(R.id.wechat)
    ImageView wechat;
    @InjectView(R.id.facebook)
    ImageView facebook;
    @InjectView(R.id.twitter)
    ImageView twitter;
    @InjectView(R.id.weibo)
    ImageView weibo;
    /**
     * Compass containers and their clickable frames, looked up in onCreate after the compass views
     * are added. relate_compass holds the small compass and relate_compass2 the large one.
     */
    private LinearLayout relate_compass;
    private FrameLayout compass_f;
    private RelativeLayout relate_compass2;
    private FrameLayout compass_f2;
    /**
     * Compass geometry in pixels, captured in onWindowFocusChanged and used only to compute the
     * swap animations. These values stay zero until the window first gains focus.
     */
    private float compassViewLeft, compassView2left;
    private float compassView2top;
    private int compassView2width, compassView2height;
    private int compassViewWidth, compassViewHeight;
    /**
     * Exactly one of these flags is true while no animation runs: canClick lets the small compass
     * expand, and canClick2 lets the large one shrink. Each animation clears its own flag when it
     * starts and sets the other flag when it ends, so taps during the one-second animation are
     * ignored.
     */
    private boolean canClick = true;
    private boolean canClick2 = false;
    private CompassView compassView;
    private CompassView compassView2;
    /**
     * Route data loaded once in onCreate, then emptied and set to null in onDestroy. The refresh
     * and hide methods check these lists for null.
     */
    private List<Building> buildingList;
    private List<ItemCategory> itemCategoryList;
    private HashMap<String, ItemCategory> itemCategoryMap;
    private List<Item> itemList;
    private List<Spot> spotList;

    /**
     * Building icon edge in bitmap pixels, set to 200 in initBuilding. onMatrixChanged divides it
     * by the scale, so buildings grow and shrink with the map.
     */
    private float buildingWidth;
    private SpotListFragment spotListFragment;
    /**
     * Decoded route map and its width. The width is the numerator of the scale p = mapBitmap_w /
     * displayed width, which every overlay placement uses.
     */
    private Bitmap mapBitmap;
    private View googleMapView;
    private float mapBitmap_w;
    /**
     * bg and style_n come from the route's AppCache.style row. style_n is kept so the north strip
     * can go back to it after the highlight.
     */
    private int bg, style_n;
    private DisplayMetrics metric;
    private int[] style;
    /**
     * Marker sizes and text offsets in screen pixels. onCreate replaces these defaults with values
     * scaled to the screen width.
     */
    int spotHeight = 54;
    int spotWidth = (int) ((float) spotHeight / 96 * 114);
    int textSize = 16;
    int text_x = 8;
    int text_y = 23;
    int textSize2 = 16;
    int text_x2 = 8;
    int text_y2 = 23;
    /**
     * Reference sizes that are not rescaled. sourceSpotHeight stays 54, and sourceSpotWidth is
     * computed at field initialisation while spotHeight is still 54, giving (int)(54 / 96 * 114) =
     * 64. onMatrixChanged uses both to place spot and item icons.
     */
    int sourceSpotHeight = 54;
    int sourceSpotWidth = (int) ((float) spotHeight / 96 * 114);
    /**
     * Selected category ids, all eight at start. "1" controls spots and buildings together, "8"
     * the Wi-Fi markers, and the other ids item categories. The list object itself is passed to
     * ItemCategoryDialog, and refreshMark reads this field.
     */
    private List<String> categorySelect = new ArrayList<String>() {
        {
            add("1");
            add("2");
            add("3");
            add("4");
            add("5");
            add("6");
            add("7");
            add("8");
        }
    };

    /**
     * Popup row from the latest item tap. Tagging it "end" tells its pending fade-in callback to
     * remove it instead of starting the fade-out.
     */
    LinearLayout last_map_item_row = null;
    /**
     * Registered in onResume, then unregistered and nulled in onPause, so GPS updates arrive only
     * while the activity is in front.
     */
    GPSReceiver gpsReceiver = null;
    /**
     * Scale from the last matrix change, in bitmap pixels per screen pixel. It is null until the
     * first change, and handleIntent ignores GPS updates while it is null.
     */
    Float stateP = null;
    /**
     * Attacher for the full-screen building image popup, created once in initImageViewPop.
     * mAttacher is a separate attacher on the route map.
     */
    PhotoViewAttacher photoViewAttacher = null;
    private IWeiboShareAPI iWeiboShareAPI;
    WXWebpageObject wxWebpageObject;
    PopupWindow imageViewPop = null;
    CallbackManager callbackManager;
    private IWXAPI iwxapi;
    ShareDialog shareDialog;
    /**
     * Last zoom seen by onCameraMoveListener. Building visibility is recomputed only when the zoom
     * actually changes, not on every pan.
     */
    private float mOldZoom;
    /**
     * Marker lists rebuilt by the init…MarkerList methods. The marker click listener also uses
     * spotMarkerList and buildingMarkerList to tell the marker kinds apart.
     */
    private List<LatLng> spotLatLngList = new ArrayList<>();
    private List<Marker> spotMarkerList = new ArrayList<>();
    private List<Marker> spotMarkerWifiList = new ArrayList<>();
    private List<Marker> itemMarkerList = new ArrayList<>();
    private List<Marker> buildingMarkerList = new ArrayList<>();
    /**
     * One icon per building, in buildingList order. initBuilding fills it, and
     * initBuildingMarkerList reads it by index.
     */
    private List<Bitmap> buildingBitmapList = new ArrayList<>();
    private ImageView localImage;
    private ImageView nearbyImage;
    private GoogleMap mGoogleMap;
    /**
     * Tile address pattern chosen by language in initMapUrl. Its four %d slots take route id,
     * zoom, x and y, in that order.
     */
    private String MAP_URL_FORMAT = "";
    private boolean isChange_n;
    private boolean mPermissionDenied = false;
    /**
     * Zoom-keyed marker groups. Each value is the live list object (for example buildingMarkerList
     * under key 16), so markers added later to that list are covered by the same entry.
     */
    SparseArray<List<Marker>> mZoomBuildingMarkerList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomSpotMarkerList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomSpotMarkerWifiList = new SparseArray<>();
    SparseArray<List<Marker>> mZoomItemMarkerList = new SparseArray<>();
    private int marker_font_color;
    /**
     * Route row from AppCache.images. Index 0 is the map drawable, 1 the spot icon and 5 the
     * colour of spot numbers; index 4 is also decoded in initSpot.
     */
    int[] imageInfo;
    private PhotoViewAttacher mAttacher;
    Route route;
    public String shareTitle = "", shareUrl = "";
    public Bitmap shareImage;
    public Uri shareImgUri;
    /**
     * Start centre and zoom of the Google map, set by initCenterLatLng. onMapReady moves the
     * camera there.
     */
    private LatLng centerLatLng;
    private LatLng currentUserLocation;
    private float initZoom;
    /**
     * Base sizes of the nearby circle (240) and the user pin (80), in pixels. The circle is
     * divided by the map scale; the pin is not.
     */
    private int nearbyImageWidth;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private int localImageWidth;
    /**
     * Per-route calibration from AppCache. coordinates[0] is the latitude and coordinates[1] the
     * longitude of the map origin. xy[0] and xy[1] are bitmap pixels per degree of longitude and
     * latitude. getXYByUserLocalhost combines them.
     */
    double coordinates[] = null;
    double xy[] = null;

    /**
     * View sizes are zero until the first layout pass, so the compass geometry is measured here
     * rather than in onCreate. Example: a relate_compass2 of 500 by 400 gives left 100 and top
     * 100. A relate_compass 1080 wide gives compassViewLeft = 1080 * 3 / 100 = 32 in integer
     * arithmetic.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            compassView2left = (float) (relate_compass2.getWidth() / 5);
            compassView2top = (float) (relate_compass2.getHeight() / 4);
            compassView2width = compass_f2.getWidth();
            compassView2height = compass_f2.getHeight();

            compassViewLeft = relate_compass.getWidth() * 3 / 100;
            compassViewWidth = compass_f.getWidth();
            compassViewHeight = compass_f.getHeight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.menu_frame);
        setContentView(R.layout.map);
        // When a navigation bar is present, the map content is padded by its height so the bottom
        // controls are not drawn under it.
        if (MeasureUtil.checkNavigationBar(MapActivity.this)) {
            map_content.setPadding(0, 0, 0, MeasureUtil.getNavigationBarHeight(MapActivity.this));
        }
        // The tile format and the three share SDKs are set up before the map fragment starts
        // loading, so they exist before any callback can use them.
        initMapUrl();
        initWeixin();
        initWeibo(savedInstanceState);
        initFacebook();
        // The map loads asynchronously and then calls onMapReady. Its view starts hidden, so the
        // paper map is what the user sees first.
        SupportMapFragment googleMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
        googleMapFragment.getMapAsync(this);
        googleMapView = googleMapFragment.getView();
        googleMapView.setVisibility(View.GONE);

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        System.out.println(" metric.widthPixels " + metric.widthPixels);
        // Sizes are designed for a 480-pixel-wide screen and scaled by sb. Example: 1080 pixels
        // gives sb = 2.25, spotHeight = 180, spotWidth = (int)(180 / 96 * 114) = 213, textSize =
        // 36, text_x = 36, text_y = 72, textSize2 = 40, text_x2 = 72 and text_y2 = 103.
        int dw = 480;
        float sb = (float) metric.widthPixels / dw;
        spotHeight = (int) (80f * sb);
        spotWidth = (int) ((float) spotHeight / 96 * 114);
        textSize = (int) (16f * sb);
        text_x = (int) (16f * sb);
        text_y = (int) (32f * sb);
        textSize2 = (int) (18f * sb);
        text_x2 = (int) (32f * sb);
        text_y2 = (int) (46f * sb);

        // The menu opens from the right. With TOUCHMODE_NONE on the content, it opens only through
        // rightImg, not by swiping.
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        // slidingmenu 阴影
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        // slidingmenu 内容部分的渐变度
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // route_id is the only input of this screen. Here it chooses the Google map centre. Below,
        // it selects the database rows and, as route_id - 1, every AppCache and App.routeFiles
        // row.
        String route_id = getIntent().getStringExtra("route_id");

        final String languageKey = LanguageUtils.LanguageKey;
        Log.e("languageKey", "------------ languageKey is: " + languageKey);

        initCenterLatLng(route_id);

        // The route is read through its own helper, which is closed in finally. An exception is
        // only printed and leaves route unset.
        DBHelper dbHelper = new DBHelper(this);
        try {
            route = dbHelper.getRouteById(route_id, LanguageUtils.LanguageKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        title.setText(route.name);

        // Route "3" reads row 2 of AppCache.style. The row holds the background, then the east,
        // north, south and west strip drawables.
        style = AppCache.style[Integer.valueOf(route.route_id) - 1];
        bg = style[0];
        mapTop.setBackgroundResource(bg);
        mapBottom.setBackgroundResource(bg);
        int style_e = style[1];
        style_n = style[2];
        int style_s = style[3];
        int style_w = style[4];

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        System.out.println(" metric.widthPixels " + metric.widthPixels);

        nLinearLayout.setBackgroundResource(style_n);
        sLinearLayout.setBackgroundResource(style_s);
        wLinearLayout.setBackgroundResource(style_w);
        eLinearLayout.setBackgroundResource(style_e);
        // The spot list fragment fills the secondary (right-hand) menu.
        spotListFragment = new SpotListFragment(route);
        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame_two, spotListFragment).commit();

        imageInfo = AppCache.images[Integer.valueOf(route.route_id) - 1];
        // The full route bitmap is shown in img_map. Its pixel width anchors the scale used for
        // every overlay.
        mapBitmap = CodeUtils.getBitmapByResources(this.getResources(),
                imageInfo[0]);
        mapBitmap_w = (float) mapBitmap.getWidth();
        img_map.setImageBitmap(mapBitmap);
        dbHelper = new DBHelper(this);
        spotList = dbHelper.getSpotList(LanguageUtils.LanguageKey,
                route.route_id);
        buildingList = dbHelper.getBuildingList(
                LanguageUtils.LanguageKey, route.route_id);
        itemList = dbHelper.getItems(LanguageUtils.LanguageKey,
                route.route_id);
        itemCategoryList = dbHelper.getItemCategorys(LanguageUtils.LanguageKey);
        // Categories are indexed by categ_id so items can find their icon. When two categories
        // share an id, the later one wins.
        itemCategoryMap = new HashMap<>();
        for (int i = 0; i < itemCategoryList.size(); i++) {
            ItemCategory itemCategory = itemCategoryList.get(i);
            itemCategoryMap.put(itemCategory.categ_id, itemCategory);
        }

        dbHelper.close();

        // CENTER_CROP fills the view, and zoom is capped at five times. Every matrix change goes
        // to MatrixChangeListener.
        mAttacher = new PhotoViewAttacher(img_map);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttacher.setMaxScale(5);
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        // Hit-tests the tap against items, then spots, then buildings, each from the last index
        // down. A view added later, and so drawn on top, is checked before the one under it. The
        // first match handles the tap and ends the search.
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                Log.i("-----------", "mAttacher.setOnViewTapListener");
                RectF rect = mAttacher.getDisplayRect();
                int index = 0;
                index = itemList.size() - 1;
                for (; index >= 0; index--) {
                    Item item = itemList.get(index);
                    if (item.imageView != null) {
                        final ImageView imageView = item.imageView;
                        float _x = imageView.getX();
                        float _y = imageView.getY();
                        float w = (float) imageView.getWidth();
                        float h = (float) imageView.getHeight();
                        // The path's corners are (x, y), (x + h, y), (x + w, y + h) and (x, y +
                        // h), and only its bounds are used. That gives a box from x to x + max(w,
                        // h) wide and h high. Example: w = 213 and h = 180 give a 213 by 180 box
                        // at the view's position.
                        Path path = new Path();
                        path.moveTo(_x, _y);
                        path.lineTo(_x + h, _y);
                        path.lineTo(_x + w, _y + h);
                        path.lineTo(_x, _y + h);
                        final RectF rectF = new RectF();
                        path.computeBounds(rectF, true);
                        if (rectF.contains(x, y)) {
                            // An invisible item does not absorb the tap; the search goes on with
                            // the views beneath it.
                            if (imageView.getVisibility() != View.VISIBLE) {
                                continue;
                            }
                            // Only one popup row is visible at a time. The previous row is hidden
                            // at once and tagged, so its fade-in callback discards it.
                            if (last_map_item_row != null) {
                                last_map_item_row.setTag("end");
                                last_map_item_row.clearAnimation();
                                last_map_item_row.setVisibility(View.GONE);
                            }
                            final LinearLayout linearLayout = (LinearLayout) layoutInflater
                                    .inflate(R.layout.map_item_row, null);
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
                            // The icon resource name is the category file name before the first
                            // dot, lower-cased, so "Cafe.png" becomes drawable "cafe".
                            // getIdentifier returns 0 when no such drawable exists.
                            final String imageName = StringUtils.substringBefore(item.itemCategory.icon_name, ".").toLowerCase();
                            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
                            itemImage.setImageResource(id);

                            // The row fades in over 500 ms. alpha_2 starts when that ends and
                            // waits 2000 ms before its own 500 ms fade-out, so a row is gone about
                            // three seconds after the tap.
                            final AlphaAnimation alpha_1 = new AlphaAnimation(0, 1);
                            alpha_1.setDuration(500);
                            final AlphaAnimation alpha_2 = new AlphaAnimation(1,
                                    0);
                            alpha_2.setStartOffset(2000);
                            alpha_2.setDuration(500);

                            map_content.addView(linearLayout);
                            linearLayout.setAnimation(alpha_1);
                            linearLayout.setVisibility(View.VISIBLE);

                            alpha_2.setAnimationListener(new Animation.AnimationListener() {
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
                            alpha_1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // Reads the tag of whichever row is current when this fade-in
                                    // ends. If that tag is "end", this row is removed now;
                                    // otherwise the fade-out is attached and started.
                                    if ("end".equals(last_map_item_row.getTag())) {
                                        linearLayout.clearAnimation();
                                        map_content.removeView(linearLayout);
                                    } else {
                                        linearLayout.clearAnimation();
                                        linearLayout.setAnimation(alpha_2);
                                        alpha_2.start();
                                    }
                                }
                            });

                            return;
                        }
                    }
                }
                // A tap inside a spot's box ends the search even if the spot has no detail page.
                // SpotInfoActivity opens only for visible spots whose hasDetail is "1".
                index = spotList.size() - 1;
                for (; index >= 0; index--) {
                    Spot spot = spotList.get(index);
                    if (spot.getImageView() != null) {
                        float _x = spot.getImageView().getX();
                        float _y = spot.getImageView().getY();
                        float w = (float) spot.getImageView().getWidth();
                        float h = (float) spot.getImageView().getHeight();
                        Path path = new Path();
                        path.moveTo(_x, _y);
                        path.lineTo(_x + h, _y);
                        path.lineTo(_x + w, _y + h);
                        path.lineTo(_x, _y + h);
                        RectF rectF = new RectF();
                        path.computeBounds(rectF, true);
                        System.out.println("onViewTap  x " + x);
                        System.out.println("onViewTap  y " + y);
                        System.out.println("onViewTap  img_map.getHeight " + img_map.getWidth());
                        System.out.println("onViewTap  img_map.getHeight " + img_map.getHeight());
                        System.out.println("onViewTap  img_map.top " + rect.top);
                        System.out.println("onViewTap  img_map.left " + rect.left);
                        System.out.println("onViewTap  spot x " + spot.getImageView().getX());
                        System.out.println("onViewTap  spot y " + spot.getImageView().getY());
                        System.out.println("onViewTap  spot Width " + spot.getImageView().getWidth());
                        System.out.println("onViewTap  spot Height " + spot.getImageView().getHeight());
                        System.out.println("onViewTap  spot z1 " + _x + " " + _y);
                        System.out.println("onViewTap  spot z2 " + (_x + w) + " " + _y);
                        System.out.println("onViewTap  spot z3 " + (_x + w) + " " + (_y + h));
                        System.out.println("onViewTap  spot z4 " + _x + " " + (_y + h));
                        if (rectF.contains(x, y)) {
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
                // Buildings are the last layer tested. Visibility is part of the hit condition, so
                // hidden buildings let the tap fall through.
                for (index = buildingList.size() - 1; index >= 0; index--) {
                    Building building = buildingList.get(index);
                    if (building.getImageView() != null) {
                        float _x = building.getImageView().getX();
                        float _y = building.getImageView().getY();
                        float w = (float) building.getImageView().getWidth();
                        float h = (float) building.getImageView().getHeight();
                        Path path = new Path();
                        path.moveTo(_x, _y);
                        path.lineTo(_x + h, _y);
                        path.lineTo(_x + w, _y + h);
                        path.lineTo(_x, _y + h);
                        RectF rectF = new RectF();
                        path.computeBounds(rectF, true);
                        if (rectF.contains(x, y) && building.getImageView().getVisibility() == View.VISIBLE) {
                            if(CodeUtils.isNotEmpty(building.spot_id)){
                                // 跳转到详情
                                Intent intent = new Intent();
                                intent.putExtra("route", route);
                                intent.putExtra("spot_id", building.spot_id);
                                intent.setClass(MapActivity.this, SpotInfoActivity.class);
                                startActivity(intent);
                            }else{
                                // 弹出图片！
                                final String imageName = StringUtils.substringBefore(building.imagename, ".").toLowerCase()+"_full";
                                // A building without spot_id shows its large picture. An imagename
                                // of "Tower.png" looks up drawable "tower_full", and nothing
                                // happens when that drawable is missing (id 0).
                                int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                                if(imageId > 0){
                                    showImageView(imageId,building.name);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        });

        // Origin and pixels-per-degree for this route. getXYByUserLocalhost needs them before the
        // first matrix change.
        coordinates = AppCache.coordinates[Integer.valueOf(route.route_id) - 1];
        xy = AppCache.xy[Integer.valueOf(route.route_id) - 1];

        // The order of addView sets the drawing order in imageContext: nearby circle at the
        // bottom, then buildings, spots and items, with the user pin on top. The tap search above
        // relies on items and spots lying above buildings.
        initNearbyImage();
        initBuilding();
        initSpot();
        initItem();

        initLocalImage();
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showSecondaryMenu();
            }
        });

        // Toggles between the two maps. Returning to the paper map reapplies the category filter
        // to the overlays. Switching to the Google map hides the pin, the circle and all overlays,
        // and only warns when offline.
        openGoogleMap.setVisibility(View.VISIBLE);
        openGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleMapView.getVisibility() == View.VISIBLE) {
                    googleMapView.setVisibility(View.GONE);
                    img_map.setVisibility(View.VISIBLE);
                    refreshMark();
                    openGoogleMap.setImageResource(R.drawable.btn_google_map);
                } else {
                    googleMapView.setVisibility(View.VISIBLE);
                    img_map.setVisibility(View.GONE);
                    // 隐藏userPin nearbyCircle
                    localImage.setVisibility(View.INVISIBLE);
                    nearbyImage.setVisibility(View.INVISIBLE);
                    // 隐藏纸地图上的所有标记
                    hideMark();
                    if (!ActivityUtils.isConnecting(MapActivity.this)) {
                        Toast.makeText(MapActivity.this, getString(R.string.PleseOpenInternetConnection), Toast.LENGTH_SHORT).show();
                    }
                    openGoogleMap.setImageResource(R.drawable.btn_paper_map);
                }
            }
        });
        infoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IntroductionDialog introductionDialog = new IntroductionDialog(MapActivity.this, route);
                introductionDialog.show();

            }
        });
        busImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BusRouteDialog busRouteDialog = new BusRouteDialog(MapActivity.this, route);
                busRouteDialog.show();
            }
        });
        // The dialog receives categorySelect itself. On OK, the paper overlays are filtered again,
        // and the Google map is rebuilt if it is showing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ItemCategoryDialog itemCategoryDialog = new ItemCategoryDialog(MapActivity.this, categorySelect);
                itemCategoryDialog.setOnOKClickListener(new ItemCategoryDialog.OnOKClickListener() {
                    @Override
                    public void onOKClickListener(List<String> chooseCategorys) {
                        refreshMark();
                        if (mGoogleMap != null && googleMapView.getVisibility() == View.VISIBLE) {
                            // clear() also removes the tile overlay, so the overlay is added again
                            // before the markers.
                            mGoogleMap.clear();
                            mapAddTileOverlay(mGoogleMap);
                            // 重绘
                            boolean itemsAdded = false;
                            for (int i = 0; i < chooseCategorys.size(); i++) {
                                // Category "1" stands for spots together with buildings; the
                                // first other id adds the markers of all selected item categories.
                                if (chooseCategorys.get(i).equals("1")) {
                                    // spots and building
                                    initBuildingMarkerList();
                                    initSpotMarkerList();
                                } else if (!itemsAdded) {
                                    initItemMarkerList(chooseCategorys);
                                    itemsAdded = true;
                                }
                            }
                        }
                    }
                });
                itemCategoryDialog.show();
            }
        });
        // Share buttons start hidden; shareImg flips their panel between GONE and VISIBLE.
        shareLinearLayout.setVisibility(View.GONE);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLinearLayout.setVisibility((shareLinearLayout.getVisibility() == View.GONE ? View.VISIBLE
                        : View.GONE));
            }
        });
        // With no video URL, a notice is shown. Otherwise a confirmation dialog opens the URL in a
        // viewer.
        videoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CodeUtils.isEmpty(route.video)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.coming_soon)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    // In this dialog the positive button is labelled Cancel and does nothing,
                    // while the negative button, labelled OK, starts the ACTION_VIEW Intent.
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.VideoNeedOnline)).setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse(route.video);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });
        relate_compass = (LinearLayout) findViewById(R.id.relate_compass);
        relate_compass2 = (RelativeLayout) findViewById(R.id.relate_compass2);
        // Two compass views. The one built with true goes in the small container and the other in
        // the large container. The large container starts invisible, so only the small compass
        // shows.
        compassView = new CompassView(this, true);
        compassView2 = new CompassView(this);
        relate_compass.addView(compassView, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        relate_compass2.addView(compassView2, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        relate_compass2.setVisibility(View.INVISIBLE);
        compass_f = (FrameLayout) relate_compass.findViewById(R.id.compassf);
        compass_f2 = (FrameLayout) relate_compass2.findViewById(R.id.compassf2);

        compass_f.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canClick) {
                    // Grows the small compass onto the large one. wc is the width ratio, and the
                    // translation moves the scaled compass's centre onto the large compass's
                    // centre. Example: widths 100 and 400 give wc = 4. With compassView2top 100,
                    // large height 400 and small height 100, h = 100 + 200 - 200 = 100. With
                    // compassView2left 100 and compassViewLeft 32, w = 100 + 200 - 200 - 128 =
                    // -28.
                    float wc = (float) compassView2width / compassViewWidth;
                    Animation mScaleAnimation = new ScaleAnimation(1, wc, 1, wc);
                    mScaleAnimation.setDuration(1000);
                    mScaleAnimation.setFillAfter(true);
                    mScaleAnimation.setFillEnabled(true);

                    float h = compassView2top + compassView2height / 2 - compassViewHeight * wc / 2;
                    float w = compassView2left + compassView2width / 2 - compassViewWidth * wc / 2 - compassViewLeft * wc;
                    Animation mTranslateAnimation = new TranslateAnimation(0, w, 0, h);
                    mTranslateAnimation.setDuration(1000);

                    // AnimationSet(false) lets each child keep its own interpolator. fillAfter
                    // keeps the final frame until the container is hidden at the end.
                    AnimationSet mAnimationSet = new AnimationSet(false);
                    mAnimationSet.addAnimation(mScaleAnimation);
                    mAnimationSet.setFillAfter(true);
                    mAnimationSet.setFillEnabled(true);
                    mAnimationSet.addAnimation(mTranslateAnimation);
                    mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Only the compass that is showing stays registered. The small one
                            // unregisters as the animation starts, and the large one registers
                            // once it is visible.
                            compassView.unregister();

                            canClick = false;

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            relate_compass.setVisibility(View.GONE);
                            relate_compass.clearAnimation();

                            canClick2 = true;
                            relate_compass2.setVisibility(View.VISIBLE);
                            compassView2.register();
                        }
                    });

                    relate_compass.startAnimation(mAnimationSet);
                }

            }
        });

        compass_f2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canClick2) {
                    // Shrinks the large compass back. wc is now the small width over the large
                    // width, and the translation undoes the large compass's offset. Example: wc =
                    // 100 / 400 = 0.25. compassView2left 100 and compassViewLeft 32 give w = 25 -
                    // 32 = -7, so the view moves 7 pixels right. compassView2top 100 gives h = 25,
                    // so it moves 25 pixels up.
                    float wc = (float) compassViewWidth / compassView2width;
                    float hc = (float) compassViewHeight / compassView2height;
                    Animation mScaleAnimation = new ScaleAnimation(1, wc, 1, wc);
                    mScaleAnimation.setDuration(1000);
                    mScaleAnimation.setFillAfter(true);
                    mScaleAnimation.setFillEnabled(true);

                    float w = compassView2left * wc - compassViewLeft;
                    float h = compassView2top * wc;
                    Animation mTranslateAnimation = new TranslateAnimation(0, -w, 0, -h);
                    mTranslateAnimation.setDuration(1000);

                    AnimationSet mAnimationSet = new AnimationSet(false);
                    mAnimationSet.addAnimation(mScaleAnimation);
                    mAnimationSet.setFillAfter(true);
                    mAnimationSet.setFillEnabled(true);
                    mAnimationSet.addAnimation(mTranslateAnimation);
                    mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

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

                    relate_compass2.startAnimation(mAnimationSet);
                }

            }
        });

        // The route title is stored in shared preferences and copied, with the website, into the
        // share fields. The share image is the route's file in App.routeFiles.
        // BitmapFactory.decodeFile returns null when it cannot read the file, which sends
        // Facebook, Weibo and WeChat to their fallbacks.
        sharedPreferences.edit().putString("title", route.name).commit();
        shareTitle = route.name;
        shareUrl = route.website;
        File routeFile = App.routeFiles[Integer.valueOf(route.route_id) - 1];
        shareImage = BitmapFactory.decodeFile(routeFile.getPath());
        shareImgUri = Uri.fromFile(routeFile);

        // Each share button follows the same pattern. Offline, only a notice is shown; online, a
        // confirmation dialog runs the matching share method on OK.
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isConnecting(MapActivity.this)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    shareToWeChat();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });

        // Facebook uses the same offline notice and confirmation, then calls shareToFacebook.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isConnecting(MapActivity.this)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    shareToFacebook();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });

        // Twitter uses the same flow, then calls shareToTwitter.
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isConnecting(MapActivity.this)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    shareToTwitter();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });

        // Weibo uses the same flow, then calls shareToWeibo.
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.isConnecting(MapActivity.this)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MapActivity.this)
                            .setTitle(getString(R.string.Hints))
                            .setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    shareToWeibo();
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * 路线地图不同, 初始化中心点也不同
     */
    private void initCenterLatLng(String id){
        // Route ids "1" to "8" are compared ignoring case. Any other id leaves centerLatLng null
        // and initZoom 0 for onMapReady.
        if(id.equalsIgnoreCase("1")){
            centerLatLng = new LatLng(DataUtil.r1_gMapStartLatitude, DataUtil.r1_gMapStartLongitude);
            initZoom = DataUtil.r1_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("2")){
            centerLatLng = new LatLng(DataUtil.r2_gMapStartLatitude, DataUtil.r2_gMapStartLongitude);
            initZoom = DataUtil.r2_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("3")){
            centerLatLng = new LatLng(DataUtil.r3_gMapStartLatitude, DataUtil.r3_gMapStartLongitude);
            initZoom = DataUtil.r3_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("4")){
            centerLatLng = new LatLng(DataUtil.r4_gMapStartLatitude, DataUtil.r4_gMapStartLongitude);
            initZoom = DataUtil.r4_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("5")){
            centerLatLng = new LatLng(DataUtil.r5_gMapStartLatitude, DataUtil.r5_gMapStartLongitude);
            initZoom = DataUtil.r5_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("6")){
            centerLatLng = new LatLng(DataUtil.r6_gMapStartLatitude, DataUtil.r6_gMapStartLongitude);
            initZoom = DataUtil.r6_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("7")){
            centerLatLng = new LatLng(DataUtil.r7_gMapStartLatitude, DataUtil.r7_gMapStartLongitude);
            initZoom = DataUtil.r7_gMapInitZoom;
        }
        else if(id.equalsIgnoreCase("8")){
            centerLatLng = new LatLng(DataUtil.r8_gMapStartLatitude, DataUtil.r8_gMapStartLongitude);
            initZoom = DataUtil.r8_gMapInitZoom;
        }
    }

    /**
     * 根据语言选择瓦片地址
     */
    private void initMapUrl() {
        // Each of the six language keys has its own tile folder; for route 3, zoom 15, x 26700 and
        // y 14300, the English pattern ends in r3/en/15/26700/14300.png. Any other key leaves
        // MAP_URL_FORMAT as the empty string.
        if ("pt".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/pt/%d/%d/%d.png";
        } else if ("en".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/en/%d/%d/%d.png";
        } else if ("ja".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/ja/%d/%d/%d.png";
        } else if ("ko".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/ko/%d/%d/%d.png";
        } else if ("zh-Hans".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/zh-Hans/%d/%d/%d.png";
        } else if ("zh-Hant".equals(LanguageUtils.LanguageKey)) {
            MAP_URL_FORMAT = "http://files.example/mgto/route/test/googlemaptile/r%d/zh-Hant/%d/%d/%d.png";
        }
    }
    /**
     * The nearby circle is added to imageContext first, so every marker is drawn over it. It stays
     * invisible until a GPS fix inside the map places it.
     */
    public void initNearbyImage() {
        nearbyImageWidth = 240;
        nearbyImage = new ImageView(this);
        nearbyImage.setImageResource(R.drawable.sb);
        nearbyImage.setScaleType(ImageView.ScaleType.FIT_XY);
        nearbyImage.setLayoutParams(new FrameLayout.LayoutParams(nearbyImageWidth , nearbyImageWidth ));
        imageContext.addView(nearbyImage);
        nearbyImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The user pin keeps a fixed 80 by 80 size at every zoom and stays invisible until it is
     * placed.
     */
    public void initLocalImage() {
        localImageWidth = 80;
        localImage = new ImageView(this);
        Bitmap bitmap = CodeUtils.getBitmapByResources(this.getResources(), R.drawable.user_pin_2x);
        localImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        localImage.setLayoutParams(new FrameLayout.LayoutParams(localImageWidth, localImageWidth));
        localImage.setImageBitmap(bitmap);
        imageContext.addView(localImage);
        localImage.setVisibility(View.INVISIBLE);
    }

    /**
     * A bitmap position counts as on the map only when it lies strictly inside 0..2000 by 0..1825.
     * The {0, 0} returned when there is no location fails the x > 0 test, so the pin is hidden.
     */
    public boolean isDisplay(int x, int y) {
        return x > 0 && x < 2000 && y > 0 && y < 1825;
    }

    /**
     * 将用户GPS坐标换算为纸地图坐标
     */
    public double[] getXYByUserLocalhost() {
        // Converts the last location to bitmap pixels as the distance from the route origin times
        // pixels per degree. Example: longitude 113.5400, origin 113.5300 and xy[0] = 100000 give
        // x = 0.01 * 100000 = 1000. Math.abs folds points west or north of the origin onto the
        // map, so callers also test currentUserLocation against coordinates to hide such points.
        // Without a location the result is {0, 0}, and currentUserLocation keeps its previous
        // value.
        LatLngEnter latLng = ActivityUtils.getLocationInfo(this);
        double x = 0, y = 0;
        if (latLng != null) {
            double log = latLng.longitude;
            double lat = latLng.latitude;
            currentUserLocation = new LatLng(lat, log);

            x = (Math.abs((log - coordinates[1]))) * xy[0];
            y = (Math.abs((lat - coordinates[0]))) * xy[1];

            Log.d(App.TAG, "GPS坐标: getXYByUserLocalhost log = " + log);
            Log.d(App.TAG, "GPS坐标: getXYByUserLocalhost lat = " + lat);
            Log.d(App.TAG, "纸地图坐标: getXYByUserLocalhost x =" + (int) (x));
            Log.d(App.TAG, "纸地图坐标: getXYByUserLocalhost y =" + (int) (y));

        }
        return new double[]{x, y};
    }

    /**
     * Creates one numbered overlay per spot that has map coordinates. A spot with a null
     * coordinate, or with both set to "0", gets no view, and every later loop skips it through its
     * null ImageView.
     */
    public void initSpot() {
        Bitmap bitmap1 = CodeUtils.getBitmapByResources(this.getResources(),
                imageInfo[1]);
        Bitmap bitmap4 = CodeUtils.getBitmapByResources(this.getResources(),
                imageInfo[4]);
        Spot spot = null;
        for (int i = 0; i < spotList.size(); i++) {
            spot = spotList.get(i);
            if (spot.mapx != null && spot.mapy != null && !("0".equals(spot.mapx) && "0".equals(spot.mapy))) {
                ImageView image = new ImageView(this);
                image.setTag(spot);
                Bitmap tempBitmap = CodeUtils.createPhoto(spotHeight, spotHeight,
                        bitmap1);
                image.setLayoutParams(new FrameLayout.LayoutParams(spotHeight, spotHeight));
                // The label is the spot_id, padded with a leading space below 10 so one and two
                // digits sit alike: "7" draws " 7" and "12" draws "12".
                int index = Integer.valueOf(spot.spot_id);
                Bitmap icon = newIcon(tempBitmap, index >= 10 ? "" + index : " " + index);
                // The square copy is recycled once newIcon has drawn it into a new bitmap. The
                // shared icon sources are recycled after the loop.
                ActivityUtils.recycle(tempBitmap);
                image.setImageBitmap(icon);
                imageContext.addView(image);
                spot.setImageView(image);
            }
        }
        ActivityUtils.recycle(bitmap1);
        ActivityUtils.recycle(bitmap4);
    }

    /**
     * Creates overlays for items that have map coordinates, and links each such item to its
     * category and view; the tap popup later reads both.
     */
    private void initItem() {
        Item item = null;
        ItemCategory itemCategory = null;
        Bitmap tempBitmap, tempBitmap1, bitmap2;
        // j numbers only the category "2" items that get a view, in list order. The third such
        // item draws " 3" no matter where it sits in itemList.
        int j = 1;
        for (int i = 0; i < itemList.size(); i++) {
            item = itemList.get(i);
            if (item.mapx != null && item.mapy != null && !("0".equals(item.mapx) && "0".equals(item.mapy))) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(new FrameLayout.LayoutParams(spotWidth, spotHeight));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setTag(item);
                itemCategory = itemCategoryMap.get(item.categ_id);
                item.itemCategory = itemCategory;
                item.imageView = image;
                // Category "2" icons are squared to spotHeight and numbered in white by newIcon2.
                // Every other category shows its plain icon.
                if ("2".equals(item.categ_id)) {
                    final String imageName = StringUtils.substringBefore(itemCategory.icon_name, ".").toLowerCase();
                    int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    tempBitmap = CodeUtils.getBitmapByResources(this.getResources(), id);
                    tempBitmap1 = CodeUtils.createPhoto(spotHeight, spotHeight, tempBitmap);
                    Bitmap icon = newIcon2(tempBitmap1, j >= 10 ? "" + j : " " + j);
                    image.setImageBitmap(icon);
                    imageContext.addView(image);
                    ActivityUtils.recycle(tempBitmap);
                    ActivityUtils.recycle(tempBitmap1);
                    j++;
                } else {
                    // 添加logo
                    final String imageName = StringUtils.substringBefore(itemCategory.icon_name, ".").toLowerCase();
                    int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    bitmap2 = CodeUtils.getBitmapByResources(this.getResources(), id);
                    image.setImageBitmap(bitmap2);
                    imageContext.addView(image);
                }
            }
        }
    }

    /**
     * Creates a view for each building that has map coordinates. The view is buildingWidth square,
     * and onMatrixChanged rescales it and centres it on mapx, mapy.
     */
    public void initBuilding() {
        buildingWidth = 200;
        for (int i = 0; i < buildingList.size(); i++) {
            Building building = buildingList.get(i);
            final String imageName = StringUtils.substringBefore(building.imagename, ".").toLowerCase();
            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
            Bitmap bitmap2 = CodeUtils.getBitmapByResources(this.getResources(), id);
            // Every building keeps its icon, so index i stays building i for the Google map markers.
            buildingBitmapList.add(bitmap2);
            if (building.mapx != null && building.mapy != null && !("0".equals(building.mapx) && "0".equals(building.mapy))) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(new FrameLayout.LayoutParams((int) buildingWidth, (int) buildingWidth));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setTag(building);
                image.setImageBitmap(bitmap2);
                imageContext.addView(image);
                building.setImageView(image);
            }
        }

    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size, then draws the text on it in
     * bold white at textSize2, with its baseline at (text_x2, text_y2). The caller keeps ownership
     * of the source bitmap.
     */
    public Bitmap newIcon2(Bitmap bitmap, String text) {
        Bitmap icon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 图片
        Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 图边界
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        Canvas canvas = new Canvas(icon);
        canvas.drawBitmap(bitmap, src, dst, photoPaint);

        TextPaint textPaint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setTextSize(textSize2);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(getResources().getColor(
                android.R.color.white));
        System.out.println(" bitmap.getWidth() " + bitmap.getWidth());
        canvas.drawText(text, text_x2,
                text_y2, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        // store
        canvas.restore();
        return icon;
    }

    /**
     * Works like newIcon2, except the text uses textSize, the (text_x, text_y) baseline and the
     * route colour from imageInfo[5].
     */
    public Bitmap newIcon(Bitmap bitmap, String text) {
        Bitmap icon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 图片
        Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); // 图边界
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        Canvas canvas = new Canvas(icon);
        canvas.drawBitmap(bitmap, src, dst, photoPaint);

        TextPaint textPaint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(getResources().getColor(
                imageInfo[5]));
        System.out.println(" bitmap.getWidth() " + bitmap.getWidth());
        canvas.drawText(text, text_x,
                text_y, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        // store
        canvas.restore();
        return icon;
    }

    /**
     * The receiver listens for the action MapActivity.class.toString(), so a sender must use that
     * exact string. The visible compass is registered and the north highlight loop starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        long timeMillisStart = System.currentTimeMillis();
        gpsReceiver = new GPSReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MapActivity.class.toString());
        registerReceiver(gpsReceiver, filter);

        if (relate_compass.getVisibility() == View.VISIBLE) {
            compassView.register();
        } else {
            compassView2.register();
        }
        compass_o_n_handler.post(compass_o_n_runnable);

        long timeMillisEnd = System.currentTimeMillis();
        System.out.println("------------ onResume load time: " + (timeMillisEnd - timeMillisStart) + "s");
    }

    /**
     * Undoes onResume in the same shape: receiver off, visible compass unregistered, highlight
     * loop stopped.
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
     * Releases the route bitmap and every overlay view, then empties and nulls the lists, so the
     * null checks in refreshMark and hideMark stop any further work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAttacher.cleanup();
        this.dismissImageView();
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
                Item item = itemList.get(i);
                ActivityUtils.recycleImageView(item.imageView);
                item.imageView = null;
            }
            itemList.clear();
            itemList = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Polls the visible compass every 20 ms while the activity is resumed, and shows the highlight
     * drawable on the north strip while the compass reports a north change. If neither container
     * is VISIBLE, the previous value is kept. onResume posts the loop and onPause removes it.
     */
    Handler compass_o_n_handler = new Handler();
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
            compass_o_n_handler.postDelayed(compass_o_n_runnable, 20);

        }
    };

    /**
     * Building markers show only between zoom 16.5 and 18 inclusive: 17.2 shows them, while 16.4
     * and 18.5 hide them. The check runs over every zoom group, but only when the zoom has changed
     * since the last call.
     */
    GoogleMap.OnCameraMoveListener onCameraMoveListener = new GoogleMap.OnCameraMoveListener() {

        @Override
        public void onCameraMove() {
            CameraPosition cp = mGoogleMap.getCameraPosition();// 地图变化过程中的移动监听器
            if (mOldZoom != cp.zoom) {
                Log.e("googleMap", "" + cp.zoom);
                mOldZoom = cp.zoom;

                for (int i = 0; i < mZoomBuildingMarkerList.size(); i++) {
                    if (mOldZoom >= 16.5 && mOldZoom <= 18) {
                        showMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
                    } else {
                        hideMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
                    }
                }
            }
        }
    };

    /**
     * A zoom group with no list leaves the map unchanged.
     */
    private void showMarkers(List<Marker> markers) {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setVisible(true);
            }
        }
    }

    private void hideMarkers(List<Marker> markers) {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Configures the map, adds the route tiles, builds markers for the current selection, centres
     * on the route and installs the listeners. The camera listener is set after moveCamera, so
     * that move does not reach it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);

        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMyLocationButtonClickListener(this);

        // The my-location layer is requested only when ActivityUtils.isOPen reports true, and
        // enableMyLocation may first ask for the permission.
        if (ActivityUtils.isOPen(this)) {
            enableMyLocation();
        }
        // Tiles come first and markers after, so markers are drawn over the tile overlay; building
        // markers start hidden.
        mapAddTileOverlay(googleMap);

        // 初始化所有标记的list
        initSpotMarkerList();
        initItemMarkerList(categorySelect);
        initBuildingMarkerList();

        // mOldZoom is read before moveCamera, so the loop below compares the zoom keys with the
        // zoom the map had before centring. SparseArray keys are in ascending order, which lets
        // the loop stop at the first key above that zoom.
        CameraPosition cp = mGoogleMap.getCameraPosition();
        mOldZoom = cp.zoom;

        // 初始化google中心点
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, initZoom));
        System.out.println("中心点坐标 centerLatLng(" + centerLatLng.latitude + ", " + centerLatLng.longitude + "), initZoom = " + initZoom);

        for (int i = 0; i < mZoomBuildingMarkerList.size(); i++) {
            if (mZoomBuildingMarkerList.keyAt(i) <= mOldZoom ) {
                showMarkers(mZoomBuildingMarkerList.get(mZoomBuildingMarkerList.keyAt(i)));
                continue;
            } else {
                break;
            }
        }

        // 添加zoom监听
        mGoogleMap.setOnCameraMoveListener(onCameraMoveListener);

        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        // A spot marker opens the first spot whose name equals the marker title and that has a
        // detail page. A building marker opens the spot or the large picture, as a tap on the
        // paper map does. Every path returns false, so the map's default handling (centring and
        // the info window) still happens.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (spotMarkerList.contains(marker)) {
                    Spot spot;
                    for (int i = 0; i < spotList.size(); i++) {
                        spot = spotList.get(i);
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
                    // Each building marker carries its building as the tag; the title confirms it.
                    for (int i = 0; i < buildingMarkerList.size(); i++) {
                        Marker buildingMarker = buildingMarkerList.get(i);
                        Building building = (Building) buildingMarker.getTag();
                        if (marker.equals(buildingMarker) && building.name.equals(marker.getTitle())) {
                            if (CodeUtils.isNotEmpty(building.spot_id)) {
                                // 跳转到详情
                                Intent intent = new Intent();
                                intent.putExtra("route", route);
                                intent.putExtra("spot_id", building.spot_id);
                                intent.setClass(MapActivity.this, SpotInfoActivity.class);
                                startActivity(intent);
                            } else{
                                // 弹出图片！
                                final String imageName = StringUtils.substringBefore(building.imagename, ".").toLowerCase()+"_full";
                                int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                                if(imageId > 0){
                                    showImageView(imageId,building.name);
                                }
                            }
                            return false;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, PermissionUtils asks for it with request code 1, and
            // onRequestPermissionsResult calls this method again once it is granted.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mGoogleMap != null) {
            // Access to the location has been granted to the app.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * 为景点所有marker初始化，封装至markerList内
     */
    private void initSpotMarkerList() {
        // Rebuilds the spot markers from scratch. The same spot icon and route font colour are
        // rendered through view_spot_image into one bitmap per spot.
        spotLatLngList.clear();
        spotMarkerList.clear();
        marker_font_color = AppCache.marker_font_color[Integer.valueOf(route.route_id) - 1];
        Bitmap spotBitmap = CodeUtils.getBitmapByResources(this.getResources(),
                imageInfo[1]);
        if (spotList != null && spotList.size() > 0) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                View spotView = this.getLayoutInflater().inflate(R.layout.view_spot_image, null);
                ImageView iv = (ImageView) spotView.findViewById(R.id.iv_spot_view);
                TextView tv = (TextView) spotView.findViewById(R.id.tv_spot_num);
                iv.setImageBitmap(spotBitmap);
                tv.setTextColor(ContextCompat.getColor(this, marker_font_color));
                // Numbers follow list position (i + 1), not spot_id, and spots without coordinates
                // still use up a number. If the third spot lacks a latitude, the markers read 1,
                // 2, 4.
                tv.setText(String.valueOf(i + 1));
                Bitmap bitmap = convertViewToBitmap(spotView);

                if (spot.latitude != null && !spot.latitude.equals("") && spot.longitude != null && !spot.longitude.equals("")) {
                    final LatLng latLng = new LatLng(Double.valueOf(spot.latitude), Double.valueOf(spot.longitude));
                    spotLatLngList.add(latLng);
                    final Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(spot.name)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    spotMarkerList.add(marker);
                    // Keeps a single entry under key 15, because append with an existing key
                    // replaces it; the value is spotMarkerList itself.
                    mZoomSpotMarkerList.append(15, spotMarkerList);
                }
            }
        }
    }

    /**
     * 为景点所有Wi-Fi marker初始化，封装至markerList内
     */
    private void initSpotMarkerWifiList(List<String> chooceCategorys) {
        // Wi-Fi markers appear only for spots whose wifigo is "1", and only while category "8" is
        // selected.
        spotMarkerWifiList.clear();
        if (spotList != null && spotList.size() > 0) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                if (spot.wifigo.equals("1")) {
                    if (chooceCategorys.contains("8")) {
                        View spotView = this.getLayoutInflater().inflate(R.layout.view_spot_image_wifi, null);
                        Bitmap bitmap = convertViewToBitmap(spotView);
                        if (spot.latitude != null && !spot.latitude.equals("") && spot.longitude != null && !spot.longitude.equals("")) {
                            Double wifiLongitude = Double.valueOf(spot.longitude);
                            // Shifts the Wi-Fi marker 0.00005 degrees east so it sits next to the
                            // spot marker instead of on it: 113.54 becomes 113.54005.
                            wifiLongitude += 0.00005;
                            final LatLng latLng = new LatLng(Double.valueOf(spot.latitude), wifiLongitude);
                            final Marker markerWifi = mGoogleMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(getResources().getString(R.string.wifi))
                                    .snippet(getResources().getString(R.string.free_wifi))
                                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                            spotMarkerWifiList.add(markerWifi);
                            mZoomSpotMarkerWifiList.append(15, spotMarkerWifiList);
                        }
                    }
                }

            }
        }
    }

    /**
     * 为所选分类的项目marker初始化，封装至itemMarkerList内
     */
    private void initItemMarkerList(final List<String> categorySelect) {
        // Builds markers for items whose category is selected. Category "2" items use the numbered
        // view_restaurant_image layout, numbered by position in the whole itemList (i + 1). Other
        // items use their category icon, with the content as snippet.
        itemMarkerList.clear();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                final Item item = itemList.get(i);
                ItemCategory itemCategory = itemCategoryMap.get(item.categ_id);
                View itemView = this.getLayoutInflater().inflate(R.layout.view_restaurant_image, null);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_spot_num);
                tv.setText(String.valueOf(i + 1));

                if (categorySelect.contains("2") && "2".equals(item.categ_id)) {
                    // Restaurant_icon特殊处理
                    final Bitmap bitmap = convertViewToBitmap(itemView);
                    if (item.latitude != null && !item.latitude.equals("") && item.longitude != null && !item.longitude.equals("")) {
                        final LatLng latLng = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(item.name)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                        itemMarkerList.add(marker);
                    }

                } else {
                    // The break after the first matching id gives each item at most one marker.
                    for (int j = 0; j < categorySelect.size(); j++) {
                        if (categorySelect.get(j).contains(item.categ_id)) {
                            // 除Restaurant_icon
                            final String imageName = StringUtils.substringBefore(itemCategory.icon_name, ".").toLowerCase();
                            int id = getResources().getIdentifier(imageName, "drawable", getPackageName());

                            Bitmap bitmap = CodeUtils.getBitmapByResources(this.getResources(), id);
                            if (item.latitude != null && !item.latitude.equals("") && item.longitude != null && !item.longitude.equals("")) {
                                final LatLng latLng = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                                Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                                        .position(latLng)
                                        .title(item.name)
                                        .snippet(item.content)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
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
     * 为建筑所有marker初始化，封装至buildingMarkerList内
     */
    private void initBuildingMarkerList() {
        // Each marker takes its icon from buildingBitmapList at the same index i, and carries its
        // Building as tag for the click listener. All are hidden at creation, and
        // onCameraMoveListener shows them in the 16.5 to 18 zoom band. An empty buildingList
        // leaves the previous marker list untouched.
        if (buildingList != null && buildingList.size() > 0) {
            buildingMarkerList.clear();
            for (int i = 0; i < buildingList.size(); i++) {
                final Building item = buildingList.get(i);
                if (item.latitude != null && !item.latitude.equals("") && item.longitude != null && !item.longitude.equals("")) {
                    final LatLng latLng = new LatLng(Double.valueOf(item.latitude), Double.valueOf(item.longitude));
                    Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(item.name)
                            .icon(BitmapDescriptorFactory.fromBitmap(buildingBitmapList.get(i))));
                    marker.setTag(item);
                    buildingMarkerList.add(marker);
                    // 批量隐藏
                    for (Marker marker1 : buildingMarkerList) {
                        marker1.setVisible(false);
                    }
                    mZoomBuildingMarkerList.put(16, buildingMarkerList);
                }
            }
        }
    }

    /**
     * 将View转换成Bitmap
     *
     * @param view
     * @return
     */
    public static Bitmap convertViewToBitmap(View view) {
        // Measures the view at its natural size (UNSPECIFIED in both directions), lays it out at
        // the origin and returns its drawing cache. This is what turns inflated layouts into
        // marker icons.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * 叠加路线地图瓦片
     *
     * @param googleMap
     */
    private void mapAddTileOverlay(GoogleMap googleMap) {
        // Tiles are 256 pixels square and named by route, zoom and tile x, y. Zoom 17 and above
        // return null, which the map treats as no tile. Example: route 2 at zoom 16 asks for
        // r2/<lang>/16/x/y.png, while zoom 17 asks for nothing.
        TileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                String s = String.format(Locale.US, MAP_URL_FORMAT, Integer.valueOf(route.route_id), zoom, x, y);
                double d = zoom;
                try {
                    if (d >= 17) {
                        // 该缩放级别没有瓦片
                        return null;
                    }
                    URL url = new URL(s);
                    return url;
                } catch (MalformedURLException e) {
                    // A malformed address is rethrown as AssertionError instead of being returned
                    // as a missing tile.
                    throw new AssertionError(e);
                }
            }

        };

        googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(
                tileProvider).fadeIn(true));
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // The button is disabled in onMapReady. Returning false lets the map still move the camera
        // to the user.
        Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT)
                .show();
        // Return false so that we don't consume the event and the default
        // behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the location request is handled. A denial is remembered and reported from
        // onResumeFragments.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }

    public class GPSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards to handleIntent on the main thread, where a receiver registered without a
            // handler runs.
            MapActivity.this.handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Acts only on the "UPDATE_GPS" extra, and only after the first matrix change has set
            // stateP, because placement needs the current scale and display rect.
            String action = intent.getStringExtra("ACTION");
            System.out.println(action.toString());
            if ("UPDATE_GPS".equals(action)) {
                if (stateP != null) {
                    double[] xy = getXYByUserLocalhost();

                    if (isDisplay((int) xy[0], (int) xy[1])) {
                        RectF rect = mAttacher.getDisplayRect();

                        // Uses the same placement as onMatrixChanged: bitmap pixels divided by the
                        // scale, plus the displayed image's offset, minus half the view size to
                        // centre it. Example: xy[0] = 1000, stateP = 2, rect.left = -50 and the
                        // 80-pixel pin give 500 - 50 - 40 = 410. The circle shrinks to 240 / 2 =
                        // 120 and sits at 500 - 50 - 60 = 390.
                        float localImageX = (float) (xy[0] / stateP + rect.left - localImage.getLayoutParams().width
                                / 2);
                        float localImageY = (float) (xy[1] / stateP + rect.top - localImage.getLayoutParams().height
                                / 2);

                        localImage.setX(localImageX);
                        localImage.setY(localImageY);

                        int _nearbyImageHeight = (int) (nearbyImageWidth / stateP);
                        int _nearbyImageWidth = (int) (nearbyImageWidth / stateP);
                        nearbyImage.getLayoutParams().height = _nearbyImageHeight;
                        nearbyImage.getLayoutParams().width = _nearbyImageWidth;

                        float nearbyImageX = (float)(xy[0]/stateP+rect.left-_nearbyImageHeight/2);
                        float nearbyImageY = (float)(xy[1]/stateP+rect.top-_nearbyImageWidth/2);

                        nearbyImage.setX(nearbyImageX);
                        nearbyImage.setY(nearbyImageY);

                        nearbyImage.requestLayout();
                        localImage.setVisibility(View.VISIBLE);
                        nearbyImage.setVisibility(View.VISIBLE);

                        Log.d(App.TAG, "handleIntent rect.left = " + rect.left);
                        Log.d(App.TAG, "handleIntent rect.top = " + rect.top);
                        Log.d(App.TAG, "纸地图用户位置坐标: handleIntent localImageX = " + localImageX);
                        Log.d(App.TAG, "纸地图用户位置坐标: handleIntent localImageY = " + localImageY);
                        Log.d(App.TAG, "纸地图用户范围坐标: handleIntent nearbyImageX = " + nearbyImageX);
                        Log.d(App.TAG, "纸地图用户范围坐标: handleIntent nearbyImageY = " + nearbyImageY);

                        // 路线5或用户在地图范围外时不显示用户位置
                        if ("5".equals(route.route_id) || (currentUserLocation.latitude > coordinates[0]) ||
                                currentUserLocation.longitude < coordinates[1] ) {
                            localImage.setVisibility(View.INVISIBLE);
                            nearbyImage.setVisibility(View.INVISIBLE);
                        } else {
                            localImage.setVisibility(View.VISIBLE);
                            nearbyImage.setVisibility(View.VISIBLE);
                        }
                        // The Google map check comes last, so it overrides the visibility set just
                        // above.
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

    }

    /**
     * Runs on every pan or zoom of the route map. p is bitmap pixels per screen pixel: a
     * 2000-pixel bitmap shown 4000 pixels wide gives p = 0.5, so each map coordinate is divided by
     * p (doubled) and offset by the displayed rect. p is stored in stateP for handleIntent.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rect) {
            // Any map movement closes the share panel.
            shareLinearLayout.setVisibility(View.GONE);
            float p = mapBitmap_w / rect.width();
            stateP = p;
            int i = 0;
            Spot spot = null;
            ImageView imageView;
            Item item;
            for (i = 0; i < spotList.size(); i++) {
                spot = spotList.get(i);
                imageView = spot.getImageView();
                if (imageView != null) {
                    // Spot and item icons keep their screen size and only move. Their bottom edge
                    // sits half a scaled reference height below the map point, and x is shifted by
                    // 11.30 of 64 reference pixels scaled to spotWidth. Example: mapx 800, mapy
                    // 600, p 0.5, rect (-100, -50), spotWidth 213 and spotHeight 180 give centre
                    // (1500, 1150) and bottom 1150 + 108 / 2 = 1204. So x = 1500 - 106 + 37.6 =
                    // 1431.6 and y = 1204 - 180 = 1024.
                    float tempHeight = sourceSpotHeight / p;
                    float centerX = ((float) Float.valueOf(spot.mapx) / p)
                            + rect.left;
                    float centerY = ((float) Float
                            .valueOf(spot.mapy) / p)
                            + rect.top;
                    float bottomX = centerX;
                    float bottomY = centerY + tempHeight / 2;
                    float x = bottomX
                            - spotWidth / 2
                            + ((float) 11.30 / sourceSpotWidth)
                            * spotWidth;
                    float y = bottomY - spotHeight;
                    imageView.setX(x);
                    imageView.setY(y);
                    imageView.requestLayout();
                }
            }
            // Items use exactly the same placement as spots.
            for (i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                imageView = item.imageView;
                if (imageView != null) {
                    float tempHeight = sourceSpotHeight / p;
                    float centerX = ((float) Float.valueOf(item.mapx) / p)
                            + rect.left;
                    float centerY = ((float) Float
                            .valueOf(item.mapy) / p)
                            + rect.top;
                    float bottomX = centerX;
                    float bottomY = centerY + tempHeight / 2;
                    float x = bottomX
                            - spotWidth / 2
                            + ((float) 11.30 / sourceSpotWidth)
                            * spotWidth;
                    float y = bottomY - spotHeight;
                    imageView.setX(x);
                    imageView.setY(y);
                    imageView.requestLayout();
                }
            }
            Building building = null;
            for (i = 0; i < buildingList.size(); i++) {
                building = buildingList.get(i);
                imageView = building.getImageView();
                if (imageView != null) {
                    // Buildings scale with the map and are centred on their point. At p = 0.5 a
                    // 200-pixel icon becomes 400 pixels, and mapx 300 with rect.left -100 puts its
                    // left edge at 600 - 100 - 200 = 300.
                    imageView.getLayoutParams().height = (int) (buildingWidth / p);
                    imageView.getLayoutParams().width = (int) (buildingWidth / p);

                    imageView.setX((float) Float.valueOf(building.mapx) / p
                            + rect.left - imageView.getLayoutParams().width / 2);
                    imageView.setY((float) Float.valueOf(building.mapy) / p
                            + rect.top - imageView.getLayoutParams().height / 2);
                    imageView.requestLayout();

                }
            }

            // The pin and circle follow the same placement as in handleIntent, using this call's
            // p.
            double[] xy = getXYByUserLocalhost();
            if (isDisplay((int) xy[0], (int) xy[1])) {
                float localImageX = (float) (xy[0] / p + rect.left - localImage.getLayoutParams().width / 2);
                float localImageY = (float) (xy[1] / p + rect.top - localImage.getLayoutParams().height / 2);
                localImage.setX(localImageX);
                localImage.setY(localImageY);

                int _nearbyImageHeight = (int) (nearbyImageWidth / p);
                int _nearbyImageWidth = (int) (nearbyImageWidth / p);
                nearbyImage.getLayoutParams().height = _nearbyImageHeight;
                nearbyImage.getLayoutParams().width = _nearbyImageWidth;

                float nearbyImageX = (float) (xy[0] / p + rect.left - _nearbyImageHeight / 2);
                float nearbyImageY = (float) (xy[1] / p + rect.top - _nearbyImageWidth / 2);
                nearbyImage.setX(nearbyImageX);
                nearbyImage.setY(nearbyImageY);
                nearbyImage.requestLayout();

                // 路线5或用户在地图范围外时不显示用户位置
                if ("5".equals(route.route_id) || (currentUserLocation.latitude > coordinates[0]) ||
                        currentUserLocation.longitude < coordinates[1] ) {
                    localImage.setVisibility(View.INVISIBLE);
                    nearbyImage.setVisibility(View.INVISIBLE);
                } else {
                    localImage.setVisibility(View.VISIBLE);
                    nearbyImage.setVisibility(View.VISIBLE);
                }
                Log.d(App.TAG, "onMatrixChanged rect.left = " + rect.left);
                Log.d(App.TAG, "onMatrixChanged rect.top = " + rect.top);
                Log.d(App.TAG, "纸地图缩放用户坐标: onMatrixChanged localImageX = " + localImageX);
                Log.d(App.TAG, "纸地图缩放用户坐标: onMatrixChanged localImageY = " + localImageY);
                Log.d(App.TAG, "纸地图缩放范围坐标: onMatrixChanged nearbyImageX = " + nearbyImageX);
                Log.d(App.TAG, "纸地图缩放范围坐标: onMatrixChanged nearbyImageY = " + nearbyImageY);

            } else {
                localImage.setVisibility(View.INVISIBLE);
                nearbyImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
     * the inside. One inflated view is reused and refilled for every marker.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mContents;

        CustomInfoWindowAdapter() {
            mContents = getLayoutInflater().inflate(R.layout.custom_info_contents,
                    null);
        }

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
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                SpannableString titleText = new SpannableString(title);
                titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            // Snippets use ";" as a line separator, so "Open 10-18;Closed Mon" shows on two lines.
            // An empty or missing snippet hides the field.
            if (snippet != null && !snippet.equals("")) {
                snippet = snippet.replace(";", "\n");
                snippetUi.setVisibility(View.VISIBLE);
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                        snippet.length(), 0);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the full-screen image popup once and keeps it; later calls return immediately. The
     * popup is focusable so the back key reaches the content view's key listener, which dismisses
     * it and returns false without consuming the event.
     */
    public void initImageViewPop() {
        if (imageViewPop == null) {
            View mMenuView = MapActivity.this.getLayoutInflater().inflate(R.layout.map_image, null);
            ImageView imageView = (ImageView) mMenuView.findViewById(R.id.alertImage);
            mMenuView.setFocusable(true);
            mMenuView.setFocusableInTouchMode(true);
            imageViewPop = new PopupWindow(mMenuView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, true);
            final View close = mMenuView.findViewById(R.id.btn_close_2x);
            photoViewAttacher = new PhotoViewAttacher(imageView);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissImageView();
                }
            });
            mMenuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissImageView();
                        }
                    }

                    return false;
                }
            });
        }

    }

    /**
     * Ignored while the popup is already showing. The spinner shows at once and the drawable is
     * decoded on a worker thread. The image, title and zoom attacher are then updated back on the
     * UI thread, where update() makes the attacher recompute its matrix for the new drawable.
     */
    public void showImageView(final int imageId, final String title) {
        initImageViewPop();
        if (!imageViewPop.isShowing()) {
            final ImageView imageView = (ImageView) imageViewPop
                    .getContentView().findViewById(R.id.alertImage);
            final ProgressBar sb = (ProgressBar) imageViewPop.getContentView().findViewById(R.id.sb);
            final TextView imageTitle = (TextView) imageViewPop.getContentView().findViewById(R.id.imageTitle);
            sb.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // The full-screen popup is anchored below popTop.
            imageViewPop.showAsDropDown(popTop);
            new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = CodeUtils
                            .getBitmapByResources(getResources(), imageId);
                    MapActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sb.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(bitmap);
                            imageTitle.setText(title);
                            photoViewAttacher.update();
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Because the popup is created first, imageViewPop is not null here, even when onDestroy calls
     * this before any image was shown. The bitmap is released before the popup is dismissed.
     */
    public void dismissImageView() {
        initImageViewPop();
        if (imageViewPop.isShowing()) {
            final ImageView imageView = (ImageView) imageViewPop.getContentView().findViewById(R.id.alertImage);
            ActivityUtils.recycleImageView(imageView);
            imageViewPop.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Applies categorySelect to the paper-map overlays, and does nothing while the Google map is
     * showing. "1" shows or hides all buildings and spots together. Each item is shown or hidden
     * according to whether its categ_id is in the list.
     */
    public void refreshMark() {
        if (googleMapView.getVisibility() != View.VISIBLE) {
            if (buildingList != null) {
                for (int i = 0; i < buildingList.size(); i++) {
                    Building item = buildingList.get(i);
                    if (item.getImageView() != null) {
                        if (categorySelect.contains("1")) {
                            item.getImageView().setVisibility(View.VISIBLE);
                        } else {
                            item.getImageView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            // 更新父视图内的设置
            if (spotList != null) {
                for (int i = 0; i < spotList.size(); i++) {
                    Spot spot = spotList.get(i);
                    if (spot.getImageView() != null) {
                        if (categorySelect.contains("1")) {
                            spot.getImageView().setVisibility(View.VISIBLE);
                        } else {
                            spot.getImageView().setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (itemList != null) {
                for (int i = 0; i < itemList.size(); i++) {
                    Item item = itemList.get(i);
                    if (item.imageView != null) {
                        if (categorySelect.contains(item.categ_id)) {
                            item.imageView.setVisibility(View.VISIBLE);
                        } else {
                            item.imageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides every paper-map overlay regardless of categorySelect; refreshMark restores them when
     * the paper map returns.
     */
    public void hideMark() {
        if (buildingList != null) {
            for (int i = 0; i < buildingList.size(); i++) {
                Building item = buildingList.get(i);
                if (item.getImageView() != null) {
                    item.getImageView().setVisibility(View.GONE);
                }
            }
        }
        // 更新父视图内的设置
        if (spotList != null) {
            for (int i = 0; i < spotList.size(); i++) {
                Spot spot = spotList.get(i);
                if (spot.getImageView() != null) {
                    spot.getImageView().setVisibility(View.GONE);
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

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sends an analytics View event labelled with the route id, for example "Route 3".
        App.tracker().send(new HitBuilders.EventBuilder()
                .setCategory("Android_RouteMapVC").setAction("View")
                .setLabel("Route " + getIntent().getStringExtra("route_id"))
                .build());
    }

    // ------------------------------------------weibo start------------------------------------------//
    public void initWeibo(Bundle savedInstanceState) {
        // Registers with Weibo. When the activity is restored from saved state, the current Intent
        // is handed to the SDK so that any result it carries reaches onResponse.
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        iWeiboShareAPI.registerApp();

        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    // ------------------------------------------weixin start------------------------------------------//
    public void initWeixin() {
        // Creates the WeChat API without signature checking and registers the app id, so sendReq
        // in shareToWeChat can reach WeChat.
        iwxapi = WXAPIFactory.createWXAPI(MapActivity.this, "YOUR_WECHAT_APP_ID",
                false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    // ------------------------------------------facebook start------------------------------------------//
    public void initFacebook() {
        // The SDK is initialised before ShareDialog is created, and callbackManager later receives
        // results through onActivityResult.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    private void shareToFacebook() {
        // With a decoded route image, the image is shared as a photo captioned with the title, a
        // newline and the URL; if the photo dialog cannot show, an install notice appears. Without
        // an image, it falls back to a link share with a fixed preview image, and does nothing if
        // that dialog cannot show either.
        if (shareImage != null) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(shareImage).setCaption(shareTitle + "\n" + shareUrl).build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo).build();
                shareDialog.show(content);
                // The callback is registered after show; the result still arrives later through
                // onActivityResult and callbackManager.
                shareDialog.registerCallback(callbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Toast.makeText(MapActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                Toast.makeText(this, getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(shareTitle)
                        .setContentDescription("")
                        .setImageUrl(
                                Uri.parse("http://files.example/gaes/studentblog/share_icon.png"))
                        .setContentUrl(Uri.parse(shareUrl)).build();
                shareDialog.show(linkContent);
                shareDialog.registerCallback(callbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Toast.makeText(MapActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(FacebookException e) {
                                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    // ------------------------------------------weibo share start------------------------------------------//
    private void shareToWeibo() {
        if (iWeiboShareAPI.isWeiboAppInstalled()) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            if (shareImgUri != null) {
                i.setType("image/*");
            } else {
                i.setType("text/plain");
            }
            PackageManager pm = getPackageManager();
            List<ResolveInfo> matches = pm.queryIntentActivities(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = "com.sina.weibo";
            ResolveInfo info = null;
            // Picks the first activity of the Weibo package among those that can receive this
            // Intent.
            for (ResolveInfo each : matches) {
                String pkgName = each.activityInfo.applicationInfo.packageName;
                if (packageName.equals(pkgName)) {
                    info = each;
                    break;
                }
            }
            i.setClassName(packageName, info.activityInfo.name);
            i.putExtra(Intent.EXTRA_TEXT, shareTitle + shareUrl);
            if (shareImgUri != null) {
                i.putExtra(Intent.EXTRA_STREAM, shareImgUri);
            }
            startActivity(i);
        } else {
            TextObject textObject = new TextObject();
            textObject.text = shareTitle;
            final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            ImageObject imgObj = new ImageObject();
            if (shareImage != null) {
                imgObj.setImageObject(shareImage);
            } else {
                imgObj.setImageObject(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }
            weiboMessage.imageObject = imgObj;
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = shareTitle;
            mediaObject.actionUrl = shareUrl;
            weiboMessage.mediaObject = mediaObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            // An empty token is passed when none is stored. onComplete saves the token the SDK
            // returns for later shares.
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            iWeiboShareAPI.sendRequest(MapActivity.this,
                    request, authInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException arg0) {
                            System.out.println(arg0);
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * 微信分享
     */
    private void shareToWeChat() {
        // getPackageInfo throws NameNotFoundException when WeChat is missing, and the catch turns
        // that into the install notice.
        PackageManager packageManager = getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            if (info == null) {
                Toast.makeText(MapActivity.this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
            } else {
                String[] items;
                items = new String[]{getString(R.string.wechat_share_friend),
                        getString(R.string.wechat_share_moment)};
                new AlertDialog.Builder(MapActivity.this)
                        .setTitle(R.string.share_wechat)
                        .setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            int my_scene;
                                            // Choice 0 sends to a chat (WXSceneSession) and choice
                                            // 1 to the timeline (WXSceneTimeline). The message is
                                            // a web page with the share URL and title. Its
                                            // thumbnail is the route image fitted into 300 by 300,
                                            // or the app icon when there is no route image.
                                            if (which == 0) {
                                                my_scene = SendMessageToWX.Req.WXSceneSession;
                                            } else {
                                                my_scene = SendMessageToWX.Req.WXSceneTimeline;
                                            }
                                            wxWebpageObject = new WXWebpageObject();
                                            wxWebpageObject.webpageUrl = shareUrl;
                                            WXMediaMessage msg = new WXMediaMessage(
                                                    wxWebpageObject);
                                            msg.title = shareTitle;
                                            msg.description = "";
                                            if (shareImage != null) {
                                                Bitmap scaleImage = getScaleImage(
                                                        shareImage, 300, 300);
                                                msg.setThumbImage(scaleImage);
                                            } else {
                                                msg.setThumbImage(BitmapFactory
                                                        .decodeResource(
                                                                getResources(),
                                                                R.drawable.icon));
                                            }
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            req.transaction = String
                                                    .valueOf(System
                                                            .currentTimeMillis());
                                            req.message = msg;
                                            req.scene = my_scene;
                                            iwxapi.sendReq(req);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(MapActivity.this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * twitter分享
     */
    private void shareToTwitter() {
        // Both branches send ACTION_SEND, limited by setPackage to the Twitter app, with the title
        // and URL on two lines; the image branch also attaches the file as EXTRA_STREAM. Any
        // exception, such as the package being missing, shows the install notice.
        PackageInfo info;
        PackageManager pm = getPackageManager();

        if (shareImgUri != null) {
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("image/*");
                String text = shareTitle + "\n" + shareUrl;
                info = pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (info == null) {
                    Toast.makeText(MapActivity.this,
                            getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    i.setPackage("com.twitter.android");
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    i.putExtra(Intent.EXTRA_STREAM, shareImgUri);
                    startActivity(i);
                }
            } catch (Exception e) {
                Toast.makeText(MapActivity.this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                String text = shareTitle + "\n" + shareUrl;
                info = pm.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (info == null) {
                    Toast.makeText(MapActivity.this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    i.setPackage("com.twitter.android");
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(i);
                }
            } catch (Exception e) {
                Toast.makeText(MapActivity.this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }
        }
    }

    // ------------------------------------------weixin handleIntent start------------------------------------------//
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls see the new Intent. The WeChat SDK reads its
        // response from it and reports through onResp, the Weibo SDK through onResponse.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
        iWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // WeChat result codes: the four error codes show failure, a user cancel shows cancelled,
        // ERR_OK shows success, and any other code shows nothing.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(MapActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Weibo result codes map to the success, cancel or failure message; other codes are
        // ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(MapActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(MapActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(MapActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    // ------------------------------------------facebook handleIntent start------------------------------------------//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share results come back through onActivityResult, and this call is how they
        // reach the callbacks registered in shareToFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public Bitmap getScaleImage(Bitmap image, int targetWidth, int targetHeight) {
        // Fits the image inside the target box while keeping its aspect ratio. For 1200 by 800 the
        // scale is min(300 / 1200, 300 / 800) = 0.25, so the result is 300 by 200.
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                new RectF(0, 0, targetWidth, targetHeight),
                Matrix.ScaleToFit.CENTER);
        Bitmap scaleImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                image.getHeight(), m, true);
        return scaleImage;
    }

    // ------------------------------------------facebook end------------------------------------------//

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The denial flag set in onRequestPermissionsResult is reported here once and then
        // cleared.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }
    /**
     * Displays a dialog with error message explaining that the location
     * permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog.newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

}
