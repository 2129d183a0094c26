/*
 * Enumerates the item kinds, post and undefined, with lowercase constant names.
 */
package com.dalvovex.domain.bean

enum class ItemType {
    post,

    undefined,
}
