/*
 * Walks the save, share and rate screens. Saving runs through the editor's save menu item, a
 * storage request and a size dialog, then a wait popup while the picture is written. After that
 * SaveActivity is started with the path in the "savedFile" extra, and next() waits for that start
 * through Host.await. The saved JPEG is decoded again to check its size, its near-grey pixels and
 * the media-scan broadcast. SaveActivity tests build that activity on a small JPEG of their own
 * and register installed apps through the package manager shadow.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.componentts.ImageViewAlpha;
import br.com.jalsavex.photo.blackwhite.util.FlexIntersticial;
import br.com.jalsavex.util.filters.EFFECT;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Save, share and rate. */
public class SaveTest extends AppTestBase {

    private static Dialog openSizeDialog(EditionActivity editor) {
        // With storage already granted, save goes straight to the size dialog; idle lets it show
        // before it is read as the latest dialog.
        shadowOf(editor).clickMenuItem(R.id.save);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Next in the size dialog; returns the saved file that SaveActivity is opened with. */
    private static String next(EditionActivity editor, Dialog sizes) {
        sizes.findViewById(R.id.btnNext).performClick();
        // The wait popup must be the latest dialog right after the click, before the save
        // completes.
        assertTrue("the wait popup shows", ShadowDialog.getLatestDialog().isShowing());
        // The save completes later, so this idles until the editor has recorded the start of
        // SaveActivity.
        Host.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent saved = nextStarted(editor);
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        return saved.getStringExtra("savedFile");
    }

    private static EditionActivity editorWithStorage() throws Exception {
        // Granting storage first skips the permission request, so save opens the size dialog at
        // once.
        shadowOf(app()).grantPermissions(STORAGE);
        return EditorTest.openEditor();
    }

    @Test
    public void saveAsksStorageThenSavesTheShownEffectAtEachSize() throws Exception {
        EditionActivity editor = EditorTest.openEditor();
        ImageViewAlpha image = editor.findViewById(R.id.fragmentEdicao);
        ((android.view.ViewGroup) editor.findViewById(R.id.menuFiltersContent)).getChildAt(0).performClick();
        // The click above picks the first entry of the filter menu; this waits until the image
        // view reports BLACK_WHITE.
        Host.await(() -> image.getCurrentEffect() == EFFECT.BLACK_WHITE);

        shadowOf(editor).clickMenuItem(R.id.save);
        // Without storage, save asks with request code 1. One started intent is taken off the
        // queue before grantStorage answers the request.
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);
        nextStarted(editor);
        grantStorage(editor);
        Dialog sizes = ShadowDialog.getLatestDialog();
        RadioButton normal = sizes.findViewById(R.id.radioNormal);
        assertTrue(normal.isChecked());
        // Normal is 800 x 600, max doubles each side and minimum halves it, and the loop below
        // checks the decoded file against each.
        assertEquals("800 x 600", normal.getText().toString());
        assertEquals("1600 x 1200", ((TextView) sizes.findViewById(R.id.radioMax)).getText().toString());
        assertEquals("400 x 300", ((TextView) sizes.findViewById(R.id.radioMinimo)).getText().toString());

        int[][] chosen = {{R.id.radioNormal, 800, 600}, {R.id.radioMax, 1600, 1200}, {R.id.radioMinimo, 400, 300}};
        for (int[] size : chosen) {
            // Normal is already checked in the dialog that the grant opened. The other sizes
            // reopen the dialog and check their radio button.
            if (size[0] != R.id.radioNormal) {
                sizes = openSizeDialog(editor);
                ((RadioButton) sizes.findViewById(size[0])).setChecked(true);
            }
            String path = next(editor, sizes);
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlackWhite"),
                    new File(path).getParentFile());
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(size[1], saved.getWidth());
            assertEquals(size[2], saved.getHeight());
            // Samples a third of the way into each side. A spread under 6 between red, green and
            // blue allows for JPEG error around pure grey.
            int p = saved.getPixel(size[1] / 3, size[2] / 3);
            assertTrue("black and white", Math.abs(Color.red(p) - Color.blue(p)) < 6 && Math.abs(Color.green(p) - Color.blue(p)) < 6);
            // Each save must send a media-scan broadcast for that exact file.
            assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(new File(path)).equals(i.getData())));
        }
    }

    @Test
    public void withNoEffectThePictureIsSavedAtTheChosenSizeAndWhenBothFailTheErrorShows() throws Exception {
        EditionActivity editor = editorWithStorage();
        // With no effect chosen, the preselected normal size still gives 800 pixels wide.
        Bitmap saved = BitmapFactory.decodeFile(next(editor, openSizeDialog(editor)));
        assertEquals(800, saved.getWidth());

        // An editor built without an intent has no picture; Next must end in an AppCompat alert
        // dialog and start no SaveActivity.
        EditionActivity empty = Robolectric.buildActivity(EditionActivity.class).setup().get();
        openSizeDialog(empty).findViewById(R.id.btnNext).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(empty));
    }

    /**
     * Installs a package with a blue icon and a share activity that resolves ACTION_SEND for
     * image/jpeg, so SaveActivity can find the app and share to it.
     */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(app);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = packageName;
        share.activityInfo.name = packageName + ".Share";
        share.activityInfo.applicationInfo = app.applicationInfo;
        share.nonLocalizedLabel = packageName;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), share);
    }

    private static SaveActivity saveActivity() throws Exception {
        // A 40 by 30 JPEG in the folder that saving writes to, passed to SaveActivity as the
        // "savedFile" extra.
        File picture = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlackWhite/saved.jpg"), 40, 30);
        return Robolectric.buildActivity(SaveActivity.class, new Intent(app(), SaveActivity.class)
                .putExtra("savedFile", picture.getPath())).setup().get();
    }

    @Test
    public void installedAppsShowWithTheirIconAndShareThePicture() throws Exception {
        install("com.facebook.katana");
        SaveActivity save = saveActivity();
        // The shown path must end with the folder and file name.
        assertTrue(((TextView) save.findViewById(R.id.txtFilePath)).getText().toString().endsWith("BlackWhite/saved.jpg"));
        assertEquals(View.VISIBLE, save.findViewById(R.id.optionFacebook).getVisibility());
        assertNotNull(((ImageView) save.findViewById(R.id.imgFacebook)).getDrawable());
        // Only the installed package's option shows with its icon; an app that is not installed
        // keeps its option gone.
        assertEquals(View.GONE, save.findViewById(R.id.optionInstagram).getVisibility());

        save.findViewById(R.id.optionFacebook).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, aimed at the installed
        // package.
        Intent facebook = nextStarted(save).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", facebook.getPackage());
        Uri stream = facebook.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri under the app's provider authority, not the file path.
        assertEquals("br.com.jalsavex.photo.blackwhite.provider", stream.getAuthority());
        assertEquals("image/jpeg", facebook.getType());

        save.findViewById(R.id.optionOther).performClick();
        Intent chooser = nextStarted(save);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the same stream Uri as the direct share.
        assertEquals(stream, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        save.onBackPressed();
        // Leaving with back must show the interstitial, which turns canShowIntersticial false.
        assertFalse("the interstitial was shown", FlexIntersticial.canShowIntersticial());
        assertTrue(save.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrTheWebPage() throws Exception {
        SaveActivity save = saveActivity();
        save.findViewById(R.id.btnRate).performClick();
        // Activity checking is off at this point, so both the button and the panel start the
        // market URI.
        assertEquals("market://details?id=br.com.jalsavex.photo.blackwhite", nextStarted(save).getDataString());
        save.findViewById(R.id.pnlRate).performClick();
        assertEquals("market", nextStarted(save).getData().getScheme());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=br.com.jalsavex.photo.blackwhite"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, the market intent cannot start, so rate must fall back to the web
        // address, the only one registered here.
        shadowOf(app()).checkActivities(true);
        save.findViewById(R.id.btnRate).performClick();
        assertEquals(web.getData(), nextStarted(save).getData());
    }
}
