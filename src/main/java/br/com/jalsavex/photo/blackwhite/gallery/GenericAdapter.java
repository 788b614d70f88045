/*
 * Base grid adapter that serves gallery entities through a BitmapCache and loads missing
 * thumbnails in the background, with at most MAX_TASK loads in flight. Subclasses build each cell
 * in getGenericView and can call newLoadTask to ask for a position's thumbnail. Each load fetches
 * the MediaStore MINI_KIND thumbnail, rotates it by the entity's orientation and stores it in the
 * entity. It then decrements taskCount on the UI thread and asks the invalidator to redraw. No
 * load starts while scrollMoving is true, and when scrolling stops the cache is trimmed and the
 * view is invalidated.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

public abstract class GenericAdapter extends BaseAdapter{

	/**
	 * Fallback used when AsyncTask cannot be found. It runs the same fetch and rotation as
	 * LoadImageTask on a plain thread and posts doneLoad to the UI thread.
	 */
	class LoaderImageThread extends Thread{
		public boolean done = false;
		private GalleryEntity entity;
		@Override
		public void run() {
			Bitmap imageBmp = MediaStore.Images.Thumbnails.getThumbnail( activity.getContentResolver(), entity.id, MediaStore.Images.Thumbnails.MINI_KIND, null );
			
			///rotateIfNeeded
			if(entity.orientation != 0 && entity.orientation != -1){
				Matrix matrix = new Matrix(); 

				matrix.postRotate(entity.orientation);

				Bitmap rotatedBitmap = Bitmap.createBitmap(imageBmp , 0, 0, imageBmp.getWidth(),imageBmp.getHeight(), matrix, true);
				
				// On API 10 and below, the unrotated source is recycled right away. On later
				// versions it is left to the garbage collector.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					imageBmp.recycle();
				}
				imageBmp = rotatedBitmap;
			}
			// Clearing loading and publishing img before doneLoad is posted means the redraw that
			// doneLoad triggers already sees the image.
			entity.loading = false;
			entity.img = imageBmp;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doneLoad();
				}
			});
		}
	}
	
	public static class ViewHolder
	{
		public View view;
		public ImageView img;
		public String name;
	}

	int totalScreen = 8;

	private Activity activity;
	private float width;
	private BitmapCache cache = null;
	private int taskCount = 0;
	/**
	 * Caps the number of loads in flight; taskCount goes up in newLoadTask and down in doneLoad.
	 */
	private int MAX_TASK = 20;
	/**
	 * Stays null until the first load checks whether AsyncTask exists; the answer is then reused
	 * for every later load.
	 */
	private Boolean suportaThread = null;
	private final IFAdapterInvalidate invalidator;
	
	private boolean scrollMoving = false;
	
	public GenericAdapter(Activity activity,List<GalleryEntity> entity,float width,IFAdapterInvalidate invalidator) {
		super();
		this.activity = activity;
		this.width = width;
		this.invalidator = invalidator;
		cache = new BitmapCache(entity);
	}
	
	public void notificar(){
		if(invalidator != null){
			invalidator.invalidate();
		}
	}
	
	/**
	 * While this is true, newLoadTask starts nothing. Setting it to false runs the cache's
	 * collector and invalidates the view, so the visible cells can request their images again.
	 */
	public void setScrollMoving(boolean scrollMoving) {
		System.out.println("FileAdapter.changeLoad() loading habilitado: " + scrollMoving);
		this.scrollMoving = scrollMoving;
		if(!scrollMoving){
			if(cache != null){
				cache.runGarbageCollector();
				notificar();
			}else{
				System.out.println("GenericAdapter.setScrollMoving() evitando crash");				
			}
		}
	}
	
	/**
	 * After this, getCount returns 0 and getItem returns null, because both check for a null
	 * cache.
	 */
	public void destroyAdapter(){
		activity = null;
		if(cache != null){
			cache.destroy();
			cache = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		destroyAdapter();
	    // close resources
	    super.finalize();
	}
	
	@Override
	public int getCount() {
		if(cache == null){
			System.out.println("GenericAdapter.getCount() evitando crash");
			return 0;
		}
		return cache.size();
	}

	@Override
	public Object getItem(int position) {
		System.out.println("GenericAdapter.getItem() " + position);
		if(cache == null){
			System.out.println("GenericAdapter.getItem() evitando crash");
			return null;
		}
		return cache.getBitmap(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A load starts only when fewer than MAX_TASK loads are in flight, scrolling has stopped, and
	 * the entity has no usable image and is neither loading nor failed. For example, with 20 loads
	 * running the next request is dropped until a doneLoad frees a slot.
	 */
	protected void newLoadTask(int position) {
		if(taskCount <= MAX_TASK){
			if(!scrollMoving){
				GalleryEntity entity = cache.getItem(position);

				if(entity.getImage() == null){
					
					if(taskCount < MAX_TASK){
						if(suportaThread == null){
							try {
								Class.forName("android.os.AsyncTask");
								suportaThread = true;
							} catch (ClassNotFoundException e) {
								suportaThread = false;
								e.printStackTrace();
							}
						}
						
						if(!entity.loading){
							if(!entity.failed){
								// Setting loading before the load starts makes repeated requests
								// for the same entity skip it while it is in flight.
								entity.loading = true;
								if(suportaThread){
									new LoadImageTask().execute(entity);
								}else{
									LoaderImageThread thread = new LoaderImageThread();
									thread.entity = entity;
									thread.start();
								}
								taskCount ++;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called on the UI thread, from runOnUiThread or onPostExecute. It frees one load slot and
	 * asks for a redraw.
	 */
	private void doneLoad(){
		taskCount--;
		notificar();
	}

	/**
	 * For example, if cells 12 through 23 are visible, the cache is told that 12 cells are visible
	 * and that the middle index is 17 (integer division).
	 */
	protected void updateCache(GridView grid){
		if(cache != null){
			int first = grid.getFirstVisiblePosition();
			int last = grid.getLastVisiblePosition() ;
			
			int total = last - first + 1;
			
			cache.updateTotal(total);
			
			int middle = (first + last) / 2;
			
			cache.setMiddleIndex(middle);
		}else{
			System.out.println("GenericAdapter.updateCache() evitando crash");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getGenericView(position, convertView, parent, activity, cache);
	}
	
	/**
	 * Builds the cell for a position. It receives the adapter's activity and cache, and both
	 * become null after destroyAdapter.
	 */
	abstract public View getGenericView(int position, View convertView, ViewGroup parent, Activity activity, BitmapCache cache);
	
	class LoadImageTask extends AsyncTask<GalleryEntity,Void, GalleryEntity>{

		private GalleryEntity entity;
		
		public boolean done = false;
		
		@Override
		protected void onPostExecute(GalleryEntity result) {
			super.onPostExecute(result);
			doneLoad();
		}
		
		@Override
		protected GalleryEntity doInBackground(
				GalleryEntity... params) {
			// The result is the same entity that was passed in. onPostExecute ignores it and only
			// calls doneLoad.
			entity = params[0];
			
			if(entity != null && entity.id != null){
			
				try {
					
					final Bitmap imageBmp = MediaStore.Images.Thumbnails.getThumbnail( activity.getContentResolver(), entity.id, MediaStore.Images.Thumbnails.MINI_KIND, null );

					// A null thumbnail leaves img and failed untouched, so once loading is cleared
					// a later newLoadTask can request this entity again.
					if(imageBmp != null && entity != null){

						///rotateIfNeeded
						
						if(entity.orientation != 0 && entity.orientation != -1){
							Matrix matrix = new Matrix(); 

							matrix.postRotate(entity.orientation);

							Bitmap rotatedBitmap = Bitmap.createBitmap(imageBmp , 0, 0, imageBmp.getWidth(),imageBmp.getHeight(), matrix, true);
							
							if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
								imageBmp.recycle();
							}
							
							entity.img = rotatedBitmap;
						}else{
							entity.img = imageBmp;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Once failed is set, newLoadTask never retries this entity.
					entity.failed = true;
					System.out.println("GenericAdapter.LoadImageTask.doInBackground() ERRO AO CARREGAR IMAGEM");
				}
			}else{
				System.out.println("GenericAdapter.LoadImageTask.doInBackground() evitando crash");
			}
			
			entity.loading = false;
			done = true;
			return params[0];
		}
		
	}
}
