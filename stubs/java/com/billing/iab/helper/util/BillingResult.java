/*
 * Stand-in for the in-app billing helper (com.billing.iab.helper.util), which is not served: the
 * outcome of a billing call.
 */
package com.billing.iab.helper.util;

public class BillingResult {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
