/*
 * Holds the gallery entries shown by an adapter and frees the bitmaps of entries far from the
 * current scroll position. The range kept is [middleIndex - total, middleIndex + total), clamped
 * to the list. total only grows, through updateTotal, and runGarbageCollector clears every entry
 * outside that range.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache {

	private int totalItens;
	private List<GalleryEntity> listaItens = new ArrayList<GalleryEntity>();

	private int middleIndex = 0;

	public BitmapCache(List<GalleryEntity> listaOriginal) {
		// Keeps the caller's list itself, so destroy() empties that list too.
		this.listaItens = listaOriginal;
	}

	public Bitmap getBitmap(int offset) {
		GalleryEntity ent = this.listaItens.get(offset);
		return ent.getImage();
	}

	/**
	 * Keeps the largest value ever passed. For example, middleIndex 20 and total 8 on a 50-item
	 * list keep positions 12 to 27.
	 */
	public int updateTotal(int value) {
		this.totalItens = Math.max(value, this.totalItens);
		return this.totalItens;

	}

	

	// Releases the bitmaps outside the range [getMin(), getMax())
	public void runGarbageCollector() {

				for (int i = 0; i < getMin(); i++) {
					destroyBitmap(i);
				}

				for (int i = getMax(); i < listaItens.size(); i++) {
					destroyBitmap(i);
				}

	}

	public int getMin() {
		int retorno = Math.max(0, middleIndex - totalItens);
		return retorno;

	}

	public int getMax() {
		int tamanhoTotal = middleIndex + totalItens;
		int retorno = Math.min(listaItens.size(), tamanhoTotal);

		return retorno;
	}

	private void destroyBitmap(int index) {
		GalleryEntity ent = listaItens.get(index);
		if (ent.getImage() != null) {
			// Setting firstView again lets FileAdapter fade the image in when it is reloaded.
			ent.img = null;
			ent.firstView = true;
		}
	}

	public void destroy() {
		for (int i = 0; i < this.listaItens.size(); i++) {
			GalleryEntity ent = listaItens.get(i);
			if (ent.getImage() != null) {
				ent.img = null;
				ent.firstView = true;
			}
		}
		listaItens.clear();
	}


	public int size() {
		return this.listaItens.size();
	}

	public void setMiddleIndex(int middleIndex) {
		this.middleIndex = middleIndex;
	}

	public GalleryEntity getItem(int position) {
		return listaItens.get(position);
	}

}
