package app.account;

/**
 * Told of a new pair of sizes or positions; BlurredListView passes its over-scroll position.
 */
public interface SizeListener {
    void onSizeChanged(int x, int y);
}
