/*
 * Gives the runtime class's simple name, as an extension or a plain function.
 */
package com.ralvoro.android.core.util

fun Any.simpleName(): String = javaClass.simpleName

@JvmName("simpleNameOf")
fun simpleName(obj: Any): String = obj.simpleName()
