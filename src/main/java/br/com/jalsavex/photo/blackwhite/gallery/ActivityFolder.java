/*
 * Shows every image of one media folder in a two-column grid, newest first, and returns the picked
 * image to the caller. onCreate reads the folder title and bucket id from the "pasta" and
 * "bucketId" extras, sizes the grid columns, queries MediaStore for that bucket and hands the rows
 * to FileAdapter. Tapping a thumbnail finishes with RESULT_OK and the image's content URI. The
 * return button or Back finishes with ActivityGallery.RESULT_RETURN instead. Scroll state changes
 * are forwarded to the adapter so it knows when a fling is under way.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFolder extends Activity {

	/**
	 * Rows from listFolder, in the same order as the grid positions used by the item click
	 * handler.
	 */
	private List<GalleryEntity> images;
	private FileAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("FolderActivity.onCreate()");

		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.gallery_activity);
		
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				evtReturn(v);
			}
		});

		String folder = getIntent().getStringExtra("pasta");
		TextView txtTitulo = findViewById(R.id.txtTitulo);
		txtTitulo.setText(folder);

		String bucketId = getIntent().getStringExtra("bucketId");

		// The column width is set before the adapter is built, because the same width also sets
		// each thumbnail's square size in FileAdapter.
		final float imageWidth = configureGridWidth();

		images = listFolder(bucketId);

		createImages(images, imageWidth);

	}
	
	public void evtReturn(View v) {
		System.out.println("FolderActivity.evtReturn()");
		setResult(ActivityGallery.RESULT_RETURN);
		finish();
	}

	/**
	 * Converts density-independent pixels to pixels for the current display; 2 dp on a density-3
	 * screen gives 6 px.
	 */
	public float getDp(float size) {
		Resources resources = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics());
	}

	private float configureGridWidth() {
		final GridView grid = findViewById(R.id.imagesView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float imageWidth = dm.widthPixels;

		float thumbPading = getDp(2.0f);
		// Two columns per screen width, each less twice the padding. On a 1080 px screen with 6 px
		// padding, 1080 / 2 - 12 = 528 px per column, with 6 px between columns. The fraction is
		// dropped by the int casts.
		imageWidth = imageWidth / 2 - (2 * thumbPading);
		grid.setColumnWidth((int) imageWidth);
		grid.setHorizontalSpacing((int) thumbPading);

		return imageWidth;
	}

	private void createImages(final List<GalleryEntity> list, final float imageWidth) {

		final GridView gridview = findViewById(R.id.imagesView);
		fileAdapter = new FileAdapter(this, list, imageWidth, new IFAdapterInvalidate() {
			public void invalidate()  {
				gridview.invalidateViews();
			}
		});

		gridview.setAdapter(fileAdapter);

		gridview.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling marks the adapter as moving. Touch scrolling leaves the flag as it is,
				// and only the idle state clears it.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_FLING");
					fileAdapter.setScrollMoving(true);
				} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_TOUCH_SCROLL");
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					System.out.println("FolderActivity.createImages(...).new OnScrollListener() SCROLL_STATE_IDLE");
					fileAdapter.setScrollMoving(false);
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions index straight into list because the adapter was built on this same
				// list.
				GalleryEntity item = list.get(position);
				Intent intent = new Intent();
				// The result is the MediaStore content URI for the image id, which ActivityGallery
				// passes on to its own caller.
				intent.setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.id.toString()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes through evtReturn, so the caller sees RESULT_RETURN rather than a plain
		// cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("FolderActivity.onKeyUp() ");
			evtReturn(null);
		}
		return super.onKeyUp(keyCode, event);
	}

	private List<GalleryEntity> listFolder(String bucketId) {
		List<GalleryEntity> result = null;

		String[] img = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.ORIENTATION };

		final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		// Only rows of the given bucket are read, ordered by DATE_TAKEN descending. pos numbers
		// them 0, 1, 2 in that order.
		Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img,
				MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { bucketId }, orderBy);
		result = new ArrayList<GalleryEntity>();

		int colunaNome = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int colunaArquivo = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int colunaFolderId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int colunaImageId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int colunaOrientacao = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.ORIENTATION);

		// An empty folder yields an empty list, and the grid shows no items.
		if (cursor.moveToFirst()) {
			int pos = 0;
			do {

				String nome = cursor.getString(colunaNome);
				String arquivo = cursor.getString(colunaArquivo);
				Long folderId = cursor.getLong(colunaFolderId);
				Long orig_id = cursor.getLong(colunaImageId);
				int orientacao = cursor.getInt(colunaOrientacao);

				GalleryEntity ent = new GalleryEntity(pos, nome, arquivo, orig_id, folderId, orientacao);

				result.add(ent);
				pos++;

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return result;

	}

}
