/*
 * Callback that receives a ScrollContainer; its single abstract method lets a lambda implement it.
 */
package framework;

public interface SelectionListener {
    void accept(ScrollContainer container);
}
