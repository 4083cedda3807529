/*
 * Builds a new list, replacing only the element at index; an out-of-range index changes nothing.
 */
package com.synerex.cpgoody.common

fun <E> Iterable<E>.updated(index: Int, elem: E): List<E> = mapIndexed { i, existing -> if (i == index) elem else existing }
