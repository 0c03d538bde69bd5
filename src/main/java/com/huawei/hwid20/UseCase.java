/*
 * Base of one unit of account work: the caller sets the request values and a callback, then run
 * hands the values to the subclass's executeUseCase, which reports back through the callback.
 */
package com.huawei.hwid20;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hms.app.CoreApplication;

/**
 * One step of account work run by UseCaseHandler: it takes its request values, does its work in
 * executeUseCase and reports through the use-case callback.
 */
public abstract class UseCase<T extends UseCase.RequestValues> {
    /**
     * The context comes from the application, so a use case never holds on to a screen.
     */
    protected Context context = CoreApplication.getAppContext();

    private T requestValues;

    private UseCaseCallback useCaseCallback;

    public abstract static class RequestValues implements Parcelable {
    }

    public interface UseCaseCallback {
        void onSuccess(Bundle result);

        void onError(Bundle result);
    }

    public void setRequestValues(T requestValues) {
        this.requestValues = requestValues;
    }

    public T getRequestValues() {
        return requestValues;
    }

    public void setUseCaseCallback(UseCaseCallback useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    public UseCaseCallback getUseCaseCallback() {
        return useCaseCallback;
    }

    public void run() {
        // Passes whatever values were set, possibly null; the callback must also be set before
        // run, because subclasses read it inside executeUseCase.
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(T requestValues);
}
