/*
 * Checks level progress storage under Robolectric. Saving writes the database file, a stored score
 * only rises, and progress outlives resetState, which stands for an app restart here. The second
 * test checks level order, the star ceiling and next-level lookup.
 */
package net.pelvevo.laser.labyrinth.game

import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelRepositoryTest {

    @Before
    fun setUp() = resetState()

    @Test
    fun progressIsKeptInTheDatabaseAndOnlyABetterScoreReplacesIt() {
        val id = LevelRepository.getGames(app)[0].objectId
        LevelRepository.saveProgress(app, id, 1)
        assertTrue(app.getDatabasePath("db.sqlite").exists())
        LevelRepository.saveProgress(app, id, 3)
        // Saving 2 after 3 must be dropped, so the score stays at 3.
        LevelRepository.saveProgress(app, id, 2)
        assertEquals(3, LevelRepository.getGames(app)[0].stars)

        // The app starts again over the same file
        resetState()
        val games = LevelRepository.getGames(app)
        assertEquals(3, games[0].stars)
        assertTrue(games[0].finished)
        // Only level 1 holds stars, so the total is 3 and level 2 is the first unfinished level.
        assertEquals(3, LevelRepository.totalStars(games))
        assertEquals(2, LevelRepository.firstUnfinishedLevel(games))
    }

    @Test
    fun levelsFollowInOrderAndTheLastHasNoNext() {
        val games = LevelRepository.getGames(app)
        assertEquals((1..10).toList(), games.map { it.levelNumber })
        assertEquals(30, LevelRepository.maxStars(games))
        // Copies are passed so the lookup has to match by value, not by the same object.
        assertEquals(games[1], LevelRepository.nextGame(app, games[0].copy()))
        assertNull(LevelRepository.nextGame(app, games[9].copy()))
        assertEquals(1, LevelRepository.firstUnfinishedLevel(games))
        games.forEach { LevelRepository.saveProgress(app, it.objectId, 0) }
        // A score of 0 still finishes a level, so with all ten saved the answer is 11, one past
        // the last.
        assertEquals(11, LevelRepository.firstUnfinishedLevel(games))
    }
}
