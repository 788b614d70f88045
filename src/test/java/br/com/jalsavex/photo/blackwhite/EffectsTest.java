/*
 * Checks the pixel rules of the native effects by running NativeFilter.applyWithParams on small
 * in-memory ARGB arrays and reading back single pixels, such as the top-left corner at index 0 and
 * the centre. The helpers build either a flat 9 by 9 grid or a single pixel, and filter a copy so
 * that one input can feed several runs. Most tests compare two runs of one effect that differ in a
 * single parameter. Most of them assert relations between channels or pixels rather than exact
 * colours.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import br.com.jalsavex.util.filters.EFFECT;
import br.com.jalsavex.util.filters.NativeFilter;

import java.util.Arrays;

import org.junit.Test;

/** The rules of the native "Effects" library, through NativeFilter.applyWithParams. */
public class EffectsTest extends AppTestBase {

    private static final int SIZE = 9;
    /**
     * Index of the middle pixel in a row-major 9 by 9 grid: 81 / 2 = 40, which is row 4, column 4.
     */
    private static final int CENTRE = SIZE * SIZE / 2;

    /**
     * Filters a clone, so the caller's array stays unchanged for the next run. A one-element array
     * is treated as a 1 by 1 image, and any other length as rows of SIZE pixels, so callers pass
     * one pixel or a multiple of 9.
     */
    private static int[] filter(int[] pixels, EFFECT effect, double param1, double param2, int param4, int param5) {
        int[] out = pixels.clone();
        int width = out.length == 1 ? 1 : SIZE;
        // Height is length / width, and the pixel count goes in again as the length; the third
        // double and the last int are always 0 here.
        NativeFilter.applyWithParams(out, width, out.length / width, out.length, effect.getId(), param1, param2, 0, param4, param5, 0);
        return out;
    }

    private static int[] flat(int colour) {
        int[] pixels = new int[SIZE * SIZE];
        Arrays.fill(pixels, colour);
        return pixels;
    }

    private static void assertGrey(int p) {
        // The pixel in hex is the failure message, so a failing run shows the colour that came
        // out.
        assertTrue(Integer.toHexString(p), Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
    }

    @Test
    public void blackWhiteIsGreyKeepsAlphaAndIntensityDarkensMidTones() {
        // A half-transparent colour pixel whose alpha, 0x80, must survive the effect.
        int[] colour = {0x80336699};
        int light = filter(colour, EFFECT.BLACK_WHITE, 0.1, 0, 0, 0)[0];
        int deep = filter(colour, EFFECT.BLACK_WHITE, 0.7, 0, 0, 0)[0];
        assertGrey(light);
        assertEquals(0x80, light >>> 24);
        // A larger first parameter gives a darker grey for the same input.
        assertTrue(Color.red(deep) < Color.red(light));
        // Pure white stays pure white even at the higher intensity.
        assertEquals(0xFFFFFFFF, filter(new int[] {0xFFFFFFFF}, EFFECT.BLACK_WHITE, 0.7, 0, 0, 0)[0]);
    }

    @Test
    public void embossThresholdSplitsBlackFromWhite() {
        int[] edge = flat(0xFF808080);
        // Fills the left SIZE / 2 = 4 pixels of each row with dark grey, leaving a vertical edge
        // between columns 3 and 4 with mid grey on the right.
        for (int i = 0; i < edge.length; i += SIZE) {
            Arrays.fill(edge, i, i + SIZE / 2, 0xFF202020);
        }
        // Only the fourth int parameter differs between the two runs.
        int[] low = filter(edge, EFFECT.BLACK_WHITE_EMBOSS, 0, 0, 67, 0);
        int[] high = filter(edge, EFFECT.BLACK_WHITE_EMBOSS, 0, 0, 187, 0);
        for (int p : low) {
            assertTrue(p == 0xFF000000 || p == 0xFFFFFFFF);
        }
        // Index 3 * 9 + 6 = 33 is row 3, column 6, in the flat mid-grey area away from the edge.
        assertEquals("flat areas are white under a low threshold", 0xFFFFFFFF, low[3 * SIZE + 6]);
        assertEquals("and black under a high one", 0xFF000000, high[3 * SIZE + 6]);
        // Index 9 + 4 = 13 is row 1, column 4, the first mid-grey pixel after the dark run.
        assertEquals("the step up stays white under the high one", 0xFFFFFFFF, high[SIZE + SIZE / 2]);
    }

    @Test
    public void vignettesDarkenTheCornersAndOldPhotoIsSepiaWithGrain() {
        int[] grey = flat(0xFF808080);
        int[] dramatic = filter(grey, EFFECT.DRAMATIC_BLACK_WHITE, 0.35, 0, 0, 0);
        assertGrey(dramatic[0]);
        // The input is flat, so a darker corner can only come from the vignette.
        assertTrue(Color.red(dramatic[0]) < Color.red(dramatic[CENTRE]));
        // Here the second double is set and the first is 0.
        int[] old = filter(grey, EFFECT.OLD_PHOTO, 0, 1.0, 0, 0);
        assertTrue(Color.red(old[0]) < Color.red(old[CENTRE]));
        assertTrue("sepia", Color.red(old[CENTRE]) > Color.green(old[CENTRE]) && Color.green(old[CENTRE]) > Color.blue(old[CENTRE]));
        int[] grain = filter(grey, EFFECT.OLD_PHOTO, 0.35, 0, 0, 0);
        // With the first double above zero, neighbouring pixels of a flat input differ. With all
        // parameters at zero they stay equal, so the grain depends on that parameter.
        assertNotEquals(grain[CENTRE], grain[CENTRE + 1]);
        assertEquals(filter(grey, EFFECT.OLD_PHOTO, 0, 0, 0, 0)[CENTRE], filter(grey, EFFECT.OLD_PHOTO, 0, 0, 0, 0)[CENTRE + 1]);
    }

    @Test
    public void colourMixTonesTowardItsColourAndFadesCornersTowardTheOther() {
        int[] grey = flat(0xFF808080);
        // The last int is an RGB colour without alpha; pure red must tint the grey so that red
        // leads while green and blue stay equal.
        int toned = filter(grey, EFFECT.BLACK_WHITE_COLOR_MIX, 0.35, 0, 0, 0xFF0000)[CENTRE];
        assertTrue(Color.red(toned) > Color.green(toned) && Color.green(toned) == Color.blue(toned));
        // The two runs differ only in the fourth int, -1 against 0. With -1 the corners turn
        // lighter than the centre, and with 0 darker.
        int[] white = filter(grey, EFFECT.BLACK_WHITE_COLOR_MIX, 0.01, 0.35, -1, 0xA27D36);
        int[] black = filter(grey, EFFECT.BLACK_WHITE_COLOR_MIX, 0.01, 0.35, 0, 0xA27D36);
        assertTrue(Color.red(white[0]) > Color.red(white[CENTRE]));
        assertTrue(Color.red(black[0]) < Color.red(black[CENTRE]));
    }

    @Test
    public void anUnknownIdLeavesThePixels() {
        int[] pixels = {0x80336699, 0xFF102030};
        int[] out = pixels.clone();
        // One row of two pixels, with every parameter nonzero; the test expects the pixels, alpha
        // included, to come back unchanged.
        NativeFilter.applyWithParams(out, 2, 1, 2, EFFECT.CARTOONIZE.getId(), 0.5, 0.5, 0.5, 1, 1, 1);
        assertArrayEquals(pixels, out);
    }
}
