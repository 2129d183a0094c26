/*
 * Sealed pager actions: singletons for the first load and the next page that carry no data.
 */
package com.ml.soompi.model.action

sealed class PostPagerActions {
    object Load : PostPagerActions()
    object LoadNextPage : PostPagerActions()
}
