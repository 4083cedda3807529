/*
 * Builds a profile summary header in code: a circular avatar on the left and, stacked beside it,
 * the user's name, a weight-and-height line, and a BMI value with a BMI icon. The views are
 * created and chained with RelativeLayout rules during construction, so bind can be called any
 * time afterwards. bind fills the text from a Profile and hands the image URL and BMI to two
 * helpers. One helper manages the Glide request for the avatar, and the other picks an icon
 * resource for the BMI.
 */
package com.synerex.cpgoody.ui.activity

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.text.toFloatOrZero
import com.ralvoro.android.core.view.matchParent
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getBmiIconId
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.feature.user.Profile
import com.synerex.cpgoody.utility.GlideApp

class ProfileHeaderLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var profileImage: ImageView
    private lateinit var tvUsername: TextView
    private lateinit var tvWeightAndHeight: TextView
    private lateinit var tvBmi: TextView
    private lateinit var icBmi: ImageView

    init {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        createViews()
    }

    private fun createViews() {
        // These values are in pixels, so they can be passed straight to setMargins.
        val margin16dp = getDimension(this, R.dimen.space_16dp)
        val margin8dp = getDimension(this, R.dimen.space_8dp)
        profileImage = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            layoutParams = LayoutParams(
                getDimension(this, R.dimen.profile_image_size_small),
                getDimension(this, R.dimen.profile_image_size_small)
            ).apply {
                // 16dp on every side keeps the avatar off the edges and separates it from the text
                // column.
                setMargins(margin16dp, margin16dp, margin16dp, margin16dp)
            }
        }
        addView(profileImage)

        tvUsername = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextBody2_Primary_SingleLine)
            // Matching the parent width makes the name fill the rest of the row to the avatar's
            // end, less a 16dp end margin.
            layoutParams = LayoutParams(matchParent(this), warpContent(this)).apply {
                setMargins(0, 0, margin16dp, 0)
                addRule(RelativeLayout.END_OF, profileImage.id)
                addRule(RelativeLayout.ALIGN_TOP, profileImage.id)
            }
        }
        addView(tvUsername)

        tvWeightAndHeight = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextBody2_Primary_SingleLine)
            layoutParams = LayoutParams(warpContent(this), warpContent(this)).apply {
                setMargins(0, margin8dp, 0, 0)
                // ALIGN_START to the name keeps all three text lines on one left edge beside the
                // avatar.
                addRule(RelativeLayout.ALIGN_START, tvUsername.id)
                addRule(RelativeLayout.BELOW, tvUsername.id)
            }
        }
        addView(tvWeightAndHeight)

        tvBmi = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextBody2_Primary_SingleLine)
            layoutParams = LayoutParams(warpContent(this), warpContent(this)).apply {
                // The 16dp end margin sets the gap between the BMI text and the icon placed after
                // it.
                setMargins(0, margin8dp, margin16dp, 0)
                addRule(RelativeLayout.ALIGN_START, tvUsername.id)
                addRule(RelativeLayout.BELOW, tvWeightAndHeight.id)
            }
        }
        addView(tvBmi)

        icBmi = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The width is fixed at 64dp and the height wraps, so adjustViewBounds and FIT_CENTER
            // scale the icon within that width.
            layoutParams = LayoutParams(
                getDimension(this, R.dimen.space_64dp),
                warpContent(this),
            ).apply {
                // Because the icon is anchored to the end of the BMI text, it shifts with the
                // length of that text.
                addRule(RelativeLayout.END_OF, tvBmi.id)
                addRule(RelativeLayout.BELOW, tvWeightAndHeight.id)
            }
        }
        addView(icBmi)
    }

    /**
     * Every field is read through a safe call, so a null profile clears the name, weight and height
     * and falls back to the placeholder avatar.
     */
    fun bind(profile: Profile?) {
        tvUsername.text = profile?.fullName
        // A missing value leaves its label with nothing after the colon. The two parts are
        // separated by three spaces.
        tvWeightAndHeight.text =
            "${getString(this, R.string.weight)}: ${profile?.weight ?: ""}   ${
                getString(
                    this, R.string.height
                )
            }: ${profile?.height ?: ""}"
        // The BMI is parsed to a Float before display, so the shown text is that Float's string
        // form, such as 22.5 after the label.
        setBmiWithIcon(profile?.bmi.toFloatOrZero())
        setProfileImageUrl(url = profile?.profileImageUrl)
    }

    private fun setProfileImageUrl(url: String?) {
        when {
            // A null or blank URL shows the placeholder without starting an image request, and
            // drops a pending one.
            url.isNullOrBlank() -> {
                GlideApp.with(profileImage).clear(profileImage)
                profileImage.setImageDrawable(getDrawable(this, R.drawable.ic_account_circle))
            }
            else -> {
                //clear current load
                GlideApp.with(profileImage).clear(profileImage)
                // Setting a null drawable makes sure the previous avatar is not left visible while
                // the new URL loads.
                profileImage.setImageDrawable(null)

                // The border width is converted from a pixel Int to Float, and the border takes
                // the secondary background color.
                profileImage.loadCircleImage(
                    url = url,
                    borderWidth = getDimension(this, R.dimen.space_2dp).toFloat(),
                    borderColor = getColor(this, R.color.backgroundSecondary),
                )
            }
        }
    }

    private fun setBmiWithIcon(bmi: Float) {
        tvBmi.text = "${getString(this, R.string.bmi)}: $bmi"
        // Clearing the icon when no resource id is returned stops the previous profile's icon from
        // staying on screen after a rebind.
        getBmiIconId(bmi)?.let { icBmi.setImageResource(it) } ?: icBmi.setImageDrawable(null)
    }

    @Deprecated("Use set bmi with icon")
    private fun setBmi(bmi: String, textColor: Int) {
        val seperator = "|"
        val endOfBmiWording = bmi.indexOf(seperator)
        val ssb = SpannableStringBuilder(bmi).apply {
            setSpan(
                ForegroundColorSpan(getColor(this@ProfileHeaderLayout, R.color.textColorPrimary)),
                0,
                endOfBmiWording,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(textColor),
                endOfBmiWording + 1,
                bmi.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvBmi.text = ssb
    }
}
