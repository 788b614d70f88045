/*
 * Mutable holder for an overlay's color, blend mode and opacity, passed as an argument to several
 * native methods in NativeFilter.
 */
package br.com.jalsavex.util.filters;

public class OverlayAction {

    public int lastProgress = 50;
    public int rgb;

    public double opacity;
    /**
     * Keeps the constructor's opacity; setOpacity changes only opacity.
     */
    public double startOpacity;

    public int mode;

    public OverlayAction() {
    }

    /**
     * color is parsed as hex: "FF5722" gives red 0xFF, green 0x57, blue 0x22 and rgb 0xFFFF5722
     * with alpha forced to 255. Extra alpha digits are dropped, and a value above 7FFFFFFF such as
     * "FF000000" makes parseInt throw NumberFormatException.
     */
    public OverlayAction(String color, int mode, double opacity) {
        this.opacity = opacity;
        this.startOpacity = opacity;
        int c = Integer.parseInt(color, 16);
        rgb = colorFromARGB(255, getRed(c), getGreen(c), getBlue(c));
        this.mode = mode;
    }

    public int getRgb() {
        return rgb;
    }

    public void setRgb(int rgb) {
        this.rgb = rgb;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public double getOpacity() {

        return opacity;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    int colorFromARGB(int a, int r, int g, int b) {
        return ((a & 0xFF) << 24) |
                ((r & 0xFF) << 16) |
                ((g & 0xFF) << 8) |
                (b & 0xFF);
    }

    int getBlue(int rgb) {
        return rgb & 0xFF;
    }

    int getGreen(int rgb) {
        return (rgb & 0xFF00) >> 8;
    }

    int getRed(int rgb) {
        return (rgb & 0xFF0000) >> 16;
    }
}
