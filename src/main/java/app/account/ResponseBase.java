package app.account;

import com.huawei.hms.support.api.client.Status;

public class ResponseBase {
    /**
     * Every response starts with Status.FAILURE until a status is set.
     */
    private Status status = Status.FAILURE;

    public Status getStatus() {
        return this.status;
    }

    /**
     * Null is ignored, so the previous status stays.
     */
    public void setStatus(Status status) {
        if(status != null) {
            this.status = status;
        }

    }
}
