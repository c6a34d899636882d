/*
 * Shows a swipeable preview of one theme item, passed in as JSON, and lets the user download its
 * icon set or set one of its wallpapers. The companion launch decides whether an interstitial ad
 * runs before the activity starts, using a stored first-open flag and an opening counter, and
 * starts the activity from the ad callback when an ad is shown. onCreate fills listTemp with
 * preview images followed by wallpapers and turns each one into a FullImageFragment page. It then
 * links the pager to the tabs, and the selected tab position picks both the image and whether the
 * page is icon theme or wallpaper. The download button, tab selection and onResume all ask
 * FileUtils whether the download already exists, and switch the icon between the need-download and
 * finished images. A finished icon download opens IconInstallActivity; a finished wallpaper is
 * decoded and offered in a bottom sheet for home, lock or both screens.
 */
package com.raldator.icon.changernew.ui.activity

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.adapter.SliderThemeAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.fragment.FullImageFragment
import com.raldator.icon.changernew.ui.viewmodel.DownloadViewModel
import com.raldator.icon.changernew.util.FileUtils
import com.raldator.icon.changernew.util.logInstance
import com.raldator.icon.changernew.util.ads.AdUtils
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class PreviewThemeActivity : BaseActivity() {
    /**
     * Parsed once, on first access through currentItem, from the JSON that launch stored under
     * KEY_ITEM_SELECT. Gson returns null for a null string, so a missing extra leaves currentItem
     * null and onCreate skips its page setup.
     */
    private val currentItemLazy = lazy {
        Gson().fromJson(
            intent.getStringExtra(KEY_ITEM_SELECT),
            ChildContent::class.java
        )
    }
    /**
     * Image sources for every pager page, preview images first and wallpapers after. A tab's
     * position indexes straight into this list, so its order must match the order in which
     * fragments are added to the adapter.
     */
    val listTemp: ArrayList<String> = arrayListOf()
    val currentItem get() = currentItemLazy.value

    /**
     * Used only to report a finished download by the item's _id, after either the icon or the
     * wallpaper download succeeds.
     */
    var downloadViewModel = DownloadViewModel()

    companion object {

        private const val KEY_ITEM_SELECT = "key_item_select"
        // Working copy of the stored opening counter. launch reloads it from the data store before
        // each use, so nothing relies on the value kept between calls.
        private var count = 1

        // Every path ends by starting this activity with the item serialized to JSON, either at
        // once or from an ad callback. The first-open branch and the ad-showing branch cast
        // context to Activity, so callers without ads removed should pass an Activity.
        fun launch(context: Context, item: ChildContent) {
            // Users who removed ads open the preview directly; neither the first-open flag nor the
            // counter is read or written for them.
            val isIapPurchase = PurchaseManager.getInstance().isRemovedAds(context)
            if (isIapPurchase) {
                val intent = Intent(context, PreviewThemeActivity::class.java)
                intent.putExtra(KEY_ITEM_SELECT, Gson().toJson(item))
                context.startActivity(intent)
            } else {
                // The very first preview opening tries to show an interstitial. The flag is
                // cleared only after that ad is dismissed or fails to show, so every opening takes
                // this branch until then.
                if (App.dataStore.getBoolean(Constant.KEY_FIRST_OPEN_THEME_PREVIEW, true)) {
                    if (App.interstitialAd != null) {
                        logInstance.e("_______ QC ko null")
                        App.isShowSession = false
                        // isShowSession stays false while the interstitial is up and is set back
                        // to true only in the dismiss handler.
                        App.interstitialAd?.show(context as Activity)
                        App.interstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                // In both ad paths the preview is started only from this callback,
                                // once the user closes the ad or it fails to show.
                                override fun onAdDismissedFullScreenContent() {
                                    App.interstitialAd = null
                                    App.isShowSession = true
                                    App.dataStore.putBoolean(
                                        Constant.KEY_FIRST_OPEN_THEME_PREVIEW,
                                        false
                                    )
                                    val intent = Intent(context, PreviewThemeActivity::class.java)
                                    intent.putExtra(KEY_ITEM_SELECT, Gson().toJson(item))
                                    context.startActivity(intent)
                                }

                                // An ad that can't be shown opens the preview as a closed one does.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    onAdDismissedFullScreenContent()
                                }

                                // Once the ad is on screen, the shared reference and the ready
                                // flag are cleared so the same ad is not shown again. A new one
                                // must be loaded before any ad branch can run.
                                override fun onAdShowedFullScreenContent() {
                                    App.isAdReady = false
                                    App.interstitialAd = null
                                }
                            }
                    } else {
                        logInstance.e("_______ QC null")
                        // No ad is ready, so one is requested for a later opening and the preview
                        // opens without waiting for it.
                        AdUtils.load(context as Activity)
                        val intent = Intent(context, PreviewThemeActivity::class.java)
                        intent.putExtra(KEY_ITEM_SELECT, Gson().toJson(item))
                        context.startActivity(intent)
                    }

                } else {
                    // Trace: a stored 1 becomes 2 and opens directly, and 2 becomes 3 and opens
                    // directly. At 3 with an ad loaded, the ad shows. With no ad loaded the count
                    // keeps rising past 3, so the ad shows at the first opening that finds one
                    // ready.
                    count = App.dataStore.getInt(Constant.OPEN_THEME_PREVIEW_COUNT, 1)
                    // Show an ad every third opening, when one is loaded
                    if (count > 2 && App.interstitialAd != null) {
                        App.isShowSession = false
                        App.interstitialAd?.show(context as Activity)
                        App.interstitialAd?.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    App.interstitialAd = null
                                    App.isShowSession = true
                                    // Resetting to 1 restarts the cycle, so two direct openings
                                    // follow each ad that closes or fails.
                                    App.dataStore.putInt(Constant.OPEN_THEME_PREVIEW_COUNT, 1)
                                    val intent = Intent(context, PreviewThemeActivity::class.java)
                                    intent.putExtra(KEY_ITEM_SELECT, Gson().toJson(item))
                                    context.startActivity(intent)
                                }

                                // An ad that can't be shown opens the preview as a closed one does.
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    onAdDismissedFullScreenContent()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    App.isAdReady = false
                                    App.interstitialAd = null
                                }
                            }
                    } else {
                        count++
                        App.dataStore.putInt(Constant.OPEN_THEME_PREVIEW_COUNT, count)
                        val intent = Intent(context, PreviewThemeActivity::class.java)
                        intent.putExtra(KEY_ITEM_SELECT, Gson().toJson(item))
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * currentItem and its preview must be non-null for the tab listener, the download button and
     * onResume, because each dereferences preview with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_theme)
        val linkSliderAdapter = SliderThemeAdapter(this)

        // Cleared so the list holds only this item's sources and its positions line up with the
        // fragments added below.
        listTemp.clear()

        currentItem?.let {
            findViewById<TextView>(R.id.txtNameDetail).text = it.title
            // A null image list is skipped, so an item with neither list gets no pages.
            it.listPreviewImage?.forEach { link ->
                listTemp.add(link)
            }
            it.listWallpaper?.forEach { link ->
                listTemp.add(link)
            }

            if (listTemp != null) {
                listTemp.forEach { item ->
                    val fragment = FullImageFragment()
                    val bundle = Bundle()
                    bundle.putString("image", item)
                    fragment.arguments = bundle
                    linkSliderAdapter.addFragment(fragment, "")
                }
            }
            // Keeps every page alive rather than recreating FullImageFragments while swiping.
            findViewById<ViewPager2>(R.id.vpTheme).offscreenPageLimit = listTemp.size
            findViewById<ViewPager2>(R.id.vpTheme).adapter = linkSliderAdapter
            // Only a tab selection refreshes the download icon and the button label; reselecting
            // or unselecting a tab does nothing.
            findViewById<TabLayout>(R.id.tabTheme).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.position!!.let { index ->
                        // Tabs before the preview count belong to the icon theme, the rest are wallpapers
                        if (index < currentItem?.preview!!) {
                            if (!FileUtils.isIconFolderExists(currentItem)) {
                                findViewById<ImageView>(R.id.imvDownload).setImageResource(
                                    R.drawable.ic_need_download
                                )
                            } else {
                                findViewById<ImageView>(R.id.imvDownload).setImageResource(
                                    R.drawable.ic_finish
                                )
                            }

                            findViewById<TextView>(R.id.tvGetTheme).text =
                                getString(R.string.get_theme)
                        } else {
                            // The selected position picks the wallpaper source from listTemp, so
                            // the existence check is per image rather than per item.
                            if (!FileUtils.isWallpaperExists(
                                    currentItem,
                                    listTemp[findViewById<TabLayout>(
                                        R.id.tabTheme
                                    ).selectedTabPosition]
                                )
                            ) {
                                findViewById<ImageView>(R.id.imvDownload).setImageResource(
                                    R.drawable.ic_need_download
                                )
                            } else {
                                findViewById<ImageView>(R.id.imvDownload).setImageResource(
                                    R.drawable.ic_finish
                                )
                            }

                            findViewById<TextView>(R.id.tvGetTheme).text =
                                getString(R.string.set_as_wallpaper)
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }

        // Tab titles come from the adapter, where every fragment was added with an empty title, so
        // the tabs carry no text.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabTheme),
            findViewById<ViewPager2>(R.id.vpTheme)
        ) { tab, position ->

            tab.text = linkSliderAdapter.getTitle(position)
            findViewById<ViewPager2>(R.id.vpTheme).setCurrentItem(tab.position, true)
        }.attach()

        findViewById<ImageView>(R.id.imvClose).setOnClickListener {
            onBackPressed()
        }

        // Chooses the action from the selected tab. A position below preview downloads or installs
        // the icon set; any other position downloads or applies that page's wallpaper.
        findViewById<ConstraintLayout>(R.id.layoutDownload).setOnClickListener {
            if (findViewById<TabLayout>(R.id.tabTheme).selectedTabPosition < currentItem?.preview!!) {
                if (!FileUtils.isIconFolderExists(currentItem)) {
                    findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_need_download)
                    // Disabled while downloading so repeated taps cannot start a second download.
                    // The label then shows progress from onProgressUpdate, starting at 0%.
                    findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled = false
                    findViewById<TextView>(R.id.tvGetTheme).text = "0%"
                    FileUtils.onDownloadIcon(currentItem,object : FileUtils.DownloadFileCallback {
                        override fun onDownloadSuccess(file: String) {
                            findViewById<TextView>(R.id.tvGetTheme).text =
                                getString(R.string.get_theme)
                            findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_finish)
                            // The finished state stays visible for one second before the button is
                            // re-enabled, the download is reported and IconInstallActivity opens.
                            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled = true
                                // Reported only on success, so a failed download is never counted.
                                downloadViewModel.postDownload(currentItem._id)
                                IconInstallActivity.launch(this@PreviewThemeActivity, currentItem)
                            }, 1000)
                        }

                        override fun onProgressUpdate(progress: Int) {
                            findViewById<TextView>(R.id.tvGetTheme).text = "$progress%"
                        }

                        override fun onDownloadFail(e: IOException?) {
                            // The button comes back, so the user can try again.
                            findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled = true
                            findViewById<TextView>(R.id.tvGetTheme).text = getString(R.string.get_theme)
                            Toast.makeText(this@PreviewThemeActivity, "Download failed, please try again", Toast.LENGTH_SHORT).show()
                        }
                    })
                } else {
                    // Icons are already present, so the finished state shows and installation
                    // opens at once, without the one-second delay.
                    findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_finish)
                    findViewById<TextView>(R.id.tvGetTheme).text = getString(R.string.get_theme)
                    IconInstallActivity.launch(this@PreviewThemeActivity, currentItem)

                }
            } else {
                if (!FileUtils.isWallpaperExists(
                        currentItem,
                        listTemp[findViewById<TabLayout>(
                            R.id.tabTheme
                        ).selectedTabPosition]
                    )
                ) {
                    findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_need_download)
                    findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled = false
                    findViewById<TextView>(R.id.tvGetTheme).text = "0%"
                    FileUtils.onDownloadWallpaperFromPreview(
                        currentItem,
                        listTemp[findViewById<TabLayout>(R.id.tabTheme).selectedTabPosition],
                        object : FileUtils.DownloadFileCallback {
                            override fun onDownloadSuccess(file: String) {
                                findViewById<TextView>(R.id.tvGetTheme).text =
                                    getString(R.string.set_as_wallpaper)
                                findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_finish)
                                // Only the re-enable is delayed here; decoding and the bottom
                                // sheet happen immediately.
                                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                    findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled =
                                        true;
                                }, 1000)

                                // decodeFile returns null for a file it cannot decode. The
                                // download is still reported, but no sheet opens.
                                val bitmap = BitmapFactory.decodeFile(file)
                                downloadViewModel.postDownload(currentItem._id)
                                if (bitmap != null) {
                                    showSelectScreen(bitmap)
                                }
                            }

                            override fun onProgressUpdate(progress: Int) {
                                findViewById<TextView>(R.id.tvGetTheme).text = "$progress%"
                            }

                            // Same recovery as the icon path, with the wallpaper label restored so
                            // the user can tap again.
                            override fun onDownloadFail(e: IOException?) {
                                findViewById<ConstraintLayout>(R.id.layoutDownload).isEnabled = true
                                findViewById<TextView>(R.id.tvGetTheme).text = getString(R.string.set_as_wallpaper)
                                Toast.makeText(this@PreviewThemeActivity, "Download failed, please try again", Toast.LENGTH_SHORT).show()
                            }
                        })
                } else {
                    // The wallpaper is already downloaded, so the stored file is decoded and
                    // offered without a new download. Any exception while locating or decoding is
                    // printed, and the tap does nothing else.
                    try {
                        val bitmap = BitmapFactory.decodeFile(
                            FileUtils.getCurrentWallpaper(
                                currentItem,
                                listTemp[findViewById<TabLayout>(
                                    R.id.tabTheme
                                ).selectedTabPosition]
                            )
                        )
                        bitmap?.let {
                            showSelectScreen(bitmap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Each option applies the same bitmap. Choosing one leaves the sheet open; only the close view
     * dismisses it.
     */
    fun showSelectScreen(bitmap: Bitmap) {
        val mBottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetTheme)
        val sheetView = layoutInflater.inflate(R.layout.custom_sheet_wallpaper, null)
        val lockScreen = sheetView.findViewById<TextView>(R.id.lock_screen)
        val homeScreen = sheetView.findViewById<TextView>(R.id.home_screen)
        val allScreen = sheetView.findViewById<TextView>(R.id.all_screen)
        sheetView.findViewById<TextView>(R.id.close).setOnClickListener {
            mBottomSheetDialog.dismiss()
        }
        allScreen.setOnClickListener {
            setWallpaperAll(bitmap)
        }
        lockScreen.setOnClickListener { setWallpaperLock(bitmap) }
        homeScreen.setOnClickListener { setWallpaperHome(bitmap) }

        mBottomSheetDialog.setContentView(sheetView)
        mBottomSheetDialog.show()
    }

    /**
     * The one-argument setBitmap sets the system wallpaper. From API 24 the lock screen is also
     * set explicitly, with backup allowed.
     */
    private fun setWallpaperAll(bitmap: Bitmap) {
        val wm = WallpaperManager.getInstance(this)
        wm.setBitmap(bitmap)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK)
        }
        Toast.makeText(this, "Background is set, scroll to right to change app icon", Toast.LENGTH_SHORT).show()
    }

    /**
     * The setBitmap overload that takes flags exists only from API 24, where only the lock screen
     * is set, with backup disabled. Before that there is no separate lock wallpaper, so the bitmap
     * is JPEG-encoded at quality 100 in memory and passed to setStream, which sets the one system
     * wallpaper.
     */
    private fun setWallpaperLock(bitmap: Bitmap) {
        val wm: WallpaperManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wm = WallpaperManager.getInstance(this)
            wm.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK)
        } else {
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bs: InputStream = ByteArrayInputStream(bos.toByteArray())
            wm = WallpaperManager.getInstance(this)
            wm.setStream(bs)
        }
        Toast.makeText(this, "Background is set lock screen, scroll to right to change app icon", Toast.LENGTH_SHORT).show()
    }

    /**
     * From API 24 only the home screen is set, through FLAG_SYSTEM with backup allowed. Older
     * releases take the same in-memory JPEG route as setWallpaperLock.
     */
    private fun setWallpaperHome(bitmap: Bitmap) {

        val wm: WallpaperManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            wm = WallpaperManager.getInstance(this)
            wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM)
        } else {
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bs: InputStream = ByteArrayInputStream(bos.toByteArray())
            wm = WallpaperManager.getInstance(this)
            wm.setStream(bs)
        }
        Toast.makeText(this, "Background is set home screen, scroll to right to change app icon", Toast.LENGTH_SHORT).show()
    }

    /**
     * Refreshes only the download icon, not the label, so a download that finished or disappeared
     * while the activity was hidden shows correctly on return, for example after
     * IconInstallActivity.
     */
    override fun onResume() {
        super.onResume()
        if (findViewById<TabLayout>(R.id.tabTheme).selectedTabPosition < currentItem?.preview!!) {
            if (!FileUtils.isIconFolderExists(currentItem)) {
                findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_need_download)

            } else {
                findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_finish)
            }

        } else {
            if (!FileUtils.isWallpaperExists(
                    currentItem,
                    listTemp[findViewById<TabLayout>(
                        R.id.tabTheme
                    ).selectedTabPosition]
                )
            ) {
                findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_need_download)
            } else {
                findViewById<ImageView>(R.id.imvDownload).setImageResource(R.drawable.ic_finish)
            }
        }
    }
}
