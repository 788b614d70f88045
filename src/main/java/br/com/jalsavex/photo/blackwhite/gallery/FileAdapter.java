/*
 * Builds the square thumbnail cells of ActivityFolder's image grid on top of GenericAdapter, which
 * supplies the BitmapCache and activity and provides updateCache and newLoadTask. Each cell reuses
 * its ViewHolder through the view tag. It shows the cached bitmap when there is one; otherwise it
 * requests a load and blanks the image.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.jalsavex.photo.blackwhite.R;

import java.util.List;

public class FileAdapter extends GenericAdapter {

	private final float width;

	public FileAdapter(Activity activity, List<GalleryEntity> list, float width, IFAdapterInvalidate fn) {
		super(activity, list, width, fn);
		this.width = width;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public View getGenericView(int position, View convertView, ViewGroup parent, Activity activity, BitmapCache cache) {
		View vi = convertView;
		if(activity == null){
			System.out.println("FileAdapter.getGenericView() evitando crash");
		}else{
			updateCache((GridView) parent);
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			
			GalleryEntity o = cache.getItem(position);
	
			final ViewHolder holder;
			if (vi == null) {
				vi = inflater.inflate(R.layout.gallery_image_thumb, parent, false);
				holder = new ViewHolder();
				final int width = (int) this.width;
				vi.setLayoutParams(new AbsListView.LayoutParams(width, width));
				holder.img = vi.findViewById(R.id.imgThumb);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// With no bitmap yet, the cell is cleared so that a recycled view does not keep
			// showing the previous item's picture.
			if (o.getImage() == null) {
				newLoadTask(position);
				holder.img.setImageBitmap(null);
			} else {
				holder.img.setImageBitmap(o.getImage());
	
				// The one-second fade runs only on the first display after a load. firstView is
				// then cleared, and BitmapCache sets it again when it frees the bitmap.
				if (o.firstView) {
	
					final Animation fadeIn = new AlphaAnimation(0, 1); // Fade in
					fadeIn.setInterpolator(new DecelerateInterpolator());
					fadeIn.setDuration(1000);
					holder.img.startAnimation(fadeIn);
				}
				o.firstView = false;
			}
	
		}
		return vi;
	}
}
