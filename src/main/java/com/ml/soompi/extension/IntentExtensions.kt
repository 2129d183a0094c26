/*
 * Makes the activity start a new task, clearing the existing one; CLEAR_TASK needs NEW_TASK.
 */
package com.ml.soompi.extension

import android.content.Intent

fun Intent.clearTask() {
    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
