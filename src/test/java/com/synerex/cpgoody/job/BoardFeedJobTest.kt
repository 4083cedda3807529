/*
 * Drives the Board and Feed tabs under Robolectric while other members act directly on the backend
 * through its HTTP API. Each test resets JobHost, seeds data with api calls, such as signups,
 * walks, news posts and likes, and only then opens a tab through open. The admin token is fetched
 * lazily on first use and shared by the seeding helpers within a test. Feed checks read the
 * visible rows of the RecyclerView as text lists, polled through waitForRows, so assertions depend
 * on what is laid out on screen.
 */
package com.synerex.cpgoody.job

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synerex.cpgoody.JobHost
import com.synerex.cpgoody.JobHost.api
import com.synerex.cpgoody.JobHost.png
import com.synerex.cpgoody.JobHost.pull
import com.synerex.cpgoody.JobHost.token
import com.synerex.cpgoody.JobHost.waitForChild
import com.synerex.cpgoody.JobHost.screen
import com.synerex.cpgoody.JobHost.signIn
import com.synerex.cpgoody.JobHost.texts
import com.synerex.cpgoody.JobHost.view
import com.synerex.cpgoody.JobHost.waitUntil
import com.synerex.cpgoody.R
import com.synerex.cpgoody.ui.board.BoardScreen
import com.synerex.cpgoody.ui.board.RankingFragment
import com.synerex.cpgoody.ui.board.TrophyFragment
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.feed.CreateNewsBottomSheet
import com.synerex.cpgoody.ui.feed.FeedScreen
import com.synerex.cpgoody.ui.feed.NewsImageDialog
import com.synerex.cpgoody.ui.feed.userlike.UserLikeBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Board and Feed tabs, signed in as the admin; other members act through the backend's HTTP API. */
@RunWith(RobolectricTestRunner::class)
class BoardFeedJobTest {
    /**
     * A getter, so each access reads the current JobHost.backend rather than one captured before
     * reset.
     */
    private val backend get() = JobHost.backend

    /**
     * Runs before the lazy admin token is first read, so that token belongs to the reset backend.
     */
    @Before
    fun setUp() = JobHost.reset()

    private val admin by lazy { token(backend.adminEmail, backend.adminPassword) }

    /**
     * Records a walk (record_type 1) of the given steps on today for the member holding the token.
     */
    private fun walk(token: String, steps: Int) = api(token, "api/activity/record/en",
        "date" to LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), "record_type" to 1, "distance" to steps)

    /** Signs a member up in [company] and returns the member's token, after [steps] walked when above 0. */
    private fun member(name: String, company: Int, steps: Int = 0): String {
        // Email is derived from the name, so each name may sign up once per test.
        api(null, "api/signup", "first_name" to name, "last_name" to "Test", "email" to "${name.lowercase()}@x.test", "company_id" to company)
        // The password is taken from the last mail in the backend's outbox, so no other signup may
        // come between these two calls.
        return token("${name.lowercase()}@x.test", backend.outbox.last().password).also { if (steps > 0) walk(it, steps) }
    }

    /**
     * Type 1 is plain news and type 2 an activity that shows a Join button; returns the new
     * news_id from the response body.
     */
    private fun post(text: String, type: Int = 1, vararg more: Pair<String, Any>) =
        api(admin, "api/news/store", "news_type" to type, "body" to text, *more)["body"].asJsonObject["news_id"].asInt

    /** Signs the admin in and opens the bottom-navigation [tab]; returns the tab's screen. */
    private inline fun <reified T : Fragment> open(tab: Int): T {
        // Launching and signing in happen here, so seeding through api must be done before open is
        // called.
        val activity = JobHost.launch()
        signIn(activity)
        val main = activity.screen()!!
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        // The tab counts as open only when the navigation host holds a resumed fragment of type T.
        waitUntil("tab") { main.childFragmentManager.findFragmentById(R.id.navigation_host_fragment).let { it is T && it.isResumed } }
        return main.childFragmentManager.findFragmentById(R.id.navigation_host_fragment) as T
    }

    /**
     * Only children laid out by the RecyclerView are returned, not every adapter item.
     */
    private fun FeedScreen.rows(): List<View> = view<RecyclerView>(R.id.feed_list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    /**
     * On timeout the failure message reports adapter count, child count and list size, to tell
     * unloaded data from an unmeasured list.
     */
    private fun FeedScreen.waitForRows(what: String, seconds: Int = 15, done: (List<List<String>>) -> Boolean) =
        try { waitUntil(what, seconds) { done(rows().map { texts(it) }) } } catch (e: AssertionError) { val l = view<RecyclerView>(R.id.feed_list); throw AssertionError("$what: ${l.adapter?.itemCount} items, ${l.childCount} children, ${l.width}x${l.height}, ${rows().map { texts(it) }}") }

    /** The image a user picks in the gallery, once the permission is answered. */
    private fun pickImage(sheet: Fragment) {
        JobHost.pickImage(sheet, R.id.btn_add_image)
        // The remove-image layout becomes visible once an image is attached, which marks the pick
        // as done.
        waitUntil("picked image") { sheet.view<View>(R.id.remove_news_image_layout).isShown }
    }

    @Test
    fun rankingsShowPodiumListAndOwnRow() {
        walk(admin, 1000)
        // With the admin, company 1 has five members; Eve and Fay add companies 2 and 3, giving
        // three companies and seven members in all.
        listOf("Ann" to 9000, "Ben" to 8000, "Cat" to 7000, "Dan" to 6000).forEach { (n, s) -> member(n, 1, s) }
        member("Eve", 2, 5000); member("Fay", 3, 4000)
        val board = open<BoardScreen>(R.id.menu_board)
        val pager = board.view<ViewPager>(R.id.board_pager)
        /** The texts of ranking page [type] once loaded, and the size of its list. */
        fun page(type: Int): Pair<List<String>, Int> {
            // Pager items are zero-based while ranking types start at 1, so type 1 is item 0.
            pager.currentItem = type - 1
            lateinit var page: Fragment
            waitUntil("ranking $type") {
                page = board.childFragmentManager.fragments.find { it is RankingFragment && it.arguments?.getInt("type") == type } ?: return@waitUntil false
                // Returns false until the page exists and its ranking list has at least one item.
                page.view?.findViewById<RecyclerView>(R.id.ranking_list)?.adapter?.itemCount ?: 0 > 0
            }
            return texts(page.requireView()) to page.view<RecyclerView>(R.id.ranking_list).adapter!!.itemCount
        }
        val (company, inCompany) = page(1)
        // The admin walked least in company 1, so the own row shows rank 5.
        assertTrue(company.toString(), company.containsAll(listOf("Ann", "Ben", "Cat", "In company : 5", "23.6 km", "Admin Goody", "5", "0.8 km")))
        val (companies, between) = page(2)
        assertTrue(companies.toString(), companies.containsAll(listOf("Fresh Mart", "City Stores", "Farm Foods", "Between companies : 3")) && "Admin Goody" !in companies)
        val (members, all) = page(3)
        assertTrue(members.toString(), members.containsAll(listOf("Excellent work (top 100)", "Admin Goody", "7")))
        // List sizes expected from the seeding: 5 in company, 3 companies and 7 members overall.
        assertEquals(listOf(5, 3, 7), listOf(inCompany, between, all))
    }

    @Test
    fun trophiesShowCountAndDescriptionOnTap() {
        walk(admin, 1000)
        val board = open<BoardScreen>(R.id.menu_board)
        // Item 3 is the fourth page, after the three ranking pages.
        board.view<ViewPager>(R.id.board_pager).currentItem = 3
        lateinit var trophies: TrophyFragment
        waitUntil("trophies") {
            trophies = board.childFragmentManager.fragments.filterIsInstance<TrophyFragment>().firstOrNull() ?: return@waitUntil false
            // The grid is ready when all six trophies are listed.
            trophies.view?.findViewById<RecyclerView>(R.id.trophy_grid)?.adapter?.itemCount == 6
        }
        // One trophy is expected after the admin's single record.
        assertTrue(texts(trophies.requireView()).toString(), "1 Trophies" in texts(trophies.requireView()))
        val grid = trophies.view<RecyclerView>(R.id.trophy_grid)
        grid.getChildAt(0).findViewById<View>(R.id.trophy_image).performClick()
        assertEquals("Add your first record", JobHost.alertMessage())
        ShadowDialog.getLatestDialog().dismiss()
        // Child 2 is the third trophy in the grid; its description is the total-distance goal.
        grid.getChildAt(2).findViewById<View>(R.id.trophy_image).performClick()
        assertEquals("Run 42.195 km in total", JobHost.alertMessage())
    }

    @Test
    fun feedShowsNewsAndPullsNewOnes() {
        post("Morning walk on Friday"); post("Join the city run", 2)
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 2 }
        val rows = feed.rows().map { texts(it) }
        // The newest post comes first, so row 0 is the activity post with its Join button.
        assertTrue(rows.toString(), rows[0].containsAll(listOf("Admin Goody", "Join the city run", "Join")) && rows[1].contains("Morning walk on Friday"))
        assertTrue(rows.toString(), "Join" !in rows[1])
        post("Healthy lunch talk")
        // Pulling the refresh layout must reload the list with the new post on top and three items
        // in total.
        feed.view<SwipeRefreshLayout>(R.id.feed_layout).pull()
        feed.waitForRows("refreshed feed") { "Healthy lunch talk" in it[0] && feed.view<RecyclerView>(R.id.feed_list).adapter!!.itemCount == 3 }
    }

    @Test
    fun likeAndUnlikeNews() {
        // Ann likes the walk post, which becomes row 1 beneath the newer activity post.
        val walk = post("Morning walk on Friday"); post("Join the city run", 2)
        api(member("Ann", 1), "api/news/like", "news_id" to walk)
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 2 }
        fun count(row: Int) = feed.rows()[row].findViewById<TextView>(R.id.like_count_label).text.toString()
        feed.rows()[1].findViewById<View>(R.id.like_button).performClick()
        // Admin's like raises the walk post from Ann's 1 like to 2.
        waitUntil("liked") { count(1) == "2" }
        feed.rows()[0].findViewById<View>(R.id.like_button).performClick()
        waitUntil("second liked") { count(0) == "1" }
        feed.rows()[1].findViewById<View>(R.id.like_button).performClick()
        // Tapping row 1 again removes the admin's like, back to Ann's 1, while row 0 keeps its 1.
        waitUntil("unliked") { count(1) == "1" && count(0) == "1" }
    }

    @Test
    fun seeWhoLikedNews() {
        val id = post("Morning walk on Friday")
        listOf("Ann", "Ben").forEach { api(member(it, 1), "api/news/like", "news_id" to id) }
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 1 }
        feed.rows()[0].findViewById<View>(R.id.layout_userlike).performClick()
        val sheet = waitForChild<UserLikeBottomSheet>(feed)
        // Whitespace runs are collapsed so names split across lines still compare as single
        // strings.
        fun likers() = texts(sheet.requireView()).map { it.replace(Regex("\\s+"), " ").trim() }
        waitUntil("likers") { likers().containsAll(listOf("2", "Ann Test", "Ben Test")) }
        // Cat is in company 2, so likes are listed across companies and the count becomes 3.
        api(member("Cat", 2), "api/news/like", "news_id" to id)
        sheet.view<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout).pull()
        // The refresh indicator must be on right after the pull, before new data arrives.
        assertTrue(sheet.view<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout).isRefreshing)
        waitUntil("refreshed likers") { likers().containsAll(listOf("3", "Cat Test")) }
        sheet.view<View>(R.id.btn_remove).performClick()
        waitUntil("sheet closed") { feed.childFragmentManager.fragments.none { it is UserLikeBottomSheet } }
    }

    @Test
    fun newsImageOpensFullScreen() {
        // The image is sent with the post so the row shows a news image.
        post("Morning walk on Friday", 1, "news_image" to png())
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 1 }
        feed.rows()[0].findViewById<View>(R.id.news_image).performClick()
        val dialog = waitForChild<NewsImageDialog>(feed)
        assertTrue(dialog.dialog!!.isShowing && dialog.view<View>(R.id.news_image).isShown)
        // A tap on the full-screen image closes the dialog.
        dialog.view<View>(R.id.news_image).performClick()
        waitUntil("image closed") { feed.childFragmentManager.fragments.none { it is NewsImageDialog } }
    }

    @Test
    fun adminPublishesNewsAndActivity() {
        val feed = open<FeedScreen>(R.id.menu_feed)
        val toolbar = feed.view<Toolbar>(R.id.toolbar)
        fun publish(menu: String, text: String, withImage: Boolean) {
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
            val menuSheet = waitForChild<MenuBottomSheet>(feed)
            menuSheet.requireView().findViewById<View>(R.id.menu_list).let { list ->
                (0 until (list as android.view.ViewGroup).childCount).map { list.getChildAt(it) }.first { it is TextView && it.text == menu }.performClick()
            }
            val sheet = waitForChild<CreateNewsBottomSheet>(feed)
            // Sharing with empty content must be refused with a toast first.
            sheet.view<View>(R.id.btn_share).performClick()
            assertEquals("Please enter the content", ShadowToast.getTextOfLatestToast())
            if (withImage) pickImage(sheet)
            sheet.view<TextView>(R.id.edt_content).text = text
            sheet.view<View>(R.id.btn_share).performClick()
            // Publishing may take longer, so up to 30 seconds are allowed for the post to reach
            // row 0.
            feed.waitForRows("published $text", 30) { it.isNotEmpty() && text in it[0] }
        }
        publish("News", "Stairs day on Monday", true)
        publish("Activity", "Join the city run", false)
        val rows = feed.rows()
        // The activity published last is on top with a Join button; the earlier news row has its
        // image and no Join button.
        assertTrue(rows[0].findViewById<View>(R.id.btn_join_activity).isShown)
        assertTrue(!rows[1].findViewById<View>(R.id.btn_join_activity).isShown && rows[1].findViewById<View>(R.id.news_image).isShown)
    }

    @Test
    fun joinActivityWithImageAndRemark() {
        post("Join the city run", 2)
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 1 }
        feed.rows()[0].findViewById<View>(R.id.btn_join_activity).performClick()
        val sheet = waitForChild<CreateNewsBottomSheet>(feed)
        // Joining reuses the create sheet with its share button labelled Send.
        assertEquals("Send", sheet.view<TextView>(R.id.btn_share).text.toString())
        sheet.view<View>(R.id.btn_share).performClick()
        // A join needs a picture, so sending without one is refused by a toast.
        assertEquals("Please add a picture", ShadowToast.getTextOfLatestToast())
        pickImage(sheet)
        sheet.view<TextView>(R.id.edt_content).text = "I ran 5 km"
        sheet.view<View>(R.id.btn_share).performClick()
        assertEquals("Thank you for joining this activity.", JobHost.alertMessage())
    }

    @Test
    fun adminDeletesNews() {
        post("Morning walk on Friday"); post("Join the city run", 2)
        val feed = open<FeedScreen>(R.id.menu_feed)
        feed.waitForRows("feed") { it.size == 2 }
        // A long press on any row enters edit mode, showing a cancel button and a remove button on
        // every row.
        feed.rows()[1].performLongClick()
        waitUntil("edit mode") { feed.view<View>(R.id.btn_cancel).isShown && feed.rows().all { it.findViewById<View>(R.id.btn_remove).isShown } }
        // Row 0 is the newer activity post, so the walk news is the one left.
        feed.rows()[0].findViewById<View>(R.id.btn_remove).performClick()
        assertEquals("Delete this news?", JobHost.alertMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        feed.waitForRows("deleted") { it.size == 1 && "Morning walk on Friday" in it[0] }
        // Edit mode ends after the delete, hiding the cancel and remove buttons.
        assertTrue(!feed.view<View>(R.id.btn_cancel).isShown && !feed.rows()[0].findViewById<View>(R.id.btn_remove).isShown)
    }
}
