/*
 * Returns a new list with the item at index replaced; an out-of-range index changes nothing.
 */
package com.ml.soompi.extension

fun <T> Iterable<T>.update(index: Int, item: T) = mapIndexed { i, t -> if (index == i) item else t }
