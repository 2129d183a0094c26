/*
 * Turns epoch-second and ISO timestamps into short relative ages for feeds and comments, or into
 * clock-and-date strings for article details. getDuration buckets the gap between a past instant
 * and now into the largest fitting unit. Both private formatters then pick a plural resource or a
 * US-locale date pattern from that unit. All of them read Instant.now(), so the output depends on
 * the current clock.
 */
package com.ml.soompi.utils

import android.content.Context

import com.ml.soompi.R
import com.ml.soompi.extension.exhaustive
import com.ml.soompi.model.TimeDifference

import java.util.Locale

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

object DateTimeUtils {

    /**
     * Formatting an Instant through this device-zone formatter gives text that ZonedDateTime.parse
     * turns back into local wall-clock time.
     */
    private val df by lazy {
        DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZoneId.systemDefault())
    }

    /**
     * Checks units from smallest upward and returns at the first that fits, truncating each count,
     * e.g. 90 minutes gives 1 HOURS. A future instant gives a negative count, which stays under 60
     * and so lands in MINUTES.
     */
    fun getDuration(instant: Instant, current: Instant): TimeDifference {

        val minuteDifference = ChronoUnit.MINUTES.between(instant, current)

        if (minuteDifference < 60) return TimeDifference(minuteDifference, ChronoUnit.MINUTES)

        val hourDifference = ChronoUnit.HOURS.between(instant, current)

        if (hourDifference < 24) return TimeDifference(hourDifference, ChronoUnit.HOURS)

        val daysDifference = ChronoUnit.DAYS.between(instant, current)

        if (daysDifference < 7) return TimeDifference(daysDifference, ChronoUnit.DAYS)

        // Spans of 7 to 29 days become weeks by integer division, e.g. 20 days gives 2 WEEKS.
        if (daysDifference < 30) return TimeDifference(daysDifference / 7, ChronoUnit.WEEKS)

        // Spans under a year count as months, so 300 days shows as 10 months; 365 days or more
        // switch to years.
        if (daysDifference < 365) {
            return TimeDifference(daysDifference / 30, ChronoUnit.MONTHS)
        }

        return TimeDifference(daysDifference / 365, ChronoUnit.YEARS)
    }

    fun getFeedTime(timestamp: Long, context: Context): String {
        val instant = Instant.ofEpochSecond(timestamp)
        return getFeedTime(instant, context)
    }

    fun getCommentTime(timestamp: String, context: Context): String {
        // A Z is appended before parsing, so the input must carry no offset of its own and is read
        // as UTC.
        val instant = Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(timestamp + "Z"))
        return getFeedTime(instant, context)
    }

    private fun getFeedTime(instant: Instant, context: Context): String {
        val current = Instant.now()
        val difference = getDuration(instant, current)
        // MINUTES falls to else; every other unit getDuration returns maps to its own plural.
        return when (difference.unit) {
            ChronoUnit.HOURS -> R.plurals.hours
            ChronoUnit.DAYS -> R.plurals.days
            ChronoUnit.WEEKS -> R.plurals.week
            ChronoUnit.MONTHS -> R.plurals.months
            ChronoUnit.YEARS -> R.plurals.years
            else -> R.plurals.minutes
        }.exhaustive.let {
            if (it == R.plurals.minutes && difference.difference.toInt() == 0) {
                //when just seconds e.g. 50
                context.resources.getString(R.string.minutes_zero)
            } else {
                // The count both selects the plural form and fills the format argument.
                context.resources.getQuantityString(it, difference.difference.toInt(), difference.difference)
            }
        }
    }

    fun getArticleDetailTime(timestamp: Long, context: Context): String {
        val instant = Instant.ofEpochSecond(timestamp)
        return getArticleDetailTime(instant, context)
    }

    //For example:
    //-minutes ago if under an hour eg 48 mins ago
    //-hours ago if under a day eg 2 hrs ago
    //-day of week if under a week eg "Mon, 5:30 AM"
    //-month and day if under 12 weeks or months eg "May 5, 10:48 AM"
    //-month, day and year otherwise eg "Aug 18, 2019, 10:48 AM"

    private fun getArticleDetailTime(instant: Instant, context: Context): String {
        val current = Instant.now()
        val difference = getDuration(instant, current)
        // Holds the instant as wall-clock time in the device zone, for the date patterns below.
        val time = ZonedDateTime.parse(df.format(instant))
        return when (difference.unit) {
            ChronoUnit.MINUTES ->
                context.resources.getQuantityString(R.plurals.minutes, difference.difference.toInt(), difference.difference)

            ChronoUnit.HOURS ->
                context.resources.getQuantityString(R.plurals.hours, difference.difference.toInt(), difference.difference)

            ChronoUnit.DAYS -> {
                time.format(DateTimeFormatter.ofPattern("E, h:mm a", Locale.US))
            }
            ChronoUnit.WEEKS, ChronoUnit.MONTHS -> {
                // Counts under 12 omit the year. WEEKS never reaches 12, but 360 to 364 days give
                // 12 MONTHS and show the year, while 200 days gives 6 and does not.
                if (difference.difference < 12) {
                    time.format(DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.US))
                } else {
                    time.format(DateTimeFormatter.ofPattern("MMM d, y, h:mm a", Locale.US))
                }
            }
            ChronoUnit.YEARS -> {
                time.format(DateTimeFormatter.ofPattern("MMM d, y, h:mm a", Locale.US))
            }
            else -> {
                time.format(DateTimeFormatter.ofPattern("MMM d, y, h:mm a", Locale.US))
            }
        }
    }
}
