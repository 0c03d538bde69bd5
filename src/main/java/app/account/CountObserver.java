/*
 * Listener that receives each count passed to NotifierManager.notifyObservers.
 */
package app.account;

public interface CountObserver {
    void onCountChanged(int count);
}
