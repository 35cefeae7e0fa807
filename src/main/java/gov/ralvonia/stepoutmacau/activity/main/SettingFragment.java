/*
 * Builds the settings screen from a preference XML resource inside a custom layout, and wires each
 * entry to an action. The actions are switching language and relaunching the main activity,
 * showing the version, opening the guide, composing support emails, offering a phone dial, showing
 * disclaimer and privacy text from the local database, and checking for news. The news entry
 * fetches a version endpoint on a background thread, caches ad links in default shared preferences
 * when the server's lastupdate differs from the stored one, then opens the ad screen or a "no
 * news" dialog on the UI thread. A full-screen popup covers the screen while that fetch runs.
 */
package gov.ralvonia.stepoutmacau.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bj.utls.CodeUtils;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.ralvonia.stepoutmacau.ActivityUtils;
import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.LanguageUtils;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.activity.AdActivity;
import gov.ralvonia.stepoutmacau.activity.GuideActivity;
import gov.ralvonia.stepoutmacau.activity.MainActivity;
import gov.ralvonia.stepoutmacau.activity.WebActivity2;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.enter.Disclaimer;
import gov.ralvonia.stepoutmacau.util.MeasureUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class SettingFragment extends PreferenceFragment {
	/**
	 * Null until onActivityCreated assigns it; the news handler reads and writes it from both the
	 * worker thread and the UI thread.
	 */
	SharedPreferences sharedPreferences = null;
	/**
	 * Created once by initPopMenu and reused for every later show and dismiss.
	 */
	PopupWindow shelfPop = null;
	LinearLayout ll_root;
	private SlidingFragmentActivity slidingFragmentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findPreference call in onViewCreated uses a key from this resource, and none of
		// the results is null-checked, so each key must exist in it.
		addPreferencesFromResource(R.xml.set);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_root=(LinearLayout)view.findViewById(R.id.ll_root);
		// Pads the bottom by the navigation bar height when one is present, so the last rows are
		// not drawn under it.
		if(MeasureUtil.checkNavigationBar(getActivity())){
			ll_root.setPadding(0, 0, 0, MeasureUtil.getNavigationBarHeight(getActivity()));
		}
		XListView list=(XListView)view.findViewById(android.R.id.list);
		// The list is an XListView from main_right; pull-to-load and pull-to-refresh are both
		// turned off so it behaves as a plain list.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		
		Preference  setLanguage=findPreference("setLanguage");
		String [] LanguageKeys=getResources().getStringArray(R.array.set_language_value_list_preference);
		// The value and name arrays are read as parallel: if the values were ["a","b"] and the
		// current key were "b", the summary would be names[1]. With no match, the summary from the
		// XML stays.
		for(int i=0;i<LanguageKeys.length;i++){
			String languageKey=LanguageKeys[i];
			if(languageKey.equals(LanguageUtils.LanguageKey)){
				setLanguage.setSummary(getResources().getStringArray(R.array.set_language_name_list_preference)[i]);
			}
		}
		setLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		    
		    @Override
		    public boolean onPreferenceChange(Preference preference, Object newValue) {
		    	// Applies the new language, finishes this activity and starts MainActivity with
		    	// OPEN_SETTING so the settings reopen in the new language; returning true lets the
		    	// preference store the new value.
		    	LanguageUtils.changeAppLanguage((String)newValue,getActivity());
		    	getActivity().finish();
		    	MainActivity.isCheckUpdate=true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), MainActivity.class);
				intent.putExtra("ACTION", MainActivity.Action.OPEN_SETTING);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				return true;
		    }
		});
		Preference  set_version=findPreference("set_version");
		PackageManager pm = getActivity().getPackageManager();
	    // "1.0" stays when the package lookup throws or versionName is null; the exception is
	    // swallowed.
	    String no="1.0";
		try {
	    	PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);  
	    	if(pinfo.versionName!=null){
	    		no=pinfo.versionName;
	    	}
	    } catch (Exception e) {
	    }
		// The title is the SoftwareVersion label, a space, then the version, for example label
		// plus " 1.0".
		String versionName=getString(R.string.SoftwareVersion)+" "+no;
		findPreference("set_version").
		 setTitle(versionName);
		Preference Title_HowToUse = findPreference("Title_HowToUse");
		Title_HowToUse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), GuideActivity.class);
				startActivity(intent);
				// Returning false leaves the preference's default click handling in place; the
				// other click listeners do the same.
				return false;
			}
		});
		// A final copy, so the anonymous listeners below can capture the version string.
		final String finalVersionName=no;
		Preference Report_Error = findPreference("Report_Error");
		Report_Error.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		@Override
		 public boolean onPreferenceClick(Preference preference) {
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.setType("plain/text");
					String[] emailReciver = new String[]{"support@contact.example"};
					// The emailTitle template is formatted with the app name, the version and this
					// entry's title, in that order.
					String emailSubject = String.format(getString(R.string.emailTitle),getString(R.string.app_name),finalVersionName,getString(R.string.Report_Error));
					email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
					// The chooser lets the user pick which mail app sends the message.
					startActivity(Intent.createChooser(email,getString(R.string.choosEmailSoftware)));
					return false;
				}
			});
		Preference Provide_Info = findPreference("Provide_Info");
		Provide_Info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] emailReciver = new String[]{"support@contact.example"};
				String emailSubject = String.format(getString(R.string.emailTitle),getString(R.string.app_name),finalVersionName,getString(R.string.Provide_Info));
				email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				startActivity(Intent.createChooser(email,getString(R.string.choosEmailSoftware)));
				return false;
			}
		});
		Preference Contact = findPreference("Contact");
		Contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The button labelled Cancel is the positive one and only closes the dialog; the
				// one labelled OK fires ACTION_DIAL, which opens the dialer with the number filled
				// in rather than placing the call.
				Dialog alertDialog1 = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.CallPhone)+ " +853 5550 0100").setPositiveButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("tel:"+ "+85355500100");
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						}).create();
				alertDialog1.show();
				return false;
			}
		});
		Preference Title_Disclaimer = findPreference("Title_Disclaimer");
		Title_Disclaimer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The helper is closed before the first disclaimer for the current language is
				// read and passed to WebActivity2 as title and content extras.
				DBHelper dbHelper=new DBHelper(getActivity());
				List<Disclaimer> disclaimerList = dbHelper.getDisclaimerList(LanguageUtils.LanguageKey);
				dbHelper.close();
				Disclaimer disclaimer = disclaimerList.get(0);
				Intent intent = new Intent();
				intent.putExtra("title", disclaimer.name);
				intent.putExtra("content", disclaimer.content);
				intent.setClass(getActivity(), WebActivity2.class);
				startActivity(intent);
				return false;
			}
		});
		Preference privacyStatement = findPreference("privacyStatement");
		privacyStatement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						DBHelper dbHelper=new DBHelper(getActivity());
						// Only the privacy content comes from the database; the title comes from a
						// string resource.
						String content= dbHelper.getPrivacyStatement(LanguageUtils.LanguageKey);
						dbHelper.close();
						Intent intent = new Intent();
						intent.putExtra("title", getString(R.string.Title_PrivacyStatement));
						intent.putExtra("content",content);
						intent.setClass(getActivity(), WebActivity2.class);
						startActivity(intent);
						return false;
					}
				});
		Preference news=findPreference("news");
		news.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// When offline, a dialog is shown and no fetch is started.
						if(!ActivityUtils.isConnecting(getActivity())){
							Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
									.setMessage(getString(R.string.PleseOpenInternetConnection))
									.setNegativeButton(getString(R.string.OK),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialogInterface,int i) {
													dialogInterface.dismiss();
												}
											}).create();
							alertDialog.show();
						}else{
							// The fragment may have left this activity by the time the fetch ends.
							final Activity activity = getActivity();
							// The network call runs off the main thread; the overlay is shown
							// first via runOnUiThread.
							new Thread(){
								@Override
								public void run() {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showPop();
										}
									});
									
									try {
										// Any failure in this block is caught and only logged.
										// That covers network errors, bad JSON, a missing key
										// (JSONObject.get throws), a non-string value or a
										// non-numeric shownum. The UI step below then still runs
										// on whatever was cached earlier.
										String json=CodeUtils.getUrl(App.version_api, 5000, 5000);
										JSONObject jsonObject=new JSONObject(json);
										JSONObject data=(JSONObject) jsonObject.get("Data");
										String lastupdate=(String) data.get("lastupdate");
										String link_zhHant=(String) data.get("link_zhHant");
										String link_zhHans=(String) data.get("link_zhHans");
										String link_en=(String) data.get("link_en");
										String link_pt=(String) data.get("link_pt");
										String link_ko=(String) data.get("link_ko");
										String link_ja=(String) data.get("link_ja");
										String shownum=(String) data.get("shownum");
										String ad_Lastupdate=sharedPreferences.getString("ad_Lastupdate", null);
										 // The cache is rewritten when either date is null or they
										 // differ. A stored "A" and a server "B" refresh it, while
										 // equal dates keep the old data and counters.
										 if(ad_Lastupdate==null ||lastupdate==null || !lastupdate.equals(ad_Lastupdate)){
											 Map adData=new HashMap<String, String>();
											 adData.put("lastupdate", lastupdate);
											 adData.put("link_zhHant", link_zhHant);
											 adData.put("link_zhHans", link_zhHans);
											 adData.put("link_en", link_en);
											 adData.put("link_pt", link_pt);
											 adData.put("link_ko", link_ko);
											 adData.put("link_ja", link_ja);
											 SharedPreferences.Editor  eidt=sharedPreferences.edit();
											 eidt.putString("ad_Lastupdate", lastupdate);
											 // Resetting ad_show_date to 0 and storing the
											 // server's shownum restarts display tracking for the
											 // new ad set.
											 eidt.putLong("ad_show_date", 0);
											 eidt.putInt("shownum",Integer.valueOf(shownum));
											 eidt.commit();
											 // The link map is stored only after the dates and
											 // counters have been committed.
											 CodeUtils.putSerializable(sharedPreferences, "adData", (Serializable) adData);
									     }
									} catch (Exception e) {
										e.printStackTrace();
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The fragment may be detached by now; getActivity and
											// getString would fail, so nothing is shown in that
											// case.
											if(!isAdded()) return;
											dismissPop();
											// A shownum of -1 means it was never stored; a missing
											// count or a missing map both lead to the "no related
											// news" dialog.
											int shownum=sharedPreferences.getInt("shownum", -1);
											Map adData=(Map) CodeUtils.getSerializable(sharedPreferences, "adData");
											if(adData==null ||shownum<0){
												//无相关新闻
												Dialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Hints))
														.setMessage(getString(R.string.NoRelatedNews))
														.setNegativeButton(getString(R.string.OK),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialogInterface,int i) {
																		dialogInterface.dismiss();
																	}
																}).create();
												alertDialog.show();
											}else{
												Intent intent = new Intent(getActivity(), AdActivity.class);
												getActivity().startActivity(intent);
											}
										}
									});
								}
							}.start();
						}
						return false;
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
		slidingFragmentActivity=(SlidingFragmentActivity) getActivity();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main_right, null);
	}
	/**
	 * Needs getView to be non-null, because the popup is anchored below the popTop view.
	 */
	public void showPop() {
		initPopMenu();
		if (!shelfPop.isShowing()) {
			// 显示在 popTop 控件下方
			shelfPop.showAsDropDown(getView().findViewById(R.id.popTop));
		}
	}
	/**
	 * Calls initPopMenu too, so it works even if showPop never ran.
	 */
	public void dismissPop() {
		initPopMenu();
		if (shelfPop.isShowing()) {
			shelfPop.dismiss();
		}
	}
	private void initPopMenu() {
		if (shelfPop == null) {
			View mMenuView = getActivity().getLayoutInflater().inflate(R.layout.alert, null);
			// Both dimensions are MATCH_PARENT and focusable is true, so the popup covers the
			// screen and takes key input while it shows.
			shelfPop = new PopupWindow(mMenuView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
			mMenuView.setFocusable(true); // 设置PopupWindow可获得焦点
			mMenuView.setFocusableInTouchMode(true); // 触摸模式下也可获得焦点，以便接收返回键
			mMenuView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// 如果监听到返回键按下，则让popupWindow消失
					if (event.getAction() == KeyEvent.ACTION_DOWN&& keyCode == KeyEvent.KEYCODE_BACK) {
						shelfPop.dismiss();
					}
					// Returning false lets the key event continue to other handlers after the
					// dismiss.
					return false;
				}
			});
		}
	}
}
