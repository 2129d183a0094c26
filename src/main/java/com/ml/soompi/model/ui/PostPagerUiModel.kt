/*
 * Pager loading states, where Success holds the list of ids and Failure the error.
 */
package com.ml.soompi.model.ui

sealed class PostPagerUiModel{
    object Loading : PostPagerUiModel()
    data class Success(val ids: List<String>): PostPagerUiModel()
    data class Failure(val throwable: Throwable): PostPagerUiModel()
}
