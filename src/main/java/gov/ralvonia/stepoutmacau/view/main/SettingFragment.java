/*
 * Builds the settings screen from a preference XML and wires each entry to an action. Switching
 * language restarts MainActivity, and the version entry shows the installed version name. The help
 * entry opens GuideActivity, two entries compose emails and one offers to dial a phone number; the
 * disclaimer and privacy text are read through DBHelper and shown in WebActivity. The news entry
 * fetches ad settings on a background thread behind a full-screen popup, caches them in the
 * default SharedPreferences, then opens AdActivity or says there is nothing new. sharedPreferences
 * is set in onActivityCreated and must exist before the news entry is tapped.
 */
package gov.ralvonia.stepoutmacau.view.main;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bj.utls.CodeUtils;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import gov.ralvonia.stepoutmacau.App;
import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.bean.Disclaimer;
import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.ActivityUtils;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.util.LocaleManager;
import gov.ralvonia.stepoutmacau.util.NavigationBarUtil;
import gov.ralvonia.stepoutmacau.view.AdActivity;
import gov.ralvonia.stepoutmacau.view.GuideActivity;
import gov.ralvonia.stepoutmacau.view.MainActivity;
import gov.ralvonia.stepoutmacau.view.WebActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class SettingFragment extends PreferenceFragment {
	private SlidingFragmentActivity slidingFragmentActivity;
    SharedPreferences sharedPreferences = null;
    PopupWindow shelfPop = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are inflated here, before onViewCreated looks them up with findPreference.
        addPreferencesFromResource(R.xml.set);
    }
    LinearLayout ll_root;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
      ll_root = (LinearLayout)view.findViewById(R.id.ll_root);
    	Window w = getActivity().getWindow();
    	// Posted so the check runs once the window is attached; the bottom padding keeps the list
    	// clear of the navigation bar on API levels above 19.
    	w.getDecorView().post(new Runnable() {
    		@Override
    		public void run() {
    			int currentApiVersion = android.os.Build.VERSION.SDK_INT;
    			if (NavigationBarUtil.hasNavBar(getActivity())
    					&& currentApiVersion > 19) {
    				ll_root.setPadding(0,0,
    						0,
    						NavigationBarUtil.getNavBarHeight(getActivity()));
    			}
    		}
    	});
    	
    	// The preference list is an XListView; both pull gestures are switched off so it acts as a
    	// plain list.
    	XListView mListView = (XListView)view.findViewById(android.R.id.list);
    	mListView.setPullLoadEnable(false);
    	mListView.setPullRefreshEnable(false);
    	
        Preference setLanguage = findPreference("setLanguage");
		// The value and name arrays are parallel: the name at the index of the current LanguageKey
		// becomes the summary. If no value matches, the summary stays as the XML declared it.
		String[] keys = getResources().getStringArray(R.array.set_language_value_list_preference);
		for (int i = 0; i < keys.length; i++) {
			String v  =  keys[i];
			if(v.equals(LanguageUtils.LanguageKey)){
				String[] values = getResources().getStringArray(R.array.set_language_name_list_preference);
				setLanguage.setSummary(values[i]);
			}
		}
        setLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new key is applied globally and to the locale before the restart, so the
				// recreated MainActivity opens on the settings panel in the new language.
				// Returning true lets the preference store the chosen value.
				LanguageUtils.LanguageKey =  (String)newValue;
				Locale language = LanguageUtils.getLanguageByKey(LanguageUtils.LanguageKey);
				LocaleManager.setLocale(getActivity().getApplicationContext(), language);
				
				final Activity activity = getActivity();
				activity.finish();
				MainActivity.isCheckUpdate = true;
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				intent.putExtra("ACTION", MainActivity.Action.OPEN_SETTING);
				startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in,
				    android.R.anim.fade_out);
				
				return true;
			}
		});
        
        Preference version = findPreference("set_version");
        PackageManager manager = getActivity().getPackageManager();
        // Falls back to "1.0" when the package lookup throws or reports no version name.
        String versionNo = "1.0";
        try {
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if(info.versionName!=null){
				versionNo = info.versionName;
			}
		} catch (Exception e) {
		}
        
        String ui_sw_version = versionNo;
        ui_sw_version = getString(R.string.SoftwareVersion)+" " +ui_sw_version;
        version.setTitle(ui_sw_version);
        // Each click handler here returns false, so the preference framework still runs its own
        // click handling.
        findPreference("Title_HowToUse").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GuideActivity.class);
				startActivity(intent);
				return false;
			}
		});

        // Captured as final so the email handlers below can read it.
        final String finalNo = versionNo;
		findPreference("Report_Error").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:contact@bureau.example"));
				String[] tos = {"support@agency.example"};
				// The subject fills the emailTitle format with the app name, the version and the
				// entry's own title; the chooser lets the user pick a mail app.
				data.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.emailTitle), getString(R.string.app_name), finalNo,getString(R.string.Report_Error)));
				SettingFragment.this.startActivity(Intent.createChooser(data, getString(R.string.choosEmailSoftware)));
				return false;
			}
		});
		
		findPreference("Provide_Info").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:support@agency.example"));
				String[] tos = {"support@agency.example"};
				data.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.emailTitle), getString(R.string.app_name), finalNo, getString(R.string.Provide_Info)));
				SettingFragment.this.startActivity(Intent.createChooser(data,  getString(R.string.choosEmailSoftware)));
				return false;
			}
		});
		
		findPreference("Contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The button labelled OK is set as the negative one and opens the dialer with the
				// number filled in through ACTION_DIAL, which places no call by itself; the other
				// button only closes the dialog.
				final AlertDialog dialog =  new AlertDialog.Builder(getActivity())
			        .setMessage(getString(R.string.CallPhone)+" "+"+853 0000 0000")
					.setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
			        .setNegativeButton(getString(R.string.OK), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
		    				Uri uri = Uri.parse("tel:+85300000000");  
		    				Intent it = new Intent(Intent.ACTION_DIAL, uri);  
		    				startActivity(it);
						}
				    }).create();
				dialog.show();
				return false;
			}
		});
		
		// Title_Disclaimer
		findPreference("Title_Disclaimer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Needs at least one disclaimer row for the current language; only the first row
				// is shown, with its name as the title and its content as the body.
				DBHelper dbHelper = new DBHelper(getActivity());
				List<Disclaimer> disclaimerList = dbHelper.getDisclaimerList(LanguageUtils.LanguageKey);
				dbHelper.close();
				Disclaimer bean = disclaimerList.get(0);
				
				Intent intent = new Intent();
				intent.putExtra("title", bean.name);
				intent.putExtra("content", bean.content);
				intent.setClass(getActivity(), WebActivity.class);
				startActivity(intent);
				
				return false;
			}
		});
		
		// privacyStatement
					findPreference("privacyStatement").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						
						@Override
						public boolean onPreferenceClick(Preference preference) {
							DBHelper dbHelper = new DBHelper(getActivity());
							// The title comes from a string resource and the body from the
							// database for the current language.
							String privacyStatement = dbHelper.getPrivacyStatement(LanguageUtils.LanguageKey);
							dbHelper.close();
							
							Intent intent = new Intent();
							intent.putExtra("title", getString(R.string.Title_PrivacyStatement));
							intent.putExtra("content", privacyStatement);
							intent.setClass(getActivity(), WebActivity.class);
							startActivity(intent);
							
							return false;
						}
					});
		
		findPreference("news").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Without a network connection the user is asked to connect and no request is
				// made.
				if(!ActivityUtils.hasNetwork(getActivity())){
			    	new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))//   设置对话框标题
		            .setMessage(getString(R.string.PleseOpenInternetConnection))  //设置显示的内容
		            .setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                }
		            }).create().show();
			    	return false;
				}

				// Network work runs off the main thread. The popup is shown and dismissed through
				// runOnUiThread of the activity the fragment is in now; the fragment may have left
				// it by the time the fetch ends.
				final Activity activity = getActivity();
				new Thread(){
					public void run() {
						// The popup goes up before the request so it covers the wait.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showPop();
							}
						});
						try {
	        				// Two 5000 ms limits bound the request. Any failure below, such as a
	        				// wrong JSON shape, a field that is not a string or a non-numeric
	        				// shownum, is caught and logged; a bad shownum throws before commit,
	        				// so nothing from this fetch is saved.
	        				String json = CodeUtils.getUrl(App.version_api, 5 * 1000,5 * 1000);
	        				/**
				    		 * 获取广告接口
				    		 */
				    		JSONObject 	body = new JSONObject(json);
				    		JSONObject data =  (JSONObject) body.get("Data");
				    		String lastupdate = (String) data.get("lastupdate");
	        				String link_zhHant = (String) data.get("link_zhHant");
	        				String link_zhHans = (String) data.get("link_zhHans");
	        				String link_en = (String) data.get("link_en");
	        				String link_pt = (String) data.get("link_pt");
	        				String link_ko = (String) data.get("link_ko");
	        				String link_ja = (String) data.get("link_ja");
	        				String shownum = (String) data.get("shownum");
	        				String old_lastupdate = sharedPreferences.getString("ad_Lastupdate",null);

	        				// The cache is rewritten only when lastupdate differs from the stored
	        				// one, or when either value is missing. For stored "A" and fetched "B"
	        				// everything is rewritten, ad_show_date is reset to 0 and shownum is
	        				// stored; fetched "A" leaves the cache untouched. The link map is
	        				// serialized after the commit.
	        				if(old_lastupdate == null || lastupdate == null || !lastupdate.equals(old_lastupdate)){
	        					Map<String, Object> map = new HashMap<String, Object>();
		        				map.put("lastupdate", lastupdate);
		        				map.put("link_zhHant", link_zhHant);
		        				map.put("link_zhHans", link_zhHans);
		        				map.put("link_en", link_en);
		        				map.put("link_pt", link_pt);
		        				map.put("link_ko", link_ko);
		        				map.put("link_ja", link_ja);
		        				SharedPreferences.Editor edit = sharedPreferences.edit();
		        				edit.putString("ad_Lastupdate",lastupdate);
		        				edit.putLong("ad_show_date",0);
		        				edit.putInt("shownum",Integer.valueOf(shownum));
		        				edit.commit();
		        				CodeUtils.putSerializable(sharedPreferences, "adData", (Serializable) map);
	        				}
						} catch (Exception e) {
							e.printStackTrace();
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Skips the UI step when the fragment has left its activity while
								// the fetch ran.
								if (!isAdded()) return;
								dismissPop();
					    		// The choice reads the cache, not this fetch's result, so data
					    		// saved by an earlier run still opens AdActivity when this fetch
					    		// fails; -1 stands for a missing shownum.
					    		int shownum = sharedPreferences.getInt("shownum", -1);
			    	    		Map<String, Object> map = (Map<String, Object>)CodeUtils.getSerializable(sharedPreferences, "adData");
		        				if(map!=null && shownum >= 0){
		        					Intent intent = new Intent(getActivity(),AdActivity.class);
			        				getActivity().startActivity(intent);
		        				}else{
		        					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Hints))//   设置对话框标题
		        		            .setMessage(getString(R.string.NoRelatedNews))  //设置显示的内容
		        		            .setNegativeButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
		        		                @Override
		        		                public void onClick(DialogInterface dialog, int which) {
		        		                    dialog.dismiss();
		        		                }
		        		            }).create().show();
		        				}
							}
						});
						
					};
				}.start();
				return false;
			}
		});
		
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set once the activity exists; the news handler reads it from its worker thread, so this
		// must run before that entry can be tapped.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		slidingFragmentActivity = (SlidingFragmentActivity)getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_right, null);
        return view;
    }
    
    /**
     * Creates the popup on first use and anchors it below the popTop view; a popup that is already
     * showing is left alone.
     */
    public void showPop(){
    	initPopMenu();
    	if(!shelfPop.isShowing()){
    		shelfPop.showAsDropDown(getView().findViewById(R.id.popTop));
    	}
    }
    public void dismissPop(){
    	// initPopMenu makes sure shelfPop is non-null before isShowing is checked.
    	initPopMenu();
    	if(shelfPop.isShowing()){
    		shelfPop.dismiss();
    	}
    }
    /**
     * Builds one full-screen focusable popup from R.layout.alert on first call and reuses it after
     * that. Its content takes focus so the back key reaches the listener, which dismisses the
     * popup on key down and returns false so the event still passes on.
     */
    private void initPopMenu(){
        if (shelfPop == null) {
            View parent = getActivity().getLayoutInflater().inflate(R.layout.alert,null);
            shelfPop = new PopupWindow(parent, android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT,true);
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.setOnKeyListener(new View.OnKeyListener() {
            	public boolean onKey(View v, int keyCode, KeyEvent event) {
            		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            			shelfPop.dismiss();
            		}
            		return false;
            	}
            });
        }
    }
}
