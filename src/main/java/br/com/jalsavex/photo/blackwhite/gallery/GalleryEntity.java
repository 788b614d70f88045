/*
 * Holds one gallery image's media-store identity (id, bucket, path, name, orientation) together
 * with its per-item loading state and a thumbnail bitmap that is not serialized. Loaders set
 * loading, failed and img, and readers go through getImage. Equality is decided by id.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GalleryEntity implements Serializable{
	private static final long serialVersionUID = 5166731418787807145L;

	public int asyncTaskIndex;
	
	public Long id;
	public String fileName;
	public String filePath;
	
	public Long bucketId;
	
	public boolean failed = false;
	public boolean firstView = true;
	
	public boolean loading = false;
	
	/**
	 * Marked transient, so an entity that comes back from serialization has no bitmap and needs
	 * its thumbnail loaded again.
	 */
	public transient Bitmap img;
	
	/**
	 * The loaders treat both -1 (the default) and 0 as "no rotation"; any other value is a
	 * rotation in degrees.
	 */
	public int orientation = -1;

	public GalleryEntity(int asyncTaskIndex,String fileName,String filePath, Long id,Long bucketId,int orientation) {
		super();
		this.asyncTaskIndex = asyncTaskIndex;
		this.fileName = fileName;
		this.filePath = filePath;
		this.id = id;
		this.bucketId = bucketId;
		this.orientation = orientation;
	}
	
	public GalleryEntity(String fileName,String filePath, Long id,Long bucketId,int orientation) {
        super();
        this.fileName = fileName;
        this.filePath = filePath;
        this.id = id;
        this.bucketId = bucketId;
        this.orientation = orientation;
    }

	/**
	 * Returns null both when no bitmap was loaded and when the bitmap was recycled, so callers
	 * treat both cases as "not loaded yet".
	 */
	public Bitmap getImage(){
	    if(img != null && !img.isRecycled()){
	        return img;
	    }
	    return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj != null && 
			obj instanceof GalleryEntity && 
			(this.id == null ? ((GalleryEntity)obj).id == null : this.id.equals(((GalleryEntity)obj).id))){
			return true;
		}
		return super.equals(obj);
	}
	
	@Override
	public String toString() {
		return "GalleryEntity [id=" + id + ", fileName=" + fileName
				+ ", filePath=" + filePath + ", bucketId=" + bucketId + "]";
	}
}
