/*
 * Formats a post's creation time and returns its HTML body without trailing whitespace, or null
 * when absent.
 */
package com.ml.soompi.extension

import android.content.Context
import com.dalvovex.domain.bean.Post
import com.ml.soompi.utils.DateTimeUtils

fun Post.longTime(context: Context): String =  DateTimeUtils.getArticleDetailTime(createdAt.toLong(), context)

fun Post.content(): String? = this.content?.bodyHTML?.trimEnd()
