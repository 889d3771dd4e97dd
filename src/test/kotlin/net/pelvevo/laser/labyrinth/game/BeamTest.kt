package net.pelvevo.laser.labyrinth.game

import net.pelvevo.laser.labyrinth.game.ui.view.BoardAssets
import net.pelvevo.laser.labyrinth.game.ui.view.GameView
import net.pelvevo.laser.labyrinth.game.ui.view.LevelState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The beam that GameView traces through a board's tiles, from the start tile in its bottom row. */
@RunWith(RobolectricTestRunner::class)
class BeamTest {

    @Before
    fun setUp() = resetState()

    /** Lays a board out as GameAdapter does and tells whether the taps solve it. */
    private fun solves(cells: String, start: Int, vararg taps: Int): Boolean {
        val rows = cells.length / 7
        val height = (320 * rows * 1.1f / 7.8f).toInt()
        var solved = false
        val view = GameView(app)
        view.setLevel(LevelState(rows, cells, start), BoardAssets(app, 320), 320, height)
        view.setLaserEnabled(true)
        view.setOnFinishListener { solved = true }
        view.layout(0, 0, 320, height)
        taps.forEach { view.tap(it, rows) }
        return solved
    }

    @Test
    fun mirrorsTurnTheBeamByARightAngleFromEverySide() {
        // Up the second column, then through both mirrors from all four sides to the lamp
        val board = "aaeafaa" + "efabaaa" + "aaaeeaa" + "faeaaaa" + "aaaaaaa"
        assertTrue(solves(board, 29, 17))
        assertFalse(solves(board, 29, 18))
    }

    @Test
    fun fieldsLampsAndStarsLetTheBeamPassBlocksAndTheLastLampStopIt() {
        assertTrue(solves("fbiaaab" + "aaaaaaa", 7, 0))
        assertFalse(solves("fbiadab" + "aaaaaaa", 7, 0))
        assertFalse(solves("fbiacab" + "aaaaaaa", 7, 0))
    }
}
