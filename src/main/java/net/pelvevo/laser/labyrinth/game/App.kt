package net.pelvevo.laser.labyrinth.game

import android.app.Application
import net.pelvevo.laser.labyrinth.game.sound.SoundManager

/**
 * The application, kept as instance when Android creates it so that code without a context of
 * its own can reach one.
 */
class App : Application() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Samples load in the background, so loading them at the first play would leave that
        // sound silent.
        SoundManager.instance.loadSounds(this)
    }
}
