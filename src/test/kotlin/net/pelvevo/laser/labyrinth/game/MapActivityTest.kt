/*
 * Launches MapActivity under Robolectric and checks it through its rows. The grid holds ten levels
 * in three columns, each coloured as finished, open or locked, with unearned stars tinted. Saved
 * progress must appear both when the map resumes and after resetState and a new launch. The sound
 * switch, the store buttons and the grid spacing are checked too.
 */
package net.pelvevo.laser.labyrinth.game

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.pelvevo.laser.labyrinth.game.levels.JsonGame
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import net.pelvevo.laser.labyrinth.game.sound.SoundManager
import net.pelvevo.laser.labyrinth.game.ui.activity.GameActivity
import net.pelvevo.laser.labyrinth.game.ui.activity.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {

    @Before
    fun setUp() = resetState()

    /**
     * The !! fails if that position has no bound view holder, for instance when its row is off
     * screen.
     */
    private fun Activity.row(position: Int) =
        findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.numberColor() = findViewById<TextView>(R.id.levelNumber).currentTextColor

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /**
     * Gives one flag per star, true when the star carries a colour filter; Start counts the
     * untinted ones as earned, so a row with 2 stars reads false, false, true.
     */
    private fun View.tinted() = listOf(R.id.star1, R.id.star2, R.id.star3).map { findViewById<ImageView>(it).colorFilter != null }

    @Test
    fun startShowsTheLevelMap() {
        val map = launch().get()
        assertSame(app, App.instance)
        assertTrue(map is MapActivity)
        // Earned over the most possible: nothing is saved yet, and ten levels of three stars give
        // 30.
        assertEquals("0/30", map.stars)
        val grid = map.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(10, grid.adapter!!.itemCount)
        assertEquals(color(R.color.colorPrimary), map.row(0).numberColor())
        // Level 1 is the next to play and level 2 is still locked.
        assertEquals(color(R.color.lockedLevel), map.row(1).numberColor())
    }

    @Test
    fun tappingAnUnlockedLevelOpensItAndALockedOneDoesNothing() {
        val map = launch().get()
        // Level 2 is locked, so its click must start nothing.
        map.row(1).performClick()
        assertNull(map.nextStarted)
        map.row(0).performClick()
        val intent = map.nextStarted!!
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getParcelableExtra<JsonGame>("intent_level")!!.levelNumber)
    }

    @Test
    fun mapRowsShowProgressWhenTheMapComesBackAndAfterARestart() {
        val controller = launch()
        val games = LevelRepository.getGames(app)
        LevelRepository.saveProgress(app, games[0].objectId, 2)
        LevelRepository.saveProgress(app, games[1].objectId, 0)
        // The saves happen behind the open map, so it has to pause and resume to show them.
        controller.pause().resume()
        idle()
        // The same checks run on the resumed map and on a new map launched after resetState.
        for (map in listOf(controller.get(), resetState().let { launch().get() })) {
            assertEquals("2/30", map.stars)
            assertEquals(color(R.color.finishedLevel), map.row(0).numberColor())
            assertEquals(listOf(false, false, true), map.row(0).tinted())
            // Level 2 was saved with 0 stars, so all three are tinted even though it counts as
            // finished.
            assertEquals(listOf(true, true, true), map.row(1).tinted())
            // With levels 1 and 2 finished, level 3 becomes the one to play and shows no stars.
            assertEquals(color(R.color.colorPrimary), map.row(2).numberColor())
            assertEquals(View.GONE, map.row(2).findViewById<View>(R.id.stars).visibility)
            assertEquals(color(R.color.lockedLevel), map.row(3).numberColor())
        }
    }

    @Test
    fun mapButtonsSwitchTheSoundAndOpenTheStoreLink() {
        val map = launch().get()
        val sound = map.findViewById<ImageView>(R.id.soundView)
        fun icon(id: Int) = map.getDrawable(id)!!.constantState
        assertEquals(icon(R.drawable.ic_volume_up), sound.drawable.constantState)
        sound.performClick()
        assertEquals(icon(R.drawable.ic_volume_off), sound.drawable.constantState)
        // The switched-off sound must still hold after resetState.
        resetState()
        assertFalse(SoundManager.instance.isSoundEnabled(app))
        SoundManager.instance.playSound(app, SoundManager.SoundEffect.LASER)
        assertFalse(played(R.raw.laser))

        // This is the store page for the package; share only needs its text to start with it,
        // while rate us must open exactly it.
        val link = "https://play.google.com/store/apps/details?id=${app.packageName}"
        map.click(R.id.share)
        val chooser = map.nextStarted!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(link))
        map.click(R.id.rateUs)
        val store = map.nextStarted!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(link, store.dataString)
    }

    @Test
    fun levelsAreSpacedEvenlyInTheGrid() {
        val grid = launch().get().findViewById<RecyclerView>(R.id.recyclerView)
        val space = app.resources.getDimensionPixelSize(R.dimen.level_padding)
        val offsets = (0..3).map { position ->
            Rect().also { grid.getItemDecorationAt(0).getItemOffsets(it, grid.getChildAt(position), grid, RecyclerView.State()) }
        }
        // Outer edges get the whole space, the two gaps of a row share it; rows are a space apart
        assertEquals(Rect(space, space, space / 3, space), offsets[0])
        // Each cell's left and right offsets add up to 4/3 of space, so all three columns shrink
        // by the same width.
        assertEquals(Rect(2 * space / 3, space, 2 * space / 3, space), offsets[1])
        assertEquals(Rect(space / 3, space, space, space), offsets[2])
        // Position 3 starts the second row; its top is 0 because the row above already leaves
        // space below.
        assertEquals(Rect(space, 0, space / 3, space), offsets[3])
    }
}
