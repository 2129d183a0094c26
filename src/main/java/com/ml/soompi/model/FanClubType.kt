/*
 * Two listing modes for fan clubs: ALL or FOLLOWING.
 */
package com.ml.soompi.model

enum class FanClubType {
    ALL,
    FOLLOWING
}
