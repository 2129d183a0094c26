/*
 * Holds a login result; token and isNew are required, and email has a default.
 */
package com.dalvovex.domain.bean

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginInfo(
    val token: String,

    val isNew: Boolean,

    val email: String = "",
)
