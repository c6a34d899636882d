package com.raldator.icon.changernew.ui.extension

import android.app.Activity
import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Icon
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.raldator.icon.changernew.ui.activity.FinishIconActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.Utils
import java.io.IOException
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Decodes an image from the app's assets, e.g. "Widget/widget3/widget_1.webp". A missing or
 * unreadable file gives null instead of throwing.
 */
fun Context.getBitmapFromAsset(path: String): Bitmap? {
    return try {
        assets.open(path).use { BitmapFactory.decodeStream(it) }
    } catch (e: IOException) {
        null
    }
}

/**
 * Manufacturer and model, e.g. "samsung SM-G991B". When the model already starts with the
 * manufacturer, as in "Xiaomi Redmi Note 8" on some devices, the model alone is returned. Callers
 * compare it lower-cased, so the case is left as the device reports it.
 */
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER ?: ""
    val model = Build.MODEL ?: ""
    return if (model.lowercase(Locale.US).startsWith(manufacturer.lowercase(Locale.US))) {
        model
    } else {
        "$manufacturer $model"
    }
}

/**
 * True when the package manager knows packageName. Under package visibility rules an app the
 * manifest does not query is reported as not installed.
 */
fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
    return try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Hides the soft keyboard from whichever view has focus, or from the window when nothing does.
 */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view: View = currentFocus ?: window.decorView
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Posts event on the default EventBus. Subscribers registered at that moment receive it, on the
 * thread their @Subscribe asks for.
 */
fun postUIEvent(event: Any) {
    EventBus.getDefault().post(event)
}

/**
 * The part after the last "/", e.g. "http://host/theme/small1.png" gives "small1.png". A string
 * with no "/" is returned whole.
 */
fun String.splitUrlToName(): String {
    return substringAfterLast("/")
}

/**
 * Turns a path relative to the assets folder into a URI Glide can load, e.g. "a/b.webp" gives
 * "file:///android_asset/a/b.webp".
 */
fun String.toAssetPath(): String {
    return Constant.ASSET_PATH + this
}

/**
 * Asks the launcher to pin a home screen shortcut that opens appInfo's app with bitmap as its icon
 * and label as its name. Once the user accepts, the launcher hands on to FinishIconActivity,
 * which shows the same icon and label.
 *
 * allowUpdate: true uses the package name as the shortcut id, so a second call for the same app
 * updates the shortcut already pinned for it. false, as the batch install passes, gives every call
 * its own id, so each call pins a new icon even for an app that already has one.
 *
 * Does nothing when the app has no launcher entry or the launcher cannot pin shortcuts.
 */
fun createMultipleShortcut(
    context: Context,
    appInfo: ApplicationInfo,
    bitmap: Bitmap,
    label: String,
    allowUpdate: Boolean
) {
    val packageManager = context.packageManager
    val launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName) ?: return
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // A shortcut needs a non-empty name, so a blank label falls back to the app's own name.
    val name = if (label.isNotBlank()) label else packageManager.getApplicationLabel(appInfo).toString()
    val icon = scaleToLauncherIcon(context, bitmap)
    val shortcutId = if (allowUpdate) {
        appInfo.packageName
    } else {
        appInfo.packageName + "_" + System.currentTimeMillis()
    }

    val finishIntent = Intent(context, FinishIconActivity::class.java)
        .putExtra(Utils.INTENT_BITMAP, icon)
        .putExtra(Utils.INTENT_LABEL, name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return
        if (!shortcutManager.isRequestPinShortcutSupported) return

        val shortcutInfo = ShortcutInfo.Builder(context, shortcutId)
            .setShortLabel(name)
            .setIcon(Icon.createWithBitmap(icon))
            .setIntent(launchIntent)
            .build()

        // One request code per shortcut, so in a batch each pending request keeps its own icon
        // and label instead of the latest call overwriting the extras of the earlier ones.
        val callback = PendingIntent.getActivity(
            context,
            shortcutId.hashCode(),
            finishIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        shortcutManager.requestPinShortcut(shortcutInfo, callback.intentSender)
    } else {
        // Older launchers take the shortcut from a broadcast and add it without asking, so the
        // finish screen opens straight away.
        @Suppress("DEPRECATION")
        val install = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent)
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
            .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
            .putExtra("duplicate", !allowUpdate)
        context.sendBroadcast(install)
        context.startActivity(finishIntent)
    }
}

/**
 * Pack icons can be far larger than a launcher icon. The bitmap travels inside the pin request
 * and the finish screen's intent, where a large one would overflow the binder transaction, so it
 * is scaled down to the launcher's icon size. Smaller bitmaps are returned as they are.
 */
private fun scaleToLauncherIcon(context: Context, bitmap: Bitmap): Bitmap {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val size = activityManager.launcherLargeIconSize
    if (size <= 0 || (bitmap.width <= size && bitmap.height <= size)) {
        return bitmap
    }
    val scale = size.toFloat() / maxOf(bitmap.width, bitmap.height)
    val width = maxOf(1, (bitmap.width * scale).toInt())
    val height = maxOf(1, (bitmap.height * scale).toInt())
    return Bitmap.createScaledBitmap(bitmap, width, height, true)
}
