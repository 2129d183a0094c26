/*
 * Holds a display name and a description as a request body.
 */
package com.dalvovex.data.network.requestBody

data class EditProfileData(
    val displayName: String,
    val description: String
)
