/*
 * Builds a three-column podium for the top three ranking entries entirely in code, with no layout
 * XML. createViews makes, for each place, an avatar image, a number badge and name, company and
 * distance texts, plus three zero-height marker views, and adds them all as children. Once the
 * onGlobalLayout callback runs and the view's width is known, every child gets new rules: each
 * marker becomes one column, and the images and texts are placed against those columns.
 * setFirstRanking, setSecondRanking and setThirdRanking each fill or blank one column, reading
 * rankingType as they go, so set rankingType before filling the columns.
 */
package com.synerex.cpgoody.ui.board

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.view.inVisible
import com.ralvoro.android.core.view.matchParent
import com.ralvoro.android.core.view.onGlobalLayout
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.setVisible
import com.ralvoro.android.core.view.visible
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.loadCircleImage
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.ranking.Ranking
import com.synerex.cpgoody.feature.ranking.RankingType

class TopThreeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * These have zero height and mark column bounds only: createViews gives them 0x0 params, and
     * the onGlobalLayout block sets their widths so the texts can stretch between their start and
     * end edges.
     */
    private lateinit var marker1: View
    private lateinit var marker2: View
    private lateinit var marker3: View

    /**
     * Avatars. The first one uses board_imv_size_first and the other two use
     * board_imv_size_second_third, so first place can be a different size.
     */
    private lateinit var imvFirst: ImageView
    private lateinit var imvSecond: ImageView
    private lateinit var imvThird: ImageView

    /**
     * Badges show the fixed digits 1, 2 and 3 and are pinned to the top-start corner of their
     * avatar.
     */
    private lateinit var icBadgeFirst: TextView
    private lateinit var icBadgeSecond: TextView
    private lateinit var icBadgeThird: TextView

    /**
     * Depending on rankingType, these show either the entry's first name or its company name.
     */
    private lateinit var tvNameFirst: TextView
    private lateinit var tvNameSecond: TextView
    private lateinit var tvNameThird: TextView

    /**
     * Company lines are shown only when rankingType is ALL_MEMBER. Unlike the other children, they
     * get their position rules only inside the onGlobalLayout block.
     */
    private lateinit var tvCompanyFirst: TextView
    private lateinit var tvCompanySecond: TextView
    private lateinit var tvCompanyThird: TextView

    private lateinit var tvDistanceFirst: TextView
    private lateinit var tvDistanceSecond: TextView
    private lateinit var tvDistanceThird: TextView

    /**
     * Only assignment goes through this setter. The MY_COMPANY initial value is stored directly,
     * so the company views' visibility is untouched until something assigns the property.
     */
    @RankingType
    var rankingType: Int = RankingType.MY_COMPANY
        set(value) {
            // The setter touches the lateinit company views, so assigning the property before
            // createViews has run throws UninitializedPropertyAccessException. It also leaves name
            // texts and avatars already on screen as they are; a column picks up a new type only
            // when its setter runs again.
            field = value
            tvCompanyFirst.setVisible(rankingType == RankingType.ALL_MEMBER)
            tvCompanySecond.setVisible(rankingType == RankingType.ALL_MEMBER)
            tvCompanyThird.setVisible(rankingType == RankingType.ALL_MEMBER)
        }

    /**
     * A null ranking blanks the name, company and distance texts and calls inVisible on the avatar
     * and badge. It leaves the company line's visibility as it was, so an empty place can be
     * shown.
     */
    fun setFirstRanking(ranking: Ranking?) {
        if (ranking == null) {
            tvNameFirst.text = ""
            tvCompanyFirst.text = ""
            tvDistanceFirst.text = ""
            imvFirst.inVisible()
            icBadgeFirst.inVisible()
        } else {
            // getAvatarUrl is given rankingType, so the same entry can yield a different image per
            // type. Orange is the accent colour passed for first place.
            setTopThreeImage(imvFirst, ranking.getAvatarUrl(rankingType), R.color.orange)
            // For BETWEEN_COMPANY the name line shows the company name. For example, an entry with
            // firstName "A" and companyName "B" shows "B" under that type and "A" under any other
            // type.
            tvNameFirst.text = if (rankingType == RankingType.BETWEEN_COMPANY) {
                ranking.companyName
            } else {
                ranking.firstName
            }
            tvCompanyFirst.setVisible(rankingType == RankingType.ALL_MEMBER)
            // The company text is stored even when the line is hidden. If visibility is later
            // turned on through the rankingType setter, the text is already in place.
            tvCompanyFirst.text = ranking.companyName
            // The entry's distance goes through stepsToKilometers and then displayFormat, followed
            // by a space and the localized km string.
            tvDistanceFirst.text = "${ranking.distance.stepsToKilometers().displayFormat()} ${getString(R.string.km)}"
            imvFirst.visible()
            icBadgeFirst.visible()
        }
    }

    /**
     * Same as setFirstRanking for the left column, but with the disable colour as the avatar
     * accent.
     */
    fun setSecondRanking(ranking: Ranking?) {
        if (ranking == null) {
            tvNameSecond.text = ""
            tvCompanySecond.text = ""
            tvDistanceSecond.text = ""
            imvSecond.inVisible()
            icBadgeSecond.inVisible()
        } else {
            setTopThreeImage(imvSecond, ranking.getAvatarUrl(rankingType), R.color.disable)
            tvNameSecond.text = if (rankingType == RankingType.BETWEEN_COMPANY) {
                ranking.companyName
            } else {
                ranking.firstName
            }
            tvCompanySecond.setVisible(rankingType == RankingType.ALL_MEMBER)
            tvCompanySecond.text = ranking.companyName
            tvDistanceSecond.text = "${ranking.distance.stepsToKilometers().displayFormat()} ${getString(R.string.km)}"
            imvSecond.visible()
            icBadgeSecond.visible()
        }
    }

    /**
     * Same as setFirstRanking for the right column, but with orangeLight as the avatar accent.
     */
    fun setThirdRanking(ranking: Ranking?) {
        if (ranking == null) {
            tvNameThird.text = ""
            tvCompanyThird.text = ""
            tvDistanceThird.text = ""
            imvThird.inVisible()
            icBadgeThird.inVisible()
        } else {
            setTopThreeImage(imvThird, ranking.getAvatarUrl(rankingType), R.color.orangeLight)
            tvNameThird.text = if (rankingType == RankingType.BETWEEN_COMPANY) {
                ranking.companyName
            } else {
                ranking.firstName
            }
            tvCompanyThird.setVisible(rankingType == RankingType.ALL_MEMBER)
            tvCompanyThird.text = ranking.companyName
            tvDistanceThird.text = "${ranking.distance.stepsToKilometers().displayFormat()} ${getString(R.string.km)}"
            imvThird.visible()
            icBadgeThird.visible()
        }
    }

    /**
     * Shared avatar loader. It passes the URL, the account-circle drawable, the space_4dp
     * dimension as a float, the resolved colour of colorRes and true to loadCircleImage; only the
     * colour differs between places.
     */
    private fun setTopThreeImage(imageView: ImageView, url: String, colorRes: Int) {
        imageView.loadCircleImage(url, R.drawable.ic_account_circle,
                imageView.getDimension(R.dimen.space_4dp).toFloat(),
                imageView.getColor(colorRes), true)
    }

    /**
     * Property initializers above this block have already run, so rankingType's backing field
     * holds MY_COMPANY before setup may replace it.
     */
    init {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        // This must run first. Reading the rankingType attribute goes through the setter, which
        // touches the company views created here.
        createViews()

        // When the view is built in code, attrs is null. rankingType then stays MY_COMPANY, and
        // the company views keep the visibility they were created with.
        attrs?.let {
            // The rankingType attribute is applied only when present, so an absent attribute keeps
            // the default of 1.
            val typedArray = (context.obtainStyledAttributes(it, R.styleable.TopThreeLayout))
            typedArray.apply {
                if (hasValue(R.styleable.TopThreeLayout_rankingType))
                    rankingType = getInt(R.styleable.TopThreeLayout_rankingType, RankingType.MY_COMPANY)
                // The TypedArray is recycled once the value has been read, because the platform
                // pools these arrays.
                recycle()
            }
        }

        // The column widths depend on this view's measured width, which is zero before layout.
        // Every child's params are therefore rebuilt here, and the rules set in createViews are
        // discarded.
        onGlobalLayout {
            val imvSizeFirstPlace = getDimension(R.dimen.board_imv_size_first)
            val imvSizeOtherPlaces = getDimension(R.dimen.board_imv_size_second_third)
            val screenWidth = width.toFloat()
            // Free width left beside the three images, split into six gaps (two per column)
            val centerSpace = (screenWidth - (imvSizeOtherPlaces + imvSizeFirstPlace + imvSizeOtherPlaces)) / 6f

            // Example: with a width of 360, a first-place image of 100 and other images of 80,
            // centerSpace is (360 - 260) / 6 ≈ 16.67. marker1 is then 133 wide and marker2 and
            // marker3 are 113 each, 359 in total because toInt drops the fractions. If the width
            // is smaller than the three images, centerSpace goes negative and the columns become
            // narrower than the images.
            marker1.layoutParams = RelativeLayout.LayoutParams((imvSizeFirstPlace + (centerSpace * 2f)).toInt(), 0).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            // marker2 sits directly before the centred marker1 and marker3 directly after it, so
            // the three columns lie side by side across the width.
            marker2.layoutParams = RelativeLayout.LayoutParams((imvSizeOtherPlaces + (centerSpace * 2f)).toInt(), 0).apply {
                addRule(RelativeLayout.START_OF, marker1.id)
            }
            marker3.layoutParams = RelativeLayout.LayoutParams((imvSizeOtherPlaces + (centerSpace * 2f)).toInt(), 0).apply {
                addRule(RelativeLayout.END_OF, marker1.id)
            }


            // Being centred like marker1 and 2 × centerSpace narrower, the first image ends up
            // centred in its column.
            imvFirst.layoutParams = RelativeLayout.LayoutParams(imvSizeFirstPlace, imvSizeFirstPlace).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            // The second image starts centerSpace in from marker2's start, so it leaves one gap on
            // each side of its column. In the example above that is 16 px of margin inside a
            // 113-wide column.
            imvSecond.layoutParams = RelativeLayout.LayoutParams(imvSizeOtherPlaces, imvSizeOtherPlaces).apply {
                marginStart = centerSpace.toInt()
                addRule(RelativeLayout.ALIGN_START, marker2.id)
            }
            imvThird.layoutParams = RelativeLayout.LayoutParams(imvSizeOtherPlaces, imvSizeOtherPlaces).apply {
                marginStart = centerSpace.toInt()
                addRule(RelativeLayout.ALIGN_START, marker3.id)
            }


            // These rebuild the same corner-pinning rules that createViews gave the badges, now as
            // fresh params objects.
            val badgeFirstSize = getDimension(R.dimen.board_badge_number_1)
            val badgeOtherSize = getDimension(R.dimen.board_badge_other_number)
            icBadgeFirst.layoutParams = RelativeLayout.LayoutParams(badgeFirstSize, badgeFirstSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvFirst.id)
                addRule(RelativeLayout.ALIGN_START, imvFirst.id)
            }
            icBadgeSecond.layoutParams = RelativeLayout.LayoutParams(badgeOtherSize, badgeOtherSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvSecond.id)
                addRule(RelativeLayout.ALIGN_START, imvSecond.id)
            }
            icBadgeThird.layoutParams = RelativeLayout.LayoutParams(badgeOtherSize, badgeOtherSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvThird.id)
                addRule(RelativeLayout.ALIGN_START, imvThird.id)
            }

            // Setting both ALIGN_START and ALIGN_END to a marker makes RelativeLayout span each
            // text across the whole column. That gives names more room than the image width, and
            // CENTER_HORIZONTAL gravity keeps them centred.
            val spaceTop8 = getDimension(R.dimen.space_8dp)
            val spaceTop4 = getDimension(R.dimen.space_4dp)
            tvNameFirst.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop8, 0, 0)
                addRule(RelativeLayout.BELOW, imvFirst.id)
                addRule(RelativeLayout.ALIGN_END, marker1.id)
                addRule(RelativeLayout.ALIGN_START, marker1.id)
            }
            tvNameSecond.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop8, 0, 0)
                addRule(RelativeLayout.BELOW, imvSecond.id)
                addRule(RelativeLayout.ALIGN_END, marker2.id)
                addRule(RelativeLayout.ALIGN_START, marker2.id)
            }
            tvNameThird.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop8, 0, 0)
                addRule(RelativeLayout.BELOW, imvThird.id)
                addRule(RelativeLayout.ALIGN_END, marker3.id)
                addRule(RelativeLayout.ALIGN_START, marker3.id)
            }

            // Company lines sit spaceTop4 below the names, in the same column bounds as the names.
            tvCompanyFirst.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvNameFirst.id)
                addRule(RelativeLayout.ALIGN_END, marker1.id)
                addRule(RelativeLayout.ALIGN_START, marker1.id)
            }
            tvCompanySecond.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvNameSecond.id)
                addRule(RelativeLayout.ALIGN_END, marker2.id)
                addRule(RelativeLayout.ALIGN_START, marker2.id)
            }
            tvCompanyThird.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvNameThird.id)
                addRule(RelativeLayout.ALIGN_END, marker3.id)
                addRule(RelativeLayout.ALIGN_START, marker3.id)
            }

            // After this pass the distance text sits below the company line rather than directly
            // below the name, as it did in createViews.
            tvDistanceFirst.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvCompanyFirst.id)
                addRule(RelativeLayout.ALIGN_END, marker1.id)
                addRule(RelativeLayout.ALIGN_START, marker1.id)
            }
            tvDistanceSecond.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvCompanySecond.id)
                addRule(RelativeLayout.ALIGN_END, marker2.id)
                addRule(RelativeLayout.ALIGN_START, marker2.id)
            }
            tvDistanceThird.layoutParams = RelativeLayout.LayoutParams(matchParent(), warpContent()).apply {
                setMargins(0, spaceTop4, 0, 0)
                addRule(RelativeLayout.BELOW, tvCompanyThird.id)
                addRule(RelativeLayout.ALIGN_END, marker3.id)
                addRule(RelativeLayout.ALIGN_START, marker3.id)
            }
        }
    }

    /**
     * Creates the children with provisional rules that hold until the width is known. The second
     * image sits before the first and the third after it, each with a 48dp margin, and the texts
     * are bounded by their image's edges. The onGlobalLayout block replaces all of these rules.
     */
    private fun createViews() {
        val imvSizeFirstPlace = getDimension(R.dimen.board_imv_size_first)
        val imvSizeOtherPlaces = getDimension(R.dimen.board_imv_size_second_third)

        imvFirst = ImageView(context).apply {
            // Every child gets a generated id because RelativeLayout rules refer to siblings only
            // by id; a view without an id cannot serve as an anchor.
            id = View.generateViewId()
            adjustViewBounds = true
            setImageResource(R.drawable.ic_account_circle)
            scaleType = ImageView.ScaleType.CENTER_CROP

            layoutParams = RelativeLayout.LayoutParams(imvSizeFirstPlace, imvSizeFirstPlace).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }

        imvSecond = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageResource(R.drawable.ic_account_circle)
            scaleType = ImageView.ScaleType.CENTER_CROP

            layoutParams = RelativeLayout.LayoutParams(imvSizeOtherPlaces, imvSizeOtherPlaces).apply {
                val margin = getDimension(R.dimen.space_48dp)
                setMargins(0, 0, margin, 0)
                // imvFirst must already be assigned here because its id is the anchor. The
                // creation order in this method follows these dependencies.
                addRule(RelativeLayout.START_OF, imvFirst.id)
            }
        }

        imvThird = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageResource(R.drawable.ic_account_circle)
            scaleType = ImageView.ScaleType.CENTER_CROP

            layoutParams = RelativeLayout.LayoutParams(imvSizeOtherPlaces, imvSizeOtherPlaces).apply {
                val margin = getDimension(R.dimen.space_48dp)
                setMargins(margin, 0, 0, 0)
                addRule(RelativeLayout.END_OF, imvFirst.id)
            }
        }

        val badgeFirstSize = getDimension(R.dimen.board_badge_number_1)
        val badgeOtherSize = getDimension(R.dimen.board_badge_other_number)
        icBadgeFirst = TextView(context).apply {
            id = View.generateViewId()
            // The badge style comes from setStyle, the background is a per-place shape, and the
            // fixed digit is centred inside the square badge.
            setStyle(R.style.TextBody_White_SingleLine)
            background = getDrawable(R.drawable.shape_top_three_badge_first)
            gravity = Gravity.CENTER
            text = "1"
            layoutParams = RelativeLayout.LayoutParams(badgeFirstSize, badgeFirstSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvFirst.id)
                addRule(RelativeLayout.ALIGN_START, imvFirst.id)
            }
        }

        icBadgeSecond = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_White_SingleLine)
            background = getDrawable(R.drawable.shape_top_three_badge_second)
            gravity = Gravity.CENTER
            text = "2"
            layoutParams = RelativeLayout.LayoutParams(badgeOtherSize, badgeOtherSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvSecond.id)
                addRule(RelativeLayout.ALIGN_START, imvSecond.id)
            }
        }

        icBadgeThird = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_White_SingleLine)
            background = getDrawable(R.drawable.shape_top_three_badge_third)
            gravity = Gravity.CENTER
            text = "3"
            layoutParams = RelativeLayout.LayoutParams(badgeOtherSize, badgeOtherSize).apply {
                addRule(RelativeLayout.ALIGN_TOP, imvThird.id)
                addRule(RelativeLayout.ALIGN_START, imvThird.id)
            }
        }

        tvNameFirst = TextView(context).apply {
            id = View.generateViewId()
            // The first-place name uses TextBody2_Blue, while the second and third places use
            // TextBody_Blue; the distance texts differ in the same way.
            setStyle(R.style.TextBody2_Blue)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvFirst.id)
                addRule(RelativeLayout.ALIGN_START, imvFirst.id)
                addRule(RelativeLayout.BELOW, imvFirst.id)
            }
        }

        tvNameSecond = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_Blue)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvSecond.id)
                addRule(RelativeLayout.ALIGN_START, imvSecond.id)
                addRule(RelativeLayout.BELOW, imvSecond.id)
            }
        }

        tvNameThird = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_Blue)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvThird.id)
                addRule(RelativeLayout.ALIGN_START, imvThird.id)
                addRule(RelativeLayout.BELOW, imvThird.id)
            }
        }

        tvDistanceFirst = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody2_Hint)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvFirst.id)
                addRule(RelativeLayout.ALIGN_START, imvFirst.id)
                // In this provisional layout the distance text sits directly below the name,
                // because the company lines have no rules yet.
                addRule(RelativeLayout.BELOW, tvNameFirst.id)
            }
        }

        tvDistanceSecond = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_Hint)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvSecond.id)
                addRule(RelativeLayout.ALIGN_START, imvSecond.id)
                addRule(RelativeLayout.BELOW, tvNameSecond.id)
            }
        }

        tvDistanceThird = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody_Hint)
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(warpContent(), warpContent()).apply {
                addRule(RelativeLayout.ALIGN_END, imvThird.id)
                addRule(RelativeLayout.ALIGN_START, imvThird.id)
                addRule(RelativeLayout.BELOW, tvNameThird.id)
            }
        }

        // The company views get no layout params here, so addView gives them RelativeLayout's
        // defaults until the onGlobalLayout block positions them.
        tvCompanyFirst = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextCaption_Orange)
            gravity = Gravity.CENTER_HORIZONTAL

        }
        tvCompanySecond = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextCaptionLest_Orange)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        tvCompanyThird = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextCaptionLest_Orange)
            gravity = Gravity.CENTER_HORIZONTAL
        }

        // The markers start at 0x0 with no rules. They have no visual role and serve only as
        // column anchors.
        marker1 = View(context).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(0, 0)
        }
        marker2 = View(context).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(0, 0)
        }
        marker3 = View(context).apply {
            id = View.generateViewId()
            layoutParams = RelativeLayout.LayoutParams(0, 0)
        }
        // Children are drawn in the order they are added, so the badges, added after the images,
        // draw over the avatar corners they are pinned to.
        addView(marker1)
        addView(marker2)
        addView(marker3)

        addView(imvFirst)
        addView(imvSecond)
        addView(imvThird)

        addView(icBadgeFirst)
        addView(icBadgeSecond)
        addView(icBadgeThird)

        addView(tvNameFirst)
        addView(tvNameSecond)
        addView(tvNameThird)

        addView(tvDistanceFirst)
        addView(tvDistanceSecond)
        addView(tvDistanceThird)

        addView(tvCompanyFirst)
        addView(tvCompanySecond)
        addView(tvCompanyThird)
    }
}
