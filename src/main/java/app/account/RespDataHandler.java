/*
 * Builds the data Intent of a successful response by reflection. Every declared field of the
 * response class that carries @FieldMapping is copied as a string under its key, provided it
 * passes this handler's scope and permission sets and PermissionChecker. The work runs on a new
 * thread and ends with IntentCallback.onIntentReady on that same thread.
 */
package app.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.hwid.IHwIDRespEntity;

import java.lang.reflect.Field;
import java.util.Set;

public class RespDataHandler {
    private final String clientId;

    private final Set<String> permissionInfos;

    private final Set<String> scopes;

    public RespDataHandler(String clientId, String packageName, Set<String> permissionInfo, Set<String> scopes) {
        this.clientId = clientId;
        this.permissionInfos = permissionInfo;
        this.scopes = scopes;
    }

    public void handleResponseData(final IHwIDRespEntity response, final IntentCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String scope;
                HwIdLog.info("RespDataHandler", "getResponseData", true);
                // getDeclaredFields sees only fields declared on the response's own class, so
                // superclass fields are skipped.
                Field[] fields = response.getClass().getDeclaredFields();
                Bundle responseBundle = new Bundle();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(FieldMapping.class)) {
                        FieldMapping fieldMapping = field.getAnnotation(FieldMapping.class);
                        scope = fieldMapping.scope();
                        String ppi = fieldMapping.ppi();
                        String key = fieldMapping.key();
                        // The permission check runs with frcLogin false, so it blocks on await()
                        // inside this worker thread.
                        if (isFieldAllowed(ppi, scope) && PermissionChecker.checkPermission(clientId, scope, false)) {
                            responseBundle.putString(key, readFieldAsString(field, response));
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtras(responseBundle);
                callback.onIntentReady(intent);
            }
        }).start();
    }

    private boolean isFieldAllowed(String ppi, String scope) {
        // True when both ppi and scope are empty, when the scopes set holds the field's ppi, or
        // when the permission set holds its scope; && binds tighter than ||.
        return TextUtils.isEmpty(ppi) && TextUtils.isEmpty(scope) || this.scopes.contains(ppi) || this.permissionInfos.contains(scope);
    }

    /**
     * Strings pass through, and Integer, Double, Float and Boolean are converted with
     * String.valueOf. Any other type, a null value or an access failure yields "".
     */
    private String readFieldAsString(Field field, Object target) {
        field.setAccessible(true);
        try {
            Object value = field.get(target);
            if (value instanceof String) {
                return (String) value;
            }
            if (value instanceof Integer
                    || value instanceof Double
                    || value instanceof Float
                    || value instanceof Boolean) {
                return String.valueOf(value);
            }
            HwIdLog.error("RespDataHandler", "Unsupported value Type", true);
        } catch (IllegalAccessException e) {
            HwIdLog.error("RespDataHandler", "Err occurs when read Field:", true);
        }
        return "";
    }
}
