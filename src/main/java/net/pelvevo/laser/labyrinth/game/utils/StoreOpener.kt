package net.pelvevo.laser.labyrinth.game.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object StoreOpener {

    /**
     * Opens the store page of the package, the page that the map's share text links to.
     */
    fun openStore(activity: Activity, packageName: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
