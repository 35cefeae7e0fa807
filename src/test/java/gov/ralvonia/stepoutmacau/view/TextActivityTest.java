/*
 * Robolectric, with native graphics so pixels are really drawn, opens TextActivity from a bare
 * intent and compares the bitmap in viewImage with the r2_map_pin_2x drawable decoded on its own.
 * The shown image must keep the pin's size and match it in over nine tenths of its pixels. Where
 * it differs, at least one pixel must be exactly the bg7 colour.
 */
package gov.ralvonia.stepoutmacau.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gov.ralvonia.stepoutmacau.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The spot-pin screen, opened by an intent: it shows route 2's pin with the number drawn on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    @Test
    public void showsThePinWithItsNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class);
        // setup() runs create, start and resume, so the image is in place before it is read.
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        ImageView viewImage = (ImageView) activity.findViewById(R.id.viewImage);
        Bitmap shown = ((BitmapDrawable) viewImage.getDrawable()).getBitmap();
        Bitmap pin = BitmapFactory.decodeResource(activity.getResources(), R.drawable.r2_map_pin_2x);
        // Equal sizes also keep the loop below in range, since it reads both bitmaps at the same x
        // and y.
        assertEquals(pin.getWidth(), shown.getWidth());
        assertEquals(pin.getHeight(), shown.getHeight());
        // The pin itself, with the number "6" drawn over it in route 7's colour.
        int numberColour = activity.getResources().getColor(R.color.bg7, null);
        int pinPixels = 0;
        int numberPixels = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                // Pixels in neither count, such as blended glyph edges, are ignored.
                if (shown.getPixel(x, y) == pin.getPixel(x, y)) {
                    pinPixels++;
                } else if (shown.getPixel(x, y) == numberColour) {
                    numberPixels++;
                }
            }
        }
        // Integer maths: a 100 by 100 pin would need over 9000 matching pixels.
        assertTrue(pinPixels > shown.getWidth() * shown.getHeight() * 9 / 10);
        assertTrue(numberPixels > 0);
    }
}
