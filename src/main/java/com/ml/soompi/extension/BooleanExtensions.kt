/*
 * Turns a Boolean into a View visibility constant.
 */
package com.ml.soompi.extension

import android.view.View

fun Boolean.toLightVisibility(): Int = if (this) View.VISIBLE else View.INVISIBLE
/**
 * GONE also gives up layout space, whereas INVISIBLE keeps it.
 */
fun Boolean.toStrongVisibility(): Int = if (this) View.VISIBLE else View.GONE
