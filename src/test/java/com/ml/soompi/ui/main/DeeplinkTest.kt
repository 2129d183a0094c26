/*
 * Tests of web links into MainActivity. Links are built on the app's site and launched as VIEW
 * intents, and follow then starts whatever activity the main screen asked for, resolved as the
 * system would. Article and fan-club data are read from the server first, so the opened pages are
 * checked against what it serves. A Spanish link in the English app brings up
 * LanguageChangeDialogFragment, whose three buttons are each tried on a fresh main screen.
 * Separate tests check that a recreated screen does not follow its link a second time, and that
 * DeeplinkHandler.process rejects several links when called directly.
 */
package com.ml.soompi.ui.main

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.dalvovex.domain.interactor.DisplayLanguageUseCase
import com.ml.soompi.AppTest
import com.ml.soompi.R
import com.ml.soompi.deeplink.DeeplinkHandler
import com.ml.soompi.deeplink.DeeplinkResponse
import com.ml.soompi.ui.dialog.LanguageChangeDialogFragment
import com.ml.soompi.ui.fanclub.FanClubActivity
import com.ml.soompi.ui.feed.FeedFragment
import com.ml.soompi.ui.post.PostDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 29: web links into the main screen open the article or fan club, or ask to switch the language. */
class DeeplinkTest : AppTest() {

    private val site get() = "https://www." + RuntimeEnvironment.getApplication().packageName.substringAfterLast('.') + ".com"

    /**
     * Each call starts a new MainActivity with the link as the intent's data.
     */
    private fun open(link: String) = launch(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    /** Starts what the main screen asked for, as the system resolves it, and answers that activity. */
    private fun follow(main: MainActivity): Activity {
        // Pops the intent the main screen started. The activity has to start something before this
        // call, or there is nothing to follow.
        val intent = shadowOf(main).nextStartedActivity
        // Resolving through the package manager needs a manifest entry. If none matches, the !!
        // fails the test.
        val target = main.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // Launching with the same intent keeps the extras the main screen put in it.
        return launch(Class.forName(target) as Class<Activity>, intent)
    }

    private fun languageDialog(main: MainActivity): AlertDialog {
        // The dialog is added as a fragment asynchronously, so the test waits for it. The single
        // call below then requires exactly one such fragment.
        waitUntil("the language dialog") { main.supportFragmentManager.fragments.any { it is LanguageChangeDialogFragment } }
        return (main.supportFragmentManager.fragments.single { it is LanguageChangeDialogFragment } as LanguageChangeDialogFragment).dialog as AlertDialog
    }

    @Test
    fun articleAndFanClubLinksAndTheLanguagePrompt() {
        // The first feed item supplies an id whose title can be checked on the article page.
        val post = serverJson("api/feed.json?perPage=1&page=1").getJSONArray("results").getJSONObject(0)
        val club = serverJson("api/fanClubs.json?perPage=1&page=1").getJSONArray("results").getJSONObject(0)

        val article = follow(open("$site/article/${post.getString("id")}"))
        assertTrue(article is PostDetailActivity)
        // The title view must show exactly the article's title text and nothing else.
        waitUntil("the article") { texts(article.findViewById(R.id.tvTitle)) == listOf(post.getJSONObject("title").getString("text")) }

        val fanClub = follow(open("$site/fanclub/${club.getString("slug")}"))
        assertTrue(fanClub is FanClubActivity)
        waitUntil("the fan club") { fanClub.findViewById<TextView>(R.id.tvName).text == club.getString("name") }

        // A link rejected by the handler leaves the main screen as it is.
        val rejected = open("$site/tags/${post.getString("id")}")
        // The rejected link starts no activity, and the feed tab stays the only visible fragment.
        assertNull(shadowOf(rejected).nextStartedActivity)
        assertTrue(rejected.supportFragmentManager.fragments.single { it.isVisible } is FeedFragment)

        // A Spanish link in the English app: cancel, open in the browser, or switch and reopen it.
        val spanish = "$site/es/article/${post.getString("id")}"
        var main = open(spanish)
        // The neutral button only closes the dialog and starts nothing.
        languageDialog(main).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        waitUntil("the dialog closed") { main.supportFragmentManager.fragments.none { it is LanguageChangeDialogFragment } }
        assertNull(shadowOf(main).nextStartedActivity)
        // Each button is tried on a freshly opened main screen, because the previous dialog is
        // gone.
        main = open(spanish)
        languageDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button opens the same Spanish link as a VIEW intent, matched here by its
        // data string.
        waitUntil("the browser") { shadowOf(main).peekNextStartedActivity()?.dataString == spanish }
        main = open(spanish)
        languageDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button stores "es" as the display language and restarts MainActivity with
        // the link in its "url" extra.
        waitUntil("the restart") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("es", KoinContextHandler.get().get<DisplayLanguageUseCase>().getUserDisplayLanguage())
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(spanish, restart.getStringExtra("url"))
    }

    @Test
    fun aRecreatedScreenDoesNotFollowItsLinkAgain() {
        val post = serverJson("api/feed.json?perPage=1&page=1").getJSONArray("results").getJSONObject(0)
        // Built through a controller rather than launch, so the activity can be recreated below.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("$site/article/${post.getString("id")}"))).setup()
        // The first creation follows the link once.
        assertNotNull(shadowOf(main.get()).nextStartedActivity)
        main.recreate()
        // After recreation nothing new is started, so the link is not handled again from restored
        // state.
        assertNull(shadowOf(main.get()).nextStartedActivity)
    }

    @Test
    fun linksTheHandlerRejects() {
        val context = RuntimeEnvironment.getApplication()
        // Each link is paired with the app language it is checked under: a Spanish fan-club link
        // and the bare Spanish root in Spanish, and the site root and a foreign host in English.
        // The link is the assertion message, so a failure names the link.
        for ((link, language) in listOf("$site/es/fanclub/x" to "es", "$site/es" to "es", "$site/" to "en", "https://example.com/article/1" to "en"))
            assertTrue(link, DeeplinkHandler.process(context, Uri.parse(link), language) is DeeplinkResponse.Error)
    }
}
