/*
 * Process-wide registry of CountObserver instances; notifyObservers passes one count to every
 * registered observer in registration order. All list access is synchronized on the list itself.
 */
package app.account;

import java.util.ArrayList;
import java.util.List;

public class NotifierManager {
    private static NotifierManager instance = null;
    /**
     * Each observer appears at most once, compared by reference, because registerObserver skips an
     * object that is already present.
     */
    private List<ObserverHolder> observers = new ArrayList<>();

    public static class ObserverHolder {
        CountObserver observer;

        public ObserverHolder(CountObserver observer) {
            this.observer = observer;
        }

        public CountObserver getObserver() {
            return this.observer;
        }
    }

    /**
     * The method lock and the inner block both use NotifierManager.class, so the instance is
     * created only once.
     */
    public static synchronized NotifierManager getInstance() {
        synchronized (NotifierManager.class) {
            if (instance == null) {
                instance = new NotifierManager();
            }
            return instance;
        }
    }

    /**
     * Null is ignored, and registering the same object twice still leaves a single entry.
     */
    public synchronized void registerObserver(CountObserver observer) {
        synchronized (this.observers) {
            if (observer != null) {
                for (ObserverHolder holder : this.observers) {
                    if (holder.getObserver() == observer) {
                        return;
                    }
                }
                this.observers.add(new ObserverHolder(observer));
                HwIdLog.debug("CommonNotifierManager", "-------registerObserver----", true);
            }
        }
    }

    /**
     * Removes the holder that wraps this exact object and stops there; unknown or null observers
     * are ignored.
     */
    public void unregisterObserver(CountObserver observer) {
        synchronized (this.observers) {
            if (observer != null) {
                for (ObserverHolder holder : this.observers) {
                    if (holder.getObserver() == observer) {
                        this.observers.remove(holder);
                        HwIdLog.debug("CommonNotifierManager", "-------unRegisterObserver----", true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Observers run on the caller's thread while the list lock is held, so register and unregister
     * calls from other threads wait until every onCountChanged has returned.
     */
    public void notifyObservers(int notifyCount) {
        synchronized (this.observers) {
            for (ObserverHolder holder : this.observers) {
                holder.getObserver().onCountChanged(notifyCount);
            }
        }
    }
}
