/*
 * Turns an icon pack entry into a list of AppIcon slots, pairs fixed slots with installed apps
 * chosen by a device-name match, and publishes that list through iconLiveData. loadListApp gathers
 * every launchable installed app into listApp on an IO coroutine. installShortcut walks a list of
 * AppIcon entries, loads each selected slot's pack image with Glide and passes it, with the paired
 * app, to createMultipleShortcut, waiting between entries for a time chosen by RAM. getIconData
 * runs synchronously and sets a LiveData value, so it belongs on the main thread. The other two
 * return at once, and both store their coroutine in the single job property.
 */
package com.raldator.icon.changernew.ui.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.data.model.AppIcon
import com.raldator.icon.changernew.data.model.InstalledApp
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.extension.createMultipleShortcut
import com.raldator.icon.changernew.ui.extension.getDeviceName
import com.raldator.icon.changernew.ui.extension.isPackageInstalled
import com.raldator.icon.changernew.util.FileUtils
import com.raldator.icon.changernew.util.getTotalRam
import com.raldator.icon.changernew.util.logInstance
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is a plain class, not an androidx ViewModel, so nothing here is bound to a lifecycle. The
 * coroutines it launches keep running until they finish or job is cancelled.
 */
class IconViewModel {
    /**
     * Receives the list built by getIconData. Because it is a var, replacing the MutableLiveData
     * instance would leave observers registered on the old instance without further updates.
     */
    var iconLiveData = MutableLiveData<List<AppIcon>>()
    /**
     * Private working list for getIconData, cleared and refilled on each call. installShortcut
     * does not read it: that method works on the list passed to it.
     */
    private val listIcon = mutableListOf<AppIcon>()

    /**
     * Order of work: read the pack's icons for item, rebuild listIcon with one entry per icon,
     * overwrite fixed positions with installed apps for the matched brand branch, recompute check,
     * then publish. Position alone ties a pack icon to an app, so changing the pack's icon order
     * or count changes which image goes with which app. If getDirectoryIcon returns null, nothing
     * changes: listIcon and iconLiveData keep the previous result.
     */
    fun getIconData(item: ChildContent) {
        // The order of this result defines the slot indices used by every branch below.
        val icon = FileUtils.getDirectoryIcon(item)
        // Only null skips the rebuild. An empty non-null result passes this check and goes on to
        // be rebuilt as an empty list.
        if (icon != null) {
            // Cleared in place rather than replaced, so the list that iconLiveData already holds
            // is emptied as well, before the new value is set below.
            listIcon.clear()
            // Every pack icon becomes one slot at the same index; for example, a pack of 34 icons
            // gives slots 0 to 33. The second constructor argument is always an empty string here.
            for (res in icon) {
                listIcon.add(AppIcon(res, ""))
            }
            // Lowercased with Locale.US in each when condition below, so the match does not depend
            // on the device language's case rules. Matching is by substring, so any device name
            // that contains one of the four brand words takes that branch.
            val deviceName = getDeviceName()
            // Package lookups go through the application context from App rather than a caller's
            // Context, which is why this method needs no argument beyond item.
            val pm = App.appContext.packageManager

            // Fill fixed slots of the icon pack with the vendor's installed apps
            when {
                // when takes the first condition that matches, so a name containing two brand
                // words gets only the earlier branch, and a name matching none leaves every slot
                // unpaired. Each branch writes fixed indices, so the pack list must be longer than
                // the highest index a branch writes for an installed package. That is 31 here (32
                // entries), 29 in the second branch, 33 in the third and 31 in the fourth.
                deviceName.lowercase(Locale.US).contains("oppo") -> {
                    // Every pairing block follows one pattern: if the package is installed, copy
                    // its icon, its label from the package manager and its package name into one
                    // slot. The installed check comes first because getApplicationIcon and
                    // getApplicationInfo throw NameNotFoundException for a package that is not
                    // present.
                    if (isPackageInstalled("com.oppo.music", pm)) {
                        // Slot 31 is filled in three of the four branches, each time with a
                        // different package, so the same pack icon gets a different app depending
                        // on the brand.
                        listIcon[31].appIcon = pm.getApplicationIcon("com.oppo.music")
                        listIcon[31].label = pm.getApplicationLabel(pm.getApplicationInfo("com.oppo.music", PackageManager.GET_META_DATA)).toString()
                        listIcon[31].pkg = "com.oppo.music"
                    }
                    if (isPackageInstalled("com.android.settings", pm)) {
                        listIcon[16].appIcon = pm.getApplicationIcon("com.android.settings")
                        listIcon[16].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA)).toString()
                        listIcon[16].pkg = "com.android.settings"
                    }
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.oppo.camera", pm)) {
                        listIcon[0].appIcon = pm.getApplicationIcon("com.oppo.camera")
                        listIcon[0].label = pm.getApplicationLabel(pm.getApplicationInfo("com.oppo.camera", PackageManager.GET_META_DATA)).toString()
                        listIcon[0].pkg = "com.oppo.camera"
                    }
                    if (isPackageInstalled("com.android.vending", pm)) {
                        listIcon[10].appIcon = pm.getApplicationIcon("com.android.vending")
                        listIcon[10].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA)).toString()
                        listIcon[10].pkg = "com.android.vending"
                    }
                    if (isPackageInstalled("com.ss.android.ugc.trill", pm)) {
                        listIcon[21].appIcon = pm.getApplicationIcon("com.ss.android.ugc.trill")
                        listIcon[21].label = pm.getApplicationLabel(pm.getApplicationInfo("com.ss.android.ugc.trill", PackageManager.GET_META_DATA)).toString()
                        listIcon[21].pkg = "com.ss.android.ugc.trill"
                    }
                    if (isPackageInstalled("com.google.android.youtube", pm)) {
                        listIcon[24].appIcon = pm.getApplicationIcon("com.google.android.youtube")
                        listIcon[24].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA)).toString()
                        listIcon[24].pkg = "com.google.android.youtube"
                    }
                    if (isPackageInstalled("com.facebook.orca", pm)) {
                        listIcon[19].appIcon = pm.getApplicationIcon("com.facebook.orca")
                        listIcon[19].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.orca", PackageManager.GET_META_DATA)).toString()
                        listIcon[19].pkg = "com.facebook.orca"
                    }
                    if (isPackageInstalled("com.facebook.katana", pm)) {
                        listIcon[17].appIcon = pm.getApplicationIcon("com.facebook.katana")
                        listIcon[17].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA)).toString()
                        listIcon[17].pkg = "com.facebook.katana"
                    }
                    if (isPackageInstalled("com.twitter.android", pm)) {
                        listIcon[20].appIcon = pm.getApplicationIcon("com.twitter.android")
                        listIcon[20].label = pm.getApplicationLabel(pm.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[20].pkg = "com.twitter.android"
                    }
                    if (isPackageInstalled("com.snapchat.android", pm)) {
                        listIcon[23].appIcon = pm.getApplicationIcon("com.snapchat.android")
                        listIcon[23].label = pm.getApplicationLabel(pm.getApplicationInfo("com.snapchat.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[23].pkg = "com.snapchat.android"
                    }
                    if (isPackageInstalled("com.spotify.music", pm)) {
                        listIcon[22].appIcon = pm.getApplicationIcon("com.spotify.music")
                        listIcon[22].label = pm.getApplicationLabel(pm.getApplicationInfo("com.spotify.music", PackageManager.GET_META_DATA)).toString()
                        listIcon[22].pkg = "com.spotify.music"
                    }
                    if (isPackageInstalled("com.instagram.android", pm)) {
                        listIcon[18].appIcon = pm.getApplicationIcon("com.instagram.android")
                        listIcon[18].label = pm.getApplicationLabel(pm.getApplicationInfo("com.instagram.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[18].pkg = "com.instagram.android"
                    }
                }
                // Second branch. Like all four branches, it fills slots 3, 10, 16, 17, 19, 20, 21,
                // 22, 23 and 24 with the same packages the others use there, apart from slot 10 in
                // the fourth branch. On top of those, this branch fills 1, 4, 5, 7, 27 and 29.
                deviceName.lowercase(Locale.US).contains("samsung") -> {
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.android.settings", pm)) {
                        listIcon[16].appIcon = pm.getApplicationIcon("com.android.settings")
                        listIcon[16].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA)).toString()
                        listIcon[16].pkg = "com.android.settings"
                    }
                    // Slot 5 is written only in this branch.
                    if (isPackageInstalled("com.samsung.android.app.reminder", pm)) {
                        listIcon[5].appIcon = pm.getApplicationIcon("com.samsung.android.app.reminder")
                        listIcon[5].label = pm.getApplicationLabel(pm.getApplicationInfo("com.samsung.android.app.reminder", PackageManager.GET_META_DATA)).toString()
                        listIcon[5].pkg = "com.samsung.android.app.reminder"
                    }
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.google.android.apps.messaging", pm)) {
                        listIcon[29].appIcon = pm.getApplicationIcon("com.google.android.apps.messaging")
                        listIcon[29].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.messaging", PackageManager.GET_META_DATA)).toString()
                        listIcon[29].pkg = "com.google.android.apps.messaging"
                    }
                    if (isPackageInstalled("com.google.android.contacts", pm)) {
                        listIcon[27].appIcon = pm.getApplicationIcon("com.google.android.contacts")
                        listIcon[27].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.contacts", PackageManager.GET_META_DATA)).toString()
                        listIcon[27].pkg = "com.google.android.contacts"
                    }
                    if (isPackageInstalled("com.google.android.apps.maps", pm)) {
                        listIcon[4].appIcon = pm.getApplicationIcon("com.google.android.apps.maps")
                        listIcon[4].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.maps", PackageManager.GET_META_DATA)).toString()
                        listIcon[4].pkg = "com.google.android.apps.maps"
                    }
                    if (isPackageInstalled("com.samsung.android.app.notes", pm)) {
                        listIcon[7].appIcon = pm.getApplicationIcon("com.samsung.android.app.notes")
                        listIcon[7].label = pm.getApplicationLabel(pm.getApplicationInfo("com.samsung.android.app.notes", PackageManager.GET_META_DATA)).toString()
                        listIcon[7].pkg = "com.samsung.android.app.notes"
                    }
                    if (isPackageInstalled("com.android.vending", pm)) {
                        listIcon[10].appIcon = pm.getApplicationIcon("com.android.vending")
                        listIcon[10].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA)).toString()
                        listIcon[10].pkg = "com.android.vending"
                    }
                    if (isPackageInstalled("com.android.settings", pm)) {
                        listIcon[16].appIcon = pm.getApplicationIcon("com.android.settings")
                        listIcon[16].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA)).toString()
                        listIcon[16].pkg = "com.android.settings"
                    }
                    if (isPackageInstalled("com.ss.android.ugc.trill", pm)) {
                        listIcon[21].appIcon = pm.getApplicationIcon("com.ss.android.ugc.trill")
                        listIcon[21].label = pm.getApplicationLabel(pm.getApplicationInfo("com.ss.android.ugc.trill", PackageManager.GET_META_DATA)).toString()
                        listIcon[21].pkg = "com.ss.android.ugc.trill"
                    }
                    if (isPackageInstalled("com.google.android.youtube", pm)) {
                        listIcon[24].appIcon = pm.getApplicationIcon("com.google.android.youtube")
                        listIcon[24].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA)).toString()
                        listIcon[24].pkg = "com.google.android.youtube"
                    }
                    if (isPackageInstalled("com.samsung.android.calendar", pm)) {
                        listIcon[1].appIcon = pm.getApplicationIcon("com.samsung.android.calendar")
                        listIcon[1].label = pm.getApplicationLabel(pm.getApplicationInfo("com.samsung.android.calendar", PackageManager.GET_META_DATA)).toString()
                        listIcon[1].pkg = "com.samsung.android.calendar"
                    }
                    if (isPackageInstalled("com.facebook.orca", pm)) {
                        listIcon[19].appIcon = pm.getApplicationIcon("com.facebook.orca")
                        listIcon[19].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.orca", PackageManager.GET_META_DATA)).toString()
                        listIcon[19].pkg = "com.facebook.orca"
                    }
                    if (isPackageInstalled("com.facebook.katana", pm)) {
                        listIcon[17].appIcon = pm.getApplicationIcon("com.facebook.katana")
                        listIcon[17].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA)).toString()
                        listIcon[17].pkg = "com.facebook.katana"
                    }
                    if (isPackageInstalled("com.twitter.android", pm)) {
                        listIcon[20].appIcon = pm.getApplicationIcon("com.twitter.android")
                        // This slot's label is a fixed string literal here. The other branches,
                        // and every other slot, take the label from the package manager, so a
                        // different installed label does not change this one.
                        listIcon[20].label = "Twitter"
                        listIcon[20].pkg = "com.twitter.android"
                    }
                    if (isPackageInstalled("com.snapchat.android", pm)) {
                        listIcon[23].appIcon = pm.getApplicationIcon("com.snapchat.android")
                        listIcon[23].label = pm.getApplicationLabel(pm.getApplicationInfo("com.snapchat.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[23].pkg = "com.snapchat.android"
                    }
                    if (isPackageInstalled("com.spotify.music", pm)) {
                        listIcon[22].appIcon = pm.getApplicationIcon("com.spotify.music")
                        listIcon[22].label = pm.getApplicationLabel(pm.getApplicationInfo("com.spotify.music", PackageManager.GET_META_DATA)).toString()
                        listIcon[22].pkg = "com.spotify.music"
                    }
                }
                // Third branch. It is the only one that writes slots 2, 9 and 33, so packs used on
                // matching devices need at least 34 icons once the package for slot 33 is
                // installed.
                deviceName.lowercase(Locale.US).contains("xiaomi") -> {
                    if (isPackageInstalled("com.miui.screenrecorder", pm)) {
                        listIcon[0].appIcon = pm.getApplicationIcon("com.miui.screenrecorder")
                        listIcon[0].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.screenrecorder", PackageManager.GET_META_DATA)).toString()
                        listIcon[0].pkg = "com.miui.screenrecorder"
                    }
                    if (isPackageInstalled("com.miui.gallery", pm)) {
                        listIcon[2].appIcon = pm.getApplicationIcon("com.miui.gallery")
                        listIcon[2].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.gallery", PackageManager.GET_META_DATA)).toString()
                        listIcon[2].pkg = "com.miui.gallery"
                    }
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.miui.player", pm)) {
                        listIcon[31].appIcon = pm.getApplicationIcon("com.miui.player")
                        listIcon[31].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.player", PackageManager.GET_META_DATA)).toString()
                        listIcon[31].pkg = "com.miui.player"
                    }
                    if (isPackageInstalled("com.miui.compass", pm)) {
                        listIcon[30].appIcon = pm.getApplicationIcon("com.miui.compass")
                        listIcon[30].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.compass", PackageManager.GET_META_DATA)).toString()
                        listIcon[30].pkg = "com.miui.compass"
                    }
                    if (isPackageInstalled("com.google.android.apps.messaging", pm)) {
                        listIcon[29].appIcon = pm.getApplicationIcon("com.google.android.apps.messaging")
                        listIcon[29].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.messaging", PackageManager.GET_META_DATA)).toString()
                        listIcon[29].pkg = "com.google.android.apps.messaging"
                    }
                    if (isPackageInstalled("com.google.android.contacts", pm)) {
                        listIcon[27].appIcon = pm.getApplicationIcon("com.google.android.contacts")
                        listIcon[27].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.contacts", PackageManager.GET_META_DATA)).toString()
                        listIcon[27].pkg = "com.google.android.contacts"
                    }
                    if (isPackageInstalled("com.google.android.apps.maps", pm)) {
                        listIcon[4].appIcon = pm.getApplicationIcon("com.google.android.apps.maps")
                        listIcon[4].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.maps", PackageManager.GET_META_DATA)).toString()
                        listIcon[4].pkg = "com.google.android.apps.maps"
                    }
                    if (isPackageInstalled("com.miui.notes", pm)) {
                        listIcon[9].appIcon = pm.getApplicationIcon("com.miui.notes")
                        listIcon[9].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.notes", PackageManager.GET_META_DATA)).toString()
                        listIcon[9].pkg = "com.miui.notes"
                    }
                    if (isPackageInstalled("com.xiaomi.calendar", pm)) {
                        listIcon[1].appIcon = pm.getApplicationIcon("com.xiaomi.calendar")
                        listIcon[1].label = pm.getApplicationLabel(pm.getApplicationInfo("com.xiaomi.calendar", PackageManager.GET_META_DATA)).toString()
                        listIcon[1].pkg = "com.xiaomi.calendar"
                    }
                    if (isPackageInstalled("com.miui.calculator", pm)) {
                        // Index 33 is the highest index any branch uses.
                        listIcon[33].appIcon = pm.getApplicationIcon("com.miui.calculator")
                        listIcon[33].label = pm.getApplicationLabel(pm.getApplicationInfo("com.miui.calculator", PackageManager.GET_META_DATA)).toString()
                        listIcon[33].pkg = "com.miui.calculator"
                    }
                    if (isPackageInstalled("com.android.vending", pm)) {
                        listIcon[10].appIcon = pm.getApplicationIcon("com.android.vending")
                        listIcon[10].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA)).toString()
                        listIcon[10].pkg = "com.android.vending"
                    }
                    if (isPackageInstalled("com.android.settings", pm)) {
                        listIcon[16].appIcon = pm.getApplicationIcon("com.android.settings")
                        listIcon[16].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA)).toString()
                        listIcon[16].pkg = "com.android.settings"
                    }
                    if (isPackageInstalled("com.ss.android.ugc.trill", pm)) {
                        listIcon[21].appIcon = pm.getApplicationIcon("com.ss.android.ugc.trill")
                        listIcon[21].label = pm.getApplicationLabel(pm.getApplicationInfo("com.ss.android.ugc.trill", PackageManager.GET_META_DATA)).toString()
                        listIcon[21].pkg = "com.ss.android.ugc.trill"
                    }
                    if (isPackageInstalled("com.google.android.youtube", pm)) {
                        listIcon[24].appIcon = pm.getApplicationIcon("com.google.android.youtube")
                        listIcon[24].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA)).toString()
                        listIcon[24].pkg = "com.google.android.youtube"
                    }
                    if (isPackageInstalled("com.facebook.orca", pm)) {
                        listIcon[19].appIcon = pm.getApplicationIcon("com.facebook.orca")
                        listIcon[19].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.orca", PackageManager.GET_META_DATA)).toString()
                        listIcon[19].pkg = "com.facebook.orca"
                    }
                    if (isPackageInstalled("com.facebook.katana", pm)) {
                        listIcon[17].appIcon = pm.getApplicationIcon("com.facebook.katana")
                        listIcon[17].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA)).toString()
                        listIcon[17].pkg = "com.facebook.katana"
                    }
                    if (isPackageInstalled("com.twitter.android", pm)) {
                        listIcon[20].appIcon = pm.getApplicationIcon("com.twitter.android")
                        listIcon[20].label = pm.getApplicationLabel(pm.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[20].pkg = "com.twitter.android"
                    }
                    if (isPackageInstalled("com.snapchat.android", pm)) {
                        listIcon[23].appIcon = pm.getApplicationIcon("com.snapchat.android")
                        listIcon[23].label = pm.getApplicationLabel(pm.getApplicationInfo("com.snapchat.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[23].pkg = "com.snapchat.android"
                    }
                    if (isPackageInstalled("com.spotify.music", pm)) {
                        listIcon[22].appIcon = pm.getApplicationIcon("com.spotify.music")
                        listIcon[22].label = pm.getApplicationLabel(pm.getApplicationInfo("com.spotify.music", PackageManager.GET_META_DATA)).toString()
                        listIcon[22].pkg = "com.spotify.music"
                    }
                }
                // Fourth branch. Slots 10, 30 and 31 take packages here that differ from those the
                // other branches put in the same slots.
                deviceName.lowercase(Locale.US).contains("huawei") -> {
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.google.android.apps.messaging", pm)) {
                        listIcon[29].appIcon = pm.getApplicationIcon("com.google.android.apps.messaging")
                        listIcon[29].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.messaging", PackageManager.GET_META_DATA)).toString()
                        listIcon[29].pkg = "com.google.android.apps.messaging"
                    }
                    if (isPackageInstalled("com.huawei.compass", pm)) {
                        listIcon[30].appIcon = pm.getApplicationIcon("com.huawei.compass")
                        listIcon[30].label = pm.getApplicationLabel(pm.getApplicationInfo("com.huawei.compass", PackageManager.GET_META_DATA)).toString()
                        listIcon[30].pkg = "com.huawei.compass"
                    }
                    if (isPackageInstalled("com.android.email", pm)) {
                        listIcon[3].appIcon = pm.getApplicationIcon("com.android.email")
                        listIcon[3].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA)).toString()
                        listIcon[3].pkg = "com.android.email"
                    }
                    if (isPackageInstalled("com.google.android.contacts", pm)) {
                        listIcon[27].appIcon = pm.getApplicationIcon("com.google.android.contacts")
                        listIcon[27].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.contacts", PackageManager.GET_META_DATA)).toString()
                        listIcon[27].pkg = "com.google.android.contacts"
                    }
                    if (isPackageInstalled("com.google.android.apps.maps", pm)) {
                        listIcon[4].appIcon = pm.getApplicationIcon("com.google.android.apps.maps")
                        listIcon[4].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.apps.maps", PackageManager.GET_META_DATA)).toString()
                        listIcon[4].pkg = "com.google.android.apps.maps"
                    }
                    if (isPackageInstalled("android.process.media", pm)) {
                        listIcon[31].appIcon = pm.getApplicationIcon("android.process.media")
                        listIcon[31].label = pm.getApplicationLabel(pm.getApplicationInfo("android.process.media", PackageManager.GET_META_DATA)).toString()
                        listIcon[31].pkg = "android.process.media"
                    }
                    if (isPackageInstalled("com.example.android.notepad", pm)) {
                        listIcon[7].appIcon = pm.getApplicationIcon("com.example.android.notepad")
                        listIcon[7].label = pm.getApplicationLabel(pm.getApplicationInfo("com.example.android.notepad", PackageManager.GET_META_DATA)).toString()
                        listIcon[7].pkg = "com.example.android.notepad"
                    }
                    if (isPackageInstalled("com.huawei.appmarket", pm)) {
                        listIcon[10].appIcon = pm.getApplicationIcon("com.huawei.appmarket")
                        listIcon[10].label = pm.getApplicationLabel(pm.getApplicationInfo("com.huawei.appmarket", PackageManager.GET_META_DATA)).toString()
                        listIcon[10].pkg = "com.huawei.appmarket"
                    }
                    if (isPackageInstalled("com.android.settings", pm)) {
                        listIcon[16].appIcon = pm.getApplicationIcon("com.android.settings")
                        listIcon[16].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.settings", PackageManager.GET_META_DATA)).toString()
                        listIcon[16].pkg = "com.android.settings"
                    }
                    if (isPackageInstalled("com.ss.android.ugc.trill", pm)) {
                        listIcon[21].appIcon = pm.getApplicationIcon("com.ss.android.ugc.trill")
                        listIcon[21].label = pm.getApplicationLabel(pm.getApplicationInfo("com.ss.android.ugc.trill", PackageManager.GET_META_DATA)).toString()
                        listIcon[21].pkg = "com.ss.android.ugc.trill"
                    }
                    if (isPackageInstalled("com.google.android.youtube", pm)) {
                        listIcon[24].appIcon = pm.getApplicationIcon("com.google.android.youtube")
                        listIcon[24].label = pm.getApplicationLabel(pm.getApplicationInfo("com.google.android.youtube", PackageManager.GET_META_DATA)).toString()
                        listIcon[24].pkg = "com.google.android.youtube"
                    }
                    if (isPackageInstalled("com.android.calendar", pm)) {
                        listIcon[1].appIcon = pm.getApplicationIcon("com.android.calendar")
                        listIcon[1].label = pm.getApplicationLabel(pm.getApplicationInfo("com.android.calendar", PackageManager.GET_META_DATA)).toString()
                        listIcon[1].pkg = "com.android.calendar"
                    }
                    if (isPackageInstalled("com.facebook.orca", pm)) {
                        listIcon[19].appIcon = pm.getApplicationIcon("com.facebook.orca")
                        listIcon[19].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.orca", PackageManager.GET_META_DATA)).toString()
                        listIcon[19].pkg = "com.facebook.orca"
                    }
                    if (isPackageInstalled("com.facebook.katana", pm)) {
                        listIcon[17].appIcon = pm.getApplicationIcon("com.facebook.katana")
                        listIcon[17].label = pm.getApplicationLabel(pm.getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA)).toString()
                        listIcon[17].pkg = "com.facebook.katana"
                    }
                    if (isPackageInstalled("com.twitter.android", pm)) {
                        listIcon[20].appIcon = pm.getApplicationIcon("com.twitter.android")
                        listIcon[20].label = pm.getApplicationLabel(pm.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[20].pkg = "com.twitter.android"
                    }
                    if (isPackageInstalled("com.snapchat.android", pm)) {
                        listIcon[23].appIcon = pm.getApplicationIcon("com.snapchat.android")
                        listIcon[23].label = pm.getApplicationLabel(pm.getApplicationInfo("com.snapchat.android", PackageManager.GET_META_DATA)).toString()
                        listIcon[23].pkg = "com.snapchat.android"
                    }
                    if (isPackageInstalled("com.spotify.music", pm)) {
                        listIcon[22].appIcon = pm.getApplicationIcon("com.spotify.music")
                        listIcon[22].label = pm.getApplicationLabel(pm.getApplicationInfo("com.spotify.music", PackageManager.GET_META_DATA)).toString()
                        listIcon[22].pkg = "com.spotify.music"
                    }
                }
            }

            // Runs after pairing, so check reflects the final state. It is recomputed for every
            // entry from appIcon alone, overwriting any earlier value, so a slot's selection after
            // this call depends only on whether it holds an app icon.
            for (res in listIcon) {
                res.check = !(res.appIcon == null)
            }
            // Publishes the shared mutable list itself, not a copy. Later edits to listIcon reach
            // anyone holding this value.
            iconLiveData.value = listIcon
            // Package names only: Gson cannot serialize the paired apps' Drawables.
            logInstance.e("____________ ${Gson().toJson(listIcon.map { it.pkg })}")
        }
    }

    /**
     * Shared by loadListApp and installShortcut, and each call overwrites it. After starting one
     * and then the other, only the later coroutine can be cancelled through this property; the
     * earlier one keeps running.
     */
    var job: Job? = null

    /**
     * Collects launchable apps on an IO coroutine and returns immediately, with results arriving
     * through listApp. Any exception during the scan is logged and nothing is posted, so observers
     * keep the previous list.
     */
    fun loadListApp(context: Context) {
        // A fresh CoroutineScope is created on each call and has no parent, so nothing cancels it
        // except job.cancel().
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val packageManager = context.packageManager
                // Flag 0 requests no extra data. On recent Android versions, package visibility
                // rules can limit which apps this returns.
                val installedApps = packageManager.getInstalledApplications(0)
                val listApp = mutableListOf<InstalledApp>()
                for (packageInfo in installedApps) {
                    // Apps with no launch intent are dropped, so the list holds only apps that can
                    // be opened from a launcher.
                    val launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName)
                    if (launchIntent != null) {
                        // This can throw if a package is removed during the scan. The exception
                        // lands in the outer catch and discards the whole result, not just that
                        // app.
                        val icon = packageManager.getApplicationIcon(packageInfo.packageName)
                        val appName = packageInfo.loadLabel(packageManager).toString()
                        // The fourth argument is always an empty string here.
                        listApp.add(InstalledApp(icon, appName, packageInfo.packageName, ""))
                    }
                }
                // Qualified because the local listApp above shadows the property. postValue is
                // used rather than setting value because this runs off the main thread. If several
                // posts arrive before the main thread handles them, only the last is delivered.
                this@IconViewModel.listApp.postValue(listApp)
            } catch (e: Exception) {
                // Only logged: listApp receives nothing on failure.
                logInstance.e("_____$e")
            }
        }
    }

    /**
     * Declared after its first use in loadListApp, which works for a lazy property: the
     * MutableLiveData is created on first access, from whichever thread reaches it first. lazy's
     * default mode synchronizes that creation.
     */
    val listApp by lazy { MutableLiveData<List<InstalledApp>>() }

    /**
     * Its listIcon parameter shadows the private field, so it works on whatever list the caller
     * passes, including any check flags changed since getIconData. Entries are processed one after
     * another on an IO coroutine, and the method returns before any shortcut is made.
     */
    fun installShortcut(context: Context,listIcon: List<AppIcon>) {
        val pm = context.packageManager
        // Read once on the calling thread before launch, so the same value decides the pause for
        // every entry.
        val ram = getTotalRam()
        job = CoroutineScope(Dispatchers.IO).launch {
            // One try wraps the whole loop, and a second each slot: a slot that fails, such as a
            // paired app uninstalled since getIconData, is logged and the next one goes on.
            try {
                // Goes in list order, so shortcuts are requested in slot order.
                for (res in listIcon) {
                    // Both conditions must hold: a slot needs a paired app and must still be
                    // selected. The delay below sits outside this if, so unselected and unpaired
                    // entries also wait.
                    if (res.appIcon != null && res.check) try {
                        // Looked up again by package name rather than reused from getIconData, so
                        // the ApplicationInfo reflects the app as it is installed now.
                        val ai = pm.getApplicationInfo(res.pkg, 0)
                        // submit().get() blocks this IO thread until Glide has decoded the pack
                        // image res.icon, so it must not run on the main thread. A load failure
                        // makes get() throw, and the inner catch handles it.
                        val bitmap: Bitmap? = Glide.with(context).asBitmap().load(res.icon).submit().get()
                        // Only a non-null bitmap is passed on. A null result skips the entry
                        // without any log.
                        if (bitmap != null) {
                            // Passes the slot's label, taken from the package manager or the fixed
                            // literal in getIconData. The image is the pack icon, not the app's
                            // own icon.
                            createMultipleShortcut(context, ai, bitmap, res.label,false)
                        }
                    } catch (e: Exception) {
                        // Catching here keeps the loop going for the remaining entries, and the
                        // pause below still follows.
                        logInstance.e("__________ $e")
                    }
                    // Pause between shortcuts, shorter on devices with more RAM
                    if (ram > 5.0) {
                        // The pause follows every entry. For example, a 34-entry list on a device
                        // where getTotalRam returns 4.5 takes at least 34 × 1.55 s = 52.7 s,
                        // whatever each entry did. A value of exactly 5.0 falls to the 1550 ms
                        // branch, and exactly 4.0 falls to 2000 ms.
                        delay(1000)
                    } else if (ram > 4.0) {
                        delay(1550)
                    } else {
                        delay(2000)
                    }
                }
            } catch (e: Exception) {
                // delay throws CancellationException when job is cancelled. That exception is
                // caught here and logged, which ends the loop.
                logInstance.e("__________ $e")
            }
            withContext(Dispatchers.Main) {
            }
        }
    }

}
