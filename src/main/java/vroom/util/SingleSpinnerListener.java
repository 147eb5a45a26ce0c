/*
 * Callback for a single-choice spinner, receiving the chosen key pair or a clear event.
 */
package vroom.util;

public interface SingleSpinnerListener {
    void onItemsSelected(KeyPairBoolData items);
    void onClear();
}
