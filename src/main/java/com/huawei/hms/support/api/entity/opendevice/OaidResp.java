/*
 * Holds the OAID answer as three settable message fields added to what AbstractMessageEntity
 * carries; until they are set, the id is null, tracking reads as not limited and the settings
 * intent is null.
 */
package com.huawei.hms.support.api.entity.opendevice;

import android.app.PendingIntent;

import app.account.ApiField;

import com.huawei.hms.support.api.transport.AbstractMessageEntity;

/**
 * Answer of the OAID URI: the OAID, whether tracking is limited, and the intent of the OAID
 * settings screen.
 */
public class OaidResp extends AbstractMessageEntity {
    @ApiField
    private String id;

    @ApiField
    private boolean trackLimited;

    /**
     * Being a PendingIntent, it lets the receiving app open the settings screen with the identity
     * of the app that created it.
     */
    @ApiField
    private PendingIntent settingIntent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isTrackLimited() {
        return trackLimited;
    }

    public void setTrackLimited(boolean trackLimited) {
        this.trackLimited = trackLimited;
    }

    public PendingIntent getSettingIntent() {
        return settingIntent;
    }

    public void setSettingIntent(PendingIntent settingIntent) {
        this.settingIntent = settingIntent;
    }
}
