package net.pelvevo.laser.labyrinth.game

import android.app.Activity
import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import net.pelvevo.laser.labyrinth.game.room.AppDatabase
import net.pelvevo.laser.labyrinth.game.sound.SoundManager
import net.pelvevo.laser.labyrinth.game.ui.activity.GameActivity
import net.pelvevo.laser.labyrinth.game.ui.view.GameView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

val app: App get() = RuntimeEnvironment.getApplication() as App

/** The tiles to tap, board by board ("/" between boards), that solve each level of levels.json. */
val solutions = listOf(
    "43 / 47 / 45 / 24",
    "46 / 34 / 47 / 19",
    "43 / 44 / 28 / 42 46",
    "25 / 46 / 40 / 45",
    "39 40 28 / 46 25 26 / 26 27 47 / 33 39",
    "45 44 / 35 40 26 / 18 14 46 / 46 45 38",
    "6 / 21 24 54 / 33 47 29 / 47",
    "38 45 / 38 / 23 / 31",
    "16 7 / 32 31 10 8 / 1 22 0 21 / 43 28 29",
    "17 / 45 44 8 7 / 13 7 34 28 / 22 8 9"
).map { level -> level.split(" / ").map { board -> board.split(" ").map(String::toInt) } }

/**
 * LevelRepository and SoundManager keep their state in static fields, which outlive a test, and
 * animation frames are to wait for the clock, as on a device.
 */
fun resetState() {
    ShadowChoreographer.setPaused(true)
    (field(LevelRepository::class.java, "database") as AppDatabase?)?.close()
    listOf("jsonGames", "database", "rateUsShowed").forEach { clear(LevelRepository::class.java, it) }
    listOf("soundPool", "soundIds", "soundEnabled").forEach { clear(SoundManager::class.java, it) }
}

private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).run { isAccessible = true; get(null) }

private fun clear(type: Class<*>, name: String) = type.getDeclaredField(name).run { isAccessible = true; set(null, null) }

/** Lets the clock run, a frame or more; in steps, as a long jump skips the frames of animators started on the way. */
fun idle(millis: Long = 20) {
    for (step in 0 until millis step 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(100, millis - step)))
}

fun played(sound: Int): Boolean {
    val pool = field(SoundManager::class.java, "soundPool")
    return pool != null && shadowOf(pool as SoundPool).wasResourcePlayed(sound)
}

/** The map's "earned/maximum" star count. */
val Activity.stars get() = findViewById<TextView>(R.id.starCount).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

val Activity.nextStarted: Intent? get() = shadowOf(this).nextStartedActivity

/** Starts the app as Android does: the launcher activity that the manifest names. */
@Suppress("UNCHECKED_CAST")
fun launch(): ActivityController<Activity> {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().also { idle() }
}

fun startLevel(number: Int): GameActivity {
    val game = LevelRepository.getGames(app)[number - 1]
    val intent = GameActivity.newIntent(app, game)
    return Robolectric.buildActivity(GameActivity::class.java, intent).setup().get().also { idle() }
}

fun GameActivity.board(position: Int): GameView? =
    findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)?.itemView as GameView?

/** Taps a board's tile, given by its index in startedPosition, as a finger would. */
fun GameView.tap(index: Int, rows: Int = 8) {
    val cell = width / 7.8f
    val x = cell * (0.6f + 1.1f * (index % 7))
    val y = height - cell * (0.6f + 1.1f * (rows - 1 - index / 7))
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    idle()
}

/** Solves the level's boards in turn, letting the boards scroll in until the next one shows. */
fun GameActivity.play(number: Int) {
    solutions[number - 1].forEachIndexed { i, taps ->
        while (board(i + 1) == null) idle(500)
        taps.forEach { board(i + 1)!!.tap(it) }
    }
}
