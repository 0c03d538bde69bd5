/*
 * A single callback that receives the horizontal and vertical scroll positions.
 */
package app.account;

/**
 * Told of a new over-scroll position; BlurredListView passes its scroll position.
 */
public interface OverScrollListener {
    void onOverScrolled(int scrollX, int scrollY);
}
