/*
 * Kinds of user post list: reacted to or bookmarked.
 */
package com.dalvovex.domain.bean

enum class UserPostsType {Reacted, Bookmarked}
