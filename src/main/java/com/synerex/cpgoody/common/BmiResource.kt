/*
 * Map a BMI value to its image icon, activity icon, description string and text colour. All four
 * mappings share the same cut-offs: exactly 0 means no BMI, then below 18.5, 18.5 to under 23, 23
 * to under 25, 25 to under 30, and 30 or above. The image icon also picks a Thai or English
 * variant from the current language on every call.
 */
package com.synerex.cpgoody.common

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.synerex.cpgoody.R
import com.synerex.cpgoody.utility.LocalManager

@DrawableRes
fun Float.getBmiIconId() : Int? =
    when{
        // Only this mapping returns null for zero; the other three return a grey or disabled
        // resource instead.
        this == 0F -> null
        this < 18.5 -> if(LocalManager.isThaiLang()) R.mipmap.ic_bmi_under_weight_th else R.mipmap.ic_bmi_under_weight_en
        this >= 18.5 && this < 23 ->  if(LocalManager.isThaiLang()) R.mipmap.ic_bmi_normal_weight_th else R.mipmap.ic_bmi_normal_weight_en
        // For example, 24.0 fails the earlier checks and lands here. Negative values land in the
        // under-weight branch, and NaN fails every comparison and reaches the last branch.
        this >= 23 && this < 25 -> if(LocalManager.isThaiLang()) R.mipmap.ic_bmi_over_weight_th else R.mipmap.ic_bmi_over_weight_en
        this >= 25 && this < 30 ->  if(LocalManager.isThaiLang()) R.mipmap.ic_bmi_obese_th else R.mipmap.ic_bmi_obese_en
        else ->  if(LocalManager.isThaiLang()) R.mipmap.ic_bmi_extremely_obese_th else R.mipmap.ic_bmi_extremely_obese_en
    }

@DrawableRes
fun Float.getActivityIconIdFromBmi() : Int =
    when{
        this == 0F ->  R.drawable.ic_run_grey
        this < 18.5 ->  R.drawable.ic_run_under_weight
        this >= 18.5 && this < 23 ->  R.drawable.ic_run_green
        this >= 23 && this < 25 ->  R.drawable.ic_run_over_weight
        this >= 25 && this < 30 ->  R.drawable.ic_run_obese
        else ->  R.drawable.ic_run_extremely_obese
    }

@StringRes
fun Float.getBmiDescriptionStringId() : Int =
    when{
        this == 0F -> R.string.can_not_calculate_bmi
        this < 18.5 -> R.string.under_weight
        this >= 18.5 && this < 23 ->  R.string.normal_weight
        this >= 23 && this < 25 -> R.string.over_weight
        this >= 25 && this < 30 ->  R.string.obese
        else ->  R.string.extremely_obese
    }

@ColorRes
fun Float.getBmiTextColorId(): Int =
    when{
        this == 0F ->  R.color.disable
        this < 18.5 ->  R.color.bmi_under_weight
        this >= 18.5 && this < 23 ->  R.color.bmi_normal_weight
        this >= 23 && this < 25 -> R.color.bmi_over_weight
        this >= 25 && this < 30 ->  R.color.bmi_obese
        else ->  R.color.bmi_extremely_obese
    }

/**
 * The plain wrapper has the same JVM signature as the extension, so it needs its own JVM name.
 */
@JvmName("getBmiIconIdOf")
fun getBmiIconId(bmi: Float) = bmi.getBmiIconId()
