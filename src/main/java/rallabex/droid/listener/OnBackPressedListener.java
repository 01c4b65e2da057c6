/*
 * A single callback, doBack, which takes over the default Back behaviour.
 */
package rallabex.droid.listener;

/**
 * Implemented by the screens; MainActivity hands the system Back press to the one registered last.
 */
public interface OnBackPressedListener {
    void doBack();
}
