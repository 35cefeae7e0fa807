/*
 * Shows the detail screen for one gastronomy recommendation on a route and lets the user share it
 * to WeChat, Facebook, Twitter or Weibo, open its article or navigate to it. The recommendation
 * and route arrive as serializable extras put there by start. onCreate binds the views, then
 * initData reads the extras and installs a one-row adapter, initView styles the screen from the
 * route and loads the images, initEvent hides the share panel on scroll, and initShare prepares
 * the share SDKs. Each share and article action first checks connectivity, then asks for
 * confirmation, and does its real work only in that dialog's positive-button listener.
 */
package gov.ralvonia.stepoutmacau.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.base.BaseActivity;
import gov.ralvonia.stepoutmacau.bean.GastronomyRecommendation;
import gov.ralvonia.stepoutmacau.bean.Route;
import gov.ralvonia.stepoutmacau.share.AccessTokenKeeper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;

import me.maxwin.view.XListView;

public class GastronomyActivity extends BaseActivity {

    /**
     * Extra keys written by start and read back in initData; both sides must use the same
     * constants.
     */
    public static final String KEY_GASTRONOMY = "gastronomy";
    public static final String KEY_ROUTE = "route";

    @BindView(R.id.layout_share)
    ViewGroup mLayoutShare;

    @BindView(R.id.layout_toolbar)
    ViewGroup mToolbar;
    @BindView(R.id.layout_bottom)
    ViewGroup mLayoutBottom;

    @BindView(R.id.iv_background)
    ImageView mIvBackground;

    @BindView(R.id.listview)
    XListView xListView;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    /**
     * Both stay null when the intent has no extras, and initView then fails on its first
     * dereference of route.
     */
    private GastronomyRecommendation gastronomyRecommendation;
    private Route route;
    /**
     * Resolved in initView but read in the adapter's getView, which runs when the list lays out
     * its row after onCreate has finished.
     */
    private int authorImgId;

    /**
     * Created in initShare and used later by the click handlers; the Facebook dialog also reports
     * share results through toasts.
     */
    private IWeiboShareAPI weiboShareAPI;
    private ShareDialog shareDialog;
    private IWXAPI iwxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: ButterKnife.bind must come before initData because initData sets the
        // adapter on the bound list, and initData must come before initView because initView reads
        // route and gastronomyRecommendation.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gastronomy_info);
        ButterKnife.bind(this);
        initData();
        initView();
        initEvent();
        initShare();
    }

    private void initView() {
        // route_id is a numeric string mapped to a zero-based row of AppCache.style, so route_id
        // "1" selects row 0, column 0. A non-numeric id throws NumberFormatException, and an id
        // past the table's size throws an index exception.
        int style = AppCache.style[Integer.valueOf(route.route_id) - 1][0];
        mToolbar.setBackgroundResource(style);
        mLayoutBottom.setBackgroundResource(style);

        mTvTitle.setText(gastronomyRecommendation.getTitle());


        View header = new View(this);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics, available from API 17, measures the full display including system bars;
        // older devices fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        // The empty header is 20% of the screen height, for example 384 px on a 1920 px display,
        // so the single content row starts below the top part of the background image.
        AbsListView.LayoutParams param2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (dm.heightPixels * 0.2));
        header.setLayoutParams(param2);

        View footer = new View(this);
        // The footer reserves 70 dp after the content, converted to pixels with the density; at
        // density 3.0 that is 210 px.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (70 * dm.density));
        footer.setLayoutParams(param);

        xListView.addHeaderView(header);
        xListView.addFooterView(footer);

        // Both pull gestures are turned off, so the list only scrolls its header, one row and
        // footer.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);

        String imgUrl = gastronomyRecommendation.getItem().imgUrl;
        // imgUrl names a drawable by file name. "dish.jpg" is looked up as drawable "dish", and
        // getIdentifier returns 0 when no such resource exists. A null imgUrl also gives 0, which
        // selects the default food background below.
        int resID = imgUrl != null ? getResources().getIdentifier(imgUrl.replace(".jpg", ""), "drawable", getPackageName()) : 0;

        // author_icon is used without a null check; ".png" is stripped the same way. Only the id
        // is found here, and getView loads the drawable from it.
        String authorUrl = gastronomyRecommendation.getItem().author_icon.replace(".png", "");
        authorImgId = getResources().getIdentifier(authorUrl, "drawable", getPackageName());

        if (resID != 0) {
            Glide.with(this).load(resID).centerCrop().into(mIvBackground);
        } else {
            Glide.with(this).load(R.drawable.img_default_foodbg).centerCrop().into(mIvBackground);
        }
    }


    private void initData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            gastronomyRecommendation = (GastronomyRecommendation) b.getSerializable(KEY_GASTRONOMY);
            route = (Route) b.getSerializable(KEY_ROUTE);
        }


        // The adapter always reports one row, so the whole recommendation is a single list item
        // between the header and footer views. getItem returns the position itself rather than a
        // data object.
        xListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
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
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, but every field is bound again on each call, so
                // nothing from an earlier call is carried over.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_gastronomy, parent, false);
                }


                TextView nameTv = (TextView) convertView.findViewById(R.id.tv_name);
                WebView contentTv = (WebView) convertView.findViewById(R.id.tv_content);

                // The leading space keeps the title text off the author icon drawn to its left.
                nameTv.setText(" " + gastronomyRecommendation.getTitle());

                Drawable drawable = ContextCompat.getDrawable(convertView.getContext(), authorImgId);
                // setCompoundDrawables uses the drawable's bounds as given, so they must be set
                // first; 100 here is in pixels, not dp.
                drawable.setBounds(0, 0, 100, 100);
                nameTv.setCompoundDrawables(drawable, null, null, null);

                contentTv.getSettings().setDefaultTextEncodingName("UTF-8");
                // Colour 0 is fully transparent, so the background image shows through the
                // WebView.
                contentTv.setBackgroundColor(0);

                // The item's HTML content is wrapped in a page whose style sets white body and
                // link text and removes the body margin, so the text stays readable on the image.
                contentTv.loadDataWithBaseURL("", "<HTML><HEAD><STYLE>BODY{color:#fff;margin:0;}a{color:#fff}</STYLE></HEAD><BODY>"
                        + gastronomyRecommendation.getItem().content + "</BODY></HTML>", "text/html", "UTF-8", "");

                // On an SSL error the load waits on the handler until the user picks a button:
                // "continue" calls proceed and "cancel" calls cancel.
                contentTv.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(GastronomyActivity.this);
                        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //忽略证书的错误继续Load页面内容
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
        });

    }

    /**
     * Sets up WeChat, then Weibo, then Facebook. The Weibo and WeChat handles must exist before
     * their share buttons are used.
     */
    private void initShare() {
        initWechatShare();
        initWeiboShare();
        initFacebook();
    }

    private void initWeiboShare() {
        // registerApp ties the Weibo share handle to this app key, so later sendRequest calls go
        // out under it.
        weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();
    }

    private void initWechatShare() {
        // The same app id is passed both when creating the API and when registering it with
        // WeChat, and the two must match.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void initFacebook() {
        //Facebook登录并且执行分享
        FacebookSdk.sdkInitialize(getApplicationContext());
        // This one callback manager is shared by the share-dialog callback and the login callback
        // registered below.
        CallbackManager callbackManager = CallbackManager.Factory.create();

        //注册ShareDialog的分享回调
        shareDialog = new ShareDialog(this);
        // Share results become toasts: success, cancel or failure.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            public void onSuccess(Sharer.Result result) {
                Toast.makeText(GastronomyActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
            }

            public void onCancel() {
                Toast.makeText(GastronomyActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
            }

            public void onError(FacebookException error) {
                Toast.makeText(GastronomyActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            }
        });
        // A successful login runs shareWithFb again, which repeats the network check and the
        // confirmation dialog before sharing.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult result) {
                shareWithFb();
            }

            @Override
            public void onCancel() {
                Log.d(this.getClass().getSimpleName(), "facebook login canceled ");
                Toast.makeText(GastronomyActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(this.getClass().getSimpleName(), "facebook login error");
                error.printStackTrace();
                Toast.makeText(GastronomyActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initEvent() {
        // Any scroll state change, such as starting, flinging or stopping, closes an open share
        // panel.
        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mLayoutShare.getVisibility() == View.VISIBLE) {
                    mLayoutShare.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @OnClick(R.id.btn_info)
    void onInfoClick() {
    }


    /**
     * Shown when the item has no article to open; OK only closes the dialog.
     */
    private void showUnavilableDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Hints))
                .setMessage(R.string.no_related_info)
                .setPositiveButton(getString(R.string.OK), (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @OnClick(R.id.btn_navigate)
    void navigate() {
        // Hands the current item to NavigateActivity.
        NavigateActivity.start(this, gastronomyRecommendation.getItem());
    }

    @OnClick(R.id.img_btn_article)
    void showArticle() {
        // A null article_url shows the unavailable dialog. When the device is offline,
        // networkAvaliable shows its own dialog and nothing else happens. Otherwise the article
        // opens only after the user confirms in the second dialog.
        if (gastronomyRecommendation.getItem().article_url != null) {
            if (networkAvaliable()) {
                alterNetwork2((dialog, which) -> ArticleActivity.start(GastronomyActivity.this, gastronomyRecommendation.getItem(), route));
            }
        } else {
            showUnavilableDialog();
        }
    }


    @OnClick(R.id.layout_share)
    void clickShare() {
        // Toggles the panel. INVISIBLE keeps its space in the layout instead of collapsing it.
        if (mLayoutShare.getVisibility() == View.VISIBLE) {
            mLayoutShare.setVisibility(View.INVISIBLE);
        } else {
            mLayoutShare.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.iv_back)
    void onBackClick() {
        this.finish();
    }

    @OnClick(R.id.iv_wechat)
    void shareWithWechat() {

        // Runs in three stages: connectivity check, share confirmation, then a check that the
        // WeChat package is installed before offering friend or moments.
        if (networkAvaliable()) {
            alterNetwork((dialog, which) -> {
                if (ActivityUtils.isPackageInstalled("com.tencent.mm", this)) {

                    // The chosen index goes straight into req.scene, so "friend" must stay at
                    // index 0, matching WeChat's session scene, and "moment" at index 1, matching
                    // the timeline scene. Reordering this array would send to the wrong place.
                    String[] way = new String[]{getString(R.string.wechat_share_friend), getString(R.string.wechat_share_moment)};
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.share_wechat)
                            .setItems(way, (dialog1, mode) -> {
                                try {

                                    // Shares the item's article when it has one, otherwise the
                                    // route's website.
                                    String shareUrl = gastronomyRecommendation.getItem().article_url != null ? gastronomyRecommendation.getItem().article_url : route.website;

                                    WXWebpageObject webpage = new WXWebpageObject();
                                    webpage.webpageUrl = shareUrl;
                                    WXMediaMessage msg = new WXMediaMessage(webpage);
                                    // The title reads "name - feature", for example "Egg Tart -
                                    // Baked".
                                    msg.title = gastronomyRecommendation.getItem().name + " - " + gastronomyRecommendation.getItem().feature;
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                                    msg.setThumbImage(bitmap);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    // The current time in milliseconds serves as the request's
                                    // transaction id.
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = msg;
                                    //朋友圈还是朋友本次调用由用户决定,所以这里mode应是由用户选择的值
                                    req.scene = mode;
                                    iwxapi.sendReq(req);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog1.dismiss();
                            })
                            .show();
                } else {
                    Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    @OnClick(R.id.iv_facebook)
    void shareWithFb() {
        if (networkAvaliable()) {
            alterNetwork((dialog, which) -> {
                // Shares only when the Facebook app package is installed, and only if ShareDialog
                // reports it can show link content; otherwise nothing is shown.
                if (ActivityUtils.isPackageInstalled("com.facebook.katana", this)) {
                    // This also guards against a null item before reading article_url, then falls
                    // back to the route website.
                    String shareUrl = gastronomyRecommendation.getItem() != null && gastronomyRecommendation.getItem().article_url != null ? gastronomyRecommendation.getItem().article_url : route.website;

                    // ShareLinkContent是用于分享网页型内容
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .build();
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @OnClick(R.id.iv_twitter)
    void shareWithTwitter() {
        if (networkAvaliable()) {
            alterNetwork((dialog, which) -> {
                if (ActivityUtils.isPackageInstalled("com.twitter.android", this)) {
                    // A plain-text ACTION_SEND aimed at the Twitter package, carrying "name -
                    // feature", a newline, then the share URL.
                    Intent mIntent = new Intent(Intent.ACTION_SEND);
                    mIntent.setType("text/plain");
                    String shareUrl = gastronomyRecommendation.getItem() != null && gastronomyRecommendation.getItem().article_url != null ? gastronomyRecommendation.getItem().article_url : route.website;
                    String shareContent = gastronomyRecommendation.getItem().name + " - " + gastronomyRecommendation.getItem().feature + "\n" + shareUrl;
                    mIntent.setPackage("com.twitter.android");
                    mIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    startActivity(mIntent);
                } else {
                    Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    @OnClick(R.id.iv_weibo)
    void shareWithWeibo() {
        if (networkAvaliable()) {
            alterNetwork((dialog, which) -> {
                // Has two paths. With the Weibo app installed, a system share intent is sent
                // straight to one of its activities. Without it, a multi-message request goes
                // through the Weibo SDK with auth details.
                if (weiboShareAPI.isWeiboAppInstalled()) {

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    Uri uri = null;
                    if (gastronomyRecommendation.getImg() != null) {
                        uri = Uri.parse(gastronomyRecommendation.getImg());
                        intent.setType("image/*");
                    } else {
                        intent.setType("text/plain");
                    }
                    ResolveInfo resolveinfo = null;
                    // Picks the first matching activity from the Weibo package. If none matches,
                    // the intent is never started and the tap has no effect.
                    List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : matches) {
                        if ("com.sina.weibo".equals(info.activityInfo.applicationInfo.packageName)) {
                            resolveinfo = info;
                            break;
                        }
                    }
                    String shareUrl = gastronomyRecommendation.getItem() != null && gastronomyRecommendation.getItem().article_url != null ? gastronomyRecommendation.getItem().article_url : route.website;
                    if (resolveinfo != null) {
                        intent.setClassName("com.sina.weibo", resolveinfo.activityInfo.name);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, gastronomyRecommendation.getItem().name + " - " + gastronomyRecommendation.getItem().feature + "\n" + shareUrl);
                        if (uri != null) {
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        }
                        startActivity(intent);
                    }
                } else {

                    String shareUrl = gastronomyRecommendation.getItem() != null && gastronomyRecommendation.getItem().article_url != null ? gastronomyRecommendation.getItem().article_url : route.website;
                    String shareContent = gastronomyRecommendation.getItem().name + " - " + gastronomyRecommendation.getItem().feature;
                    // The launcher icon serves as the share image. The else branch decodes the
                    // same resource a second time.
                    Bitmap bp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    //初始化一个TextObject对象
                    TextObject textObject = new TextObject();
                    textObject.text = shareContent;
                    //用TextObject对象初始化对应的WeiboMessage对象
                    weiboMessage.textObject = textObject;
                    //初始化一个ImageObject对象，用来存放你想分享的图片
                    ImageObject imageObject = new ImageObject();
                    //用ImageObject对象初始化对应的WeiboMessage对象
                    if (bp != null) {
                        imageObject.setImageObject(bp);
                    } else {
                        imageObject.setImageObject(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                    }
                    weiboMessage.imageObject = imageObject;
                    //初始化WebpageObject，注意，WebpageObject继承BaseMediaObject，BaseMediaObject继承BaseObject
                    WebpageObject mediaObject = new WebpageObject();
                    // The webpage object gets a generated GUID as its identify field, with the
                    // share text as its title and the share URL as its action link.
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = shareContent;
                    mediaObject.actionUrl = shareUrl;
                    //最终将WebpageObject赋值给WeiboMessage的mediaObject
                    weiboMessage.mediaObject = mediaObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    //用WeiboMessage赋值给SendMultiMessageToWeiboRequest的multiMessage
                    request.multiMessage = weiboMessage;


                    // The auth info carries the app key, redirect URL and requested scopes that
                    // the SDK uses if it has to authorise before sending.
                    AuthInfo weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    // A saved token is reused when present; with none, an empty token is passed
                    // and the SDK handles authorisation.
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
                    String token = "";
                    if (accessToken != null) {
                        token = accessToken.getToken();
                    }

                    weiboShareAPI.sendRequest(this, request, weiboAuthInfo, token, new WeiboAuthListener() {

                        @Override
                        public void onWeiboException(WeiboException exception) {
                            System.out.println(exception);
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // A token returned by authorisation is saved, so the next Weibo share
                            // can reuse it.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(GastronomyActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before any resources are read, so every string
        // on this screen uses the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Returns false and shows an explanatory dialog when the device has no network; callers then
     * do nothing more.
     */
    private boolean networkAvaliable() {
        if (!ActivityUtils.hasNetwork(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.PleseOpenInternetConnection))
                    .setNegativeButton(getString(R.string.OK), (dialog, which) -> dialog.dismiss())
                    .create().show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Confirmation used before sharing. Only the OK button runs the given action; Cancel just
     * dismisses.
     */
    private void alterNetwork(DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Hints))
                .setMessage(getString(R.string.ShareNeedOnline))
                .setNegativeButton(getString(R.string.Cancel), (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(getString(R.string.OK), onClickListener)
                .show();
    }

    /**
     * Same as alterNetwork but with the general NeedOnline message; it is used before opening an
     * article.
     */
    private void alterNetwork2(DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Hints))
                .setMessage(getString(R.string.NeedOnline))
                .setNegativeButton(getString(R.string.Cancel), (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton(getString(R.string.OK), onClickListener)
                .show();
    }

    /**
     * The only entry point shown. Both objects travel as extras and are read back with
     * getSerializable, so both must be Serializable.
     */
    public static void start(Context context, GastronomyRecommendation gastronomyRecommendation, Route route) {
        Intent intent = new Intent(context, GastronomyActivity.class);
        intent.putExtra(KEY_GASTRONOMY, gastronomyRecommendation);
        intent.putExtra(KEY_ROUTE, route);
        context.startActivity(intent);
    }
}
