/*
 * Checks key codes for search and enter, and hides or shows the soft keyboard through the system
 * input method service.
 */
package com.ml.soompi.extension

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

fun KeyEvent.isSearchKey(): Boolean = keyCode == KeyEvent.KEYCODE_SEARCH
fun KeyEvent.isEnterKey(): Boolean = keyCode == KeyEvent.KEYCODE_ENTER

fun Context.dismissKeyboard(focusedView: View) {
    val inputMethodManager =
        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open.
    inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Context.showKeyboard(focusedView: View) {
    // The keyboard is requested only when the view takes focus, since input goes to the focused
    // view.
    if (focusedView.requestFocus()) {
        this.getSystemService(Context.INPUT_METHOD_SERVICE)
            .let { imm ->
                (imm as InputMethodManager).showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT)
            }
    }
}
