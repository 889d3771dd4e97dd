/*
 * Runs one level of the game from the JsonGame passed in the intent, and rebuilds itself through
 * newIntent for restart and next. Its rows are shown in a bottom-up RecyclerView fed by
 * GameAdapter, whose lose, win and star callbacks drive the sounds, the result dialog and the star
 * animations. A 5 second countdown on progressView is followed by a scroll through the whole
 * level, lasting as long as getLevelDuration gives. progressView.tag holds whichever of those two
 * animators is running, so cancelProgressAnimation can stop it. levelCompletedBackground.tag holds
 * the running dialog pop-in, so a new one can cancel it.
 */
package net.pelvevo.laser.labyrinth.game.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator

import kotlinx.android.synthetic.main.activity_game.*

import kotlin.math.sqrt

import net.pelvevo.laser.labyrinth.game.R
import net.pelvevo.laser.labyrinth.game.sound.SoundManager
import net.pelvevo.laser.labyrinth.game.utils.StoreOpener
import net.pelvevo.laser.labyrinth.game.levels.JsonGame
import net.pelvevo.laser.labyrinth.game.levels.LevelRepository
import net.pelvevo.laser.labyrinth.game.ui.adapter.GameAdapter
import net.pelvevo.laser.labyrinth.game.ui.view.GameView
import net.pelvevo.laser.labyrinth.game.ui.view.LevelState

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GameActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra is stored under "intent_level", the same key onCreate reads; restart and next
         * both go through here.
         */
        fun newIntent(context: Context, jsonGame: JsonGame): Intent {
            return Intent(context, GameActivity::class.java).apply {
                putExtra("intent_level", jsonGame)
            }
        }
    }

    /**
     * Incremented once per star callback, saved in finishLevel, and limits how many of the three
     * result stars fly in; it is never reset because restart launches a fresh activity.
     */
    private var starCount = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Runs before any animator is created, so the countdown, scroll and star animations use
        // the corrected scale.
        fixAnimatorDurationScale()

        setContentView(R.layout.activity_game)

        // Without the extra the activity closes and returns before any listener or animation is
        // set up.
        val jsonGame = intent.getParcelableExtra<JsonGame>("intent_level") ?: run { finish(); return }

        restart.setOnClickListener {
            // Disabling first keeps a second tap from starting another activity before finish
            // takes effect.
            restart.isEnabled = false
            startActivity(newIntent(this, jsonGame))
            finish()
        }

        next.setOnClickListener {
            next.isEnabled = false
            // When nextGame returns null no activity is started, and this one still finishes.
            LevelRepository.nextGame(this, jsonGame)?.also {
                startActivity(newIntent(this, it))
            }
            finish()
        }

        // A new GameAdapter is built and wired only when none is attached; otherwise the attached
        // one is just refreshed.
        if (recyclerView.adapter == null) {
            // reverseLayout true puts the first item at the bottom, which the negative scrollBy in
            // animateProgress relies on.
            val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)

            recyclerView.layoutManager = layoutManager
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            val adapter = GameAdapter(this, jsonGame)
            adapter.setLoseListener { showLevelFailed(jsonGame) }
            adapter.setWinListener { finishLevel(jsonGame) }
            // x and y are the star's starting translation in gameContainer, and size is its edge
            // in pixels.
            adapter.setStarListener { x, y, size ->
                starCount++

                starAnimation.layoutParams.apply {
                    width = size.toInt()
                    height = size.toInt()
                }
                starAnimation.requestLayout()
                starAnimation.visibility = View.VISIBLE

                // Subtracting half the size centres the star, not its corner, in gameContainer.
                val toX = gameContainer.width / 2f - size / 2
                val toY = gameContainer.height / 2f - size / 2

                val dx = (toX - x).toDouble()
                val dy = (toY - y).toDouble()

                // A trip one container-width long takes 600 ms; e.g. width 1080 and distance 540
                // give 300 ms, and anything under 200 ms is raised to 200.
                var duration = (600 * sqrt(dx * dx + dy * dy) / gameContainer.width).toLong()
                if (duration < 200) {
                    duration = 200
                }

                ViewAnimator.animate(starAnimation)
                        .translationX(x, toX)
                        .translationY(y, toY)
                        .scale(1f, 6f)
                        .alpha(1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0f)
                        .interpolator(LinearInterpolator())
                        .duration(duration)
                        .onStop(AnimationListener.Stop {
                            starAnimation.visibility = View.GONE
                        })
                        .start()
            }

            recyclerView.adapter = adapter

        } else {
            recyclerView.adapter?.notifyDataSetChanged()
        }

        if (jsonGame.levelNumber == 1) {
            // Sizes come from the full display width, not the view, matching
            // LevelState.DIVIDER_COEFFICIENT geometry where one unit is width/(7+8*gap).
            val gameWidth = Resources.getSystem().displayMetrics.widthPixels
            val gap = LevelState.DIVIDER_COEFFICIENT.toDouble()
            // handOffset is (1+2*gap) units from the left and bottom, and handSize is 1.8 units
            // square.
            val handOffset = ((1 + 2 * gap) * gameWidth / (7 + 8 * gap)).toInt()
            val handSize = (gameWidth * 1.8 / (7 + 8 * gap)).toInt()

            hand.layoutParams.apply {
                width = handSize
                height = handSize
                (this as ViewGroup.MarginLayoutParams).setMargins(handOffset, 0, 0, handOffset)

            }
            hand.requestLayout()
            hand.visibility = View.VISIBLE

            // The frame animation loops on the hand view until the finish listener hides it.
            val handAnimation = resources.getDrawable(R.drawable.hand_animation) as AnimationDrawable
            hand.setBackgroundDrawable(handAnimation)
            handAnimation.start()

            (recyclerView.adapter as GameAdapter).setFinishListener {
                // The listener clears itself so it acts only once, so on level 1 the countdown
                // waits for the adapter's first finish event.
                hand.visibility = View.GONE
                (recyclerView.adapter as GameAdapter).setFinishListener(null)

                animateProgress(jsonGame)
            }
        } else {
            animateProgress(jsonGame)
        }
    }

    override fun onDestroy() {
        // Listeners are removed before cancel, so the countdown's onAnimationEnd cannot start the
        // scroll after the activity is destroyed.
        cancelProgressAnimation()

        super.onDestroy()
    }

    private fun showLevelFailed(jsonGame: JsonGame) {
        // Stops the countdown or scroll so the list no longer moves behind the dialog.
        cancelProgressAnimation()

        SoundManager.instance.playSound(this, SoundManager.SoundEffect.FAIL)

        next.visibility = View.GONE
        levelCompletedContainer.visibility = View.VISIBLE

        val starsImages = listOf(star1, star2, star3)
        val animatedStarImages = listOf(animateStar1, animateStar2, animateStar3)
        for (i in starsImages.indices) {
            // Static stars stay INVISIBLE to keep their layout space; the flying copies are
            // removed.
            starsImages[i].visibility = View.INVISIBLE
            animatedStarImages[i].visibility = View.GONE
        }

        starSpace.visibility = View.GONE
        levelCompleted.text = getString(R.string.level_failed, jsonGame.levelNumber)

        // A previous pop-in still running is cancelled before a new one is stored in the same tag.
        levelCompletedBackground.tag?.also { (it as ViewAnimator).cancel() }
        levelCompletedBackground.tag = null
        levelCompletedBackground.visibility = View.VISIBLE
        levelCompletedBackground.alpha = 0f

        levelCompletedContainer.visibility = View.VISIBLE
        levelCompletedContainer.scaleX = 0f
        levelCompletedContainer.scaleY = 0f

        // The container grows from nothing while the backdrop fades in over 300 ms; the stop
        // callback clears the tag.
        levelCompletedBackground.tag = ViewAnimator.animate(levelCompletedContainer).scale(0f, 1f)
                .andAnimate(levelCompletedBackground)
                .alpha(0f, 1f)
                .duration(300)
                .onStop(AnimationListener.Stop { levelCompletedBackground.tag = null })
                .start()
    }

    private fun showLevelCompleted(jsonGame: JsonGame) {
        // Show next level button only when a next level exists
        next.visibility = if (LevelRepository.nextGame(this, jsonGame) == null) View.GONE else View.VISIBLE
        levelCompletedContainer.visibility = View.VISIBLE
        levelCompleted.text = getString(R.string.level_completed, jsonGame.levelNumber)

        // Move animated stars to their start positions
        if (starCount > 0) {
            // The flying stars start half a star below the container's centre line; star1 goes
            // left and star3 right, while star2 keeps its horizontal position.
            val starSize = resources.getDimension(R.dimen.star_size)
            val starFromY = gameContainer.height / 2f + starSize / 2

            animateStar1.translationY = starFromY
            animateStar2.translationY = starFromY
            animateStar3.translationY = starFromY
            animateStar1.translationX = -gameContainer.width / 2 + starSize
            animateStar3.translationX = gameContainer.width / 2 - starSize
        }

        // Show level completed dialog
        levelCompletedBackground.tag?.also { (it as ViewAnimator).cancel() }
        levelCompletedBackground.tag = null
        levelCompletedBackground.visibility = View.VISIBLE
        levelCompletedBackground.alpha = 0f

        levelCompletedContainer.visibility = View.VISIBLE
        levelCompletedContainer.scaleX = 0f
        levelCompletedContainer.scaleY = 0f

        // LevelCompletedListener sends the stars home only after this 300 ms pop-in ends.
        levelCompletedBackground.tag = ViewAnimator.animate(levelCompletedContainer).scale(0f, 1f)
                .andAnimate(levelCompletedBackground)
                .alpha(0f, 1f)
                .duration(300)
                .onStop(LevelCompletedListener())
                .start()
    }

    private fun maybeShowRateDialog(jsonGame: JsonGame) {
        // The flag is set before the dialog appears, so it shows at most once per stored flag,
        // from level 10 on. Both buttons, and nothing else since it cannot be cancelled, lead on
        // to showLevelCompleted.
        if (!LevelRepository.isRateUsShowed() && jsonGame.levelNumber >= 10) {
            LevelRepository.setRateUsShowed(true)
            AlertDialog.Builder(this).apply {
                setMessage(R.string.rta_dialog_message)
                setPositiveButton(R.string.rta_dialog_ok) { _, _ ->
                    showLevelCompleted(jsonGame)
                    StoreOpener.openStore(this@GameActivity, this@GameActivity.packageName)
                }
                setNegativeButton(R.string.rta_dialog_no) { _, _ ->
                    showLevelCompleted(jsonGame)
                }
                setCancelable(false)
            }.show()
        } else {
            showLevelCompleted(jsonGame)
        }
    }

    /**
     * Clears the pop-in tag, then sends the first starCount stars back to zero translation in
     * turn.
     */
    private inner class LevelCompletedListener : AnimationListener.Stop {

        override fun onStop() {
            levelCompletedBackground.tag = null

            if (starCount > 0) {
                val starViews = listOf(animateStar1, animateStar2, animateStar3)

                for (i in starViews.indices) {
                    if (i >= starCount) {
                        break
                    }

                    // Star i waits i*300 ms off the main thread, e.g. 0, 300 and 600 ms for three
                    // stars, then animates on the UI thread: 200 ms home with a sound, then 200 ms
                    // of bounce.
                    this@GameActivity.doAsync {
                        Thread.sleep(i * 300L)
                        uiThread {
                            ViewAnimator.animate(starViews[i])
                                    .translationX(0F)
                                    .translationY(0F)
                                    .duration(200)
                                    .onStart(AnimationListener.Start { SoundManager.instance.playSound(this@GameActivity, SoundManager.SoundEffect.STAR_SOUND) })
                                    .thenAnimate(starViews[i])
                                    .scaleX(1f, 1.3f, 1f, 1.15f, 1f)
                                    .scaleY(1f, 1.3f, 1f, 1.15f, 1f)
                                    .duration(200)
                                    .start()
                        }
                    }
                }
            }
        }

    }

    private fun animateProgress(jsonGame: JsonGame) {
        // The first sub-game is not counted in the rows the scroll passes.
        val stepsCount = jsonGame.subGames.size - 1
        // The countdown empties progressView from 1 to 0 over 5 s; only its end starts the level
        // scroll.
        val progressAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(5000)
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.addUpdateListener { animation ->
            progressView.progress = (animation.animatedValue as Float)
        }
        progressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                progressView.tag = null

                val height = jsonGame.levelHeight.toDouble()
                val gap = LevelState.DIVIDER_COEFFICIENT.toDouble()
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
                // One unit is screenWidth/(7+8*gap); gapSize is gap units.
                val gapSize = (screenWidth * gap / (7 + 8 * gap)).toInt()

                // For example, with a 1080 px screen gapSize is 13. The scroll target is the total
                // height of the sub-game rows plus a final row and that top padding.
                var recyclerViewContentHeight = ((height + height * gap) * screenWidth / (7 + 8 * gap)).toInt() * stepsCount + ((1 + gap) * screenWidth / (7 + 8 * gap)).toInt() + gapSize

                recyclerView.setPadding(0, gapSize, 0, 0)

                // Subtracting the visible height ends the scroll when the last content reaches the
                // top of the list.
                recyclerViewContentHeight -= recyclerView.height

                // Values only grow, so lastValue - currentValue is negative and each frame scrolls
                // toward later rows stacked above in the reversed layout.
                var lastValue = 0
                val recyclerViewContentAnimator = ValueAnimator.ofInt(0, recyclerViewContentHeight)
                        .setDuration(getLevelDuration(jsonGame.levelNumber))
                recyclerViewContentAnimator.interpolator = LinearInterpolator()
                recyclerViewContentAnimator.addUpdateListener { animation ->
                    val currentValue = animation.animatedValue as Int
                    recyclerView.scrollBy(0, lastValue - currentValue)
                    lastValue = currentValue

                    // The bar now fills from 0 to 1; e.g. 2500 of 5000 pixels scrolled shows 0.5.
                    progressView.progress = 1f * lastValue / recyclerViewContentHeight

                    // Every attached child is treated as a GameView and refreshes its fading on
                    // every frame.
                    for (i in 0 until recyclerView.childCount) {
                        (recyclerView.getChildAt(i) as GameView).updateFading()
                    }
                }
                recyclerViewContentAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing the tag leaves cancelProgressAnimation nothing to stop once
                        // scrolling ends.
                        progressView.tag = null
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                })
                // Replaces the finished countdown in the tag, so a loss or onDestroy cancels the
                // scroll instead.
                progressView.tag = recyclerViewContentAnimator
                recyclerViewContentAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

        progressView.tag = progressAnimator
        progressAnimator.start()
    }

    /**
     * Level 1 or below gets 30 s, 2 to 6 get 25 s, 7 to 18 get 40 s, 19 to 36 get 60 s, 37 to 60
     * get 90 s, and higher get 120 s; e.g. level 20 scrolls for 60000 ms.
     */
    fun getLevelDuration(levelNumber: Int): Long {
        return when {
            levelNumber <= 1 -> 30000L
            levelNumber <= 6 -> 25000L
            levelNumber <= 18 -> 40000L
            levelNumber <= 36 -> 60000L
            levelNumber <= 60 -> 90000L
            else -> 120000L
        }
    }

    private fun finishLevel(jsonGame: JsonGame) {
        SoundManager.instance.playSound(this, SoundManager.SoundEffect.FINISH)

        // Progress is saved with the stars collected before any dialog appears.
        LevelRepository.saveProgress(this, jsonGame.objectId, starCount)

        maybeShowRateDialog(jsonGame)
    }

    /**
     * Resets the animator duration scale to 1 when the system setting differs
     */
    private fun fixAnimatorDurationScale() {
        // The setting is read with a default of 0, so a missing value also counts as differing;
        // below API 17 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f) != 1f) {
            try {
                // The static setDurationScale is found by reflection, and any failure is
                // swallowed, leaving the system scale in place.
                ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 1f)
            } catch (e: Throwable) {
            }
        }
    }

    private fun cancelProgressAnimation() {
        // The tag holds only the countdown or scroll animator, or null when neither is running.
        if (progressView.tag != null) {
            (progressView.tag as ValueAnimator).removeAllListeners()
            (progressView.tag as ValueAnimator).cancel()
        }
    }

}
