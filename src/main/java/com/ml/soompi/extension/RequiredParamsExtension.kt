/*
 * Always throws; returning Nothing lets callers use it after ?: or in expressions.
 */
package com.ml.soompi.extension

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.invalidArguments(errorMessage: String): Nothing = throw IllegalArgumentException(errorMessage)
