/*
 * Checks two components declared in the manifest. NotificationService must be the one service for
 * the messaging action. It must post a notification only for messages with notification fields,
 * open MainActivity when tapped, and log on a new token. The recent-query provider must return
 * saved searches filtered by the typed text.
 */
package com.raldator.icon.changernew

import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import com.google.firebase.messaging.RemoteMessage
import com.raldator.icon.changernew.services.NotificationService
import com.raldator.icon.changernew.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a RemoteMessage from string pairs held in a Bundle.
     */
    private fun message(vararg fields: Pair<String, String>) =
        RemoteMessage(Bundle().apply { fields.forEach { putString(it.first, it.second) } })

    @Test
    fun notificationServicePostsNotificationMessagesThatOpenMainActivity() {
        // single() requires exactly one service registered for this action in the app's own
        // package.
        val registered = app.packageManager.queryIntentServices(
            Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(NotificationService::class.java.name, registered.single().serviceInfo.name)
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager)

        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "New pack", "gcm.n.body" to "Cute icons"))
        val notification = posted.allNotifications.single()
        assertEquals("New pack", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Cute icons", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Sends the tap intent; Robolectric records the activity it starts on the application.
        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals("notification", tap.action)
        // Resolved through the package manager, so the check holds whether the intent names
        // MainActivity or matches it by filter.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)

        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.body" to "No title"))
        // Without a title the default is used. single() shows this post replaced the first, so
        // both use the same tag and id.
        assertEquals("New Message", posted.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // Cleared so that the next check shows the data-only message posts nothing.
        manager.cancelAll()
        service.onMessageReceived(message("theme" to "cute"))
        assertTrue(posted.allNotifications.isEmpty())

        service.onNewToken("token")
        assertTrue(ShadowLog.getLogs().any { it.msg == "Refreshed token" })
    }

    @Test
    fun savedQueriesComeBackFromTheSuggestionProvider() {
        val recent = SearchRecentSuggestions(app, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE)
        // saveRecentQuery writes on a worker thread, so the query below is polled until both
        // entries appear.
        recent.saveRecentQuery("cute", null)
        recent.saveRecentQuery("zebra", null)
        val uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)
        // The typed text is the only selection argument, and the suggestions provider filters on
        // it; use closes the cursor.
        fun suggestions(typed: String) = app.contentResolver.query(uri, null, null, arrayOf(typed), null)!!.use {
            val column = it.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)
            generateSequence { if (it.moveToNext()) it.getString(column) else null }.toSet()
        }
        Testing.idleUntil { suggestions("") == setOf("cute", "zebra") }
        // cu matches cute but not zebra, while the empty string matched both.
        assertEquals(setOf("cute"), suggestions("cu"))
    }
}
