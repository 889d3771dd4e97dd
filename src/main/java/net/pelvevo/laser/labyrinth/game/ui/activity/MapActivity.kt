/*
 * Shows the level-selection map as a three-column grid of levels, with a stars-earned counter and
 * share, rate and sound buttons. onCreate sets the animation scale and wires the buttons. onResume
 * reads the games from LevelRepository on every pass, so totals and the current level track
 * progress made since the screen was last shown. The grid's layout, spacing and adapter are built
 * only on the first resume; later resumes only move the current level and redraw.
 */
package net.pelvevo.laser.labyrinth.game.ui.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.pelvevo.laser.labyrinth.game.R
import net.pelvevo.laser.labyrinth.game.utils.StoreOpener
import net.pelvevo.laser.labyrinth.game.sound.SoundManager
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import net.pelvevo.laser.labyrinth.game.ui.adapter.LevelAdapter
import net.pelvevo.laser.labyrinth.game.ui.adapter.SpacingItemDecoration
import net.pelvevo.laser.labyrinth.game.ui.adapter.SpacingItemDecoration.SpacingConfig

class MapActivity : AppCompatActivity() {

    /**
     * If the global animator duration scale is not 1.0, forces 1.0 for this process so value
     * animations run at normal speed.
     */
    private fun fixAnimatorDurationScale() {
        val newValue = 1.0f

        // Settings.Global exists only from API 17, so older devices skip the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return
        }

        // A missing setting reads as 0f, which also differs from 1.0 and triggers the override.
        val currentValue = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        if (currentValue != newValue) {
            try {
                // setDurationScale is looked up with a primitive float parameter and invoked with
                // a null receiver as a static method; any Throwable from the lookup or call is
                // swallowed, so the screen still opens.
                ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType)
                        .invoke(null, newValue)
            } catch (e: Throwable) {
                // Failures of the reflective call are ignored
            }

        }
    }

    /**
     * The stored sound preference alone picks the icon.
     */
    private fun updateSoundIcon() {
        if (SoundManager.instance.isSoundEnabled(applicationContext)) {
            findViewById<ImageView>(R.id.soundView).setImageResource(R.drawable.ic_volume_up)
        } else {
            findViewById<ImageView>(R.id.soundView).setImageResource(R.drawable.ic_volume_off)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixAnimatorDurationScale()
        setContentView(R.layout.activity_map)
        findViewById<ImageView>(R.id.share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dshare")
                sharingIntent.type = "text/plain"
                startActivity(Intent.createChooser(sharingIntent, null))
            }
        })
        findViewById<ImageView>(R.id.rateUs).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                StoreOpener.openStore(this@MapActivity, packageName)
            }
        })
        findViewById<ImageView>(R.id.soundView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Flips the stored flag first, then redraws the icon from that new value.
                SoundManager.instance.setSoundEnabled(applicationContext, !SoundManager.instance.isSoundEnabled(this@MapActivity.applicationContext))
                updateSoundIcon()
            }
        })
        // Sets the icon to match the saved preference before any tap.
        updateSoundIcon()
    }

    override fun onResume() {
        super.onResume()
        val games = LevelRepository.getGames(this)
        val totalStars = LevelRepository.totalStars(games)
        val maxTotalStars = LevelRepository.maxStars(games)

        val starCountView = findViewById<TextView>(R.id.starCount)
        starCountView.setText("$totalStars/$maxTotalStars")

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A null adapter marks the first resume; later passes keep the existing grid and
        // decoration instead of adding them again.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = GridLayoutManager(this, 3)

            val configs = SparseArray<SpacingConfig>()
            val paddingSpace = resources.getDimensionPixelSize(R.dimen.level_padding)
            // The level_padding dimension is registered as the spacing config under key 0.
            configs.put(0, SpacingConfig(paddingSpace, paddingSpace, true, true))
            val decoration = SpacingItemDecoration(configs)
            recyclerView.addItemDecoration(decoration)

            val currentLevel = LevelRepository.firstUnfinishedLevel(games)
            recyclerView.adapter = LevelAdapter(games, currentLevel, { jsonGame ->
                startActivity(GameActivity.newIntent(this@MapActivity, jsonGame))
            })
            // Scrolls to the index currentLevel - 1 minus 6, two rows of three before it; with
            // currentLevel 10 the grid scrolls to position 3.
            recyclerView.scrollToPosition(currentLevel - 1 - 6)
        } else {
            (recyclerView.adapter as LevelAdapter).setCurrentLevel(LevelRepository.firstUnfinishedLevel(games))
            // Rebinds every item so the current-level change becomes visible.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
