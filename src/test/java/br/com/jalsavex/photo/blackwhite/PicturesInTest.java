/*
 * Covers the ways a picture reaches the editor: the system picker, the in-app gallery over the
 * media store, the camera, and images shared or viewed from other apps. Robolectric only records
 * started activities, so each test reads the recorded intent, builds the target activity from it
 * by hand, and passes results back with receiveResult to carry the flow on. Gallery pictures are
 * real JPEG files written with jpeg() and registered through insertImage. cell() idles the main
 * looper until a thumbnail has loaded. Storage permission is granted or denied on the application
 * shadow before the screen that asks for it.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.gallery.ActivityFolder;
import br.com.jalsavex.photo.blackwhite.gallery.ActivityGallery;

import com.android.providers.media.MediaStoreStandIn;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** Pictures from the system gallery, the in-app gallery, the camera and other apps. */
public class PicturesInTest extends AppTestBase {

    /**
     * Assumes an explicit intent; one without a component fails here.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A grid cell as the grid shows it, once its thumbnail has loaded. */
    private static View cell(GridView grid, int position) {
        // The one-element array lets the lambda keep the latest view. Each pass binds the adapter
        // again, passing the previous view back as convertView, until the thumbnail ImageView
        // holds a drawable. Host.await idles the main looper between passes for at most 20 s.
        View[] cell = {grid.getAdapter().getView(position, null, grid)};
        Host.await(() -> {
            cell[0] = grid.getAdapter().getView(position, cell[0], grid);
            return ((ImageView) cell[0].findViewById(R.id.imgThumb)).getDrawable() != null;
        });
        return cell[0];
    }

    @Test
    public void galleryCardPicksFromTheSystemGalleryAndOpensTheEditor() {
        MainActivity main = home();
        main.findViewById(R.id.cardGallery).performClick();
        // The picker is started for a result, so it is read from the for-result queue.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answers as if the picker had chosen this Uri; MainActivity must hand it to the editor
        // unchanged as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = nextStarted(main);
        assertEquals(EditionActivity.class.getName(), started(edit));
        assertEquals(picked, edit.getData());
    }

    @Test
    public void withNoPickerAMediaStorePictureIsPickedThroughTheInAppGalleryAndOpensInTheEditor() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Three pictures in two DCIM folders. The Camera one inserted with 2000 is later expected
        // as the newest, and it is the only one 96 pixels wide, so the editor's width shows which
        // file opened.
        insertImage(jpeg(new File(dcim, "Camera/old.jpg"), 64, 48), 1000);
        Uri newest = insertImage(jpeg(new File(dcim, "Camera/new.jpg"), 96, 48), 2000);
        insertImage(jpeg(new File(dcim, "Screenshots/shot.jpg"), 64, 48), 1500);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With activity checking on, an intent that nothing resolves cannot start, so the gallery
        // card must fall back to ActivityGallery.
        shadowOf(app()).checkActivities(true);
        MainActivity main = home();
        main.findViewById(R.id.cardGallery).performClick();
        Intent galleryIntent = nextStarted(main);
        assertEquals(ActivityGallery.class.getName(), started(galleryIntent));

        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, galleryIntent).setup().get();
        GridView folders = gallery.findViewById(R.id.imagesView);
        // Camera and Screenshots give two folder cells; position 0 is expected to be Camera.
        assertEquals(2, folders.getAdapter().getCount());
        View camera = cell(folders, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.folderName)).getText().toString());

        // The first pass leaves the folder with its return button and the second picks a picture.
        // Only a pick may finish the gallery, so after the first pass the gallery is still open
        // for the second.
        for (boolean pickIt : new boolean[] {false, true}) {
            folders.performItemClick(camera, 0, 0);
            Intent folderIntent = nextStarted(gallery);
            ActivityFolder folder = Robolectric.buildActivity(ActivityFolder.class, folderIntent).setup().get();
            assertEquals("Camera", ((TextView) folder.findViewById(R.id.txtTitulo)).getText().toString());
            GridView images = folder.findViewById(R.id.imagesView);
            assertEquals(2, images.getAdapter().getCount());
            if (pickIt) {
                // Position 0 in the folder must be the newest picture, as the result data checked
                // after the loop shows.
                images.performItemClick(cell(images, 0), 0, 0);
            } else {
                folder.findViewById(R.id.btnReturn).performClick();
            }
            assertTrue(folder.isFinishing());
            ShadowActivity folderResult = shadowOf(folder);
            // Passes the folder's result code and intent back to the gallery, as the system would
            // once the folder finishes.
            shadowOf(gallery).receiveResult(folderIntent, folderResult.getResultCode(), folderResult.getResultIntent());
            assertEquals(pickIt, gallery.isFinishing());
        }
        assertEquals(newest, shadowOf(gallery).getResultIntent().getData());

        // The gallery's result goes back to MainActivity, which must open the editor on the chosen
        // Uri.
        shadowOf(main).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        EditionActivity editor = EditorTest.openEditor(nextStarted(main));
        // 96 matches new.jpg, not the 64-pixel-wide old.jpg.
        assertEquals(96, editor.getRef().getWidth());
    }

    @Test
    public void anEmptyGalleryShowsItsTextAndARefusedPermissionTheErrorThatCancels() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extra supplies the text that the empty state shows when the media store holds no
        // pictures.
        ActivityGallery empty = Robolectric.buildActivity(ActivityGallery.class, new Intent(app(), ActivityGallery.class)
                .putExtra(ActivityGallery.EXTRA_EMPTY_GALLERY, "No pictures yet")).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutNoItens).getVisibility());
        assertEquals("No pictures yet", ((TextView) empty.findViewById(R.id.txtNoItens)).getText().toString());

        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityGallery refused = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // The gallery must ask with request code 43, and the refusal below answers with the same
        // code.
        assertEquals(43, shadowOf(refused).getLastRequestedPermission().requestCode);
        // Calling the callback directly plays the user refusing the permission.
        refused.onRequestPermissionsResult(43, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handler so that the cancel result and the finish take effect.
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());

        // A media store that fails for another reason gives the error, not a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering under the "media" authority replaces the provider for the activity built
        // next, with a query that always throws.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreStandIn() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                throw new IllegalArgumentException("Invalid token GROUP");
            }
        });
        ActivityGallery failed = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // Permission is granted, so no new request may be made; only the error dialog shows.
        assertNull(shadowOf(failed).getLastRequestedPermission());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cameraAsksStorageThenOpensThePhotoTurnedByItsExif() throws Exception {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Capture";
        // Registering a resolver for the capture intent makes a camera app appear installed.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        MainActivity main = home();
        main.findViewById(R.id.cardCamera).performClick();
        // The camera card first asks for storage with request code 1. One started intent is taken
        // off the queue before grantStorage answers the request.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        nextStarted(main);
        grantStorage(main);

        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri under the app's own provider authority.
        assertEquals("br.com.jalsavex.photo.blackwhite.provider", output.getAuthority());
        // The camera app writes its photo, taken with the phone turned.
        File photo = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 160, 120);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        // Some broadcast must carry the photo's file Uri.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Uri.fromFile(photo).equals(i.getData())));
        Intent edit = nextStarted(main);
        assertEquals(photo.getPath(), edit.getExtras().get("filePath").toString());
        EditionActivity editor = EditorTest.openEditor(edit);
        assertNotNull(editor.getScaledThumbBlackWhite());
        // 160 by 120 read upright under ROTATE_90 must come out taller than it is wide.
        assertTrue("turned upright", editor.getScaledThumbBlackWhite().getWidth() < editor.getScaledThumbBlackWhite().getHeight());

        // The phone ends the app while the camera app has the screen, then brings it back.
        main.findViewById(R.id.cardCamera).performClick();
        capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // Saves the state and then clears the static photoFile field through reflection, as a
        // process restart would. From then on only the bundle can carry the pending output file.
        Bundle state = new Bundle();
        main.onSaveInstanceState(state);
        Field photoFile = MainActivity.class.getDeclaredField("photoFile");
        photoFile.setAccessible(true);
        photoFile.set(null, null);
        // setup(state) hands the bundle to the new activity's creation and restore callbacks.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File upsideDown = jpeg(new File(photo.getParentFile(), output.getLastPathSegment()), 160, 120);
        exif = new ExifInterface(upsideDown.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        // Delivers the capture result straight to the restored instance under request code 1888.
        restored.onActivityResult(1888, Activity.RESULT_OK, null);
        Bitmap turned = EditorTest.openEditor(nextStarted(restored)).getScaledThumbBlackWhite();
        // The message says the stored image is dark at top left, and a 180-degree turn moves that
        // area to the bottom right. So the pixel two in from the top-left edge must be redder,
        // that is lighter, than the pixel two in from the bottom-right edge.
        assertTrue("turned round: the stored dark top left shows at the bottom right",
                Color.red(turned.getPixel(2, 2)) > Color.red(turned.getPixel(turned.getWidth() - 3, turned.getHeight() - 3)));
    }

    @Test
    public void anImageSharedOrViewedOpensTheEditorOnce() {
        Uri image = Uri.parse("content://media/external/images/media/3");
        // A send intent with an image stream must open the editor with that stream as its "uri"
        // extra.
        ActivityController<MainActivity> shared = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .setAction(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)).setup();
        Intent edit = nextStarted(shared.get());
        assertEquals(EditionActivity.class.getName(), started(edit));
        assertEquals(image, edit.getParcelableExtra("uri"));
        // After recreate, the same intent must not start the editor a second time.
        shared.recreate();
        assertNull("not again after a rotation", nextStarted(shared.get()));

        MainActivity viewed = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)
                .setClass(app(), MainActivity.class).setDataAndType(image, "image/png")).setup().get();
        assertEquals(image, nextStarted(viewed).getParcelableExtra("uri"));
        // A view intent with a text type is ignored: nothing starts and MainActivity stays open.
        MainActivity text = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)
                .setClass(app(), MainActivity.class).setDataAndType(image, "text/plain")).setup().get();
        assertNull(nextStarted(text));
        assertFalse(text.isFinishing());
    }
}
