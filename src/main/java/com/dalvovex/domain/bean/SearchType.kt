/*
 * Lists search result kinds; the constant names are lowercase, matching how Moshi reads and writes
 * them.
 */
package com.dalvovex.domain.bean

enum class SearchType {
    post,
    undefined,
    fanclubs,
}
