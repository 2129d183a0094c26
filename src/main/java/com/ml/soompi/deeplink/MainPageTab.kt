/*
 * Main screen tabs, passed as an intent extra and mapped to navigation ids.
 */
package com.ml.soompi.deeplink

enum class MainPageTab {
    HOME,
    IDOL,
    AWARDS,
    DISCOVER,
    PROFILE
}
