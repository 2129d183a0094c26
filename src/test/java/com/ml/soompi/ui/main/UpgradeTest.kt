/*
 * Tests that MainActivity's startup upgrade check shows a dialog only when the server reports an
 * upgrade is needed. The test first waits until the view model's upgradeNeededLiveData settles to
 * false and checks that no dialog appeared. It then flips the server flag, opens a second screen,
 * and checks the dialog's message and that it cannot be cancelled. Finally it presses the positive
 * button and expects a VIEW intent for the store page.
 */
package com.ml.soompi.ui.main

import android.content.DialogInterface
import android.content.Intent
import com.ml.soompi.AppTest
import com.ml.soompi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Job 30: the forced-upgrade dialog shows only when the server says so, and opens the store page. */
class UpgradeTest : AppTest() {

    @Test
    fun upgradeDialogOnlyWhenNeeded() {
        val current = launch(MainActivity::class.java)
        // The absence of a dialog only means something after the check has run, which a false
        // value in the LiveData shows.
        waitUntil("the startup check") { current.getViewModel<MainViewModel>().upgradeNeededLiveData.value == false }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // The flag changes only what later launches see, so a new activity is opened.
        server("POST", "admin/upgrade?needed=true")
        val old = launch(MainActivity::class.java)
        waitUntil("the upgrade dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(old.getString(R.string.upgrade_message), shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var store: Intent? = null
        // nextStartedActivity consumes the intent, so it is captured inside the wait instead of
        // being read again afterwards.
        waitUntil("the store page") { shadowOf(old).nextStartedActivity?.also { store = it } != null }
        assertEquals(Intent.ACTION_VIEW, store!!.action)
        // The store link is built from the package name.
        assertEquals("http://play.google.com/store/apps/details?id=${old.packageName}", store!!.dataString)
    }
}
