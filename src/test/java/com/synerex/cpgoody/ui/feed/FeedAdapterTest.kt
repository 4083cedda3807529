/*
 * Checks FeedAdapter's relative time label by binding a single News row whose createAt lies a set
 * time before now, formatted as yyyy-MM-dd HH:mm:ss. The label is read from tv_time. Each case
 * sits well inside its bucket, so the small delay before binding does not change the result.
 */
package com.synerex.cpgoody.ui.feed

import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.feature.news.News
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FeedAdapterTest {

    private val parent: FrameLayout by lazy {
        FrameLayout(Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get())
    }

    /**
     * Measured from the wall clock, which is also what the label is worked out against when the
     * row is bound.
     */
    private fun ago(millis: Long) = Date(System.currentTimeMillis() - millis)

    /** The time label of a news row created at [created]. */
    private fun timeLabel(created: Date): String {
        // Uses the same pattern and default locale for writing the time as the row uses for
        // reading it back.
        val createAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(created)
        val adapter = FeedAdapter(false).apply { updateFeedAdapter(arrayListOf(News(createAt = createAt))) }
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView.findViewById<TextView>(R.id.tv_time).text.toString()
    }

    @Test
    fun elapsedTimeGivesRelativeLabels() {
        val text = { id: Int -> parent.context.getString(id) }
        // 30 s gives "just now"; 90 s is 1.5 minutes and floors to "1 min"; 330 s is 5.5 minutes
        // and gives "5 mins".
        assertEquals(text(R.string.just_now), timeLabel(ago(30_000)))
        assertEquals("1 ${text(R.string.min)}", timeLabel(ago(90_000)))
        assertEquals("5 ${text(R.string.mins)}", timeLabel(ago(330_000)))
        // 5,400,000 ms is 90 minutes and gives "1 hour"; 10,860,000 ms is 181 minutes and gives "3
        // hours".
        assertEquals("1 ${text(R.string.hour)}", timeLabel(ago(5_400_000)))
        assertEquals("3 ${text(R.string.hours)}", timeLabel(ago(10_860_000)))
        // 108,000,000 ms is 30 hours, which is labelled yesterday, with its clock time in HH:mm.
        val yesterday = ago(108_000_000)
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault()).format(yesterday)
        assertEquals("${text(R.string.yesterday)} ${text(R.string.at_time)} $clock", timeLabel(yesterday))
    }
}
