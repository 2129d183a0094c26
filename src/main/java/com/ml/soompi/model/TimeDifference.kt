/*
 * An amount paired with the ChronoUnit it is measured in.
 */
package com.ml.soompi.model

import org.threeten.bp.temporal.ChronoUnit

class TimeDifference(
    val difference: Long,
    val unit: ChronoUnit
)
