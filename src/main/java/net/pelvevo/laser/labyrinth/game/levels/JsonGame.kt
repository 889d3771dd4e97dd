/*
 * Parcelable level record that carries an id, a number, a height, its LevelState sub-games, stars
 * and a finished flag. The Parcel constructor and writeToParcel must keep the same field order.
 */
package net.pelvevo.laser.labyrinth.game.levels

import android.os.Parcel
import android.os.Parcelable

import net.pelvevo.laser.labyrinth.game.ui.view.LevelState

data class JsonGame(
    val objectId: String,
    val levelNumber: Int,
    val levelHeight: Int,
    val subGames: List<LevelState>,
    var stars: Int,
    @get:JvmName("isFinished") var finished: Boolean
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. The !! throws if the id or the list
     * comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(LevelState.CREATOR)!!,
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(objectId)
        parcel.writeInt(levelNumber)
        parcel.writeInt(levelHeight)
        parcel.writeTypedList(subGames)
        parcel.writeInt(stars)
        // Stored as 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (finished) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JsonGame> {
        override fun createFromParcel(parcel: Parcel): JsonGame {
            return JsonGame(parcel)
        }

        override fun newArray(size: Int): Array<JsonGame?> {
            return arrayOfNulls(size)
        }
    }
}
