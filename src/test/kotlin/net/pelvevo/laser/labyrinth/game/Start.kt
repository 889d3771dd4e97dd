/*
 * Prints one line per level, read from what each row displays rather than from the repository.
 */
package net.pelvevo.laser.labyrinth.game

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start command: starts the app under Robolectric and prints the level map. */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val map = launch().get()
        println("${map.javaClass.simpleName}, stars ${map.stars}")
        val grid = map.findViewById<RecyclerView>(R.id.recyclerView)
        for (position in 0 until grid.adapter!!.itemCount) {
            // Scrolling and idling lay the row out first; without this its view holder can be
            // missing and the !! fails.
            grid.scrollToPosition(position)
            idle()
            val row = grid.findViewHolderForAdapterPosition(position)!!.itemView
            // An earned star is drawn without a colour filter.
            val stars = listOf(R.id.star1, R.id.star2, R.id.star3).count { row.findViewById<ImageView>(it).colorFilter == null }
            val state = when {
                // Visible stars mean finished; a row with hidden stars is open only if it takes
                // clicks, and locked otherwise.
                row.findViewById<View>(R.id.stars).visibility == View.VISIBLE -> "finished, $stars of 3 stars"
                row.hasOnClickListeners() -> "open, the next to play"
                else -> "locked"
            }
            println("Level ${row.findViewById<TextView>(R.id.levelNumber).text}: $state")
        }
    }
}
