package com.raldator.icon.changernew.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R

/**
 * Intent extra keys shared by the shortcut request and FinishIconActivity, which reads them back.
 */
object Utils {
    const val INTENT_BITMAP = "intent_bitmap"
    const val INTENT_LABEL = "intent_label"
}

private const val STORE_LINK = "https://play.google.com/store/apps/details?id="
private const val MARKET_LINK = "market://details?id="

/**
 * Total memory of the device in GB of 1024^3 bytes, e.g. 4294967296 bytes gives 4.0. Reads
 * App.appContext, so it must run after App.onCreate.
 */
fun getTotalRam(): Double {
    val activityManager =
        App.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    return memoryInfo.totalMem.toDouble() / (1024.0 * 1024.0 * 1024.0)
}

/**
 * Opens the system chooser with the app's store link as plain text. The chooser itself always
 * resolves, so no check is needed.
 */
fun shareApp(context: Context) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.my_app_name))
    intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + context.packageName)
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.my_app_name)))
}

/**
 * Opens a mail app with the app's name as subject; the recipient is left for the user to fill.
 */
fun support(context: Context) {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.my_app_name))
    context.startActivity(intent)
}

/**
 * Opens the store app on this app's page.
 */
fun rate(context: Context) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK + context.packageName)))
}
