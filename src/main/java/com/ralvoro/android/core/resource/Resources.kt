/*
 * Looks up colors, drawables, dimensions, strings, integers and fonts through a Context, Fragment
 * or View. Each lookup delegates to the framework Resources object or to the ContextCompat and
 * ResourcesCompat helpers. The Fragment versions reach resources through requireContext() or the
 * fragment's own resources, so they need an attached fragment. The top-level wrappers give Java
 * callers distinct static names.
 */
package com.ralvoro.android.core.resource

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.FontRes
import androidx.annotation.IntegerRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

/**
 * getDimension returns pixels as a float, and toInt truncates rather than rounds, so 12.7px
 * becomes 12.
 */
fun Context.getDimension(dimenId: Int): Int = this.resources.getDimension(dimenId).toInt()

fun Context.getStringArray(id: Int): Array<String> = this.resources.getStringArray(id)

fun Context.getInteger(intId: Int) : Int {
    return this.resources.getInteger(intId)
}

fun Context.getFont(@FontRes fontId: Int) : Typeface? {
    return ResourcesCompat.getFont(this, fontId)
}

/**
 * requireContext throws IllegalStateException when the fragment is not attached to a context.
 */
fun Fragment.getColor(colorId: Int): Int {
    return ContextCompat.getColor(requireContext(), colorId)
}

/**
 * The extension and this wrapper would compile to the same static signature, hence the separate
 * JVM name. The View overload can also be named getColorOf because its parameter type differs.
 */
@JvmName("getColorOf")
fun getColor(fragment: Fragment, colorId: Int): Int = fragment.getColor(colorId)

fun Fragment.getDrawable(drawableId: Int): Drawable? {
    return ContextCompat.getDrawable(requireContext(), drawableId)
}

@JvmName("getDrawableOf")
fun getDrawable(fragment: Fragment, drawableId: Int): Drawable? = fragment.getDrawable(drawableId)

/**
 * Same truncation as the Context version: a 7.9px dimension returns 7.
 */
fun Fragment.getDimension(dimenId: Int): Int {
    return resources.getDimension(dimenId).toInt()
}

@JvmName("getDimensionOf")
fun getDimension(fragment: Fragment, dimenId: Int): Int = fragment.getDimension(dimenId)

fun Fragment.getStringArray(@ArrayRes id: Int): Array<String> {
    return resources.getStringArray(id)
}

@JvmName("getStringArrayOf")
fun getStringArray(fragment: Fragment, @ArrayRes id: Int): Array<String> = fragment.getStringArray(id)

fun Fragment.getInteger(@IntegerRes intId: Int) : Int {
    return this.resources.getInteger(intId)
}

fun Fragment.getFont(@FontRes fontId: Int): Typeface? {
    return ResourcesCompat.getFont(requireContext(), fontId)
}

/**
 * The View's own context is used, so these lookups follow whatever theme or configuration that
 * context carries.
 */
fun View.getColor(colorId: Int): Int {
    return ContextCompat.getColor(this.context, colorId)
}

@JvmName("getColorOf")
fun getColor(view: View, colorId: Int): Int = view.getColor(colorId)

fun View.getDrawable(drawableId: Int): Drawable? {
    return ContextCompat.getDrawable(this.context, drawableId)
}

@JvmName("getDrawableOf")
fun getDrawable(view: View, drawableId: Int): Drawable? = view.getDrawable(drawableId)

/**
 * Truncates like the other getDimension versions instead of rounding to the nearest pixel.
 */
fun View.getDimension(dimenId: Int): Int {
    return resources.getDimension(dimenId).toInt()
}

@JvmName("getDimensionOf")
fun getDimension(view: View, dimenId: Int): Int = view.getDimension(dimenId)

fun View.getString(stringId: Int): String {
    return resources.getString(stringId)
}

@JvmName("getStringOf")
fun getString(view: View, stringId: Int): String = view.getString(stringId)

fun View.getStringArray(@ArrayRes id: Int): Array<String> {
    return resources.getStringArray(id)
}

@JvmName("getStringArrayOf")
fun getStringArray(view: View, @ArrayRes id: Int): Array<String> = view.getStringArray(id)

fun View.getInteger(@IntegerRes intId: Int) : Int {
    return this.resources.getInteger(intId)
}

/**
 * The result is nullable, so callers must handle a missing Typeface.
 */
fun View.getFont(@FontRes fontId: Int) : Typeface? {
    return ResourcesCompat.getFont(this.context, fontId)
}
