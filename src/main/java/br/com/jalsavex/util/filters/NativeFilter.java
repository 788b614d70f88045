/*
 * Java front end to the native Effects library: a static initializer loads it once and records
 * success in loaded, and the native methods work on ARGB int pixel arrays passed with their width
 * and height. apply(Bitmap, ...) copies a bitmap's pixels into such an array, picks one native
 * routine from the EFFECT's color, drawable and id, and writes the result back into the same
 * bitmap. renderWrap is the only method that checks loaded before calling native code; the others
 * are called directly, so callers depend on the library having loaded.
 */
package br.com.jalsavex.util.filters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class NativeFilter {

    /**
     * Stays false if loading fails; the failure is only printed, so the class still initializes.
     */
    private static boolean loaded = false;

    static {
        try {
            System.loadLibrary("Effects");
            loaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap is changed in place, so it must be mutable or setPixels at the end throws
     * IllegalStateException.
     */
    public static void apply(final android.graphics.Bitmap bitmap, final EFFECT effect, Resources resources) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();


        int renderEFFECT = effect.getId();

        // RESET returns before any pixel copy, so its id -1 never reaches native code here.
        if (effect == EFFECT.RESET) {
            // reset leaves the bitmap untouched
            return;
        }


        // Holds w*h ints at 4 bytes each: a 2000x1500 bitmap needs 3,000,000 ints, roughly 12 MB,
        // on top of the bitmap itself.
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);


        // Color takes priority over drawable and id. COCONUT has VINTAGE_ID and color 0xFFFFFF, so
        // its id matches COLOR_VINTAGE and vintage runs with 0xFFFFFF; COLOR_VINTAGE itself has no
        // color and falls through to the plain native apply.
        if (effect.getEffectColor() != null) {


            if (effect.getId() == EFFECT.COLOR_SHINE.getId()) {

                NativeFilter.shineColor(w, h, pix, effect.getEffectColor());

            } else if (effect.getId() == EFFECT.COLOR_VINTAGE.getId()) {

                NativeFilter.vintage(w, h, pix, effect.getEffectColor());
            } else if (effect.getId() == EFFECT.COLOR_SUGAR.getId()) {

                NativeFilter.sugarColor(w, h, pix, effect.getEffectColor());
            } else {
                // A color effect whose id matches none of the three leaves pix unchanged, but it
                // is still written back below.
                System.out.println("NativeFilter.apply ERRO nenhum efeito foi aplicado");
            }

        } else if (effect.getDrawable() != null) {

            // The pattern is decoded on every call and read into a full pixel array, handed to
            // patternFill with its own width and height.
            Bitmap pattern = BitmapFactory.decodeResource(resources, effect.getDrawable());


            int[] patternPixels = new int[pattern.getWidth() * pattern.getHeight()];

            pattern.getPixels(patternPixels, 0, pattern.getWidth(), 0, 0, pattern.getWidth(), pattern.getHeight());


            NativeFilter.patternFill(w, h, pix, pattern.getWidth(), pattern.getHeight(), patternPixels, effect.getId());
        } else {
            // The fourth argument is the pixel count, w*h.
            NativeFilter.apply(pix, w, h, w * h, renderEFFECT);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

    }


    /**
     * Overload for callers that already hold a pixel array; it passes only the effect id, so any
     * color or param set on the constant has no effect here.
     */
    public static void apply(int[] pix, int w, int h, int i, EFFECT effect) {
        NativeFilter.apply(pix, w, h, i, effect.getId());
    }

    public static native void apply(int[] pix, int w, int h, int i, int renderEFFECT);

    public static native void applyWithParams(int[] pix, int w, int h, int i, int renderEFFECT,
                                              double param1, double param2, double param3,
                                              int param4, int param5, int param6);

    public static native void patternFill(int w, int h, int[] pix, int patternW, int patternH, int[] patternPixel, int revealEffect);

    public static native void alphaFill(int w, int h, int[] paintMask, int startX, int startY, int endX, int endY, int fatorBlur, int blendFactor);

    public static native void skinDetect(int pW, int pH, int[] skinMask);

    public static native void marcarPixelsBoca(int pW, int pH, int xOrigin, int yOrigin, int[] src, int radius, int effect);

    public static native void apagarPixels(int pW, int pH, int xOrigin, int yOrigin, int startX, int startY, int blendEffect, int[] dst, Point[] myPoint);

    public static native void skinOverlay(int pW, int pH, int[] pixels, int[] paintMask, int[] fill, OverlayAction action);

    public static native void shineColor(int w, int h, int[] pixels, int overlayColor);

    public static native void sugarColor(int w, int h, int[] pixels, int overlayColor);

    public static native void vintage(int w, int h, int[] pixels, int overlayColor);

    public static native void fillBatom(Point[] paintPoints, int pW, int pH, int startX, int startY, int[] fill, int brushSize, int overlay, OverlayAction action);

    public static native void fillBatomOld(Point[] paintPoints, int pW, int pH, int startX, int startY, int[] fill, int brushSize, int overlay, OverlayAction action);

    public static native void fillBatomV3(Point[] paintPoints, int pW, int pH, int startX, int startY, int[] fill, int brushSize, int overlay, OverlayAction action);

    public static native void plotBlush(Point startPoint, Point endPoint, double step, int[] overlay, int pW, int pH, OverlayAction action);

    // --- Eye shadow native methods ---

    public static native void plotLeftEyeShadow(int pW, int pH, int startX, int startY, int[] overlay,
                                                 int brushSize, int color, Point[] paintPoints, int overlayMode, int blurRadius);

    public static native void plotRightEyeShadow(int pW, int pH, int startX, int startY, int[] overlay,
                                                  int brushSize, int color, Point[] paintPoints, int overlayMode, int blurRadius);

    public static native void finalizeEyeShadow(int pW, int pH, int startX, int startY, double startScale,
                                                 int[] originalOverlay, int[] finalOverlay, int[] finalMask,
                                                 int brushSize, int color, Point[] leftPoints, Point[] rightPoints);

    public static native void fullOverlayAction(int pW, int pH, int startX, int startY, int[] fill, int overlay, OverlayAction action);

    // --- Spray/erase brush ---

    public static native void sprayApply(int pW, int pH, int[] overlay, int[] paintMask,
                                          int startX, int startY, int endX, int endY,
                                          int brushSize, double scale);

    public static native void sprayErase(int pW, int pH, int[] overlay, int[] paintMask,
                                          int startX, int startY, int endX, int endY,
                                          int brushSize);

    public static native void sprayReset(int[] paintMask, int[] overlay, int size);

    public static native void fastBlur(int pW, int pH, int[] pixels, int radius);

    public static native void medianFilterOffset(int pW, int pH, int startX, int startY, int[] pixels, int radius, int blurRadius);

    public static native void adaptiveThresholdMedian(int pW, int pH, int startX, int startY, int endX, int endY, int[] pixels, int blurRadius, int threshold);

    /**
     * Throws a checked Exception instead of reaching the native call when the library did not
     * load.
     */
    public static void renderWrap(int pW, int pH, int shineColor, double scale, int mirrorWidth, int mirrorHeight,
                                   int paintBileType, int nariz, int eyeShadow, int brushSize, int overlayColorRed,
                                   int overlayColorGreen, int overlayColorBlue, int[] overlayMaskPixels,
                                   int[] overlayImages, int overlayColor, int paintAlpha, int blendEffect) throws Exception {

        if (!loaded) {
            throw new Exception("MountainUtil library not loaded");
        }

        // Arguments are forwarded by position, so the last five land in renderPunch parameters
        // with other names: overlayMaskPixels as blur, overlayImages as src, overlayColor as
        // patternLength, paintAlpha as blushType and blendEffect as maskId.
        NativeFilter.renderPunch(pW, pH, shineColor, scale, mirrorWidth, mirrorHeight, paintBileType, nariz, eyeShadow, brushSize, overlayColorRed,
                overlayColorGreen, overlayColorBlue,
                overlayMaskPixels, overlayImages, overlayColor, paintAlpha, blendEffect);
    }

    /**
     * The parameter order must match the native implementation.
     */
    private static native void renderPunch(int pW, int pH, int shineColor, double scale, int mirrorWidth,
                                           int mirrorHeight,
                                           int paintBileType, int nariz, int eyeShadow,
                                           int brushSize, int overlayColorRed, int overlayColorGreen,
                                           int overlayColorBlue, int[] blur, int[] src, int patternLength,
                                           int blushType, int maskId);

}
