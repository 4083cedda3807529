/*
 * Checks that CurvesLayout draws its curve with no background set and rebuilds the curve when its
 * height changes after layout, by reading the private path by reflection.
 */
package com.synerex.cpgoody.ui.component

import android.graphics.Path
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CurvesLayoutTest {
    @Test
    fun curveIsDrawnWithoutBackgroundAndFollowsASetterAfterLayout() {
        val curves = CurvesLayout(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 100) }
        // willNotDraw must be false even though no background was set.
        assertFalse(curves.willNotDraw())
        curves.setCurvesHeight(16)
        val path = CurvesLayout::class.java.getDeclaredField("path").apply { isAccessible = true }.get(curves) as Path
        // The convex bottom curve's control point lies curvesHeight below the bottom edge.
        assertEquals(116f, RectF().also { path.computeBounds(it, true) }.bottom)
    }
}
