package net.melratro.bubblewhirl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIABManagerTest {
    @Before
    public void listProducts() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        BillingClient.products.clear();
        BillingClient.products.put("one_lollipop", "$0.99");
        ShadowGooglePlayIABManager.calls.clear();
    }

    private void purchase(String productID) {
        Robolectric.buildActivity(AppActivity.class).setup();
        GooglePlayIABManager.startPurchaseJNI(productID);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void priceArrivesForAListedSkuAndIsEmptyForAnUnknownOne() {
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("$0.99", GooglePlayIABManager.getSkuPriceJNI("one_lollipop"));
        assertEquals("", GooglePlayIABManager.getSkuPriceJNI("no_such_pack"));
    }

    @Test
    public void unpaidPurchaseFlowEndsInFailure() {
        purchase("one_lollipop");

        assertEquals(Arrays.asList("nativeOnPurchaseFailed(one_lollipop)"), ShadowGooglePlayIABManager.calls);
    }

    @Test
    public void purchaseBeforeDetailsQueriesThenLaunchesTheFlow() {
        // The map is empty while the activity starts, so no price is loaded up front; filling it
        // afterwards shows that the purchase itself queries details.
        BillingClient.products.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        BillingClient.products.put("one_lollipop", "$0.99");
        GooglePlayIABManager.startPurchaseJNI("one_lollipop");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("$0.99", GooglePlayIABManager.getSkuPriceJNI("one_lollipop"));
        assertEquals(Arrays.asList("nativeOnPurchaseFailed(one_lollipop)"), ShadowGooglePlayIABManager.calls);
    }

    @Test
    public void billingUnavailableShowsTheMarketToastAndFails() {
        // Setup answers BILLING_UNAVAILABLE, so BillingManager never calls
        // onBillingClientSetupFinished.
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
        purchase("one_lollipop");

        assertEquals("Something is wrong with the market. Please check your Google Play account setting and keep Google play service update to date.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeOnPurchaseFailed(one_lollipop)"), ShadowGooglePlayIABManager.calls);
    }

    @Test
    public void purchaseWhoseSignatureFailsTheCheckIsReportedFailed() throws Exception {
        // Queues an OK flow result with one PURCHASED purchase of one_lollipop, which is expected
        // to fail isSignatureValid rather than count as bought.
        BillingClient.setNextPurchaseFlowResult(BillingClient.BillingResponseCode.OK, Arrays.asList(new Purchase(
                "{\"purchaseToken\":\"t1\",\"productIds\":[\"one_lollipop\"],\"purchaseState\":1}", "bm90IGEgc2lnbmF0dXJl")));
        purchase("one_lollipop");

        assertEquals("Purchase failed, please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeOnPurchaseFailed(one_lollipop)"), ShadowGooglePlayIABManager.calls);
    }

    @Test
    public void otherErrorWithNoPurchasesFailsWithAnEmptyId() {
        // ERROR with a null list reaches BillingManager's last branch, where skusOf gives null, so
        // the native call names no ID.
        BillingClient.setNextPurchaseFlowResult(BillingClient.BillingResponseCode.ERROR, null);
        purchase("one_lollipop");

        assertEquals(Arrays.asList("nativeOnPurchaseFailed()"), ShadowGooglePlayIABManager.calls);
    }
}
