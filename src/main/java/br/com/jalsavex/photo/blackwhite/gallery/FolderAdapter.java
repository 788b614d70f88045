/*
 * Builds the folder cells of ActivityGallery's grid: a square thumbnail with the folder name. One
 * ViewHolder per position is kept in convert and reused whenever the grid offers a view to
 * recycle, so each position keeps its own inflated view. The cell's tag is the bucket id and the
 * name view's tag is the folder name, which ActivityGallery's click handler reads back.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.R;

import java.util.List;

public class FolderAdapter extends GenericAdapter {

	private final float width;

	private ViewHolder convert[];

	public FolderAdapter(Activity activity, List<GalleryEntity> list, float width, IFAdapterInvalidate fn) {
		super(activity, list, width, fn);
		this.width = width;
		// Sized once from the list, so there is exactly one slot per position known at
		// construction.
		convert = new ViewHolder[list.size()];
	}

	@Override
	protected void finalize() throws Throwable {
		convert = null;
		super.finalize();
	}

	@Override
	public View getGenericView(int position, View convertView, ViewGroup parent, Activity activity, BitmapCache cache) {
		if (activity != null) {
			updateCache((GridView) parent);

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			GalleryEntity o = cache.getItem(position);

			ViewHolder holder = null;

			// A stored holder is used only when convertView is non-null. Otherwise the cell is
			// inflated again and replaces the stored holder for that position.
			if (convertView != null && convert[position] != null) {
				holder = convert[position];
			} else {
				holder = new ViewHolder();

				final View vi = inflater.inflate(R.layout.gallery_folder_thumb, null);

				int width = (int) this.width;
				vi.setLayoutParams(new AbsListView.LayoutParams(width, width));
				final ImageView picture = vi.findViewById(R.id.imgThumb);
				final TextView name = vi.findViewById(R.id.folderName);
				name.setText(o.fileName);
				name.setTag(o.fileName);

				holder.view = vi;
				holder.img = picture;
				holder.img.setTag(o.bucketId.toString());
				holder.name = o.fileName;
				vi.setTag(o.bucketId.toString());
				convert[position] = holder;
			}

			// Without a cached bitmap, a load is started and the thumbnail is blanked. The
			// holder's own view is returned in both cases, never convertView.
			if (o.getImage() == null) {
				newLoadTask(position);
				if (holder != null) {
					if (holder.img != null) {
						holder.img.setImageBitmap(null);
					}
				}
			} else {
				holder.img.setImageBitmap(o.getImage());
			}

			return holder.view;
		}
		return convertView;
	}
}
