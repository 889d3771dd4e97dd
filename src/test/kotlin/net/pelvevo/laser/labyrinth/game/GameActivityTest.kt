/*
 * Drives GameActivity under Robolectric with animation frames paused, so time passes only through
 * idle and boards change only through simulated taps. Each test starts a level through the
 * Fixtures helpers, moves the clock, and then checks the views, the sounds that were played, the
 * intents that were started and the progress that LevelRepository kept. resetState runs before
 * each test, so each test starts from the assets and the stored preferences and not from cached
 * statics.
 */
package net.pelvevo.laser.labyrinth.game

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import net.pelvevo.laser.labyrinth.game.levels.JsonGame
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import net.pelvevo.laser.labyrinth.game.ui.activity.GameActivity
import net.pelvevo.laser.labyrinth.game.ui.view.ProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    @Before
    fun setUp() = resetState()

    private fun GameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun GameActivity.visibility(id: Int) = findViewById<View>(id).visibility

    private val GameActivity.progress get() = findViewById<ProgressView>(R.id.progressView).progress

    /** The collected stars that have flown into their places in the dialog. */
    private fun GameActivity.starsInPlace() = listOf(R.id.animateStar1, R.id.animateStar2, R.id.animateStar3)
        .map { findViewById<View>(it) }
        .count { it.visibility == View.VISIBLE && it.translationX == 0f && it.translationY == 0f }

    /**
     * Reads the level that a started intent carries in its intent_level extra; the !! makes a
     * missing intent or extra fail the test at once.
     */
    private fun level(intent: Intent?) = intent!!.getParcelableExtra<JsonGame>("intent_level")!!.levelNumber

    @Test
    fun playCountsDownThenScrollsWhileTapsTurnTheMirrors() {
        val activity = startLevel(2)
        // These heights match the formula BeamTest's solves uses, 320 * rows * 1.1 / 7.8 on a
        // 320-pixel-wide board: one row gives 45 and eight rows give 361.
        assertEquals(45, activity.board(0)!!.height)
        assertEquals(361, activity.board(1)!!.height)
        val top = activity.board(1)!!.top
        // At about 2.5 s the progress bar is half full, but the board keeps its place until about
        // 5 s, and two seconds later it has moved down.
        idle(2480)
        assertEquals(0.5f, activity.progress, 0.01f)
        idle(2500)
        assertEquals(top, activity.board(1)!!.top)
        idle(2000)
        assertTrue(activity.progress > 0f)
        assertTrue(activity.board(1)!!.top > top)

        // Board 2 stays dark until board 1 is solved: a tap on it turns nothing
        activity.board(2)!!.tap(34)
        assertFalse(played(R.raw.laser))
        // A mirror off the beam turns silently
        activity.board(1)!!.tap(14)
        assertFalse(played(R.raw.laser))
        activity.board(1)!!.tap(46)
        // Tile 46 is the whole solution of level 2's first board, so this tap lights the beam,
        // picks up the star and shows the star animation, which is gone again within a second.
        assertTrue(played(R.raw.laser))
        assertTrue(played(R.raw.star_pick))
        assertEquals(View.VISIBLE, activity.visibility(R.id.starAnimation))
        idle(1000)
        assertEquals(View.GONE, activity.visibility(R.id.starAnimation))
        // Board 1 solved lights board 2, whose star now flies too
        activity.board(2)!!.tap(34)
        assertEquals(View.VISIBLE, activity.visibility(R.id.starAnimation))
    }

    @Test
    fun everyLevelIsWonByTappingItsMirrors() {
        // Marking the rating as already asked keeps level 10's rating dialog from interrupting
        // this run.
        LevelRepository.setRateUsShowed(true)
        for (number in 1..10) {
            val activity = startLevel(number)
            activity.play(number)
            idle(400)
            assertEquals("Level $number completed", activity.text(R.id.levelCompleted))
            assertTrue(played(R.raw.finish))
            // Level 10 is the last of the ten solved levels, so only it hides the next button.
            assertEquals(if (number < 10) View.VISIBLE else View.GONE, activity.visibility(R.id.next))
            val game = LevelRepository.getGames(app)[number - 1]
            assertTrue(game.finished)
            assertEquals(3, game.stars)
            // The collected stars fly in one by one, timed on background threads
            for (wait in 1..30) if (activity.starsInPlace() < 3) Thread.sleep(100).also { idle(100) }
            assertEquals(3, activity.starsInPlace())
        }
        // Ten levels at three stars each give 30, the same as maxStars' size * 3.
        assertEquals("30/30", launch().get().stars)
    }

    @Test
    fun anUnsolvedBoardReachingTheBottomLosesTheLevel() {
        val activity = startLevel(2)
        // The countdown plus enough scrolling for the untouched first board to reach the bottom.
        idle(5000 + 15000)
        assertEquals("Level 2 failed", activity.text(R.id.levelCompleted))
        assertTrue(played(R.raw.fail))
        assertEquals(View.GONE, activity.visibility(R.id.next))
        assertEquals(View.VISIBLE, activity.visibility(R.id.restart))
        // A lost level shows no earned stars and leaves the level unfinished in the repository.
        assertEquals(View.INVISIBLE, activity.visibility(R.id.star1))
        assertEquals(0, activity.starsInPlace())
        assertFalse(LevelRepository.getGames(app)[1].finished)
    }

    @Test
    fun restartOpensTheSameLevelAndNextTheNextOne() {
        val activity = startLevel(1)
        activity.play(1)
        idle(400)
        // Restart starts the same level and finishes this activity, yet the next button still
        // answers on the finishing activity.
        activity.click(R.id.restart)
        assertEquals(1, level(activity.nextStarted))
        assertTrue(activity.isFinishing)
        activity.click(R.id.next)
        assertEquals(2, level(activity.nextStarted))
    }

    @Test
    fun completingLevelTenAsksOnceForARating() {
        val activity = startLevel(10)
        activity.play(10)
        // With the rating not yet asked, finishing level 10 raises the dialog, and its positive
        // button opens the store page that StoreOpener builds.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(400)
        val store = activity.nextStarted!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", store.dataString)
        assertEquals("Level 10 completed", activity.text(R.id.levelCompleted))

        // Once ever: the answer is kept when the app starts again
        resetState()
        // resetState nulled the cached flag, so this reads the value that the earlier answer
        // stored in preferences.
        assertTrue(LevelRepository.isRateUsShowed())
        val again = startLevel(10)
        again.play(10)
        idle(400)
        // With the flag stored, no dialog appears and no store intent is started.
        assertNull(again.nextStarted)
        assertEquals("Level 10 completed", again.text(R.id.levelCompleted))
    }

    @Test
    fun levelOneShowsTheHandUntilItsFirstBoardIsSolved() {
        val activity = startLevel(1)
        assertEquals(View.VISIBLE, activity.visibility(R.id.hand))
        idle(6000)
        // Past the countdown, level one's progress still reads 1; only after the first board's
        // solving tap does it drop below 1.
        assertEquals(1f, activity.progress, 0f)
        activity.board(1)!!.tap(solutions[0][0][0])
        assertEquals(View.GONE, activity.visibility(R.id.hand))
        idle(1000)
        assertTrue(activity.progress < 1f)
    }
}
