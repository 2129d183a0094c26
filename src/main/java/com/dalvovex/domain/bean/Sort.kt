/*
 * Sort orders that print lowercase under a fixed English locale, so TRENDING prints as trending.
 */
package com.dalvovex.domain.bean

import java.util.Locale

enum class Sort {
    LATEST,
    TRENDING,
    POPULARITY,
    NAME;

    override fun toString(): String {
        return super.toString().lowercase(Locale.ENGLISH)
    }
}
