/*
 * Carries one payment id, read from the JSON key payment_id.
 */
package ru.briberia.android.models.payments;

import com.google.gson.annotations.SerializedName;

public class PaymentModel {

    @SerializedName("payment_id")
    public String paymentId;
}
