/*
 * Lists the reaction kinds; unsupported is Reaction's default type.
 */
package com.dalvovex.domain.bean

enum class ReactionType {
    heart,
    unsupported
}
