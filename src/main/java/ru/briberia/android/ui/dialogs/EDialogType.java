/*
 * Lists the child screens DialogManager can host, one per factory method.
 */
package ru.briberia.android.ui.dialogs;

public enum EDialogType {
    SUBSCRIPTION, SUCCESS_BILLING, VIP_USER, CAPTCHA, POST_FROM_UNDERSIDE_FAQ, EMAIL_ACTIONS
}
