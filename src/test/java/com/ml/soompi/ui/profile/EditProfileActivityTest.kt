/*
 * Tests EditProfileActivity against the profile the server serves. The open helper logs in and
 * waits for the username field to be filled from the server. The tests cover the 25-character name
 * limit and its counter, picking cover and profile images, saving the profile and its two uploads,
 * the server refusing a taken name, and the dialog shown on back with unsaved changes.
 */
package com.ml.soompi.ui.profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ml.soompi.AppTest
import com.ml.soompi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Job 25: edit profile / onboarding against the stand-in's viewer.json. */
class EditProfileActivityTest : AppTest() {

    /**
     * Logs in as name, then waits until the username field shows that name, which means the server
     * profile has loaded.
     */
    private fun open(name: String): EditProfileActivity {
        login(name)
        val activity = launch(EditProfileActivity::class.java)
        waitUntil("the current profile") { activity.findViewById<EditText>(R.id.etUsername).text.toString() == name }
        return activity
    }

    /** What the system picker hands back: a small PNG file. */
    private fun pickedImage(activity: Activity): Uri {
        // Writes a 4 by 4 PNG into the app's cache directory with javax ImageIO, which runs on the
        // JVM test host.
        val file = File(activity.cacheDir, "picked-test.png")
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file)
        return Uri.fromFile(file)
    }

    @Test
    fun editsNameDescriptionAndImagesThenSaves() {
        val activity = open("mina")
        val name = activity.findViewById<EditText>(R.id.etUsername)
        val counter = activity.findViewById<TextView>(R.id.tvUsernameLength)
        // The counter reads length/25, so "mina" gives 4/25.
        assertEquals("4/25", counter.text.toString())
        // "Mina the very long fan name" has 27 characters. The field keeps the first 25, "Mina the
        // very long fan na", and the counter shows 25/25.
        name.setText("Mina the very long fan name")
        assertEquals("Mina the very long fan na", name.text.toString())
        assertEquals("25/25", counter.text.toString())
        name.setText("Mina B")
        activity.findViewById<EditText>(R.id.etDescription).setText("Reads every article")
        // The cover picker uses request code 5000 and the profile picker uses 5001, both with
        // ACTION_GET_CONTENT.
        for ((view, code) in listOf(R.id.ivCover to 5000, R.id.ivProfile to 5001)) {
            activity.findViewById<android.view.View>(view).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT to code, pick.intent.action to pick.requestCode)
            // Answers the picker with the PNG's file URI as the intent data.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(pickedImage(activity)))
        }
        activity.findViewById<TextView>(R.id.tvSave).performClick()
        // A successful save finishes the screen.
        waitUntil("saved") { activity.isFinishing }

        val state = serverJson("admin/state")
        val user = state.getJSONArray("users").getJSONObject(0)
        assertEquals("Mina B" to "Reads every article", user.getString("displayName") to user.getString("description"))
        // The server stores one upload per picked image, two in total.
        assertEquals(2, state.getJSONArray("uploads").length())
        // The cover now points at an uploaded image.
        assertTrue(user.getJSONObject("images").getJSONObject("cover").getString("url").contains("/img/upload/"))
    }

    @Test
    fun aRefusedNameShowsTheServersError() {
        // Logging in as mina first registers that name. Then open switches to jun, who tries to
        // take "Mina".
        login("mina")
        val activity = open("jun")
        val name = activity.findViewById<EditText>(R.id.etUsername)
        name.setText("Mina")
        activity.findViewById<TextView>(R.id.tvSave).performClick()
        waitUntil("the refusal") { name.error != null }
        // The server's refusal text is shown as the field's error, and the screen stays open.
        assertEquals("Username \"Mina\" is already taken", name.error.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backWithUnsavedChangesAsksFirst() {
        val activity = open("mina")
        activity.findViewById<EditText>(R.id.etDescription).setText("changed")
        // Back with a changed description must not finish at once. It shows the unsaved-changes
        // dialog instead.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.unsaved_changes), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Guards against a white button on the white dialog.
        assertNotEquals("the button reads on the white dialog", Color.WHITE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).currentTextColor)
        // The positive button leaves without saving and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("closed") { activity.isFinishing }
    }
}
