/*
 * Sends custom events to Crashlytics Answers, naming each one by joining a category constant with
 * an event label and attaching any given string attributes.
 */
package net.pelvevo.laser.labyrinth.game.utils

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

object Analytics {

    const val ADS = "Ads"
    const val GAME = "Game"
    const val GENERAL = "General"
    const val PROMO = "Promo"
    const val RATE_US = "RateDialog"

    fun logEvent(category: String, event: String, params: Map<String, String>? = null) {

        // For example, GAME and "Win" give the event name "Game. Win".
        val customEvent = CustomEvent("$category. $event")

        params?.forEach {
            customEvent.putCustomAttribute(it.key, it.value)
        }

        Answers.getInstance().logCustom(customEvent)
    }
}
