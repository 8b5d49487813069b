/*
 * Callback that receives an int tick count; its single abstract method lets a lambda implement it.
 */
package framework;

public interface TickListener {
    void onTick(int tickCount);
}
