/*
 * Starts the program at IndexActivity as the launcher does, follows its intents to MainActivity,
 * and checks that the guide opens on the first start only. Native graphics mode lets the home
 * screen be drawn to a PNG. texts() walks a view tree depth first and collects the non-empty texts
 * of shown TextViews; other test classes import it. screenshot() lays out an activity's window at
 * 480 × 800 pixels and writes it as a PNG.
 */
package gov.ralvonia.stepoutmacau;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gov.ralvonia.stepoutmacau.view.GuideActivity;
import gov.ralvonia.stepoutmacau.view.IndexActivity;
import gov.ralvonia.stepoutmacau.view.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start as the launcher does it; also writes target/start.png and prints the texts shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startReachesHomeWithTheGuideOnFirstOpenOnly() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        Intent intent;
        Intent main = null;
        // Drains every intent IndexActivity started, recording the class names and keeping the one
        // for MainActivity.
        while ((intent = shadowOf(index).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                main = intent;
            }
        }
        assertTrue(started.contains(GuideActivity.class.getName()));
        assertTrue(index.isFinishing());

        // Builds the home from that intent and runs the main looper before reading its texts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = texts(home.getWindow().getDecorView());
        System.out.println("Screen " + home.getClass().getSimpleName() + " shows: " + texts);
        // The path is relative to the working directory; the write fails if the target folder does
        // not exist.
        screenshot(home, "target/start.png");
        assertTrue(texts.contains("Old Town Walk"));
        assertTrue(texts.contains("Harbour Walk"));

        // Empties the home's queue of started activities; the loop has no body.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // A second start in the same test opens MainActivity and nothing else, so the guide is
        // shown only on the first open.
        IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown requires the view and all its ancestors to be visible and attached; empty texts
        // are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A parent's text comes before its children's, and children follow index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 × 800 pixels whatever the screen configuration, and layout
        // places the root at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
