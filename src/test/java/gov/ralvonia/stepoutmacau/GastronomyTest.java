/*
 * Drives the food path with Robolectric. MapActivity's food button opens a dialog that lists the
 * route's food places, and tapping a row starts GastronomyActivity. That screen's buttons start
 * navigation, ask before opening the online article, show a share bar and finish the screen. Route
 * "1" has a food place and route "2" has none, so route "2" gets an alert instead of the list.
 * Robolectric does not launch started activities itself, so each step takes the recorded intent
 * and builds the next activity from it. openMap and openFood are package-visible so other test
 * classes can reuse them.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gov.ralvonia.stepoutmacau.view.ArticleActivity;
import gov.ralvonia.stepoutmacau.view.GastronomyActivity;
import gov.ralvonia.stepoutmacau.view.MapActivity;
import gov.ralvonia.stepoutmacau.view.NavigateActivity;

import static gov.ralvonia.stepoutmacau.SpotInfoTest.idle;
import static gov.ralvonia.stepoutmacau.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Food recommendations (J12) from MapActivity's food button. MapActivity sizes its pins by whole
 * multiples of 480 px of screen width, so it needs a phone-sized screen (1080 px here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GastronomyTest {
    @Test
    public void foodRowOpensTheItemWithItsPictureNameAndContent() {
        MapActivity map = openMap("1");
        map.findViewById(R.id.btn_food).performClick();
        idle();
        // The latest dialog is the one the food button has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Noodle House", "Family noodles since 1950")));
        RecyclerView rows = dialog.findViewById(R.id.rcv);
        // Only the first row is exercised.
        rows.getChildAt(0).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(GastronomyActivity.class.getName(), intent.getComponent().getClassName());

        GastronomyActivity food = Robolectric.buildActivity(GastronomyActivity.class, intent).setup().get();
        idle();
        // The screen shows the name twice, and the second copy has a leading space.
        assertTrue(texts(food.getWindow().getDecorView()).containsAll(Arrays.asList("Noodle House", " Noodle House")));
        // The content is loaded as HTML into a WebView, so the check reads the data the shadow
        // recorded rather than on-screen text.
        String html = shadowOf((WebView) food.findViewById(R.id.tv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Bamboo-pressed noodles in a clear shrimp broth."));
    }

    @Test
    public void foodButtonsNavigateOpenTheArticleShowTheShareBarAndGoBack() {
        MapActivity map = openMap("1");
        GastronomyActivity food = openFood(map);

        food.findViewById(R.id.btn_navigation).performClick();
        idle();
        // The navigation intent carries the place name as its "name" extra.
        Intent navigate = shadowOf(food).getNextStartedActivity();
        assertEquals(NavigateActivity.class.getName(), navigate.getComponent().getClassName());
        assertEquals("Noodle House", navigate.getStringExtra("name"));

        food.findViewById(R.id.btn_article).performClick();
        idle();
        // The article is not opened at once; an alert with the NeedOnline message comes first, and
        // only its positive button starts ArticleActivity.
        assertEquals(food.getString(R.string.NeedOnline), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent article = shadowOf(food).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://walk.example/article/1", article.getStringExtra("url"));

        food.findViewById(R.id.btn_share).performClick();
        idle();
        // isShown() is true only when the share bar and every one of its ancestors are visible.
        assertTrue(food.findViewById(R.id.layout_share).isShown());
        food.findViewById(R.id.btn_back).performClick();
        // The back button finishes the screen rather than starting another one.
        assertTrue(food.isFinishing());
    }

    @Test
    public void routeWithoutFoodSaysThereIsNone() {
        MapActivity map = openMap("2");
        map.findViewById(R.id.btn_food).performClick();
        idle();
        // With no food place on route "2", the food button shows the no_related_info alert instead
        // of the list dialog.
        assertEquals(map.getString(R.string.no_related_info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The food place of the route through the dialog of the food button. */
    static GastronomyActivity openFood(MapActivity map) {
        map.findViewById(R.id.btn_food).performClick();
        idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rcv)).getChildAt(0).performClick();
        // Building the activity from the map's last started intent keeps the place chosen in the
        // dialog.
        GastronomyActivity food = Robolectric.buildActivity(GastronomyActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        idle();
        return food;
    }

    /** MapActivity as the home screen opens it; its own start-up requests are dropped. */
    static MapActivity openMap(String routeId) {
        // The route is passed as a String extra, so callers use "1" or "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("route_id", routeId);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        idle();
        // The empty loop pops every activity MapActivity started during start-up, so the next
        // getNextStartedActivity returns only what the test triggers.
        while (shadowOf(map).getNextStartedActivity() != null) {
        }
        return map;
    }
}
