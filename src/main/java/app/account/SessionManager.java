/*
 * Keeps sessions created at connect time in a map keyed by session id, guarded by this object's
 * lock. Clients at SDK version 20501300 or above are verified by looking up their session id and
 * matching the app id and package name. Older clients are never stored; on each request they are
 * verified by checking the calling package and the certificate fingerprint instead.
 */
package app.account;

import android.text.TextUtils;

import com.huawei.hms.core.common.message.ClientIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * 套接模型的管理类，单例
 *
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private final Map<String, ClientSession> sessions;

    private SessionManager() {
        sessions = new HashMap<>();
    }

    public ClientSession createSession(ClientIdentity clientId) {
        ClientSession session = new ClientSession(clientId.getAppId(), clientId.getPackageName());
        if (clientId.getSdkVersion() >= 20501300L) {
            // Older clients still get a session object and id for the reply, but it is not stored.
            putSession(session.getSessionId(), session);
        }
        return session;
    }

    public boolean verifySession(ClientIdentity clientId) {
        boolean passed = false;
        if (clientId.getSdkVersion() < 20501300L) {
            if (!PackageUtils.isCallingPackage(clientId.getPackageName())) {
                Logger.error("SessionManager", "min sdk version, verify packageName failed.");
            } else {
                int errorCode = ScopeManager.getInstance().checkCertFingerprint(clientId.getAppId(), clientId.getPackageName());
                passed = errorCode == 0;
            }
        } else {
            ClientSession session = getSession(clientId.getSessionId());
            if (session != null) {
                // Example: a session created for app A and package P passes only when the header
                // carries A and P again; a sub-app session needs the sub-app id.
                passed = session.matches(clientId.getAppId(), clientId.getPackageName());
            }
        }
        return passed;
    }

    public void removeSession(ClientIdentity clientId) {
        // Only newer clients have stored sessions to remove.
        if (clientId.getSdkVersion() >= 20501300L) {
            removeSessionById(clientId.getSessionId());
        }
    }

    private synchronized void putSession(String sessionId, ClientSession session) {
        // An empty id is never stored, and getSession never looks one up.
        if (!TextUtils.isEmpty(sessionId)) {
            sessions.put(sessionId, session);
        }
    }

    private synchronized ClientSession getSession(String sessionId) {
        return TextUtils.isEmpty(sessionId) ? null : sessions.get(sessionId);
    }

    private synchronized void removeSessionById(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            sessions.remove(sessionId);
        }
    }
}
