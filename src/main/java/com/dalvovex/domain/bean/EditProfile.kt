/*
 * Profile edit input; the text fields default to empty and the image files to null.
 */
package com.dalvovex.domain.bean

import java.io.File

data class EditProfile(
    val userName: String = "",
    val description: String = "",
    val coverImage: File? = null,
    val profileImage: File? = null
)
