/*
 * Response that carries a payload; it stays null after the no-argument constructor.
 */
package app.account;

public class ApiResult<T> extends ResponseBase {
    private T data = null;

    public ApiResult() {
    }

    public ApiResult(T data) {
        this.data = data;
    }

    public T getData() {
        return this.data;
    }
}
