/*
 * Downloads theme assets (wallpapers, widgets and zipped icon sets) into the app's files directory
 * under Theme/<folder>, and reports whether those files exist and where they live. Each of the
 * four download entry points checks its target with isInsideThemeDir, creates the folder and a
 * .nomedia marker, and then hands off to onDownloadFile. onDownloadFile streams the response to
 * disk on an OkHttp thread and posts progress, success or failure to the main thread. The icon
 * path also extracts a zip, with a password, before it reports success. The lookup methods only
 * compute paths from the same folder layout, so their naming must match the download methods.
 */
package com.raldator.icon.changernew.util

import android.os.Handler
import android.os.Looper
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.data.model.WallpaperModel
import com.raldator.icon.changernew.data.model.WidgetDownload
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.base.Constant
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import net.lingala.zip4j.ZipFile
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

object FileUtils {

    /**
     * The app's internal files directory, read once when FileUtils is first used, so
     * App.appContext has to be set by then. Every path here is built under its Theme subfolder.
     */
    private val THEME_KIT_FILES_PATH = App.appContext.filesDir.path

    /**
     * Compares canonical paths, so . and .. are resolved first, and accepts only paths strictly
     * below Theme; Theme itself fails because of the trailing separator. E.g. folder a gives
     * Theme/a/wallpaper, which is accepted, while folder ../x resolves to files/x/wallpaper, which
     * is rejected.
     */
    private fun isInsideThemeDir(file: File): Boolean {
        val root = File(THEME_KIT_FILES_PATH + File.separator + "Theme").canonicalPath
        return file.canonicalPath.startsWith(root + File.separator)
    }

    /**
     * Events of one download: onDownloadSuccess gets the saved file's absolute path,
     * onProgressUpdate a percentage of the declared length, and onDownloadFail an exception or
     * null.
     */
    interface DownloadFileCallback {
        fun onDownloadSuccess(file: String)
        fun onProgressUpdate(progress: Int)
        fun onDownloadFail(e: IOException?)
    }

    /**
     * Saves into Theme/<folder>/wallpaper under the last /-separated segment of path, so
     * x/y/12.jpg is saved as 12.jpg. A rejected folder fails before anything is created.
     */
    fun onDownloadWallpaperFromPreview(
        item: ChildContent,
        path: String,
        callback: DownloadFileCallback
    ) {
        val wallpaperFolder =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "wallpaper")
        if (!isInsideThemeDir(wallpaperFolder)) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        if (!wallpaperFolder.exists()) {
            wallpaperFolder.mkdirs()
        }
        val noMediaFile = File(wallpaperFolder.absolutePath + File.separator + ".nomedia")
        if (!noMediaFile.exists()) {
            // createNewFile throws IOException on failure, and that exception reaches the caller
            // directly rather than through the callback.
            noMediaFile.createNewFile()
        }
        val wallpaperDirectory = File(wallpaperFolder.absolutePath)
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        val separatedPath = path.split("/".toRegex())
        // A query string stays in the name: x/12.jpg?v=1 is saved as 12.jpg?v=1.
        val fileName = separatedPath[separatedPath.size - 1]
        if (!isInsideThemeDir(File(wallpaperDirectory, fileName))) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        // The wrapper only forwards each event, so the caller sees exactly what onDownloadFile
        // reports.
        onDownloadFile(path, wallpaperDirectory.absolutePath, fileName, object : DownloadFileCallback {
            override fun onDownloadSuccess(file: String) {
                callback.onDownloadSuccess(file)
            }

            override fun onProgressUpdate(progress: Int) {
                callback.onProgressUpdate(progress)
            }

            override fun onDownloadFail(e: IOException?) {
                callback.onDownloadFail(e)
            }
        })
    }

    /**
     * Saves to Theme/<folder>/widget/<nameCat>/<nameWidget>, named by nameWidget rather than by
     * the URL. Both the folder and the file must resolve inside Theme before any folder is made.
     */
    fun onDownloadWidget(item: WidgetDownload, callback: DownloadFileCallback) {
        val widgetFolder =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "widget"+ File.separator  + item.nameCat)
        if (!isInsideThemeDir(widgetFolder) || !isInsideThemeDir(File(widgetFolder, item.nameWidget))) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        if (!widgetFolder.exists()) {
            widgetFolder.mkdirs()
        }
        val noMediaFile = File(widgetFolder.absolutePath + File.separator + ".nomedia")
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile()
        }
        val widgetDirectory = File(widgetFolder.absolutePath)
        if (!widgetDirectory.exists()) {
            widgetDirectory.mkdirs()
        }
        onDownloadFile(item.url, widgetDirectory.absolutePath,item.nameWidget, object : DownloadFileCallback {
            override fun onDownloadSuccess(file: String) {
                callback.onDownloadSuccess(file)
            }

            override fun onProgressUpdate(progress: Int) {
                callback.onProgressUpdate(progress)
            }

            override fun onDownloadFail(e: IOException?) {
                callback.onDownloadFail(e)
            }
        })
    }



    /**
     * Same flow as onDownloadWallpaperFromPreview, with the URL and file name taken from
     * wallpaper.image, so both methods write the same file for the same image name.
     */
    fun onDownloadWallpaper(
        item: ChildContent,
        wallpaper: WallpaperModel,
        callback: DownloadFileCallback
    ) {
        val wallpaperFolder =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "wallpaper")
        if (!isInsideThemeDir(wallpaperFolder)) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        if (!wallpaperFolder.exists()) {
            wallpaperFolder.mkdirs()
        }
        val noMediaFile = File(wallpaperFolder.absolutePath + File.separator + ".nomedia")
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile()
        }
        val wallpaperDirectory = File(wallpaperFolder.absolutePath)
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }
        val separatedPath = wallpaper.image.split("/".toRegex())
        val fileName = separatedPath[separatedPath.size - 1]
        if (!isInsideThemeDir(File(wallpaperDirectory, fileName))) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        onDownloadFile(wallpaper.image, wallpaperDirectory.absolutePath, fileName, object : DownloadFileCallback {
            override fun onDownloadSuccess(file: String) {
                callback.onDownloadSuccess(file)
            }

            override fun onProgressUpdate(progress: Int) {
                callback.onProgressUpdate(progress)
            }

            override fun onDownloadFail(e: IOException?) {
                callback.onDownloadFail(e)
            }
        })
    }

    /**
     * Lists the absolute paths in Theme/<folder>/icons and creates the folder if it is missing.
     * Returns null when the folder can't be created or holds no files, so a freshly created folder
     * gives null, not an empty list.
     */
    fun getDirectoryIcon(item: ChildContent): List<String>? {
        val directory = File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "icons")
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null
            }
        }
        val list = mutableListOf<String>()
        val files = directory.listFiles()
        if (files.isNotEmpty()) {
            files.forEach {
                list.add(it.absolutePath)
            }
            // icons are named by their number, e.g. ".../12.png"
            if (list.size > 1) {
                // Sorts by number, not by text: 2.png and 10.png sort as 2, 10, where a string
                // sort gives 10, 2. A name whose part before .png is not an integer makes toInt
                // throw NumberFormatException.
                list.sortBy {
                    it.split("/".toRegex()).last().substringBefore(".png").toInt()
                }
            }


            return list
        } else return null
    }

    /**
     * Only checks the path: unlike the download methods, it neither validates it with
     * isInsideThemeDir nor creates folders.
     */
    fun isWidgetExists(item: ChildContent, nameFile: String, widgetItem: WidgetItem): Boolean {
        val widgetFile =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "widget"+ File.separator  + widgetItem.nameCat, nameFile)

        return widgetFile.exists()
    }

    /**
     * Takes the name from the URL's last segment, while onDownloadWidget saves under nameWidget,
     * so this points at a downloaded widget only when the two match.
     */
    fun getWidgetByName(
        item: ChildContent,
        currentWidget: WidgetModel,
        widgetItem: WidgetItem
    ): String {
        val separatedPath = currentWidget.url.split("/".toRegex())
        val fileName = separatedPath[separatedPath.size - 1]
        return File(
            THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "widget"+ File.separator  + widgetItem.nameCat,
            fileName
        ).absolutePath
    }

    /**
     * Derives the name the same way as the wallpaper downloads, so it finds a file they saved from
     * the same URL.
     */
    fun isWallpaperExists(item: ChildContent, path: String): Boolean {
        val separatedPath = path.split("/".toRegex())
        val fileName = separatedPath[separatedPath.size - 1]
        val wallpaperFile =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "wallpaper", fileName)

        return wallpaperFile.exists()
    }

    fun getCurrentWallpaper(item: ChildContent, path: String): String {
        val separatedPath = path.split("/".toRegex())
        val fileName = separatedPath[separatedPath.size - 1]
        return File(
            THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "wallpaper",
            fileName
        ).absolutePath
    }

    /**
     * True whenever the folder exists, even when it is empty, while getDirectoryIcon returns null
     * for an empty folder.
     */
    fun isIconFolderExists(item: ChildContent): Boolean {
        val iconFolder =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder + File.separator + "icons")
        return iconFolder.exists()
    }

    /**
     * Downloads <url><folder>/icons.zip into Theme/<folder> and extracts it there. item.url is
     * joined without a separator, so it needs its trailing slash: url x/ with folder t1 gives
     * x/t1/icons.zip, saved as icons.zip.
     */
    fun onDownloadIcon(item: ChildContent, callback: DownloadFileCallback) {
        val themeFolder =
            File(THEME_KIT_FILES_PATH + File.separator + "Theme" + File.separator + item.folder)
        if (!isInsideThemeDir(themeFolder)) {
            callback.onDownloadFail(IOException("Invalid file path"))
            return
        }
        if (!themeFolder.exists()) {
            themeFolder.mkdirs()
        }
        val noMediaFile = File(themeFolder.absolutePath + File.separator + ".nomedia")
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile()
        }
        val iconDirectory = File(themeFolder.absolutePath)
        if (!iconDirectory.exists()) {
            iconDirectory.mkdirs()
        }
        val url = item.url + item.folder+"/icons.zip"
        val separatedPath = url.split("/".toRegex())
        val fileName = separatedPath[separatedPath.size - 1]

        onDownloadFile(url, iconDirectory.absolutePath, fileName, object : DownloadFileCallback {
            override fun onDownloadSuccess(file: String) {
                // Extraction runs off the main thread, and the caller hears success only once the
                // icons are in place, or the failure of an archive that can't be extracted.
                val handler = Handler(Looper.getMainLooper())
                Thread {
                    try {
                        // unzip
                        val unlockZipFile = ZipFile(file,"ZIP_PASSWORD_PLACEHOLDER".toCharArray())
                        // Extracts into the theme folder, not into icons, so getDirectoryIcon
                        // finds icons only if the archive contains an icons folder of its own.
                        unlockZipFile.extractAll(iconDirectory.absolutePath)
                        handler.post { callback.onDownloadSuccess(file) }
                    } catch (e: IOException) {
                        handler.post { callback.onDownloadFail(e) }
                    }
                }.start()
            }

            override fun onProgressUpdate(progress: Int) {
                callback.onProgressUpdate(progress)
            }

            override fun onDownloadFail(e: IOException?) {
                callback.onDownloadFail(e)
            }
        })
    }

    /**
     * Streams url to <saveFolderPath>/<fileName> and overwrites any existing file. Each call
     * builds a new client whose read timeout is Constant.REQUEST_TIME_OUT milliseconds. The call
     * runs asynchronously, so this returns before any callback, and every callback is posted to
     * the main thread through handler.
     */
    @Throws(IOException::class)
    fun onDownloadFile(
        url: String,
        saveFolderPath: String,
        fileName: String,
        callback: DownloadFileCallback
    ) {
        val client = OkHttpClient.Builder().readTimeout(Constant.REQUEST_TIME_OUT.toLong(), TimeUnit.MILLISECONDS).build()
        val request = Request.Builder().url(url).build()

        val handler = Handler(Looper.getMainLooper())
        client.newCall(request).enqueue(object : Callback {
            // Network failures pass the real exception. Error statuses and failures while writing
            // pass null, so callbacks must accept a null e.
            override fun onFailure(call: Call, e: IOException) {
                handler.post(object : Runnable {
                    override fun run() {
                        callback.onDownloadFail(e)
                    }
                })
            }

            override fun onResponse(call: Call, response: Response) {
                var outputStream: BufferedSink? = null
                try {
                    // An error status is a failed download: its page is not saved.
                    if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                    val body = response.body
                    if (body != null) {
                        // This is -1 when the server sends no length.
                        val fileSize = body.contentLength()
                        val source = body.source()
                        val downloadedFile = File(saveFolderPath + File.separator + fileName)
                        outputStream = downloadedFile.sink().buffer()

                        var progress: Long = 0
                        // Reads at most 2048 bytes per step into the sink's buffer; -1 marks the
                        // end of the body.
                        var read: Long = source.read(outputStream.buffer(), 2048)

                        while (read != -1L) {
                            progress += read

                            // Posted lambdas read the shared progress var when they run, so
                            // reports can repeat or skip values.
                            // With no known length (-1) there is no percentage to report.
                            if (fileSize > 0) handler.post {
                                // E.g. with fileSize 4096, after the first 2048 bytes, 2048 * 100
                                // / 4096 gives 50.
                                callback.onProgressUpdate(((progress.toDouble() * 100) / fileSize.toDouble()).toInt())
                            }
                            // Writes out the full segments, so the file is not held in memory.
                            outputStream.emitCompleteSegments()
                            read = source.read(outputStream.buffer(), 2048)
                        }

                        outputStream.writeAll(source)
                        outputStream.flush()
                        outputStream.close()

                        // Posted only after the file is closed, so the path handed on points at
                        // the complete file.
                        handler.post {
                            callback.onDownloadSuccess(downloadedFile.absolutePath)
                        }
                    }
                } catch (e: IOException) {
                    handler.post(object : Runnable {
                        override fun run() {
                            callback.onDownloadFail(null)
                        }
                    })
                } catch (e: TimeoutException) {
                    handler.post(object : Runnable {
                        override fun run() {
                            callback.onDownloadFail(null)
                        }
                    })
                } finally {
                    // Released on every path, a failed read included.
                    outputStream?.close()
                    // Closing the response hands its connection back to OkHttp.
                    response.close()
                }
            }
        })
    }
}
