/*
 * Wraps an underlying failure and tags it with which user action failed.
 */
package com.dalvovex.domain.exception

class OperationFailedException(throwable: Throwable, operationType: OperationType) : Exception(throwable){
    enum class OperationType{
        LIKE, COMMENT, SHARE, FOLLOW, BOOKMARK
    }
}
