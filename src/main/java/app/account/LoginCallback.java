/*
 * Success carries a Bundle, while both failure paths carry ErrorReturn, so callers tell them apart
 * only by which method is called.
 */
package app.account;

import android.os.Bundle;

/**
 * The outcome of one OAuth gateway request (GwRequest): the parsed JSON answer, an error answer
 * of the server (HTTP 400 with JSON), or a failure (network, other HTTP codes, unreadable body).
 */
public interface LoginCallback {
    void onSuccess(Bundle result);

    void onError(ErrorReturn errorReturn);

    void onFailure(ErrorReturn errorReturn);
}
