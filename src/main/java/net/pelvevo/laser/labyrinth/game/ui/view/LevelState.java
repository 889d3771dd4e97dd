/*
 * An immutable holder for a level's height, starting position string and starting side. It is
 * Parcelable so it can pass through Android bundles and intents. Writing and reading go in the
 * same fixed order of int, string, int.
 */
package net.pelvevo.laser.labyrinth.game.ui.view;

import android.os.Parcel;
import android.os.Parcelable;

public final class LevelState implements Parcelable {

  /**
   * Android finds the unparceling factory through a public static field that must be named
   * CREATOR.
   */
  public static final LevelStateCreator CREATOR = new LevelStateCreator();

  public static final int FIELD_WIDTH = 7;
  public static final float DIVIDER_COEFFICIENT = 0.1f;

  private final int height;
  private final String startedPosition;
  private final int startedSide;

  public LevelState(int height, String startedPosition, int startedSide) {
    this.height = height;
    this.startedPosition = startedPosition;
    this.startedSide = startedSide;
  }

  public LevelState(Parcel parcel) {
    // Java evaluates arguments left to right, so the reads run height, position, side, which
    // matches writeToParcel.
    this(parcel.readInt(), readStartedPosition(parcel), parcel.readInt());
  }

  private static String readStartedPosition(Parcel parcel) {
    String value = parcel.readString();
    // A null string read from the parcel becomes empty, so a restored instance never holds null.
    // The public constructor does not apply this rule.
    if (value == null) {
      value = "";
    }
    return value;
  }

  public int getHeight() {
    return height;
  }

  public String getStartedPosition() {
    return startedPosition;
  }

  public int getStartedSide() {
    return startedSide;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeInt(height);
    parcel.writeString(startedPosition);
    parcel.writeInt(startedSide);
  }

  public static final class LevelStateCreator implements Creator<LevelState> {

    /**
     * Being private, the only instance is CREATOR.
     */
    private LevelStateCreator() {}

    @Override
    public LevelState createFromParcel(Parcel parcel) {
      return new LevelState(parcel);
    }

    @Override
    public LevelState[] newArray(int i) {
      return new LevelState[i];
    }
  }
}
