/*
 * Callback that GameCore implementations hand each GameCommand to; its boolean result goes back to
 * their caller.
 */
package net.priletec.gamelib;

public interface CommandListener {

    boolean onCommand(GameCommand command);
}
