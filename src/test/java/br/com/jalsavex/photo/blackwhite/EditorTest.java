/*
 * Opens EditionActivity on a 1600 by 1200 gradient JPEG placed in the media store. It checks the
 * load, the error path for a picture that is not there, each of the six filter entries with their
 * sliders, and leaving through the discard dialog. openEditor grants read permission before
 * building the activity and idles the main looper, so work the activity posted has run. entry
 * reads the filter menu's children by position, and centre samples the middle pixel of a view
 * drawn at its laid-out size.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.componentts.ImageViewAlpha;
import br.com.jalsavex.photo.blackwhite.util.FlexIntersticial;
import br.com.jalsavex.util.filters.EFFECT;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor loads the picture, applies the filters, and is left. */
public class EditorTest extends AppTestBase {

    static EditionActivity openEditor(Intent intent) {
        // Read permission is granted before the activity is built, so no permission request stands
        // in the way of the load.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditionActivity editor = Robolectric.buildActivity(EditionActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static EditionActivity openEditor() throws Exception {
        // The first test checks that the editor's reference keeps these original dimensions, 1600
        // by 1200.
        Uri picture = insertImage(jpeg(new File(app().getFilesDir(), "DCIM/picture.jpg"), 1600, 1200), 1);
        return openEditor(new Intent(app(), EditionActivity.class).setData(picture));
    }

    private static View entry(EditionActivity editor, int index) {
        return ((ViewGroup) editor.findViewById(R.id.menuFiltersContent)).getChildAt(index);
    }

    private static int centre(View view) {
        Bitmap shown = render(view);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void loadsThePictureWithSixFilteredThumbnails() throws Exception {
        EditionActivity editor = openEditor();
        assertEquals(1600, editor.getRef().getWidth());
        assertEquals(1200, editor.getRef().getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.mainWait).getVisibility());
        int thumb = editor.getScaledThumbBlackWhite().getPixel(10, 10);
        // A black and white thumbnail has equal red, green and blue at every pixel. The gradient's
        // fixed blue of 160 and its varying red and green would break that if no filter had been
        // applied.
        assertTrue(Color.red(thumb) == Color.green(thumb) && Color.green(thumb) == Color.blue(thumb));
        for (int i = 0; i < 6; i++) {
            assertNotNull(((TextView) entry(editor, i)).getCompoundDrawables()[1]);
        }
        // 0 is a fully transparent black pixel, which is what a view with nothing in it draws.
        assertNotEquals("the picture shows", 0, centre(editor.findViewById(R.id.fragmentEdicao)));
    }

    @Test
    public void aPictureThatCannotLoadGivesTheErrorDialogWhoseOkClosesTheEditor() {
        // This URI names no picture the test inserted, so the load fails and the error dialog
        // shows.
        EditionActivity editor = openEditor(new Intent(app(), EditionActivity.class)
                .setData(Uri.parse("content://media/external/images/media/404")));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachMenuEntryOpensItsPanelAndAppliesItsEffectAgainWhenASliderIsLetGo() throws Exception {
        EditionActivity editor = openEditor();
        ImageViewAlpha image = editor.findViewById(R.id.fragmentEdicao);
        // effects and sliders are indexed by menu position: entry i must set effects[i], and its
        // panel must show each slider in sliders[i]. The last two entries both use
        // BLACK_WHITE_COLOR_MIX.
        EFFECT[] effects = {EFFECT.BLACK_WHITE, EFFECT.OLD_PHOTO, EFFECT.BLACK_WHITE_EMBOSS,
                EFFECT.DRAMATIC_BLACK_WHITE, EFFECT.BLACK_WHITE_COLOR_MIX, EFFECT.BLACK_WHITE_COLOR_MIX};
        int[][] sliders = {{R.id.seekIntensity}, {R.id.seekNoise}, {R.id.seekBlackLimiar, R.id.seekHardLightParam},
                {R.id.seekIntensity}, {R.id.seekIntensity}, {R.id.seekVignette}};
        Bitmap[] left = new Bitmap[effects.length];
        for (int i = 0; i < effects.length; i++) {
            TextView entry = (TextView) entry(editor, i);
            entry.performClick();
            idle();
            assertEquals(entry.getText().toString(), editor.getSupportActionBar().getTitle().toString());
            EFFECT effect = effects[i];
            // The effect is awaited rather than asserted at once, since it may only be applied
            // after the click returns.
            Host.await(() -> image.getCurrentEffect() == effect && editor.findViewById(R.id.mainWait).getVisibility() == View.GONE);
            assertSame(effect, editor.getCurrentEffect());
            for (int id : sliders[i]) {
                Bitmap before = render(image);
                SeekBar slider = editor.findViewById(id);
                assertEquals(View.VISIBLE, slider.getVisibility());
                // The slider jumps to the far end from where it sits, 100 when at or below 50 and
                // 0 otherwise, so its value always changes; for example, progress 30 becomes 100.
                // onStopTrackingTouch is called by hand because setProgress does not call it.
                slider.setProgress(slider.getProgress() <= 50 ? 100 : 0);
                shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
                Host.await(() -> !render(image).sameAs(before));
            }
            left[i] = render(image);

            editor.onBackPressed();
            idle();
            // Back from a panel pops its fragment and restores the main title instead of asking to
            // discard.
            assertEquals(0, editor.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals("Black and White", editor.getSupportActionBar().getTitle().toString());
        }
        // The two colour-mix panels drive one effect: each, reopened as it was left, shows its own picture again.
        for (int i : new int[] {4, 5}) {
            entry(editor, i).performClick();
            // sameAs compares pixels, so the wait ends only when the render matches the saved one
            // exactly.
            Host.await(() -> render(image).sameAs(left[i]));
            editor.onBackPressed();
            idle();
        }
    }

    @Test
    public void backFromTheMenuAsksToDiscardAndDiscardClosesAfterTheInterstitial() throws Exception {
        EditionActivity editor = openEditor();
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.dialog_return_main), shadowOf(ask).getMessage().toString());
        // The negative button dismisses the question and leaves the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // canShowIntersticial turning false shows that the interstitial was shown and its clock
        // restarted.
        assertFalse("the interstitial was shown", FlexIntersticial.canShowIntersticial());
        assertTrue(editor.isFinishing());

        // A second editor opened straight afterwards finds the interstitial shown less than a
        // minute ago, so it closes without one. startApp resets that clock only between tests.
        EditionActivity soonAfter = openEditor();
        soonAfter.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("closed with no interstitial within a minute of the last", soonAfter.isFinishing());
    }
}
