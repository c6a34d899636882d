/*
 * Holds app-wide constants: string keys, ad unit ids, widget and section item codes, and path
 * prefixes, with no logic of its own.
 */
package com.raldator.icon.changernew.ui.base

object Constant {
    const val BASE_URL = "http://203.0.113.10:6000/"
    const val KEY_IS_VIP = "is_vip"

    const val NOTIFICATIONS = "notification"

    const val READ_EXTERNAL_STORAGE_PERMISSION = "READ_EXTERNAL_STORAGE_PERMISSION"
    const val WRITE_EXTERNAL_STORAGE_PERMISSION = "WRITE_EXTERNAL_STORAGE_PERMISSION"

    const val OPEN_THEME_PREVIEW_COUNT = "open_theme_preview_count"
    const val OPEN_MAIN_COUNT = "open_main_count"

    const val DELAY_INTERSTITIAL_AD = 2
    const val REQUEST_TIME_OUT = 30000

    const val UNIT_ID_AD_OPEN_APP = "YOUR_AD_UNIT_ID_OPEN_APP"
    const val UNIT_ID_AD_INTERSTITIAL_APP = "YOUR_AD_UNIT_ID_INTERSTITIAL"
    const val UNIT_ID_AD_NATIVE_APP = "YOUR_AD_UNIT_ID_NATIVE"

    /**
     * Index codes for the three widget sizes, in the same small, medium, big order as the type
     * strings below.
     */
    const val ITEM_SMALL_WIDGET = 0
    const val ITEM_MEDIUM_WIDGET = 1
    const val ITEM_BIG_WIDGET = 2

    const val TYPE_SMALL_WIDGET = "widget_small"
    const val TYPE_MEDIUM_WIDGET = "widget_medium"
    const val TYPE_BIG_WIDGET = "widget_big"

    const val FIRST = 0
    const val SECOND = 1
    const val THIRD = 2
    const val FOURTH = 3
    const val FIFTH = 4

    const val CURRENT_PACKAGE = "current_package"
    const val SECRET_KEY = "YOUR_SECRET_KEY"

    const val KEY_FIRST_OPEN_MAIN = "key_first_open_main"
    const val KEY_FIRST_OPEN_THEME_PREVIEW = "key_first_open_theme_preview"
    const val KEY_LIST_SMALL_WIDGET = "key_list_small_widget"
    const val KEY_LIST_MEDIUM_WIDGET = "key_list_medium_widget"
    const val KEY_LIST_BIG_WIDGET = "key_list_big_widget"

    /**
     * Codes for the search, discover, categories, top download and newest items, numbered 0 to 4.
     */
    const val ITEM_SEARCH = 0
    const val ITEM_DISCOVER = 1
    const val ITEM_CATEGORIES = 2
    const val ITEM_TOP_DOWNLOAD = 3
    const val ITEM_TOP_NEWEST = 4

    const val TYPE_DISCOVER_DETAIL = "discover"
    const val TYPE_DOWNLOAD_DETAIL = "downloads"
    const val TYPE_NEWEST_DETAIL = "newlest"

    const val KEY_LIST_PATH_WALLPAPER = "key_list_path_wallpaper"
    /**
     * Keys with capitals and spaces, distinct from the lowercase type strings above.
     */
    const val KEY_DISCOVER_DETAIL = "Discover"
    const val KEY_CATEGORY_DETAIL = "Categories"
    const val KEY_TOP_DOWNLOAD_DETAIL = "Top Download"
    const val KEY_NEWEST_DETAIL = "Newest"

    // BILLING
    const val PRODUCT_PURCHASE = "com.iconkit.premium1"

    /**
     * Prefix of the Android URI scheme for files in the app's assets folder, to which a relative
     * asset path is appended.
     */
    const val ASSET_PATH = "file:///android_asset/"

    // App Widget
    const val KEY_WIDGET_ID = "key_widget_id"
    /**
     * MyBaseWidget puts the widget id and the SizeWidget ordinal under these two keys in the
     * intent that opens WidgetUseSetActivity.
     */
    const val KEY_WIDGET_SIZE = "key_widget_size"

    const val KEY_UNZIP_ICON =
        "YOUR_UNZIP_PASSWORD"
    const val PATH_APP_ICON = "path_app_icon"
}
