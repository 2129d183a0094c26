/*
 * Appends a compact badge count to a label and draws it over a circular background span, leaving
 * the label itself unstyled.
 */
package com.ml.soompi.extension

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import com.ml.soompi.R
import com.ml.soompi.ui.widget.TextOverCircularBackgroundSpan

fun String.appendBadgeCount(context: Context, badgeCount: Int = 0): CharSequence {
    val spannableStringBuilder = SpannableStringBuilder(this)
    // Zero or negative counts return the text unchanged, still wrapped in a
    // SpannableStringBuilder.
    if (badgeCount > 0) {
        spannableStringBuilder.append(" ")
        spannableStringBuilder.append(context.resources.formattedNumber(badgeCount))

        val backgroundColor =  ContextCompat.getColor(context, R.color.black_7)
        val foregroundColor = ContextCompat.getColor(context, R.color.black)
        // The span starts at this string's length plus one for the space, so only the count is
        // styled, e.g. "Inbox" with 1500 becomes "Inbox 1.5K" spanning indices 6 to 10.
        spannableStringBuilder.setSpan(
                TextOverCircularBackgroundSpan(
                        backgroundColor,
                        foregroundColor,
                        context.resources.getDimension(R.dimen.search_view_radius),
                        .67f
                ),
                length + 1,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannableStringBuilder
}
