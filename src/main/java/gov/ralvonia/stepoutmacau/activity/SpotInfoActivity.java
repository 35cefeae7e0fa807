/*
 * Shows one stop of a route: it loads the matching spot rows and related activity rows from the
 * local database, draws a large background image behind two scrolling lists, and lets the user
 * switch lists, collapse or restore the overlay panels, and share the stop to WeChat, Facebook,
 * Twitter or Weibo. onCreate sets things up in a fixed order: share SDKs, then the sliding menu
 * with the route's spot fragment, then the database load, then the image and share fields, then
 * the listeners. The share image, its content URI, the title and the URL are computed once in
 * onCreate and read by every share method. WeChat and Weibo results come back through onNewIntent
 * into onResp or onResponse, and Facebook results come through onActivityResult into the callback
 * manager.
 */
package gov.ralvonia.stepoutmacau.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.provider.MediaStore;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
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

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.AppCache;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.map.SpotListFragment;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Activity;
import gov.ralvonia.stepoutmacau.enter.Route;
import gov.ralvonia.stepoutmacau.enter.Spot;
import gov.ralvonia.stepoutmacau.share.AccessTokenKeeper;
import gov.ralvonia.stepoutmacau.util.MeasureUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

/**
 * Implements both SDK handler interfaces so this activity itself receives WeChat results in onResp
 * and Weibo results in onResponse.
 */
public class SpotInfoActivity extends SlidingFragmentActivity implements IWXAPIEventHandler ,IWeiboHandler.Response{
	
	/**
	 * Shared by both adapters to inflate their row layouts.
	 */
	@Inject
	LayoutInflater layoutInflater;
	
	@InjectView(R.id.leftImg)
	ImageView leftImg;
	
	/**
	 * Tapping this brings the spot frame back in place of the activity frame.
	 */
	@InjectView(R.id.infoImg)
	View infoImg;
	
	@InjectView(R.id.busImg)
	View busImg;
	
	/**
	 * Tapping this swaps the spot frame out for the activity frame.
	 */
	@InjectView(R.id.voideImg)
	View voideImg;
	
	/**
	 * After any of this class's visibility handlers run, one of these two frames is GONE. The
	 * other one's VISIBLE or INVISIBLE state records which list is current.
	 */
	@InjectView(R.id.spotFrameLayout)
	FrameLayout spotFrameLayout;
	
	@InjectView(R.id.activityFrameLayout)
	FrameLayout activityFrameLayout;
	
	@InjectView(R.id.imagebg)
	ImageView imagebg;
	
	@InjectView(R.id.title)
	TextView title;
	
	@InjectView(R.id.list)
	XListView list;
	
	@InjectView(R.id.activityList)
	XListView activityList;
	
	@InjectView(R.id.NoRelatedActivity)
	LinearLayout NoRelatedActivity;
	
	@InjectView(R.id.shareLinearLayout)
	LinearLayout shareLinearLayout;
	
	@InjectView(R.id.shareImg)
	ImageView shareImg;
	
	@InjectView(R.id.wechat)
	ImageView wechat;
	
	@InjectView(R.id.facebook)
	ImageView facebook;
	
	@InjectView(R.id.twitter)
	ImageView twitter;
	
	@InjectView(R.id.weibo)
	ImageView weibo;
	
	/**
	 * mapTop and mapBottom get the route's background colour in onCreate. hide removes them and
	 * show restores them.
	 */
	@InjectView(R.id.mapTop)
	View mapTop;
	
	@InjectView(R.id.mapBottom)
	View mapBottom;
	
	@InjectView(R.id.root)
	LinearLayout root;
	
	@InjectView(R.id.rightImg)
	ImageView rightImg;
	
	/**
	 * Filled once in onCreate from the database and read by ActivityListAdapter; it stays empty
	 * when the query returns nothing.
	 */
	List<Activity> activitys = new ArrayList<Activity>();
	
	private DisplayMetrics metric;
	
	/**
	 * The row of AppCache.images chosen for this route. SpotListAdapter reads index 5 as the
	 * colour resource for the stop numbers.
	 */
	private int[] imageinfo;
	
	/**
	 * Resolved by name from the route id, e.g. route 2 gives "r2_img_map_pin_2x". It is set on
	 * each spot row's noImg when the row is inflated.
	 */
	private int noImgId;
	
	private Route route;
	
	private String spot_id;
	
	private SpotListFragment spotListFragment;
	
	/**
	 * Holds the spots found for this route and spot id. The first entry supplies the background
	 * image name and the share title, so onCreate finishes the screen when this is empty.
	 */
	private List<Spot> spotList = new ArrayList<Spot>();
	
	private LoadingDialog loadingDialog;
	
	private String imageName;
	
	/**
	 * Drawable id for the background. It is 0 when neither the spot image name nor the route
	 * fallback name resolves.
	 */
	private int gbimageid;
	
	private IWXAPI iwxapi;// 全局变量
	
	private IWeiboShareAPI iWeiboShareAPI;
	
	CallbackManager callbackManager;
	
	ShareDialog shareDialog;
	
	/**
	 * The same bitmap shown in imagebg. It stays null when no background drawable was found, and
	 * every share method then falls back to a link-only or icon-based message.
	 */
	public Bitmap shareImage;
	
	/**
	 * MediaStore URI of shareImage, passed to the Weibo and Twitter send intents. It is null under
	 * the same condition as shareImage.
	 */
	public Uri shareImgUri;
	
	/**
	 * shareTitle and shareUrl are empty strings until onCreate fills them from the route and first
	 * spot.
	 */
	public String shareTitle = "";
	
	public String shareUrl = "";
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Passes the background ImageView to ActivityUtils.recycleImageView after the superclass
	 * teardown, then asks the VM twice for a garbage collection. Both gc calls are only hints.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.recycleImageView(imagebg);
        System.gc();
        Runtime.getRuntime().gc();
     }
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Writes a half-size JPEG copy of the bitmap to App.shareFile, replacing any previous file;
	 * e.g. a 1200x800 source becomes a 600x400 file at quality 70. Errors are printed and not
	 * thrown, so the file can be missing afterwards. Only the scaled copy is passed to
	 * ActivityUtils.recycle; the caller keeps using the source bitmap.
	 */
	public void createShareImage(Bitmap bitmap) {
		FileUtils.deleteQuietly(App.shareFile);
		FileOutputStream out = null;
		Matrix matrix = new Matrix();
		// postScale(0.5, 0.5) halves both axes. The final true argument asks createBitmap to
		// filter while scaling down.
		matrix.postScale(0.5f, 0.5f);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			out = new FileOutputStream(App.shareFile,false);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ActivityUtils.recycle(resizedBitmap);
	}
	
	
	/**
	 * Puts an image name into drawable-resource form by turning every '@' and '-' into '_' and
	 * lowercasing, e.g. "Spot-1@2x" becomes "spot_1_2x". replaceAll takes a regex, but both
	 * characters are literal there.
	 */
	public static String sb(String str) {
		str = str.replaceAll("@", "_");
		str = str.replaceAll("-", "_");
		return str.toLowerCase();
	}
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SlidingFragmentActivity needs a behind view. The right-side secondary menu is added
		// below with menu_frame_two.
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.spot_info);
		// When a navigation bar is present, the root gets bottom padding equal to its height so
		// the layout's lower edge stays above it.
		if(MeasureUtil.checkNavigationBar(this)){
			root.setPadding(0, 0, 0, MeasureUtil.getNavigationBarHeight(this));
		}
		
		// The share SDKs are set up first because the share buttons wired at the end of onCreate
		// call into them.
		initWeixin();
		
		// savedInstanceState is passed on so a recreated activity can pick up a pending Weibo
		// response from its intent.
		initWeibo(savedInstanceState);
		
		initFacebook();
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);

		// The menu opens only from the right. TOUCHMODE_NONE turns off swipe opening, so it
		// appears only through rightImg or busImg.
		getSlidingMenu().setMode(SlidingMenu.RIGHT);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.35f);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				
	    // The intent must carry a Route under "route". The title, fragment, database queries,
	    // image lookups and AppCache indexes all read it.
	    route = (Route)getIntent().getSerializableExtra("route");
	    spot_id = getIntent().getStringExtra("spot_id");
	    title.setText(route.name);
	    spotListFragment = new SpotListFragment(route);
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two,spotListFragment).commit();
	    
	    metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    
	    leftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    
	    rightImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getSlidingMenu().showSecondaryMenu();
			}
		});
	    
	    // Both queries filter by the current language key, route id and spot id. Null or empty
	    // results leave the lists empty, and the helper is closed once both are read.
	    DBHelper dbHelper = new DBHelper(this);
		List<Spot> _spotList = dbHelper.getSpotList(LanguageUtils.LanguageKey, route.route_id, spot_id);
		if(CodeUtils.isNotEmpty(_spotList)){
			spotList.addAll(_spotList);
		}
		List<Activity> _activityList = dbHelper.getActivityList(LanguageUtils.LanguageKey, route.route_id, spot_id);
		if(CodeUtils.isNotEmpty(_activityList)){
			activitys.addAll(_activityList);
		}
		dbHelper.close();
		// With no spot for this route and spot id there is nothing to show, so the screen closes.
		if(spotList.isEmpty()){
			finish();
			return;
		}
	    
	    imageName = sb(StringUtils.substringBefore(spotList.get(0).imagename, "."));
	    gbimageid =getResources().getIdentifier(imageName, "drawable", getPackageName());
	    // getIdentifier returns 0 when no drawable has that name, so the code falls back to a
	    // per-route image; e.g. route 3 looks up "img_r3_big_2x".
	    if(gbimageid==0){
	    	gbimageid =getResources().getIdentifier("img_r" + route.route_id +"_big_2x", "drawable", getPackageName());
	    }
	    // When both lookups fail, imagebg is left as the layout defines it and shareImage and
	    // shareImgUri stay null.
	    if(gbimageid!=0){
	    	
	    	Bitmap bitmap = CodeUtils.getBitmapByResources(getResources(),gbimageid);
	    	// The share file is written from the same bitmap that is then displayed and kept in
	    	// shareImage, so one decoded bitmap serves all three uses.
	    	createShareImage(bitmap);
	    	imagebg.setImageBitmap(bitmap);
	    	imagebg.setVisibility(View.VISIBLE);
	    	shareImage = bitmap;
	    	shareImgUri = getImageUri(this,shareImage);
	    }
	    
	    // route_id is a 1-based number held as a string and used to index AppCache rows; e.g. "2"
	    // selects row 1. A non-numeric id throws NumberFormatException here.
	    imageinfo = AppCache.images[Integer.valueOf(route.route_id)-1];
	    int bg = AppCache.style[Integer.valueOf(route.route_id)-1][0];
	    noImgId =getResources().getIdentifier("r" + route.route_id +"_img_map_pin_2x", "drawable", getPackageName());
	    
	    mapTop.setBackgroundResource(bg);
	    mapBottom.setBackgroundResource(bg);
	    
	    // Both lists get a transparent header 40% of the screen tall, e.g. 768 px on a 1920 px
	    // screen, so their first rows start below the background image. A 70 dp footer (210 px at
	    // density 3) keeps the last row clear of the bottom controls.
	    double h = metric.heightPixels * 0.4;
		LinearLayout linearLayout = new LinearLayout(this); 
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)h)); 
		LinearLayout footerLinearLayout = new LinearLayout(this); 
		footerLinearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(70 * metric.density))); 
		// Pull-to-refresh and load-more are turned off, so the XListView behaves as a plain list.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.addHeaderView(linearLayout);
		list.addFooterView(footerLinearLayout);
		list.setAdapter(new SpotListAdapter());
		
		// The activity list gets its spacers and adapter only when there are activities. Otherwise
		// the NoRelatedActivity placeholder takes its place.
		if(CodeUtils.isNotEmpty(activitys)){
			
			NoRelatedActivity.setVisibility(View.GONE);
			activityList.setVisibility(View.VISIBLE);
			
			LinearLayout activitylinearLayout = new LinearLayout(this); 
			activitylinearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)h)); 
			LinearLayout activityfooterLinearLayout = new LinearLayout(this); 
			activityfooterLinearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(70 * metric.density))); 
			activityList.setPullLoadEnable(false);
			activityList.setPullRefreshEnable(false);
			activityList.addHeaderView(activitylinearLayout);
			activityList.addFooterView(activityfooterLinearLayout);
			activityList.setAdapter(new ActivityListAdapter());
		}else{
			NoRelatedActivity.setVisibility(View.VISIBLE);
			activityList.setVisibility(View.GONE);
		}
		
		voideImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				spotFrameLayout.setVisibility(View.GONE);
				activityFrameLayout.setVisibility(View.VISIBLE);
			}
		});
		
		infoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				spotFrameLayout.setVisibility(View.VISIBLE);
				activityFrameLayout.setVisibility(View.GONE);
			}
		});
		
		busImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getSlidingMenu().showSecondaryMenu();
			}
		});
		
		// Any scroll state change on either list closes the share panel if it is open.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(shareLinearLayout.getVisibility()!=View.GONE){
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
				if(shareLinearLayout.getVisibility()!=View.GONE){
					shareLinearLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// Tapping the background image restores the overlay panels. Tapping a row in either list
		// or the placeholder collapses them through hide, uncovering the image.
		imagebg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				show();
			}
		});
		
		NoRelatedActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hide();
			}
		});
		
		activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				hide();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				hide();
			}
		});
		
		// The share panel starts hidden, and shareImg toggles it between GONE and VISIBLE.
		shareLinearLayout.setVisibility(View.GONE);
		
		shareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareLinearLayout.setVisibility(shareLinearLayout.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
			}
		});
		
		// The title joins route and first spot names, e.g. "Old Town - Temple". The URL is the
		// route's website and is the same for every stop on the route.
		shareTitle = route.name + " - " +spotList.get(0).name;
		shareUrl = route.website;
		
		App.routeFiles[Integer.valueOf(route.route_id)-1].getPath();
		
		// Each of the four share buttons follows the same pattern. Offline, an info dialog with a
		// single OK button appears. Online, a confirmation dialog runs the matching share method
		// only when OK is pressed.
		wechat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(!ActivityUtils.isConnecting(SpotInfoActivity.this)){
					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
							.setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else{

					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline))
							.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareToWeChat();
								}
							}).create();
					alertDialog.show();
				}
			}
		});
		
		// Same offline/online dialog pattern as WeChat, leading to shareToFacebook.
		facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				if(!ActivityUtils.isConnecting(SpotInfoActivity.this)){
					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
							.setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else{

					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline))
							.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareToFacebook();
								}
							}).create();
					alertDialog.show();
				}
				
			}
		});
		
		// Same dialog pattern, leading to shareToTwitter.
		twitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(!ActivityUtils.isConnecting(SpotInfoActivity.this)){
					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
							.setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else{

					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline))
							.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareToTwitter();
								}
							}).create();
					alertDialog.show();
				}
				
			}
		});
		
		// Same dialog pattern, leading to shareToWeibo.
		weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(!ActivityUtils.isConnecting(SpotInfoActivity.this)){
					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.PleseOpenInternetConnection))
							.setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else{

					Dialog alertDialog = new AlertDialog.Builder(SpotInfoActivity.this).setTitle(getString(R.string.Hints)).setMessage(getString(R.string.ShareNeedOnline))
							.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareToWeibo();
								}
							}).create();
					alertDialog.show();
				}
			}
		});
	}
	
	/**
	 * Collapses the overlay to uncover the image. The current frame becomes INVISIBLE rather than
	 * GONE so show can tell which list was showing. The other frame and the share panel become
	 * GONE.
	 */
	public void hide(){
		mapTop.setVisibility(View.GONE);
		mapBottom.setVisibility(View.GONE);
		
		if(spotFrameLayout.getVisibility()==View.VISIBLE){
			spotFrameLayout.setVisibility(View.INVISIBLE);
			activityFrameLayout.setVisibility(View.GONE);
		}else{
			spotFrameLayout.setVisibility(View.GONE);
			activityFrameLayout.setVisibility(View.INVISIBLE);
		}
		shareLinearLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Restores the overlay. The spot frame returns if it is INVISIBLE or VISIBLE, otherwise the
	 * activity frame does. E.g. activity list shown, then hide, leaves spot GONE and activity
	 * INVISIBLE, so show brings back the activity list.
	 */
	public void show(){
		mapTop.setVisibility(View.VISIBLE);
		mapBottom.setVisibility(View.VISIBLE);
		if(spotFrameLayout.getVisibility()==View.INVISIBLE||spotFrameLayout.getVisibility()==View.VISIBLE){
			spotFrameLayout.setVisibility(View.VISIBLE);
			activityFrameLayout.setVisibility(View.GONE);
		}else{
			spotFrameLayout.setVisibility(View.GONE);
			activityFrameLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Supplies one row per entry in spotList. getItem returns the position, not the Spot, so click
	 * handlers cannot read data through it.
	 */
	class SpotListAdapter extends BaseAdapter {
		private class ViewHolder {
			public TextView name, wifiText, noText;
			public WebView remark;
			public LinearLayout wifi_linearLayout;
			public ImageView noImg;
		}

		@Override
		public int getCount() {
			return spotList.size();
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

		/**
		 * Rows are recycled with a ViewHolder kept in the view tag. The pin image is the same for
		 * every row, so it is set only when a row is first inflated, while text, colour, wifi
		 * state and HTML are rebound on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Spot spot = spotList.get(position);
			ViewHolder holder = null;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.spot_info_row, parent, false);
				holder = new ViewHolder();
				holder.noImg = (ImageView) view.findViewById(R.id.noImg);
				holder.noText = (TextView) view.findViewById(R.id.noText);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.remark = (WebView) view.findViewById(R.id.remark);
				holder.wifiText = (TextView) view.findViewById(R.id.wifiText);
				holder.wifi_linearLayout = (LinearLayout) view.findViewById(R.id.wifi_linearLayout);
				holder.noImg.setImageResource(noImgId);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The stop number gets the route colour from imageinfo[5] and shows the spot's id.
			holder.noText.setTextColor(getResources().getColor(imageinfo[5]));
			holder.noText.setText(spot.spot_id);
			// The wifi line is shown only when wifigo is exactly "1". Any other value, including
			// null, hides it.
			if ("1".equals(spot.wifigo)) {
				holder.wifi_linearLayout.setVisibility(View.VISIBLE);
			} else {
				holder.wifi_linearLayout.setVisibility(View.GONE);
			}
			holder.name.setText(spot.name);
			
			holder.remark.getSettings().setDefaultTextEncodingName("UTF-8");
			// A transparent WebView and white inline CSS let the HTML text sit over the row
			// background.
			holder.remark.setBackgroundColor(0);
			String remark_string = "";
			// The remark is appended after a break only when non-empty; e.g. introduction
			// "<p>A</p>" with remark "B" renders "<p>A</p><br /><p></p>B".
			if(CodeUtils.isNotEmpty(spot.remark)){
				remark_string = "<br /><p></p>" + spot.remark;
			}
			holder.remark.loadDataWithBaseURL("","" +
					"<HTML><HEAD><STYLE>"+
					"BODY{color:#fff;margin:0;}"+
					"a{color:#fff}"+
					"</STYLE></HEAD><BODY>" + spot.introduction + remark_string +
					"</BODY></HTML>", "text/html",
					"UTF-8", "");
			
			holder.remark.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(SpotInfoActivity.this);
					builder.setMessage(R.string.notification_error_ssl_cert_invalid);
					builder.setPositiveButton("continue",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {handler.proceed();}
							});
					builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {handler.cancel();}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return view;
		}
	}
	
	/* 微信分享 */
	public void initWeixin(){

		// Creates the WeChat API object for this app id and registers it. sendReq in shareToWeChat
		// and handleIntent in onNewIntent both use this object.
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public void initWeibo(Bundle savedInstanceState){
		
		// Creates and registers the Weibo share API. After recreation it reads the current intent
		// so a pending response can reach onResponse.
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		iWeiboShareAPI.registerApp();
		if(savedInstanceState != null)
		{
			iWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}
	
	public void initFacebook(){
		// The SDK is initialised with the application context before the callback manager and
		// share dialog are built. onActivityResult feeds the callback manager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	/**
	 * With a share image, posts a photo whose caption is the title, a newline and the URL, or
	 * shows an install toast if photo content cannot be shown. Without an image, it shares a link
	 * with the title, URL and a fixed preview image, and nothing is shown when link content is
	 * unavailable. Callbacks fire only after onActivityResult passes the result to
	 * callbackManager.
	 */
	private void shareToFacebook() {
		
		if(shareImage !=null ){
			if (ShareDialog.canShow(SharePhotoContent.class)) {
	      		SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(shareImage).setCaption(shareTitle+"\n"+shareUrl).build();
	      		SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
	      		shareDialog.show(sharePhotoContent);
	      		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
	      			
	      			@Override
	      			public void onSuccess(Sharer.Result result) {
	      			}
	      			
	      			@Override
	      			public void onCancel() {
	      				Toast.makeText(SpotInfoActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
	      			}
	      			
	      			@Override
	      			public void onError(FacebookException error) {
	      				Toast.makeText(SpotInfoActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
	      			}
	      		});
			}else{
				Toast.makeText(this, getString(R.string.install_facebook), Toast.LENGTH_SHORT).show();
			}
		}else{
			
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentTitle(shareTitle)
				.setContentDescription("")
				.setImageUrl(Uri.parse("http://files.example/share_icon.png"))
				.setContentUrl(Uri.parse(shareUrl))
				.build();
				shareDialog.show(linkContent);
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){
					
					@Override
					public void onSuccess(Sharer.Result result) {
					}
					
					@Override
					public void onCancel() {
						Toast.makeText(SpotInfoActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onError(FacebookException error) {
						 Toast.makeText(SpotInfoActivity.this, R.string.share_fail, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
    }

	private void shareToWeibo(){
		
		if (iWeiboShareAPI.isWeiboAppInstalled()){
			
			Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
			
			if(shareImgUri != null){
				emailIntent.setType("image/*");
			}else{
				emailIntent.setType("text/plain"); 
			}
			
			// Lists every activity that accepts this send intent and keeps the first one whose
			// package is "com.sina.weibo". Its class name is then set explicitly so no chooser
			// appears.
			PackageManager pm = this.getPackageManager();
			List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
				    
			String className = "com.sina.weibo";
			 
			ResolveInfo resolveInfo = null;
			for (ResolveInfo info : matches) {
				 String pkN = info.activityInfo.applicationInfo.packageName;
				 if(className.equals(pkN)){
					 resolveInfo = info;
					 break;
				 }
			}
			
			emailIntent.setClassName(className, resolveInfo.activityInfo.name);
			
			// The text is the title followed directly by the URL with no separator. The image
			// stream is attached only when the URI exists.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle + shareUrl);
			if(shareImgUri != null){
				 emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,shareImgUri);
			}
			startActivity(emailIntent);
			
			
		}else {
			//分享文字内容
			TextObject textObject = new TextObject();
			// Without the app, the code builds an SDK message carrying text, an image (the share
			// image or the launcher icon) and a webpage object with a fresh GUID and the route
			// URL.
			textObject.text = shareTitle;
			
			//分享图片内容
			WeiboMultiMessage wbMsg = new WeiboMultiMessage(); 
			wbMsg.textObject = textObject;
			ImageObject imgObj = new ImageObject(); 
			if(shareImage != null){
				imgObj.setImageObject(shareImage);
			}else{
				imgObj.setImageObject(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
			}
			wbMsg.imageObject = imgObj;
			//分享url链接
			WebpageObject mediaObject = new WebpageObject();  
			mediaObject.identify = Utility.generateGUID();  
			mediaObject.title = shareTitle;  
			mediaObject.actionUrl = shareUrl;  
			wbMsg.mediaObject=mediaObject;
			
			//分享请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest(); 
			// The transaction id is the current time in milliseconds. The request uses the stored
			// access token, or an empty string when none has been saved.
			request.transaction=String.valueOf(System.currentTimeMillis());
			request.multiMessage=wbMsg; 
			
			AuthInfo authInfo=new AuthInfo(this,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken=AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token="";
			if (accessToken != null) {
				token=accessToken.getToken();
			}
			
			//发送请求
			iWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
				
				@Override
				public void onWeiboException(WeiboException arg0) {
					System.out.println(arg0);
				}
				
				// A successful authorisation returns a bundle that is parsed into a new token and
				// stored, so later shares reuse it.
				@Override
				public void onComplete(Bundle bundle) {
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
	 * getPackageInfo throws NameNotFoundException when WeChat is missing, and that path and the
	 * null check both show the install toast. Otherwise a two-item picker appears: index 0 sends
	 * to a chat session, any other index to the timeline.
	 */
	private void shareToWeChat(){
		PackageManager packageManager = getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo("com.tencent.mm",PackageManager.GET_META_DATA);
			if (info == null) {
				Toast.makeText(this, getString(R.string.install_wechat), Toast.LENGTH_LONG).show();
			}else{
				String[] items = { getString(R.string.wechat_share_friend),getString(R.string.wechat_share_moment) };
				new AlertDialog.Builder(this).setTitle(R.string.share_wechat).setItems(items,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											int my_scene = 0;
											if (which == 0) {
												my_scene = SendMessageToWX.Req.WXSceneSession;
											} else {
												my_scene = SendMessageToWX.Req.WXSceneTimeline;
											}
											
											// The message is a webpage card with the route URL and
											// title and an empty description. Its thumbnail is the
											// share image fitted into 300x300, or the app icon.
											wxWebpageObject = new WXWebpageObject();
											wxWebpageObject.webpageUrl = shareUrl;
											WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
											msg.title = shareTitle;
											msg.description = "";
											if(shareImage != null){
												Bitmap scaleImage = getScaleImage(shareImage, 300, 300);
												msg.setThumbImage(scaleImage);
											}else{
												msg.setThumbImage(BitmapFactory.decodeResource(getResources(),R.drawable.icon));
											}
											SendMessageToWX.Req req = new SendMessageToWX.Req();
											req.transaction = String.valueOf(System.currentTimeMillis());
											req.message = msg;
											req.scene = my_scene;
											// The result comes back later through onNewIntent into
											// onResp. Any exception while building or sending is
											// printed, and the picker is dismissed either way.
											iwxapi.sendReq(req);
										} catch (Exception ex) {
											ex.printStackTrace();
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
	 * Holds the webpage object built by the latest WeChat share; each share replaces it.
	 */
	WXWebpageObject wxWebpageObject;
	
	/**
	 * Sends straight to the Twitter app's package with the title, a newline and the URL. The
	 * gallery image is attached when shareImgUri exists. A missing package throws from
	 * getPackageInfo, and that and any other exception show the install toast.
	 */
	private void shareToTwitter(){ 
		
		PackageManager pm = this.getPackageManager();
		
		if(shareImgUri != null){
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("image/*");  
				String shareText = shareTitle + "\n" + shareUrl;
				PackageInfo info = pm.getPackageInfo("com.twitter.android",PackageManager.GET_META_DATA);
				if (info == null) {
					Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
				}else{
					intent.setPackage("com.twitter.android");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					intent.putExtra(android.content.Intent.EXTRA_STREAM,shareImgUri);
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
			}
		}else{
			try {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain"); 
				String shareText = shareTitle + "\n" + shareUrl;
				PackageInfo info = pm.getPackageInfo("com.twitter.android",PackageManager.GET_META_DATA);
				if (info == null) {
					Toast.makeText(this, getString(R.string.install_twitter), Toast.LENGTH_LONG).show();
				}else{
					intent.setPackage("com.twitter.android");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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

        // setIntent makes getIntent return this newer intent. Both SDKs then read it and report
        // back through onResp and onResponse.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
        iWeiboShareAPI.handleWeiboResponse(intent, this);
    }
	
	/**
	 * Requests started from WeChat are ignored; only responses to this activity's own sends are
	 * handled.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps WeChat result codes to success, cancel or failure toasts. Codes not listed produce
		// no toast.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_COMM:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
				break;
		}
	}

	/** 微博Client分享回调函数 */
	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo client's result codes to the same three toasts. Other codes are ignored.
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing every result to the Facebook callback manager is what triggers the onSuccess,
		// onCancel and onError handlers registered in shareToFacebook. The request code, result
		// code and data are then logged.
		callbackManager.onActivityResult(requestCode,resultCode, data);
		Log.e("callbackManager", "-------------- requestCode = " + requestCode + "-------");
		Log.e("callbackManager", "-------------- resultCode = "  +resultCode + "-------");
		Log.e("callbackManager", "-------------- data = "        +data + "-------");
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only logs the stop; no state is saved or released here.
		System.out.println("------MainActivity onStop---------");
	}
	
	/**
	 * Scales the image to fit inside the target box while keeping its aspect ratio. E.g. 1200x800
	 * into 300x300 uses factor 0.25, giving a 300x200 bitmap.
	 */
	public Bitmap getScaleImage(Bitmap image, int targetWidth, int targetHeight) {
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),new RectF(0, 0, targetWidth, targetHeight),Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(),image.getHeight(), m, true);
	}
	
	public Uri getImageUri(Context inContext, Bitmap inImage) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    // Inserts the bitmap into the MediaStore under the title "Title" and parses the returned
	    // content URL. The URI is what the share intents hand to other apps.
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	    return Uri.parse(path);
	}
	
	/**
	 * Supplies one row per related activity, showing its name, date and time. It uses the same
	 * ViewHolder recycling as SpotListAdapter.
	 */
	class ActivityListAdapter extends BaseAdapter {
		private class ViewHolder {
			public TextView textActivity;
			public TextView textDate;
			public TextView textTime;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Activity activity = activitys.get(position);
			ViewHolder holder = null;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.activity_row, parent, false);
				holder = new ViewHolder();
				holder.textActivity = (TextView) view.findViewById(R.id.textActivity);
				holder.textDate = (TextView) view.findViewById(R.id.textDate);
				holder.textTime = (TextView) view.findViewById(R.id.textTime);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.textActivity.setText(activity.name);
			holder.textDate.setText(activity.date);
			holder.textTime.setText(activity.time);
			
			return view;
		}
	}
}
