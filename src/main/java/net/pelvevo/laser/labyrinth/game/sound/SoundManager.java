/*
 * Plays the game's short sound effects through one SoundPool. If loadSounds has not run, the first
 * playSound call loads every clip. All state is static: the pool, the map from effect to sample
 * id, and a cached copy of the "soundEnabled" flag from the default SharedPreferences. playSound
 * loads on demand and then plays only while that flag is true.
 */
package net.pelvevo.laser.labyrinth.game.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import net.pelvevo.laser.labyrinth.game.R;

public final class SoundManager {

    /**
     * Every field is static, so this instance and any caller share the same pool and flag.
     */
    public static final SoundManager instance = new SoundManager();

    private static SoundPool soundPool;

    private static Map<SoundEffect, Integer> soundIds;

    /**
     * Boxed so that null can mean the preference has not been read yet.
     */
    private static Boolean soundEnabled;

    public enum SoundEffect {
        FINISH, LASER, STAR_SOUND, STAR_PICK, FAIL
    }

    private SoundManager() {
    }

    public void loadSounds(Context context) {

        Intrinsics.checkParameterIsNotNull(context, "context");

        SoundPool soundPool;

        // From API 21 the pool is built with game usage attributes; older devices use the legacy
        // constructor on the music stream. Both paths cap playback at six simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes)
                    .setMaxStreams(6)
                    .build();

        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }

        Map<SoundEffect, Integer> soundIds = new LinkedHashMap<>();
        // SoundPool.load decodes asynchronously and returns a sample id right away, so a play
        // request made before decoding finishes may be silent.
        soundIds.put(SoundEffect.LASER, soundPool.load(context, R.raw.laser, 1));
        soundIds.put(SoundEffect.FINISH, soundPool.load(context, R.raw.finish, 1));
        soundIds.put(SoundEffect.STAR_SOUND, soundPool.load(context, R.raw.star, 1));
        soundIds.put(SoundEffect.STAR_PICK, soundPool.load(context, R.raw.star_pick, 1));
        soundIds.put(SoundEffect.FAIL, soundPool.load(context, R.raw.fail, 1));

        // The pool and map are published only after all five clips are queued, so a later
        // playSound finds both set together.
        SoundManager.soundPool = soundPool;
        SoundManager.soundIds = soundIds;

    }

    public void playSound(Context context, SoundEffect sound) {

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(sound, "sound");

        SoundPool soundPool = SoundManager.soundPool;
        Map<SoundEffect, Integer> soundIds = SoundManager.soundIds;

        // Lazy load for callers that skipped loadSounds; the statics are re-read afterwards to
        // pick up the new pool.
        if (soundPool == null || soundIds == null) {
            loadSounds(context);
            soundPool = SoundManager.soundPool;
            soundIds = SoundManager.soundIds;
        }

        if (soundPool != null && soundIds != null && isSoundEnabled(context)) {
            // Every enum constant is put into the map, so get never returns null here. Plays at
            // 0.2 volume on both channels with priority 1, no loop and normal rate.
            soundPool.play(soundIds.get(sound), 0.2f, 0.2f, 1, 0, 1.0f);
        }

    }

    public void setSoundEnabled(Context context, boolean enabled) {

        Intrinsics.checkParameterIsNotNull(context, "context");

        // apply writes to disk asynchronously; the cache below is set at once, so isSoundEnabled
        // sees the new value without re-reading preferences.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("soundEnabled", enabled)
                .apply();

        soundEnabled = enabled;

    }

    public boolean isSoundEnabled(Context context) {

        Intrinsics.checkParameterIsNotNull(context, "context");

        Boolean enabled = soundEnabled;

        if (enabled == null) {

            enabled = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("soundEnabled", true);

            soundEnabled = enabled;

        }

        return enabled;

    }

}
