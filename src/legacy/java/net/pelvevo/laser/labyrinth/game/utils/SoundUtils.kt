/*
 * Plays game sound effects through a SoundPool that is created on the first playSound call and
 * then reused. A sound-enabled flag is read once from default shared preferences and cached, and
 * it gates every playback. setPlaySound writes both the preference and the cache and logs the
 * change as an analytics event. The SOUND enum keys the map from each effect to its loaded sample
 * id.
 */
package net.pelvevo.laser.labyrinth.game.utils

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.preference.PreferenceManager

import java.util.LinkedHashMap

import net.pelvevo.laser.labyrinth.game.R

object SoundUtils {

    private const val PREF_SOUND_ENABLED = "soundEnabled"

    private const val CURRENT_VOLUME = 0.2f

    /**
     * Null until first read. It defaults to true when the preference has never been written.
     */
    private var playSound: Boolean? = null
    private var soundPool: SoundPool? = null
    private var soundPoolMap: Map<SOUND, Int>? = null

    fun isPlaySound(context: Context): Boolean {
        if (playSound == null)  {
            playSound = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SOUND_ENABLED, true)
        }
        return playSound as Boolean
    }

    fun setPlaySound(context: Context, playSound: Boolean) {
        Analytics.logEvent(Analytics.GENERAL, "Sound " + playSound)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SOUND_ENABLED, playSound).apply()
        // The cache is updated together with the preference, so isPlaySound returns the new value
        // without reading storage again.
        this.playSound = playSound
    }

    fun playSound(context:Context, sound : SOUND) {

        // Local copies let the compiler smart-cast the mutable properties after the null checks.
        var soundPool = this.soundPool
        var soundPoolMap = this.soundPoolMap

        // The pool is built only when either field is missing, so later calls reuse the loaded
        // samples.
        if (soundPool == null || soundPoolMap == null) {
            initSounds(context)

            soundPool = this.soundPool
            soundPoolMap = this.soundPoolMap
        }

        if (soundPool != null && soundPoolMap != null) {
            if (isPlaySound(context)) {
                // Plays at 0.2 on both channels with priority 1, no loop and normal rate. The
                // lookup never misses because initSounds loads all five SOUND values.
                soundPool.play(soundPoolMap[sound]!!, CURRENT_VOLUME, CURRENT_VOLUME, 1, 0, 1f)
            }
        }
    }

    fun initSounds(context:Context) {

        // Allows up to six streams to play at once.
        val pool = SoundPool(6, AudioManager.STREAM_MUSIC, 0)
        val map: MutableMap<SOUND, Int> = LinkedHashMap<SOUND, Int>()
        map[SOUND.LASER] = pool.load(context, R.raw.laser, 1)
        map[SOUND.FINISH] = pool.load(context, R.raw.finish, 1)
        map[SOUND.STAR_SOUND] = pool.load(context, R.raw.star, 1)
        map[SOUND.STAR_PICK] = pool.load(context, R.raw.star_pick, 1)
        map[SOUND.FAIL] = pool.load(context, R.raw.fail, 1)

        // Both fields are assigned after every sample is queued for loading, so playSound sees
        // them set together.
        this.soundPool = pool
        this.soundPoolMap = map
    }

    enum class SOUND {
        FINISH, LASER, STAR_SOUND, STAR_PICK, FAIL
    }
}
