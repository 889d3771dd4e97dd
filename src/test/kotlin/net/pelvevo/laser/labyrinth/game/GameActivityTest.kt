package net.pelvevo.laser.labyrinth.game

import android.view.View
import android.widget.TextView
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    @Before
    fun setUp() = resetState()

    @Test
    fun everyLevelIsWonByTappingItsMirrors() {
        LevelRepository.setRateUsShowed(true)
        for (number in 1..10) {
            val activity = startLevel(number)
            activity.play(number)
            idle(400)
            assertEquals("Level $number completed", activity.findViewById<TextView>(R.id.levelCompleted).text)
            assertTrue(played(R.raw.finish))
            val next = activity.findViewById<View>(R.id.next).visibility
            assertEquals(if (number < 10) View.VISIBLE else View.GONE, next)
            val game = LevelRepository.getGames(app)[number - 1]
            assertTrue(game.finished)
            println("level $number stars ${game.stars}")
        }
    }
}
