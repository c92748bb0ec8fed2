/*
 * Drives the settings ads, the support screen and purchases with the billing and ads libraries
 * replaced, after Host.start() in each test. The open helper clicks a settings row and takes the
 * activity that row started for result, checking the support request code. It builds that activity
 * from the same intent and calls Host.idle(0) before returning it. The tests cover the banner and
 * exit dialog for a user with no purchase, and the banner when the purchase query answers before
 * the screen is visible. They also follow a walk through the support screen to a completed
 * purchase and a restart of the main screen without ads.
 */
package kr.co.galnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.co.galnozo.subView.settings.SupportActivity;

/** Support screen and purchases, ads for the unpaid user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Decoder.class, Host.MetadataReader.class})
public class SupportTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static SupportActivity open(MainActivity main, int row) {
        // The click is expected to start SupportActivity for result, and the shadow hands back
        // that intent with its request code.
        main.settingsView.findViewById(row).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.ACTIVITY_REQUEST_CD_SUPPORT, started.requestCode);
        // setup() runs create, start, postCreate, resume and visible on an activity built from the
        // intent main sent, so whatever the row put in the intent reaches it.
        SupportActivity s = Robolectric.buildActivity(SupportActivity.class, started.intent).setup().get();
        // The idle comes after setup so that work posted while starting can run before the caller
        // reads the screen. This includes the billing client's answers, which are posted to the
        // main looper.
        Host.idle(0);
        return s;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidSeesTheBannerAndTheNativeAd() {
        MainActivity a = Host.launch(null);
        // With nothing owned, the settings page shows its ad layout, and the banner holds "Ad"
        // once its posted load has run.
        assertEquals(View.VISIBLE, a.settingsView.findViewById(R.id.layoutAd).getVisibility());
        assertEquals("Ad", ((TextView) a.settingsView.findViewById(R.id.adView)).getText().toString());
        // Back on this screen brings up a dialog, the latest one shown. Its native ad template
        // carries the headline "Ad".
        Host.back(a);
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.my_template)).getText().toString());
    }

    @Test
    public void thePurchaseAnswerBeforeThePagesAreShownStillBringsTheBanner() {
        // The query answers while the screen is created but not yet shown, so no page is laid out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Host.idle(0);
        MainActivity a = controller.start().resume().visible().get();
        // A second idle lets work posted after the screen became visible, such as the banner load,
        // run before the check.
        Host.idle(0);
        assertEquals(View.VISIBLE, a.settingsView.findViewById(R.id.layoutAd).getVisibility());
    }

    @Test
    public void supportScreenSellsAndRestartsWithoutAds() {
        // support_02 is owned before launch, and the support screen later marks that product as
        // donated.
        Store.own("support_02");
        MainActivity main = Host.launch(null);

        SupportActivity s = open(main, R.id.layout_support);
        // Both the screen's back button and system back finish the support screen.
        s.findViewById(R.id.btn_back).performClick();
        assertTrue(s.isFinishing());
        s = open(main, R.id.layout_support);
        Host.back(s);
        assertTrue(s.isFinishing());

        // The remove-ads row opens the same support screen.
        s = open(main, R.id.removeAd);
        // The ProductDetails price text follows the digits of the product id, so the four rows
        // read $1.00 to $4.00.
        String[] prices = {"$1.00", "$2.00", "$3.00", "$4.00"};
        int[] priceIds = {R.id.txt_donation01, R.id.txt_donation02, R.id.txt_donation03, R.id.txt_donation04};
        for (int i = 0; i < prices.length; i++) assertEquals(prices[i], text(s, priceIds[i]));
        // The owned support_02 shows its donated text. Its image, support_01's donated text and
        // the donation message stay gone.
        assertEquals(View.VISIBLE, s.findViewById(R.id.txt_donated02).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.img_donated02).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.txt_donated01).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.txtDonationMsg).getVisibility());

        // The rating row opens the store page for the app's package through an ACTION_VIEW intent.
        s.findViewById(R.id.layout_rating).performClick();
        Intent market = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=kr.co.galnozo", market.getDataString());

        // the stand-in answers a flow as cancelled: the screen stays
        s.findViewById(R.id.layout_donation01).performClick();
        Host.idle(0);
        assertFalse(s.isFinishing());

        // With support_03 set to complete, the next flow ends in a purchase. That purchase is
        // acknowledged, and the screen finishes with RESULT_OK.
        Store.completeNextPurchase("support_03");
        s.findViewById(R.id.layout_donation03).performClick();
        Host.idle(0);
        assertTrue(Store.isAcknowledged("support_03"));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // receiveResult feeds the support screen's result into main's onActivityResult. Main is
        // then expected to finish and start MainActivity again.
        shadowOf(main).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity again = Host.launch(restart);
        // The old screen goes after the new one has connected, and leaves the new one bound.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        // srvConn is read from the static MainActivity.player after the new launch. It must still
        // be among the bound connections once the old screen is destroyed.
        Object connection = ReflectionHelpers.getField(MainActivity.player, "srvConn");
        assertTrue(shadowOf(again.getApplication()).getBoundServiceConnections().contains(connection));
        // After the purchase, the new screen hides the ad layout.
        assertEquals(View.GONE, again.settingsView.findViewById(R.id.layoutAd).getVisibility());
        // With no ad shown, back gives the press-again message as a toast.
        Host.back(again);
        assertEquals(again.getString(R.string.msg_push_one_more_time), ShadowToast.getTextOfLatestToast());
    }
}
