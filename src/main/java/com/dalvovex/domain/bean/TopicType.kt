/*
 * Topic kinds that TopicJsonAdapter reads and writes under "type".
 */
package com.dalvovex.domain.bean

enum class TopicType {
    all, category, tag, fanClub, undefined,
}
