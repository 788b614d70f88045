/*
 * Lists the device's image folders as a two-column grid of thumbnails and relays the image chosen
 * in ActivityFolder back to whoever started this activity. onCreate loads the folders from
 * MediaStore. If the query throws SecurityException, it asks for storage read permission and loads
 * again once that is granted. Tapping a folder starts ActivityFolder with its name and bucket id.
 * onActivityResult then decides, from that child's result, whether to finish with the picked
 * image, finish cancelled, or stay open. A dialog reports load failures and ends the activity
 * cancelled when dismissed.
 */
package br.com.jalsavex.photo.blackwhite.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.jalsavex.photo.blackwhite.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends Activity {

	/**
	 * Request code for ActivityFolder; onActivityResult only acts on results carrying this code.
	 */
	private static final int GALLERY_REQUEST = 147;
	private static final int REQUEST_EXTERNAL_STORAGE = 43;

	private List<GalleryEntity> images;
	private FolderAdapter folderAdapter;

	@SuppressWarnings("unused")
	private ArrayList<String> allPictures = new ArrayList<String>();

	public static final String EXTRA_DONE_RESULT = "evtDoneResult";
	public static final String EXTRA_EMPTY_GALLERY = "galleryNoItens";

	/**
	 * Result code for leaving with the return button. ActivityFolder sends it too, and
	 * onActivityResult treats it as staying on the folder list.
	 */
	public static final int RESULT_RETURN = 35;
	/**
	 * Extra key under which closeActivity returns the selected picture strings.
	 */
	public static final String gallerySelectedPictures = "selectedItems";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("GalleryActivity.onCreate()");
		requestFeature();
		
		setContentView(R.layout.gallery_activity);
		
		// A SecurityException while loading is taken as missing storage permission. The permission
		// is requested and loading is retried in onRequestPermissionsResult. Any other failure
		// shows the error.
		try{
			loadGallery();
		} catch (SecurityException e) {
			System.out.println("ActivityGallery.onCreate evitando erro");
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
		} catch (Exception e) {
			showErrorMessage();
		}
		findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				evtReturn(v);
			}
		});

	}
	
	/**
	 * Only a single granted result counts as success. A denial, or an empty results array, shows
	 * the error dialog, which then finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		System.out.println("ActivityGallery.onRequestPermissionsResult " + requestCode);
		if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults != null) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão recebida");
				loadGallery();
			} else {
				System.out.println("ActivityGallery.onRequestPermissionsResult permissão negada");
				showErrorMessage();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	/**
	 * The dialog cannot be cancelled by Back or by outside taps, so it ends through its OK button.
	 * Its dismiss listener then finishes with RESULT_CANCELED.
	 */
	private void showErrorMessage() {
		ContextThemeWrapper context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			context = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			context = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setMessage("Error: Could not load gallery images");
		dlg.setCancelable(false);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				System.out.println("ActivityGallery.onDismiss");
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		dlg.show();
	}
	
	
	/**
	 * images doubles as a loaded flag: the query and adapter are built only the first time, and a
	 * later call only repeats the empty check. With no folders, the grid is hidden and the
	 * EXTRA_EMPTY_GALLERY text is shown.
	 */
	private void loadGallery(){
		 if(this.images == null){
				final float imageWidth = configureGridWidth();
				this.images = allFolders();

				createFolders(this.images, imageWidth);
			}

			if (this.images.size() == 0) {
				findViewById(R.id.layoutNoItens).setVisibility(View.VISIBLE);
				findViewById(R.id.imagesView).setVisibility(View.GONE);

				final String emptyGalleryText = getIntent().getStringExtra(EXTRA_EMPTY_GALLERY);
				TextView txt = findViewById(R.id.txtNoItens);
				txt.setText(emptyGalleryText);
			}
		
	}

	/**
	 * Each exit path releases the folder adapter first, when one exists. After a SecurityException
	 * the adapter was never created, so it can be null here.
	 */
	public void evtReturn(View v) {
		System.out.println("GalleryActivity.evtReturn() RESULT_rETURN");
		
		if(folderAdapter != null){
			folderAdapter.destroyAdapter();
		}
		setResult(RESULT_RETURN);
		finish();
	}

	public void evtCancel(View v) {
		System.out.println("GalleryActivity.evtCancel()");
		
		if(folderAdapter != null){
			folderAdapter.destroyAdapter();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	public void evtDone(View v) {
		System.out.println("GalleryActivity.evtDone()");
		if(folderAdapter != null){
			folderAdapter.destroyAdapter();
		}
		closeActivity();
	}

	/**
	 * Called from onCreate before setContentView, which window feature requests require.
	 */
	private void requestFeature() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Window wind = getWindow();
		wind.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		wind.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

	}

	private List<GalleryEntity> allFolders() {
		String[] img = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, android.provider.MediaStore.Images.Media.ORIENTATION };

		final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

		// The selection text closes and reopens the parentheses around the WHERE clause to add
		// GROUP BY on projected columns 1 and 2 (bucket id and display name), so one row comes
		// back per folder.
		Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img, "1) GROUP BY 1,(2", null, orderBy);
		List<GalleryEntity> result = new ArrayList<GalleryEntity>();

		// A null cursor yields an empty list, which loadGallery shows as the no-items state.
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				int colunaNome = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int colunaArquivo = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int colunaFolderId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int colunaImageId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int colunaOrientacao = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.ORIENTATION);
				do {
					String nome = cursor.getString(colunaNome);
					String arquivo = cursor.getString(colunaArquivo);
					Long folderId = cursor.getLong(colunaFolderId);
					Long orig_id = cursor.getLong(colunaImageId);
					int orientacao = cursor.getInt(colunaOrientacao);
					// Each grouped row becomes one folder entry, carrying the image id, path and
					// orientation of one image from that group.
					GalleryEntity ent = new GalleryEntity(nome, arquivo, orig_id, folderId, orientacao);
					result.add(ent);
				} while (cursor.moveToNext());
			}
		} else {
			System.out.println("GalleryActivity.allFolders() nenhuma pasta encontrada");
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;

	}

	/**
	 * A picked image (RESULT_OK with data) and a cancel in ActivityFolder both end this activity
	 * with the same result. RESULT_RETURN keeps the folder list open so another folder can be
	 * chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
			System.out.println("GalleryActivity.onActivityResult() ok com data");
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_CANCELED) {
			System.out.println("GalleryActivity.onActivityResult() cancelado");
			setResult(RESULT_CANCELED);
			finish();
		} else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_RETURN) {
			System.out.println("GalleryActivity.onActivityResult() apenas voltou");
		} else {
			System.out.println("GalleryActivity.onActivityResult() voltou sem resultado");
		}
	}

	/**
	 * The list is cloned before LayoutData.instance().clear() runs, so the extra does not share
	 * the list object the singleton holds.
	 */
	private void closeActivity() {
		System.out.println("GalleryActivity.closeActivity()");
		Intent intent = new Intent();
		intent.putStringArrayListExtra(gallerySelectedPictures, (ArrayList<String>) LayoutData.instance().getSelectedPictures().clone());
		LayoutData.instance().clear();
		setResult(RESULT_OK, intent);
		finish();
	}

	public float getDp(float size) {
		Resources resources = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, resources.getDisplayMetrics());
	}

	/**
	 * Same column sizing as ActivityFolder: each column is half the screen width less twice 2 dp.
	 */
	private float configureGridWidth() {
		final GridView grid = findViewById(R.id.imagesView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float imageWidth = dm.widthPixels;

		float thumbPading = getDp(2.0f);
		imageWidth = imageWidth / 2 - (2 * thumbPading);
		grid.setColumnWidth((int) imageWidth);
		grid.setHorizontalSpacing((int) thumbPading);

		return imageWidth;
	}

	private void createFolders(final List<GalleryEntity> list, final float imageWidth) {
		final GridView gridview = findViewById(R.id.imagesView);

		folderAdapter = new FolderAdapter(this, list, imageWidth, new IFAdapterInvalidate() {
			public void invalidate()  {
				gridview.invalidateViews();
			}
		});

		gridview.setAdapter(folderAdapter);

		gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The clicked cell's tag holds the bucket id, and its folderName view's tag holds
				// the folder name; FolderAdapter sets both. A missing name tag leaves the title
				// empty.
				String bucketId = v.getTag().toString();
				String title = "";
				v = v.findViewById(R.id.folderName);
				if (v != null) {
					if (v.getTag() != null) {
						title = v.getTag().toString();
					}
				}

				Intent intent = new Intent(ActivityGallery.this, ActivityFolder.class);

				intent.putExtra("pasta", title);
				intent.putExtra("bucketId", bucketId);

				startActivityForResult(intent, GALLERY_REQUEST);

			}
		});
	}
	
	
	@Override
	protected void onDestroy(){
		System.out.println("GalleryActivity.onDestroy()");
		super.onDestroy();
		
	}

}
