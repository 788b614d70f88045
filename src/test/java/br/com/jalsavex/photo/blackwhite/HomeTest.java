/*
 * Drives the launch flow and the home screen under Robolectric. The splash is built, and then the
 * main looper is advanced by hand to step through its delay. The activity that starts next is read
 * from the shadow. Calling Persistence.isFirstOpen before the splash makes that launch count as a
 * later one. On a later open an interstitial is expected, and canShowIntersticial turning false is
 * how a test sees that one was shown.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.jalsavex.photo.blackwhite.util.FlexIntersticial;
import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash, the home screen and About. */
public class HomeTest extends AppTestBase {

    @Test
    public void firstOpenShowsNoAdAndOpensMainAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 s nothing has started; the next 100 ms reaches 3 s, when MainActivity must start
        // and the splash finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue("no interstitial was shown", FlexIntersticial.canShowIntersticial());
    }

    @Test
    public void laterOpenShowsTheInterstitialThenOpensMain() {
        // Spends the first open, so the splash built next takes the later-open path.
        Persistence.isFirstOpen(app());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse("the interstitial was shown", FlexIntersticial.canShowIntersticial());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFirebaseTestDeviceGetsNoAds() {
        // With this system setting at "true", neither the interstitial nor the native ad on the
        // home screen may appear.
        Settings.System.putString(app().getContentResolver(), "firebase.test.lab", "true");
        Persistence.isFirstOpen(app());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(nextStarted(splash));
        assertTrue("no interstitial was shown", FlexIntersticial.canShowIntersticial());
        MainActivity main = home();
        // An empty placeholder means no native ad view was inflated.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.fl_adplaceholder)).getChildCount());
    }

    @Test
    public void homeShowsTitleCardsNativeAdAndOfferWall() {
        MainActivity main = home();
        TextView title = main.findViewById(R.id.appTitle);
        assertEquals("Black and White", title.getText().toString());
        // Checks only that the title uses some custom typeface, not which one.
        assertNotSame(Typeface.DEFAULT, title.getTypeface());
        for (int card : new int[] {R.id.cardCamera, R.id.cardGallery, R.id.cardAbout, R.id.cardBuyAds}) {
            assertEquals(View.VISIBLE, main.findViewById(card).getVisibility());
        }
        FrameLayout ads = main.findViewById(R.id.fl_adplaceholder);
        // Without that setting, the placeholder's first child is the inflated native ad view.
        assertTrue(ads.getChildAt(0) instanceof UnifiedNativeAdView);
        // performClick returns true only when a click listener is attached, which is all this
        // asserts.
        assertTrue("the offer wall panel answers its click", main.findViewById(R.id.pnlFreeApps).performClick());
    }

    @Test
    public void aboutCardOpensAbout() {
        MainActivity main = home();
        main.findViewById(R.id.cardAbout).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Robolectric only records the start intent, so About is built by hand to check its action
        // bar title.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Black and White", about.getSupportActionBar().getTitle().toString());
    }
}
