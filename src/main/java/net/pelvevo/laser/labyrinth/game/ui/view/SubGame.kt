/*
 * A parcelable value holding a sub-field's height, start position and start side, so it can be
 * passed through a Parcel.
 */
package net.pelvevo.laser.labyrinth.game.ui.view

import android.os.Parcel
import android.os.Parcelable

/**
 * Sub-field of the main game field.
 *
 * @param height Number of sub-field cells vertically.
 */
class SubGame(val height: Int, val startedPosition: String = "", val startedSide: Int = 0) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; the !! throws if the string comes
     * back null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(height)
            writeString(startedPosition)
            writeInt(startedSide)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubGame> {
        override fun createFromParcel(parcel: Parcel): SubGame {
            return SubGame(parcel)
        }

        override fun newArray(size: Int): Array<SubGame?> {
            return arrayOfNulls(size)
        }

        const val FIELD_WIDTH = 7
        const val DIVIDER_COEFFICIENT = .1F
    }
}
