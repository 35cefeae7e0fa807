/*
 * Opens SpotInfoActivity for route 1 as a tap on a map pin would and checks its picture, texts,
 * activities, spot list, audio and navigation. open() reads route 1 through DBHelper in the
 * current LanguageUtils.LanguageKey, adds the spot id, builds the activity and runs the main
 * looper. idle() runs pending main-looper tasks and is used by other test classes as well.
 * StartTest.texts collects the shown texts that most checks read.
 */
package gov.ralvonia.stepoutmacau;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;

import gov.ralvonia.stepoutmacau.database.DBHelper;
import gov.ralvonia.stepoutmacau.util.LanguageUtils;
import gov.ralvonia.stepoutmacau.view.AudioActivity;
import gov.ralvonia.stepoutmacau.view.NavigateActivity;
import gov.ralvonia.stepoutmacau.view.SpotInfoActivity;

import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spot details (J11), opened with the extras MapActivity puts on a spot pin tap. */
@RunWith(RobolectricTestRunner.class)
public class SpotInfoTest {
    @Test
    public void spotFromTheMapShowsItsPictureTextsAndActivity() {
        SpotInfoActivity info = open("1");
        View screen = info.getWindow().getDecorView();
        // Spot 1 shows the route name, its number "1" and the spot name.
        assertTrue(texts(screen).containsAll(Arrays.asList("Old Town Walk", "1", "Lotus Square")));
        // Spot-1-1@2x.png names the drawable spot_1_1_2x.
        ImageView picture = info.findViewById(R.id.imagebg);
        // getCreatedFromResId proves the shown bitmap was decoded from that drawable resource.
        assertEquals(R.drawable.spot_1_1_2x, shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromResId());
        // The remark is loaded with loadDataWithBaseURL; its data holds the HTML with the
        // description and the opening hours.
        String html = shadowOf((WebView) info.findViewById(R.id.remark)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("A square paved with wave-patterned tiles.") && html.contains("Open all day."));
        // Spot 1 has no Wi-Fi, so that row is hidden.
        assertFalse(info.findViewById(R.id.wifi_linearLayout).isShown());

        // This button opens the spot's related activities; after the looper runs, the event name,
        // date and hours show, and the empty-list text does not.
        info.findViewById(R.id.voideImg).performClick();
        idle();
        assertTrue(texts(screen).containsAll(Arrays.asList("Lantern Evening", "2024-09-17", "19:00-21:00")));
        assertFalse(texts(screen).contains("No related activities"));
    }

    @Test
    public void spotUnknownToTheRouteClosesTheScreen() {
        // Spot 99 is not on route 1, so the screen finishes itself.
        assertTrue(open("99").isFinishing());
    }

    @Test
    public void listRowOpensAnotherSpotThatHasNoActivity() {
        SpotInfoActivity info = open("1");
        // This button opens the spot list inside menu_frame_two.
        info.findViewById(R.id.rightImg).performClick();
        idle();
        ListView spots = info.findViewById(R.id.menu_frame_two).findViewById(R.id.list);
        assertTrue(texts(spots).containsAll(Arrays.asList("Lotus Square", "Bell Tower Lane", "Old Market")));
        // Only Lotus Square has audio.
        assertTrue(spots.getChildAt(0).findViewById(R.id.gpsImg).isShown());
        assertFalse(spots.getChildAt(1).findViewById(R.id.gpsImg).isShown());

        // Clicking row 1 starts a new SpotInfoActivity with spot_id "2" and finishes this one.
        spots.performItemClick(spots.getChildAt(1), 1, 1);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertTrue(info.isFinishing());
        assertEquals("2", next.getStringExtra("spot_id"));

        // The next spot shows "Free Wi-Fi", has no audio button, and its activities list shows the
        // empty text.
        SpotInfoActivity lane = Robolectric.buildActivity(SpotInfoActivity.class, next).setup().get();
        idle();
        View screen = lane.getWindow().getDecorView();
        assertTrue(texts(screen).containsAll(Arrays.asList("Bell Tower Lane", "Free Wi-Fi")));
        assertFalse(lane.findViewById(R.id.iv_audio).isShown());
        lane.findViewById(R.id.voideImg).performClick();
        idle();
        assertTrue(texts(screen).contains("No related activities"));
    }

    @Test
    public void audioPlaysOnlineAndNavigationHandsTheSpotToAMapApp() {
        String audio = "https://walk.example/audio/1-1.mp3";
        // ShadowMediaPlayer needs media info registered for a data source before the player can
        // prepare it; here the clip lasts 60,000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SpotInfoActivity info = open("1");
        // The audio tap first asks to be online; confirming starts AudioActivity.
        info.findViewById(R.id.iv_audio).performClick();
        idle();
        assertEquals(info.getString(R.string.NeedOnline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent player = shadowOf(info).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), player.getComponent().getClassName());
        AudioActivity playing = Robolectric.buildActivity(AudioActivity.class, player).setup().get();
        idle();
        // The pause label shows that playback has started.
        assertTrue(texts(playing.getWindow().getDecorView()).contains(playing.getString(R.string.screen_pause)));

        // Navigation starts NavigateActivity, which hands the spot on as an ACTION_VIEW geo URI.
        info.findViewById(R.id.btn_navigation).performClick();
        Intent navigate = shadowOf(info).getNextStartedActivity();
        NavigateActivity handOver = Robolectric.buildActivity(NavigateActivity.class, navigate).setup().get();
        Intent geo = shadowOf(handOver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The URI holds the spot's latitude and longitude and its name in brackets, with the space
        // encoded as %20.
        assertEquals("geo:0,0?q=22.19380,113.53860(Lotus%20Square)", geo.getDataString());
    }

    /**
     * The intent MapActivity builds for a spot pin of route 1. FileProvider keeps the roots of its
     * first use for the whole process, but each test has its own external files folder, where
     * SpotInfoActivity writes its share picture: so its cache is emptied first.
     */
    static SpotInfoActivity open(String spotId) {
        // The cache is a private static field, so it is replaced through reflection with an empty
        // map.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotInfoActivity.class);
        // The route object read from the database rides along as an extra, in the current
        // language.
        intent.putExtra("route", db.getRouteById("1", LanguageUtils.LanguageKey));
        intent.putExtra("spot_id", spotId);
        // The database is closed once the route is read, before the activity is built.
        db.close();
        SpotInfoActivity info = Robolectric.buildActivity(SpotInfoActivity.class, intent).setup().get();
        // Runs what the activity posted while setting up, so its views are filled when it is
        // returned.
        idle();
        return info;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
