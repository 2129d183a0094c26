package com.dalvovex.domain.bean

/**
 * Defines the structure of a ContentItem
 */
interface ContentItem {
    /** Content type of the item. **/
    val type: ItemType

    /** The item's id */
    val id: String

    /** When the item was created. **/
    val createdAt: Int

    /** Topics associated with the item */
    val associatedWith: List<Topic>?

    /** url associated with item. **/
    val url: Url

    /** title of the item **/
    val title: Title

    /** Images of the item. */
    val images: Image

    /** Videos of the item */
    val videos: Video

    /** Reactions to the item. **/
    val reactions: List<Reaction>

    /** author of the item. **/
    val author: Author
}
