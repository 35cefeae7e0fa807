/*
 * Shows one spot of a tour route. onCreate reads the route and spot id from the launching intent,
 * loads the matching spots and activities through DBHelper, and fills two XListViews: one lists
 * spot details rendered as HTML, the other lists related activities, both over a route-specific
 * background image. That image is saved twice, half size into App.shareFile by createShareImage
 * and full size into a private file by getImageUri, whose URI feeds the share intents. Each of the
 * four share buttons checks the network, asks for confirmation and then calls shareToWeChat,
 * shareToFacebook, shareToTwitter or shareToWeibo. Results return through onNewIntent for WeChat
 * and Weibo and through onActivityResult for Facebook, while hide and show swap the mapTop and
 * mapBottom bars against the list panels.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.android.dialog.LoadingDialog;
import com.bj.utls.CodeUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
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
import gov.ralvonia.stepoutmacau.bean.Activity;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.bean.Spot;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.share.AccessTokenKeeper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.view.map.SpotListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

/**
 * The right-side sliding menu hosts SpotListFragment. The class implements the WeChat and Weibo
 * handler interfaces so those SDKs can deliver share results to onResp and onResponse.
 */
public class SpotInfoActivity extends SlidingFragmentActivity implements IWXAPIEventHandler, IWeiboHandler.Response {

    /**
     * Activities for this route and spot, filled once in onCreate and read by ActivityListAdapter.
     * When the list is empty, NoRelatedActivity is shown in place of activityList.
     */
    List<Activity> activitys = new ArrayList<Activity>();
    @InjectView(R.id.wechat)
    ImageView wechat;
    /**
     * Created in initFacebook and fed by onActivityResult. It routes results to both the
     * share-dialog callback and the login callback registered there, so initFacebook must run
     * before any result can arrive.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    @InjectView(R.id.twitter)
    ImageView twitter;
    @InjectView(R.id.weibo)
    ImageView weibo;
    @InjectView(R.id.facebook)
    ImageView facebook;
    /**
     * Row holding the four share buttons. It starts GONE, shareImg toggles it, and a scroll state
     * change in either list or a call to hide() closes it again.
     */
    @InjectView(R.id.shareLinearLayout)
    LinearLayout shareLinearLayout;
    /**
     * Both bars get the route's style background in onCreate. hide() removes them and show()
     * brings them back.
     */
    @InjectView(R.id.mapTop)
    View mapTop;
    @InjectView(R.id.mapBottom)
    View mapBottom;
    @InjectView(R.id.rightImg)
    ImageView rightImg;
    @InjectView(R.id.leftImg)
    ImageView leftImg;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.imagebg)
    ImageView imagebg;
    @InjectView(R.id.list)
    XListView list;
    @Inject
    LayoutInflater layoutInflater;
    @InjectView(R.id.NoRelatedActivity)
    LinearLayout NoRelatedActivity;
    @InjectView(R.id.activityList)
    XListView activityList;
    @InjectView(R.id.iv_audio)
    View mBtnAudio;
    @InjectView(R.id.btn_navigation)
    View mBtnNavigation;
    @InjectView(R.id.btn_more)
    View mBtnMore;

    /**
     * The click handlers and hide/show keep at most one of these two panels VISIBLE. INVISIBLE on
     * a panel marks it as the one that show() restores.
     */
    @InjectView(R.id.spotFrameLayout)
    FrameLayout spotFrameLayout;
    @InjectView(R.id.activityFrameLayout)
    FrameLayout activityFrameLayout;
    @InjectView(R.id.voideImg)
    View voideImg;
    @InjectView(R.id.infoImg)
    View infoImg;
    @InjectView(R.id.shareImg)
    ImageView shareImg;
    @InjectView(R.id.root)
    LinearLayout root;

    private SpotListFragment spotListFragment;
    private String spot_id;
    private Route route;
    /**
     * Spots returned for this route and spot id. onCreate finishes early when the list is empty,
     * so the code after that check reads spotList.get(0) without testing the size.
     */
    private List<Spot> spotList = new ArrayList<Spot>();
    private DisplayMetrics metric;
    private LoadingDialog loadingDialog;
    /**
     * Drawable id of the background image. It is 0 when neither the spot's own image name nor the
     * route fallback resolves, and in that case no image is shown or shared.
     */
    private int gbimageid;
    /**
     * Route-specific pin drawable placed on every spot row's noImg. It is 0 if no drawable has
     * that name.
     */
    private int noImgId;
    private String imageName;
    /**
     * Row of AppCache.images for this route, at index route_id - 1. The spot adapter passes
     * element 5 to getColor, so that element must be a color resource id.
     */
    private int[] imageinfo;
    private IWXAPI iwxapi; //微信分享
    private IWeiboShareAPI iWeiboShareAPI; //微博分享

    /**
     * Share payload. shareImage and shareImgUri stay null when no background drawable is found,
     * and the share methods then fall back to text only or to an app icon.
     */
    public Bitmap shareImage;
    public Uri shareImgUri;
    public String shareTitle = "";
    public String shareUrl = "";

    WXWebpageObject wxWebpageObject;

    /**
     * The last JPEG written by getImageUri, deleted in onDestroy. App.shareFile is a separate file
     * and is deleted only at the start of the next createShareImage.
     */
    private File shareFile = null;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by LocaleManager before any resources are
        // read, so getString and the inflated layouts use that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SlidingFragmentActivity expects both the behind view and the content view to be set
        // during onCreate, before getSlidingMenu is configured.
        setBehindContentView(R.layout.menu_frame);
        setContentView(R.layout.activity_spot_info);

        // Posted to the decor view so it runs once the window is attached and the navigation bar
        // can be detected. On API levels above KITKAT the root gets bottom padding equal to the
        // bar height, which keeps content from being drawn under the bar.
        getWindow().getDecorView().post(() -> {
            if (NavigationBarUtil.hasNavBar(SpotInfoActivity.this)) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    root.setPadding(0, 0, 0, NavigationBarUtil.getNavBarHeight(SpotInfoActivity.this));
                }
            }
        });

        // The SDK clients must exist before any share button is clicked, and onNewIntent later
        // uses iwxapi and iWeiboShareAPI to dispatch returning results.
        initWeixin();

        initWeibo(savedInstanceState); //微博初始化
        initFacebook();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        // customize the SlidingMenu
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        // The menu opens from the right only, and TOUCHMODE_NONE stops swiping the content from
        // opening it. rightImg and mBtnMore open it through showSecondaryMenu instead.
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Callers must pass a Serializable Route under "route" and the spot id under "spot_id".
        // route is dereferenced right away, so the screen cannot start without it.
        route = (Route) getIntent().getSerializableExtra("route");
        spot_id = getIntent().getStringExtra("spot_id");
        title.setText(route.name);


        // The fragment receives the same route and is placed in the secondary menu frame that
        // setSecondaryMenu has just inflated.
        spotListFragment = new SpotListFragment(route);

        getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, spotListFragment).commit();

        // Screen metrics size the list spacers below: height in pixels for the header and density
        // for the footer.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);


        leftImg.setOnClickListener(v -> {
            finish();
        });

        rightImg.setOnClickListener(v -> {
            getSlidingMenu().showSecondaryMenu();
        });

        // Both queries use the current language key with the route and spot ids. The helper is
        // closed only after both lists have been copied into this activity's fields.
        DBHelper dbHelper = new DBHelper(this);
        List<Spot> spots = dbHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id, spot_id);
        if (CodeUtils.isNotEmpty(spots)) {
            spotList.addAll(spots);
        }

        List<Activity> activities = dbHelper.getActivityList(LanguageUtils.LanguageKey, route.route_id, spot_id);
        if (CodeUtils.isNotEmpty(activities)) {
            activitys.addAll(activities);
        }
        dbHelper.close();
        // With no spot for this route and spot id there is nothing to show, so the screen closes.
        if (spotList.isEmpty()) {
            finish();
            return;
        }


        imageName = toResourceName(StringUtils.substringBefore(spotList.get(0).imagename, "."));
        gbimageid = getResources().getIdentifier(imageName, "drawable", getPackageName());
        // getIdentifier returns 0 for an unknown name, and the fallback then builds the route's
        // big image name, for example "img_r3_big_2x" for route_id "3".
        if (gbimageid == 0)
            gbimageid = getResources().getIdentifier("img_r" + route.route_id + "_big_2x", "drawable", getPackageName());

        // Runs only when an image resolved. The bitmap is saved half size to App.shareFile, shown
        // in imagebg, kept as shareImage and written full size through getImageUri for the share
        // intents.
        if (gbimageid != 0) {
            Bitmap bitmap = CodeUtils.getBitmapByResources(getResources(), gbimageid);
            createShareImage(bitmap);
            imagebg.setImageBitmap(bitmap);
            imagebg.setVisibility(View.VISIBLE);
            shareImage = bitmap;
            shareImgUri = getImageUri(this, bitmap);
        }


        // route_id must be a numeric string counted from 1. Route "1" reads row 0 of both
        // AppCache.images and AppCache.style, and styleId is the first entry of that style row.
        imageinfo = AppCache.images[Integer.valueOf(route.route_id) - 1];
        int styleId = AppCache.style[Integer.valueOf(route.route_id) - 1][0];

        // Example: route_id "2" looks up "r2_img_map_pin_2x", which gives 0 if that drawable is
        // missing.
        noImgId = getResources().getIdentifier("r" + route.route_id + "_img_map_pin_2x", "drawable", getPackageName());

        mapTop.setBackgroundResource(styleId);
        mapBottom.setBackgroundResource(styleId);

        // The spacer header is 40% of the screen height, so a 1920-pixel screen gives 768 pixels.
        int h = (int) (metric.heightPixels * 0.4);

        // Empty rows used as header and footer. The header pushes the first spot row down by h,
        // leaving that space free. The footer is 70 dp tall, which is 210 pixels at density 3.0,
        // so the last row can scroll clear of the bottom.
        LinearLayout centerViewTop = new LinearLayout(this);
        centerViewTop.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        LinearLayout centerViewBottom = new LinearLayout(this);
        centerViewBottom.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * metric.density)));

        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);

        // On older Android versions, header and footer views must be added before setAdapter, so
        // this order matters.
        list.addHeaderView(centerViewTop);
        list.addFooterView(centerViewBottom);
        list.setAdapter(new SpotListAdapter());

        // The activity list gets the same spacer header and footer only when activities exist.
        // Otherwise the NoRelatedActivity placeholder takes its place.
        if (CodeUtils.isNotEmpty(activitys)) {
            NoRelatedActivity.setVisibility(View.GONE);
            activityList.setVisibility(View.VISIBLE);
            LinearLayout activityLayoutTop = new LinearLayout(this);
            activityLayoutTop.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            LinearLayout activityLayoutBottom = new LinearLayout(this);
            activityLayoutBottom.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * metric.density)));

            activityList.setPullLoadEnable(false);
            activityList.setPullRefreshEnable(false);

            activityList.addHeaderView(activityLayoutTop);
            activityList.addFooterView(activityLayoutBottom);
            activityList.setAdapter(new ActivityListAdapter());
        } else {
            NoRelatedActivity.setVisibility(View.VISIBLE);
            activityList.setVisibility(View.GONE);
        }

        // A spot with audio shows the audio button. A spot without audio shows mBtnMore instead,
        // which opens the spot menu.
        Spot spot = spotList.get(0);
        if (spot.audio == null || spot.audio.isEmpty()) {
            mBtnMore.setVisibility(View.VISIBLE);
            mBtnAudio.setVisibility(View.GONE);
        } else {
            mBtnMore.setVisibility(View.GONE);
            mBtnAudio.setVisibility(View.VISIBLE);
        }

        // Switches to the activities panel.
        voideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotFrameLayout.setVisibility(View.GONE);
                activityFrameLayout.setVisibility(View.VISIBLE);

            }
        });

        // Switches back to the spot details panel. Together with voideImg this works as a two-tab
        // switch.
        infoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spotFrameLayout.setVisibility(View.VISIBLE);
                activityFrameLayout.setVisibility(View.GONE);

            }
        });

        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSlidingMenu().showSecondaryMenu();
            }
        });

        // Any change of scroll state closes an open share bar, so it never stays over content that
        // is moving.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (shareLinearLayout.getVisibility() != View.GONE) {
                    shareLinearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (shareLinearLayout.getVisibility() != View.GONE) {
                    shareLinearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Tapping the background image restores the bars and the last active panel. Tapping the
        // lists or the placeholder hides them again.
        imagebg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });


        NoRelatedActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });


        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide();
            }
        });


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide();
            }
        });

        // The share bar starts hidden. The listener below toggles it between GONE and VISIBLE on
        // each tap.
        shareLinearLayout.setVisibility(View.GONE);
        //设置点击分享信息
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = View.GONE;
                if (shareLinearLayout.getVisibility() == View.GONE) {
                    visibility = View.VISIBLE;
                }
                shareLinearLayout.setVisibility(visibility);
            }
        });

        //活动声音
        mBtnAudio.setOnClickListener(v -> {
            // Playback needs the network. With no connection only an alert is shown; otherwise the
            // user confirms before AudioActivity starts. A spot without audio gets a notice
            // instead. The spot is the first entry of spotList, captured from onCreate.
            if (spot.audio != null && !spot.audio.isEmpty()) {
                if (!ActivityUtils.hasNetwork(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.NeedOnline)).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                        dialog.dismiss();
                    }).setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                        AudioActivity.start(this, spot.audio, route);
                    });
                    builder.create().show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.Hints)).setMessage(R.string.no_related_info).setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                });
                builder.show();
            }
        });

        // Example: route "Old Town" with spot "Temple" gives the title "Old Town - Temple". The
        // route's website is the link used by every share target.
        shareTitle = route.name + " - " + spotList.get(0).name;
        shareUrl = route.website;
        File routeFile = App.routeFiles[Integer.valueOf(route.route_id) - 1];
        routeFile.getPath();

        // Each share button follows the same pattern: an alert if there is no network, otherwise a
        // confirmation that shares only on OK.
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.hasNetwork(SpotInfoActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToWeChat();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Same network check and confirmation as the wechat button, ending in shareToFacebook.
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.hasNetwork(SpotInfoActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToFacebook();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Same network check and confirmation as the wechat button, ending in shareToTwitter.
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.hasNetwork(SpotInfoActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToTwitter();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Same network check and confirmation as the wechat button, ending in shareToWeibo.
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtils.hasNetwork(SpotInfoActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection)).setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline)).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareToWeibo();
                        }
                    });
                    builder.create().show();
                }
            }
        });


        // Navigation always targets the first spot in spotList.
        mBtnNavigation.setOnClickListener(v -> {
            if (!spotList.isEmpty()) {
                NavigateActivity.start(this, spotList.get(0));
            }
        });

    }

    /**
     * Hides the bars and keeps the active panel as INVISIBLE, so it still takes up layout space
     * while the other panel goes GONE. That INVISIBLE state is how show() later knows which panel
     * to restore. The share bar is also closed.
     */
    public void hide() {
        mapTop.setVisibility(View.GONE);
        mapBottom.setVisibility(View.GONE);

        if (spotFrameLayout.getVisibility() == View.VISIBLE) {
            spotFrameLayout.setVisibility(View.INVISIBLE);
            activityFrameLayout.setVisibility(View.GONE);

        } else {
            spotFrameLayout.setVisibility(View.GONE);
            activityFrameLayout.setVisibility(View.INVISIBLE);

        }

        shareLinearLayout.setVisibility(View.GONE);


    }

    /**
     * Restores the bars and turns the marked panel back to VISIBLE. For example, after hide() with
     * spot details active, spotFrameLayout is INVISIBLE, so the spot panel comes back. If it is
     * GONE, the activities panel comes back instead.
     */
    public void show() {

        mapTop.setVisibility(View.VISIBLE);
        mapBottom.setVisibility(View.VISIBLE);

        if (spotFrameLayout.getVisibility() == View.INVISIBLE || spotFrameLayout.getVisibility() == View.VISIBLE) {
            spotFrameLayout.setVisibility(View.VISIBLE);
            activityFrameLayout.setVisibility(View.GONE);

        } else {
            spotFrameLayout.setVisibility(View.GONE);
            activityFrameLayout.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Releases the background bitmap through ActivityUtils.recycleImageView, asks for garbage
     * collection, and deletes the full-size share file from getImageUri if one was written.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.recycleImageView(imagebg);
        System.gc();
        Runtime.getRuntime().gc();
        if (shareFile != null && shareFile.exists())
            shareFile.delete();

    }

    /**
     * 产生分享图片
     */
    private void createShareImage(Bitmap bitmapSrc) {
        // Scales the source by half, for example 1200x800 to 600x400, and writes it as JPEG
        // quality 70 over App.shareFile. The scaled copy is recycled afterwards, while the source
        // bitmap stays in use by imagebg and shareImage.
        FileUtils.deleteQuietly(App.shareFile);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight(), matrix, true);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(App.shareFile, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ActivityUtils.recycle(bitmap);
    }

    /**
     * Turns a file name into a valid drawable name. "@" and "-" become "_" and the result is
     * lowercased, so "Spot@2x-A" becomes "spot_2x_a".
     */
    private static String toResourceName(String str) {
        str = str.replaceAll("@", "_");
        str = str.replaceAll("-", "_");
        str = str.toLowerCase();
        return str;
    }

    @Override
    protected void onStop() {
        super.onStop();

        System.out.println("------MainActivity onStop---------");
    }


    /**
     * Creates and registers the Weibo share client. When the activity is recreated from saved
     * state, the intent that started it may carry a Weibo result, which is dispatched to
     * onResponse.
     */
    public void initWeibo(Bundle savedInstanceState) {
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY");
        iWeiboShareAPI.registerApp();

        if (savedInstanceState != null) {
            iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * Registering the app id lets sendReq and handleIntent work. The third argument turns off
     * signature checking.
     */
    public void initWeixin() {
        iwxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        iwxapi.registerApp("WECHAT_APP_ID");
    }

    /**
     * The Facebook SDK must be initialised before the ShareDialog is built. The share callback
     * only shows a toast. A successful login calls shareToFacebook again, so a share that waited
     * for login can continue.
     */
    public void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Toast.makeText(SpotInfoActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(SpotInfoActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(SpotInfoActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                shareToFacebook();
            }

            @Override
            public void onCancel() {
                Log.d(getClass().getSimpleName(), "facebook login canceled ");
                Toast.makeText(SpotInfoActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(getClass().getSimpleName(), "facebook login error");
                e.printStackTrace();

                Toast.makeText(SpotInfoActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requires the Facebook app package. It shares only the route's website link, and if the
     * dialog cannot show link content, nothing happens.
     */
    private void shareToFacebook() {
        //判断是否安装facebook应用
        if (!isAppInstalled(this, "com.facebook.katana")) {
            Toast.makeText(this, getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
            return;
        }

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();

        if (ShareDialog.canShow(ShareLinkContent.class))
            shareDialog.show(content);
    }


    /**
     * With the Weibo app installed, a plain ACTION_SEND intent is aimed at the Weibo activity that
     * accepts it. Without the app, the Weibo SDK request path is used instead, which needs an auth
     * info object and may return a new token.
     */
    private void shareToWeibo() {
        // 1. 检查微博客户端是否安装
        if (iWeiboShareAPI.isWeiboAppInstalled()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The intent type follows whether a full-size image file exists, and the image itself
            // is attached below as EXTRA_STREAM.
            if (shareImgUri != null) {
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }

            // Lists every activity that handles this send intent and picks the first one whose
            // package is com.sina.weibo. Its class name is then set so the intent skips the
            // chooser.
            PackageManager pm = getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo weiboApp = null;
            for (ResolveInfo app : apps) {
                if ("com.sina.weibo".equals(app.activityInfo.applicationInfo.packageName)) {
                    weiboApp = app;
                    break;
                }
            }

            intent.setClassName("com.sina.weibo", weiboApp.activityInfo.name);
            intent.putExtra(Intent.EXTRA_TEXT, shareTitle + shareUrl);
            if (shareImgUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
            }
            startActivity(intent);
        } else {
            // SDK path: the message carries the title as text, shareImage or the launcher icon as
            // image, and a webpage object with a fresh GUID that links to the route's website.
            TextObject textObject = new TextObject();
            textObject.text = shareTitle; //分享的文本内容

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;

            ImageObject imageObject = new ImageObject();
            if (shareImage != null) {
                imageObject.setImageObject(shareImage); //设置缩略图
            } else {
                imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            }

            weiboMessage.imageObject = imageObject;

            // 2. 初始化从第三方到微博的消息请求
            WebpageObject webpageObj = new WebpageObject();
            webpageObj.identify = Utility.generateGUID();
            webpageObj.title = shareTitle;
            webpageObj.actionUrl = shareUrl;
            weiboMessage.mediaObject = webpageObj;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id tying the request to
            // its response.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            //微博认证信息
            AuthInfo authInfo = new AuthInfo(this, "WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // A previously stored token is reused if present; otherwise an empty string is sent
            // and the SDK handles authorisation.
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
                    // The token from a completed authorisation is saved through AccessTokenKeeper,
                    // so the next share reads it at the start of this path.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {
                    Toast.makeText(SpotInfoActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException when WeChat is absent, which the catch turns
     * into an install hint. On success a list dialog lets the user choose the share target.
     */
    private void shareToWeChat() {
        PackageManager p = getPackageManager();
        try {
            PackageInfo info = p.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            if (info == null) {
                Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
            } else {
                //分享到微信朋友/朋友圈
                final String[] items = new String[]{getString(R.string.wechat_share_friend), getString(R.string.wechat_share_moment)};
                new AlertDialog.Builder(this).setTitle(R.string.share_wechat).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 sends to a chat (WXSceneSession) and item 1 to the timeline
                        // (WXSceneTimeline), matching the order of items.
                        int scene = which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        try {
                            wxWebpageObject = new WXWebpageObject();
                            wxWebpageObject.webpageUrl = shareUrl;//设置链接
                            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                            wxMediaMessage.title = shareTitle;//设置标题
                            wxMediaMessage.description = "";//设置描述
                            if (shareImage != null) {
                                // The thumbnail is fitted inside 300x300 by getScaleImage. Without
                                // a background image, the app icon is used.
                                Bitmap scaleImage = getScaleImage(shareImage, 300, 300);
                                wxMediaMessage.setThumbImage(scaleImage);
                            } else {
                                wxMediaMessage.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));//缩略图
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds serves as the transaction id. The
                            // result arrives later through onNewIntent and onResp.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = wxMediaMessage;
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
     * Both branches send title and URL separated by a newline to the Twitter package. They differ
     * only in MIME type and in whether the full-size image URI is attached. Any exception,
     * including a missing package, shows the install hint.
     */
    private void shareToTwitter() {
        PackageManager p = getPackageManager();

        if (shareImgUri != null) {
            //分享带图片
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String content = shareTitle + "\n" + shareUrl;
                PackageInfo info = p.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (info == null) {
                    Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    intent.setPackage("com.twitter.android");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    intent.putExtra(Intent.EXTRA_STREAM, shareImgUri);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }
        } else {
            //分享不带图片
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String content = shareTitle + "\n" + shareUrl;
                PackageInfo info = p.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
                if (info == null) {
                    Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                } else {
                    intent.setPackage("com.twitter.android");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(intent);
                }

            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one so later getIntent calls see it. WeChat results then
        // reach onResp, and Weibo results onResponse.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
        iWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Maps the WeChat result code to a success, cancel or failure toast. Codes not listed show
        // nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_COMM:
                Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Weibo response codes: 0 ok, 1 cancel, 2 fail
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
        // Passes the result to the Facebook CallbackManager, which runs the share or login
        // callbacks registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.e("callbackManager", "-------------- requestCode = " + requestCode + "-------");
        Log.e("callbackManager", "-------------- resultCode = " + resultCode + "-------");
        Log.e("callbackManager", "-------------- data = " + data + "-------");
    }

    /**
     * Binds spotList rows. In practice it holds the spots returned for one route and spot id.
     */
    class SpotListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return spotList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Spot. Callers that need the Spot read spotList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Spot spot = spotList.get(position);
            ViewHolder holder;
            // Inflates and caches the row views once per recycled view. The pin image is set only
            // here because it is the same for every row of this route.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_spot_info, parent, false);
                holder = new ViewHolder();

                holder.noImg = (ImageView) convertView.findViewById(R.id.noImg);
                holder.noText = (TextView) convertView.findViewById(R.id.noText);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remark = (WebView) convertView.findViewById(R.id.remark);
                holder.wifiText = (TextView) convertView.findViewById(R.id.wifiText);
                holder.wifi_linearLayout = (LinearLayout) convertView.findViewById(R.id.wifi_linearLayout);

                holder.noImg.setImageResource(noImgId);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text color comes from the route's imageinfo row and the text is the spot id, so it
            // is restyled on every bind.
            holder.noText.setTextColor(getResources().getColor(imageinfo[5]));
            holder.noText.setText(spot.spot_id);

            // Only the exact string "1" shows the wifi row. Any other value, including null, hides
            // it.
            if ("1".equals(spot.wifigo)) {
                holder.wifi_linearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.wifi_linearLayout.setVisibility(View.GONE);
            }
            holder.name.setText(spot.name);

            // A transparent background lets the list's background show through the white text
            // styled below.
            holder.remark.getSettings().setDefaultTextEncodingName("UTF-8");
            holder.remark.setBackgroundColor(0);
            // A non-empty remark is appended after a line break and an empty paragraph. For
            // example, introduction "Built 1600" with remark "Closed Mondays" renders as the
            // introduction, a gap, then the remark.
            String remark = CodeUtils.isNotEmpty(spot.remark) ? ("<br /><p></p>" + spot.remark) : "";
            String info = "<HTML><HEAD><STYLE>BODY{color:#fff;margin:0;}a{color:#fff}</STYLE></HEAD><BODY>" + spot.introduction + remark + "</BODY></HTML>";
            // The empty base URL means relative links resolve against nothing, and the HTML is
            // decoded as UTF-8 to match the default encoding set above.
            holder.remark.loadDataWithBaseURL("", info, "text/html", "UTF-8", "");

            // Asks the user whether to continue when a page loaded from these rows has a
            // certificate error, and forwards the answer to the handler.
            holder.remark.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this);
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public ImageView noImg;
            public TextView noText;
            public TextView wifiText;
            public LinearLayout wifi_linearLayout;
            public TextView name;
            public WebView remark;
        }
    }

    /**
     * Binds activity rows, showing each activity's name, date and time. getItem again returns the
     * position, not the Activity.
     */
    class ActivityListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return activitys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Activity activity = activitys.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.activity_row, parent, false);
                holder = new ViewHolder();

                holder.textActivity = (TextView) convertView.findViewById(R.id.textActivity);
                holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
                holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textActivity.setText(activity.name);
            holder.textDate.setText(activity.date);
            holder.textTime.setText(activity.time);

            return convertView;
        }

        private class ViewHolder {
            public TextView textActivity;
            public TextView textDate;
            public TextView textTime;
        }
    }


    /**
     * Fits the bitmap inside width by height while keeping its aspect ratio. For example, 800x600
     * into 300x300 scales by 0.375 to 300x225, and createBitmap drops the centering offset, so
     * only the scale applies.
     */
    public Bitmap getScaleImage(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the full bitmap as JPEG at quality 100 into the app's external files directory. The
     * name is a dot followed by the current milliseconds, for example ".1700000000000.jpg".
     * Returns null if the file cannot be written. The last file written is kept in shareFile so
     * onDestroy can delete it.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        File file = new File(getExternalFilesDir(null), "." + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream whether or not compression succeeds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Only a fully written file is recorded, and each call replaces the previous reference.
        shareFile = file;
        // From Android N onward, file URIs cannot be handed to other apps, so a FileProvider
        // content URI is used. The authority string must match the provider declared for this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "gov.ralvonia.stepoutmacau.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Returns true only if the package manager knows the package. NameNotFoundException means it
     * is not installed.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
