/*
 * Extension functions on ImageView build Glide requests from a URL, a string path, a resource or
 * any source, and load the result straight into the view. Each one picks its own scaling,
 * cropping, placeholder and decode format. Most of them expose or end on the ViewTarget so that
 * clearOnDetach can be applied, which clears the request when the view detaches from its window.
 * The circle loader can send bitmaps through addBorder, which composites a circular image with a
 * stroked ring, before wrapping them in a circular RoundedBitmapDrawable. The top-level wrappers
 * at the end let callers pass the view as an argument.
 */
package com.synerex.cpgoody.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.ViewTarget
import com.synerex.cpgoody.R
import com.synerex.cpgoody.utility.GlideApp
import java.net.URL
import kotlin.math.min

fun ImageView.loadNewsImage(url: String, clearOnDetach: Boolean = false): ViewTarget<ImageView, Drawable> {
    // Wrapping the string in java.net.URL means a malformed address throws MalformedURLException
    // here, before Glide starts. ARGB_8888 asks for full four-byte colour decoding.
    val glideRequest = GlideApp
        .with(this)
        .load(URL(url))
        .format(DecodeFormat.PREFER_ARGB_8888)
        .fitCenter()
        .into(this)
    if (clearOnDetach) {
        glideRequest.clearOnDetach()
    }
    return glideRequest
}

fun ImageView.loadNewsImageComment(url: String, clearOnDetach: Boolean = false): ViewTarget<ImageView, Drawable> {
    // Unlike loadNewsImage, the raw string is handed to Glide, so no URL parsing happens here.
    val glideRequest = GlideApp
        .with(this)
        .load(url)
        .format(DecodeFormat.PREFER_ARGB_8888)
        .fitCenter()
        .into(this)
    if (clearOnDetach) {
        glideRequest.clearOnDetach()
    }
    return glideRequest
}

/**
 * Placeholder and error share the account icon, so a missing or failed picture leaves that generic
 * icon showing.
 */
fun ImageView.loadNewsPosterImage(url: String): ViewTarget<ImageView, Drawable> =
    GlideApp
        .with(this)
        .load(url)
        .circleCrop()
        .placeholder(R.drawable.ic_account_circle)
        .error(R.drawable.ic_account_circle)
        .into(this)

fun ImageView.loadAttachmentImage(uriPath: String?, roundedCorners: Int? = null) {
    // Null or whitespace-only paths return before any request is made, so whatever the view
    // already shows stays.
    if (uriPath == null || uriPath.isBlank()) {
        return
    }
    val glideBuilder = GlideApp
            .with(this)
            .load(uriPath)
    // With a radius, the image is centre-cropped first and its corners are then rounded by that
    // many pixels. Rounding before cropping would let the crop cut the rounded corners away.
    if (roundedCorners != null) {
        glideBuilder.transform(CenterCrop(), RoundedCorners(roundedCorners))
    } else {
        glideBuilder.centerCrop()
    }
    glideBuilder
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(this)
            .clearOnDetach()
}

fun ImageView.loadConfirmUploadProfileImage(uriPath: String, clearOnDetach: Boolean = false): ViewTarget<ImageView, Drawable> {
    val glideRequest = GlideApp
        .with(this)
        .load(uriPath)
        .fitCenter()
        .format(DecodeFormat.PREFER_ARGB_8888)
        .into(this)
    if (clearOnDetach) {
        glideRequest.clearOnDetach()
    }
    return glideRequest
}

inline fun <T> ImageView.loadIcon(source: T, size: Int, errorIcon: Int? = null) {
    // override(size) decodes to a size-by-size box whatever the view measures, and fitCenter keeps
    // the whole icon inside that square.
    val glideRequest = GlideApp
        .with(this)
        .load(source)
        .fitCenter()
        .override(size)
    if (errorIcon != null) {
        glideRequest.error(errorIcon)
    }
    glideRequest.into(this).clearOnDetach()
}

fun ImageView.loadTrophyIcon(url: String, errorIcon: Int? = null) {
    // No transformation is set here, so Glide's default for the view's scale type decides how the
    // trophy fits.
    val glideRequest = GlideApp
        .with(this)
        .load(URL(url))
    if (errorIcon != null) {
        glideRequest.error(errorIcon)
    }
    glideRequest.into(this).clearOnDetach()
}

fun ImageView.loadCircleImage(
        url: String,
        defaultImage: Int? = null,
        borderWidth: Float? = null,
        borderColor: Int? = null,
        clearOnDetach: Boolean = false
) {
    // A blank url never reaches the network. The fallback resource is loaded if one is given;
    // otherwise the view is left untouched.
    if (url.isBlank()) {
        if (defaultImage != null) {
            val glideRequest = GlideApp
                .with(this)
                .load(defaultImage)
                .centerCrop()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(this)
            if (clearOnDetach) {
                glideRequest.clearOnDetach()
            }
        }
        return
    }
    // A border needs both a width and a colour. In that case the image is loaded as a Bitmap so it
    // can be redrawn with a ring before display.
    if (borderWidth != null && borderColor != null) {
        val glideRequest = GlideApp
            .with(this)
            .asBitmap()
            .load(URL(url))
            .apply(RequestOptions.circleCropTransform())
            .format(DecodeFormat.PREFER_ARGB_8888)
        if (defaultImage != null) {
            glideRequest.placeholder(defaultImage)
        }
        if (defaultImage != null) {
            glideRequest.error(defaultImage)
        }
        val glideTarget = glideRequest.into(object : BitmapImageViewTarget(this) {
            // Overriding setResource replaces the plain bitmap assignment with a circular
            // RoundedBitmapDrawable. A width of zero or less skips addBorder, so only the circle
            // mask applies.
            override fun setResource(resource: Bitmap?) = this@loadCircleImage.context.resources.run {
                this@loadCircleImage.setImageDrawable(RoundedBitmapDrawableFactory.create(
                    this,
                    if (borderWidth > 0) {
                        resource?.addBorder(borderWidth, borderColor)
                    } else {
                        resource
                    }
                ).apply {
                    isCircular = true
                })
            }
        })
        if (clearOnDetach) {
            glideTarget.clearOnDetach()
        }
    } else {
        // Without a border, the drawable path is used and the image cross-fades in over 200 ms.
        val glideRequest = GlideApp
            .with(this)
            .load(URL(url))
            .transition(DrawableTransitionOptions.withCrossFade(200))
            .circleCrop()
            .format(DecodeFormat.PREFER_ARGB_8888)
        if (defaultImage != null) {
            glideRequest.placeholder(defaultImage)
        }
        if (defaultImage != null) {
            glideRequest.error(defaultImage)
        }
        val glideTarget = glideRequest.into(this)
        if (clearOnDetach) {
            glideTarget.clearOnDetach()
        }
    }
}

fun Bitmap.addBorder(borderWidth: Float, color: Int) = run {
    // The output grows by twice the border on each axis so the ring fits around the image. For
    // example, a 100x80 bitmap with borderWidth 4 gives a 108x88 output with a radius-40 circle
    // centred at (54, 44). A fractional width is truncated, so a width of 2.5 adds only 5.
    val borderOffset = (borderWidth * 2).toInt()
    val halfWidth = width / 2
    val halfHeight = height / 2
    // The radius uses the shorter half-side, so a non-square bitmap is clipped to its largest
    // centred circle.
    val circleRadius = min(halfWidth, halfHeight).toFloat()
    // Create the output bitmap having border width size.
    val output = Bitmap.createBitmap(width + borderOffset, height + borderOffset, Bitmap.Config.ARGB_8888)
    // Prepare the dimensions
    val x = halfWidth + borderWidth
    val y = halfHeight + borderWidth
    // Prepare the canvas with transparent color
    val canvas = Canvas(output)
    val paint = Paint()
    paint.isAntiAlias = true
    canvas.drawARGB(0, 0, 0, 0)
    // Draw the circle mask
    paint.style = Paint.Style.FILL
    canvas.drawCircle(x, y, circleRadius, paint)
    // Draw the image
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    // SRC_IN keeps bitmap pixels only where the filled circle was drawn. Drawing at (borderWidth,
    // borderWidth) puts the bitmap's centre on the circle's centre.
    canvas.drawBitmap(this, borderWidth, borderWidth, paint)
    // Clearing the xfermode lets the ring be painted normally on top instead of being masked.
    paint.xfermode = null
    // Draw the border
    paint.style = Paint.Style.STROKE
    paint.color = color
    paint.strokeWidth = borderWidth
    // The stroke straddles the circle's edge, so with width 4 the ring spans radius 38 to 42.
    canvas.drawCircle(x, y, circleRadius, paint)
    output
}

/**
 * JvmName is required because this function and the extension would compile to the same static
 * signature.
 */
@JvmName("loadNewsPosterImageOf")
fun loadNewsPosterImage(view: ImageView, url: String) = view.loadNewsPosterImage(url)

@JvmName("loadAttachmentImageOf")
fun loadAttachmentImage(view: ImageView, uriPath: String?, roundedCorners: Int? = null) = view.loadAttachmentImage(uriPath, roundedCorners)
