package com.huawei.hms.support.api.transport;

import com.huawei.hms.support.api.client.Status;

import app.account.ApiMessage;
import app.account.ApiField;

/**
 * Base for message entities: every subclass carries this shared status field alongside its own
 * response fields.
 */
public class AbstractMessageEntity implements ApiMessage {
    @ApiField
    private Status commonStatus;

    /**
     * Set the status object.
     *
     * @param status status object
     */
    public void setCommonStatus(Status status) {
        this.commonStatus = status;
    }

    /**
     * Get the status object.
     *
     * @return status object
     */
    public Status getCommonStatus() {
        return commonStatus;
    }
}
