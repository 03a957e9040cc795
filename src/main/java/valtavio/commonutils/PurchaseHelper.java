/*
 * Wraps an in-app billing helper around a single premium SKU. The constructor starts billing
 * setup; on success it queries the inventory asynchronously, and the inventory listener records
 * ownership of the SKU in isPremium and, when owned, stores "Success" through StorageUtils.
 * purchasePremium either launches the purchase flow or shows an "already purchased" alert. The
 * hosting Activity must forward its activity results to handleActivityResult so the flow can
 * finish and purchaseListener can fire.
 */
package valtavio.commonutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import inno.filelocker.R;

public class PurchaseHelper {

    private Activity activity;
    private com.billing.iab.helper.util.BillingHelper billingHelper;
    /**
     * Stays false until the asynchronous inventory query or a purchase sets it, so a
     * purchasePremium call before then starts the flow even for an owner.
     */
    private boolean isPremium = false;
    private String premiumSku = "inno.filelocker.inapp";
    /**
     * Passed to launchPurchaseFlow, so the purchase result comes back to the Activity under this
     * code.
     */
    private int requestCode = 8888;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new com.billing.iab.helper.util.BillingHelper(activity, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        // The listener fields below are instance initializers, which run before this constructor
        // body, so inventoryListener is already set when setup finishes.
        billingHelper.startSetup(new com.billing.iab.helper.util.BillingHelper.OnSetupFinishedListener() {

            @Override
            public void onSetupFinished(com.billing.iab.helper.util.BillingResult result) {
                // A setup failure shows an error dialog with an empty title and skips the
                // inventory query, leaving isPremium false.
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }
                billingHelper.queryInventoryAsync(inventoryListener);
            }

        });
    }

    com.billing.iab.helper.util.BillingHelper.QueryInventoryFinishedListener inventoryListener = new com.billing.iab.helper.util.BillingHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(com.billing.iab.helper.util.BillingResult result, com.billing.iab.helper.util.Inventory inventory) {
            // A failed query returns silently and leaves isPremium unchanged.
            if (result.isFailure()) {
                return;
            }

            Log.d("IAPLocalHelper", "Query inventory was successful.");
            isPremium = inventory.hasPurchase(premiumSku);
            if (isPremium) {
                StorageUtils.saveString("Success", activity);
            }
            Log.d("IAPLocalHelper", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
        }

    };

    private void showError(String message) {
        showAlert("", "Error: " + message);
    }

    private void showAlert(String title, String message) {
        StorageUtils.logMessage("IAPLocalHelper", "alert showing");
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setNeutralButton(activity.getString(R.string.Ok), null);
        alert.create().show();
    }

    com.billing.iab.helper.util.BillingHelper.OnPurchaseFinishedListener purchaseListener = new com.billing.iab.helper.util.BillingHelper.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(com.billing.iab.helper.util.BillingResult result, com.billing.iab.helper.util.Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            // Only the premium SKU updates state; a successful purchase of any other SKU is
            // ignored.
            if (purchase.getSku().equals(premiumSku)) {
                Log.d("IAPLocalHelper", "Purchase is premium upgrade. Congratulating user.");
                showAlert(activity.getString(R.string.message),
                        activity.getString(R.string.inapp_success_message));
                isPremium = true;
                StorageUtils.saveString("Success", activity);
            }
        }
    };

    public void purchasePremium() {
        if (!isPremium) {
            billingHelper.launchPurchaseFlow(activity, premiumSku, requestCode, purchaseListener);
        } else {
            showAlert(activity.getString(R.string.message),
                    activity.getString(R.string.you_have_already_purchased));
        }
    }

    /**
     * Returns whatever the billing helper reports for this result; intended to be called from the
     * Activity's onActivityResult.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

}
