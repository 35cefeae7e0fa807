package gov.ralvonia.stepoutmacau.view;

import android.preference.PreferenceManager;

import com.bj.utls.CodeUtils;

import java.util.Map;

import gov.ralvonia.stepoutmacau.R;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;

/**
 * Shows the news page of the current language: the "link_<lang>" entry of the cached "adData" map
 * (zh-Hant → link_zhHant, zh-Hans → link_zhHans, en → link_en, ...).
 */
public class AdActivity extends PoiMonitorActivity {

    @Override
    protected String pageUrl() {
        Map<String, String> adData = (Map<String, String>) CodeUtils.getSerializable(
                PreferenceManager.getDefaultSharedPreferences(this), "adData");
        return adData == null ? null : adData.get("link_" + LanguageUtils.LanguageKey.replace("-", ""));
    }

    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.screen_news);
    }
}
