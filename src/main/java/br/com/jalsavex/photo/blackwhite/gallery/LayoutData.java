/*
 * A lazily created, process-wide singleton that holds a list of selected picture strings.
 * getSelectedPictures returns the live list itself, so every caller shares its changes, and clear
 * empties that same list.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import java.util.ArrayList;

public class LayoutData {

	/**
	 * instancia do singleton
	 */
	private static LayoutData instancia;

    private ArrayList<String> selectedPictures = new ArrayList<String>();
	
	/**
	 * Construtor privado
	 */
	private LayoutData() {
		// faz nada
	}
	
	public static LayoutData instance() {
		if (instancia == null) {
			instancia = new LayoutData();
		}

		return instancia;
	}
	

    public ArrayList<String> getSelectedPictures() {
        return selectedPictures;
    }

    public void clear() {
        selectedPictures.clear();
    }

}
