/*
 * Draws HatchDrawable into a 48 by 48 bitmap with native graphics at xxhdpi, where 4 dp is 12 px,
 * and samples the same spots in every 12-px tile. It checks that the diagonal stripes cover the
 * whole canvas clip rather than only the drawable's bounds, and that every tile repeats the same
 * pattern.
 */
package com.renvovo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.appbrain.hatch.HatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class HatchDrawableTest {
    private static final int BASE = 0xFF2196F3;
    private static final int LINE = 0xFFFFEB3B;

    @Test
    public void diagonalLinesOnTheBaseColourTileSeamlesslyOverTheWholeClip() {
        // 4 dp at xxhdpi: a 12-px tile whose diagonal runs from its bottom-left to its top-right
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        HatchDrawable hatch = new HatchDrawable(BASE, LINE);
        // Bounds of a single pixel show that the pattern fills the canvas clip, not the bounds.
        hatch.setBounds(0, 0, 1, 1);
        hatch.draw(new Canvas(bitmap));

        for (int tileX = 0; tileX < 48; tileX += 12) {
            for (int tileY = 0; tileY < 48; tileY += 12) {
                // The pixel centres (5.5, 6.5) and (11.5, 0.5) satisfy x + y = 12, so they lie on
                // the tile's diagonal; (2, 2) and (9, 9) lie away from it and keep the base
                // colour.
                assertEquals(LINE, bitmap.getPixel(tileX + 5, tileY + 6));
                assertEquals(LINE, bitmap.getPixel(tileX + 11, tileY));
                assertEquals(BASE, bitmap.getPixel(tileX + 2, tileY + 2));
                assertEquals(BASE, bitmap.getPixel(tileX + 9, tileY + 9));
                // the corners, where neighbouring tiles' diagonals meet (their edges are smoothed)
                assertNotEquals(BASE, bitmap.getPixel(tileX, tileY));
                assertNotEquals(BASE, bitmap.getPixel(tileX + 11, tileY + 11));
            }
        }
    }
}
