/*
 * A plain holder of two sizes: width and height are the original picture's pixel dimensions, and
 * saveWidth and saveHeight are the dimensions chosen for saving. All four stay zero until they are
 * set, and nothing here checks them or relates one size to the other.
 */
package br.com.jalsavex.photo.blackwhite.util;

/**
 * The size of the original picture, as the loaders read it, and the size chosen to save it.
 */
public class BitmapReference {

    private int width;
    private int height;
    private int saveWidth;
    private int saveHeight;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSaveWidth() {
        return saveWidth;
    }

    public void setSaveWidth(int saveWidth) {
        this.saveWidth = saveWidth;
    }

    public int getSaveHeight() {
        return saveHeight;
    }

    public void setSaveHeight(int saveHeight) {
        this.saveHeight = saveHeight;
    }

    @Override
    public String toString() {
        return "BitmapReference [" + width + " x " + height + ", save " + saveWidth + " x " + saveHeight + "]";
    }
}
