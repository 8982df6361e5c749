/*
 * Context helpers that open outside screens: the user agreement and privacy policy as web links,
 * this app's system settings page, and a restart through the launcher intent. Each start adds
 * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can launch them.
 */
@file:JvmName("ContextKt")

package ru.briberia.android.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

private const val USER_AGREEMENT_URL = "https://service.example/agreement"
private const val PRIVACY_POLICY_URL = "https://service.example/privacy"

/**
 * A null Context does nothing here and the call returns null.
 */
fun Context?.openUserAgreement() = this?.openUrl(USER_AGREEMENT_URL)

fun Context?.openPrivacyPolicy() = this?.openUrl(PRIVACY_POLICY_URL)

private fun Context.openUrl(url: String) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

/**
 * The system's settings page of this app, where permissions are granted.
 */
fun openAppDetailSettings(context: Context) = context.startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)

/**
 * Restarts the app from its launcher activity in a new task.
 */
fun Activity.triggerRebirth() {
    // Without a launch intent there is no restart, and the activity keeps running.
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    finishAffinity()
}
