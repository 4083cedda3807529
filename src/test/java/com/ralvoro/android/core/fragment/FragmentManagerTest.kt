/*
 * Robolectric tests for the fragment navigation extensions. Each test hosts fragments in an
 * activity whose content is a FrameLayout registered as FragmentContainer.id. It then checks the
 * back-stack count and the fragment list after replace, add, pop and child replacements.
 * HostScreen gives the child-fragment calls a nested container to fill.
 */
package com.ralvoro.android.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Its view is a bare FrameLayout carrying CHILD_CONTAINER_ID, which is the target of
 * replaceChildFragment.
 */
class HostScreen : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = CHILD_CONTAINER_ID }

    companion object {
        const val CHILD_CONTAINER_ID = 0x7f0f0002
    }
}

@RunWith(RobolectricTestRunner::class)
class FragmentManagerTest {

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = CONTAINER_ID })
        // FragmentContainer.id is shared global state. setUp sets it for every test and tearDown
        // resets it to NO_ID, so no test depends on another.
        FragmentContainer.id = CONTAINER_ID
    }

    @After
    fun tearDown() {
        FragmentContainer.id = View.NO_ID
    }

    @Test
    fun replaceStacksThePreviousScreenAndPopBringsItBack() {
        val first = Fragment()
        activity.replaceFragment(first, addToBackStack = false)
        // Replacing from inside a fragment changes the activity's stack. With the default flag the
        // swap is recorded, which gives a count of 1.
        first.replaceFragment(Fragment())
        assertEquals(1, activity.fragmentBackStackCount())

        // Popping puts first back as the only fragment and resumes it.
        activity.popFragment()
        assertEquals(listOf(first), activity.fragments())
        assertTrue(first.isResumed)
        // Popping an empty back stack changes nothing
        activity.popFragment(2)
        assertEquals(listOf(first), activity.fragments())
    }

    @Test
    fun clearingReplaceLeavesOnlyTheNewScreenAndNothingToGoBackTo() {
        val signIn = Fragment()
        activity.replaceFragment(Fragment(), addToBackStack = false)
        activity.addFragment(Fragment())
        activity.replaceFragment(signIn)
        val main = Fragment()
        // clearBackStack drops every earlier back-stack entry, so main is the only fragment left
        // and nothing remains to pop.
        signIn.replaceFragment(main, addToBackStack = false, clearBackStack = true)

        assertEquals(listOf(main), activity.fragments())
        assertEquals(0, activity.fragmentBackStackCount())
    }

    @Test
    fun withoutAContainerNothingIsReplaced() {
        FragmentContainer.id = View.NO_ID
        // With NO_ID as the container, replaceFragment adds nothing and does not throw.
        activity.replaceFragment(Fragment())
        assertEquals(0, activity.fragmentCount())
    }

    @Test
    fun switchingTabsKeepsOneChildScreen() {
        val host = HostScreen()
        // A host that has not been attached yet has no child fragments.
        assertEquals(0, host.childFragmentCount)
        activity.replaceFragment(host, addToBackStack = false)

        // With popUpTo set, the second replace takes the first child's place, leaving one child
        // and one back-stack entry.
        host.replaceChildFragment(HostScreen.CHILD_CONTAINER_ID, Fragment(), popUpTo = true)
        val second = Fragment()
        host.replaceChildFragment(HostScreen.CHILD_CONTAINER_ID, second, popUpTo = true)

        assertEquals(listOf(second), host.childFragments())
        assertEquals(1, host.childFragmentBackStackCount())
    }

    companion object {
        private const val CONTAINER_ID = 0x7f0f0001
    }
}
