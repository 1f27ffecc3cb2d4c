package net.melratro.bubblewhirl;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startConnectsBillingAndQueriesTheListedSkus() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        // The product map is static, so clearing it keeps SKUs left by other tests out.
        BillingClient.products.clear();
        BillingClient.products.put("one_lollipop", "$0.99");
        BillingClient.products.put("deluxe_powerup_pack", "$9.99");

        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("$0.99", GooglePlayIABManager.getSkuPriceJNI("one_lollipop"));
        assertEquals("$9.99", GooglePlayIABManager.getSkuPriceJNI("deluxe_powerup_pack"));
    }
}
