/*
 * Shows a dialog that cannot be cancelled and whose only button opens this app's Play Store
 * listing, built from the runtime package name.
 */
package com.ml.soompi.extension

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri

import com.ml.soompi.R

fun Activity.showUpgradeAlert() {
    AlertDialog.Builder(this).apply {
        setTitle(getString(R.string.upgrade_needed))
        setMessage(getString(R.string.upgrade_message))
        setPositiveButton(getString(R.string.upgrade)) { _, _ ->
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        // The dialog ignores back presses and outside touches, so the upgrade button is the only
        // way out.
        setCancelable(false)
    }.show()
}
