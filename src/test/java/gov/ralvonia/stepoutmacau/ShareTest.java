/*
 * Checks the share bars of MapActivity, SpotInfoActivity and GastronomyActivity on a phone-sized
 * configuration. share() opens a bar, taps a service, confirms the online dialog and returns the
 * intent the screen then started, or null. install() registers a package with the package manager
 * shadow so the app finds that service's app present. The screens come from GastronomyTest.openMap
 * and openFood and from SpotInfoTest.open.
 */
package gov.ralvonia.stepoutmacau;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gov.ralvonia.stepoutmacau.view.GastronomyActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import static gov.ralvonia.stepoutmacau.SpotInfoTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sharing (J13) from the route map, a spot and a food place (phone-sized screen for MapActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareTest {
    @Test
    public void twitterGetsTheTitleAndTheRouteLink() {
        // With the Twitter package present, sharing sends ACTION_SEND addressed to that package.
        install("com.twitter.android");
        MapActivity map = GastronomyTest.openMap("1");
        Intent tweet = share(map, R.id.shareImg, R.id.twitter);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        // The map shares the route title and the route link on two lines.
        assertEquals("Old Town Walk\nhttps://walk.example/route1", tweet.getStringExtra(Intent.EXTRA_TEXT));

        SpotInfoActivity spot = SpotInfoTest.open("1");
        Intent spotTweet = share(spot, R.id.shareImg, R.id.twitter);
        // A spot puts the route title before the spot name, joined by " - ", and attaches a
        // picture.
        assertEquals("Old Town Walk - Lotus Square\nhttps://walk.example/route1", spotTweet.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = spotTweet.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is a content URI of the app's FileProvider authority; SpotInfoTest.open
        // resets the provider cache first so the URI can be built.
        assertEquals("gov.ralvonia.stepoutmacau.provider", picture.getAuthority());
    }

    @Test
    public void withoutNetworkEachScreenAsksToGoOnline() {
        MapActivity map = GastronomyTest.openMap("1");
        SpotInfoActivity spot = SpotInfoTest.open("1");
        GastronomyActivity food = GastronomyTest.openFood(map);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes every opened screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The service buttons are tapped directly, without opening the bar; each should show the
        // offline dialog and start nothing.
        map.findViewById(R.id.wechat).performClick();
        assertOffline(map);
        spot.findViewById(R.id.facebook).performClick();
        assertOffline(spot);
        food.findViewById(R.id.btn_weibo).performClick();
        // The food screen shows its dialog only after the main looper runs.
        idle();
        assertOffline(food);
    }

    @Test
    public void servicesWithoutTheirAppsAskForThemOrShareOnTheWeb() {
        // Grants INTERNET; with no wechat, twitter or facebook app installed, each share starts
        // nothing and a toast asks to install that app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MapActivity map = GastronomyTest.openMap("1");
        assertNull(share(map, R.id.shareImg, R.id.wechat));
        assertEquals(map.getString(R.string.install_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(share(map, R.id.shareImg, R.id.twitter));
        assertEquals(map.getString(R.string.install_twitter), ShadowToast.getTextOfLatestToast());
        assertNull(share(map, R.id.shareImg, R.id.facebook));
        assertEquals(map.getString(R.string.install_facebook), ShadowToast.getTextOfLatestToast());
        // Weibo's stand-in answers as a device without Weibo: its web share fails without an account.
        assertNull(share(map, R.id.shareImg, R.id.weibo));

        // Once the Facebook app package is present, sharing opens the Facebook SDK's
        // FacebookActivity.
        install("com.facebook.katana");
        Intent facebook = share(map, R.id.shareImg, R.id.facebook);
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    /** Opens the share bar, taps the service and confirms; returns what the app then started. */
    private static Intent share(Activity screen, int bar, int service) {
        screen.findViewById(bar).performClick();
        screen.findViewById(service).performClick();
        idle();
        // Every share first asks to be online; the message must be ShareNeedOnline.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.ShareNeedOnline), shadowOf(confirm).getMessage());
        // The positive button confirms, and running the looper lets the share start its activity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Returns null when the share started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertOffline(Activity screen) {
        // The dialog must ask for the internet and no activity may have been started.
        assertEquals(screen.getString(R.string.PleseOpenInternetConnection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void install(String packageName) {
        // A PackageInfo with only the package name is enough for the package manager shadow to
        // report the app installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
