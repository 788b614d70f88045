package br.com.jalsavex.photo.blackwhite.gallery;

/**
 * Asks the grid that shows an adapter to redraw its cells.
 */
public interface IFAdapterInvalidate {

	void invalidate();
}
