/*
 * Tags which FeedType variant a Bundle holds when read by toFeedType.
 */
package com.ml.soompi.extension

internal enum class Feeds {
    Main,
    Explore,
    User
}
