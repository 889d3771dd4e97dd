/*
 * Mutable model for one row of the game table: an id string, a star count and a finished flag. The
 * id setter throws on null through Kotlin's parameter check.
 */
package net.pelvevo.laser.labyrinth.game.room;

import kotlin.jvm.internal.Intrinsics;

public final class GameEntity {

    /**
     * Starts as an empty string rather than null, so a fresh entity binds an empty id instead of
     * NULL.
     */
    private String objectId = "";

    private int stars;

    private boolean finished;

    public int getStars() {
        return stars;
    }

    public String getObjectId() {
        return objectId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setObjectId(String objectId) {
        Intrinsics.checkParameterIsNotNull(objectId, "<set-?>");
        this.objectId = objectId;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
