package net.pelvevo.laser.labyrinth.game

import android.widget.TextView
import net.pelvevo.laser.labyrinth.game.ui.activity.MapActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        assertEquals("0/0", activity.findViewById<TextView>(R.id.starCount).text.toString())
    }
}
