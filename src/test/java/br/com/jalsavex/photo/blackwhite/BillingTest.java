/*
 * Follows the ad removal purchase from the button to the stored flag and across the other screens.
 * It also covers the results that must leave the flag alone and the signature check on owned
 * items. purchaseResult delivers to MainActivity the result a purchase screen would return, under
 * request code InAppUtil.BUY_ACTION, with the purchase JSON and its signature as extras. adsShown
 * counts as shown any ad placeholder that has a child view.
 */
package br.com.jalsavex.photo.blackwhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import br.com.jalsavex.photo.blackwhite.inapp.IabHelper;
import br.com.jalsavex.photo.blackwhite.inapp.IabResult;
import br.com.jalsavex.photo.blackwhite.inapp.InAppUtil;
import br.com.jalsavex.photo.blackwhite.inapp.Inventory;
import br.com.jalsavex.photo.blackwhite.util.FlexIntersticial;
import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Removing the ads through Play billing, and the rules it rests on. */
public class BillingTest extends AppTestBase {

    /**
     * Purchase JSON for sku ad_removal with token token-1. purchaseResult always pairs it with an
     * empty signature.
     */
    private static final String AD_REMOVAL = "{\"productId\":\"ad_removal\",\"purchaseToken\":\"token-1\"}";

    private static boolean adsShown(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.fl_adplaceholder)).getChildCount() > 0;
    }

    private static void purchaseResult(MainActivity main, int resultCode, String purchase) {
        // Response code 0 is always sent, so only resultCode and the JSON's productId differ from
        // case to case.
        shadowOf(main).callOnActivityResult(InAppUtil.BUY_ACTION, resultCode, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", ""));
    }

    @Test
    public void buyingTheAdRemovalHidesTheAdsOnEveryScreen() throws Exception {
        // Reading the first-open flag sets it to false, so home() opens as a later start rather
        // than the app's very first one.
        Persistence.isFirstOpen(app());
        MainActivity main = home();
        assertTrue(adsShown(main));
        main.findViewById(R.id.cardBuyAds).performClick();
        // The buy card starts an IntentSender under request code BUY_ACTION, and sending it starts
        // the purchase activity with the sku as an extra.
        ShadowActivity.IntentSenderRequest buy = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(InAppUtil.BUY_ACTION, buy.requestCode);
        buy.send();
        Intent purchaseScreen = nextStarted(main);
        assertEquals(BillingServiceStandIn.ACTION_PURCHASE, purchaseScreen.getAction());
        assertEquals("ad_removal", purchaseScreen.getStringExtra("sku"));

        // A successful result stores the flag at once, and the open screen drops its ad and hides
        // the buy card without a restart.
        purchaseResult(main, Activity.RESULT_OK, AD_REMOVAL);
        assertTrue(Persistence.isAdPurchase(app()));
        assertFalse(adsShown(main));
        assertEquals(View.GONE, main.findViewById(R.id.cardBuyAds).getVisibility());

        // After the purchase each other screen is opened in turn. The splash must still move on
        // after three seconds, the save screen must show no ad, and leaving the editor must close
        // it with no interstitial, which canShowIntersticial still returning true proves.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(nextStarted(splash));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, new Intent(app(), SaveActivity.class)
                .putExtra("savedFile", new File(app().getFilesDir(), "saved.jpg").getPath())).setup().get();
        idle();
        assertFalse(adsShown(save));
        EditionActivity editor = Robolectric.buildActivity(EditionActivity.class).setup().get();
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertTrue("no interstitial anywhere", FlexIntersticial.canShowIntersticial());
        MainActivity later = home();
        assertFalse(adsShown(later));
        assertEquals(View.GONE, later.findViewById(R.id.cardBuyAds).getVisibility());
    }

    @Test
    public void aCancelledPurchaseOrOneOfAnotherProductChangesNothing() {
        MainActivity main = home();
        purchaseResult(main, Activity.RESULT_CANCELED, AD_REMOVAL);
        // The second result has RESULT_OK but a productId other than ad_removal and no
        // purchaseToken.
        purchaseResult(main, Activity.RESULT_OK, "{\"productId\":\"another\"}");
        assertFalse(Persistence.isAdPurchase(app()));
        assertTrue(adsShown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardBuyAds).getVisibility());
    }

    @Test
    public void atStartTheOwnedItemsAreAskedAndAnUnverifiedPurchaseIsNotOwned() throws Exception {
        // The stored flag starts true. The owned item is signed with a freshly made key that the
        // app's key cannot match, so at start the inventory leaves the item out and the flag turns
        // false.
        Persistence.storeAdPurchase(app(), true);
        Host.billing.own(AD_REMOVAL, sign(KeyPairGenerator.getInstance("RSA").generateKeyPair(), AD_REMOVAL));
        home();
        assertFalse("Play's answer replaces the stored flag", Persistence.isAdPurchase(app()));
    }

    /**
     * Signs with SHA1withRSA over the UTF-8 bytes and base64-encodes the result, the scheme
     * verifyPurchase checks, so only the choice of key decides the outcome.
     */
    private static String sign(KeyPair key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void onlyPurchasesSignedWithTheAppsKeyAreOwned() throws Exception {
        // Three owned items: one signed with the key given to the helper, one signed with another
        // key, and one unsigned. Only the first survives queryInventory.
        KeyPair app = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Host.billing.own("{\"productId\":\"signed\"}", sign(app, "{\"productId\":\"signed\"}"));
        Host.billing.own("{\"productId\":\"wrong\"}", sign(other, "{\"productId\":\"wrong\"}"));
        Host.billing.own("{\"productId\":\"unsigned\"}", "");
        IabHelper helper = new IabHelper(app(), Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
        IabResult[] setup = new IabResult[1];
        // The setup result arrives through the service connection, so idle lets it come in before
        // setup[0] is read.
        helper.startSetup(result -> setup[0] = result);
        idle();
        assertTrue(setup[0].isSuccess());
        Inventory inventory = helper.queryInventory();
        assertEquals("signed", inventory.getPurchase("signed").getSku());
        assertNull(inventory.getPurchase("wrong"));
        assertNull(inventory.getPurchase("unsigned"));
    }
}
