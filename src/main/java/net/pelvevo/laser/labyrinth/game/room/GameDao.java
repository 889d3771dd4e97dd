/*
 * Access contract for the game table: insert a batch of entities, update a single one, list all
 * rows, and look one up by id.
 */
package net.pelvevo.laser.labyrinth.game.room;

import java.util.List;

public interface GameDao {

    void insert(GameEntity... objects);

    void update(GameEntity gameEntity);

    List<GameEntity> getAll();

    GameEntity findById(String id);

}
