/*
 * Holds login-time values in one process-wide instance so that separate request and response steps
 * can pass them along. The request builders store the client random, CerResponseStrategy stores
 * the server key and session map, LoginParser reads them into the account, and
 * UploadHeaderStrategy reads and then removes per-URL upload params. Every value except the
 * session map lives in a single Bundle. Nothing is cleared automatically, so a value stays until
 * it is overwritten, removed or cleared.
 */
package org.n.account.core.net;

import android.os.Bundle;

import java.util.Map;

import org.n.account.core.contract.NotProguard;

/**
 * Temp class to hold cer token for further use.
 */
@NotProguard
public class CerHelper {
    /**
     * Upload params are stored under the request URL itself, so they share this key space with the
     * fixed keys used by the other accessors.
     */
    public Bundle bundle = new Bundle();
    public Map<String, String> sessionMap;

    private CerHelper() {
    }

    public static CerHelper getInstance() {
        return Instance.HELPER;
    }

    public void putClientCer(String clientCer) {
        bundle.putString("client_cer", clientCer);
    }

    public String getClientCer() {
        return bundle.getString("client_cer");
    }

    public void putServerCer(String serverCer) {
        bundle.putString("server_cer", serverCer);
    }

    public String getServerCer() {
        return bundle.getString("server_cer");
    }

    public void putProfileScopes(int[] scopes) {
        bundle.putIntArray("profile_scopes", scopes);
    }

    public int[] getProfileScopes() {
        return bundle.getIntArray("profile_scopes");
    }

    public void putFacebookReadPermissions(String[] permissions) {
        bundle.putStringArray("fb_ReadPermissions", permissions);
    }

    public String[] getFacebookReadPermissions() {
        return bundle.getStringArray("fb_ReadPermissions");
    }

    public void removeServerCer() {
        bundle.remove("server_cer");
    }

    public void removeClientCer() {
        bundle.remove("client_cer");
    }

    /**
     * The session map is cleared in place, so a map that a caller got from getSessionMap or passed
     * to putSessionMap is emptied too.
     */
    public void clear() {
        if (bundle != null) {
            bundle.clear();
        }
        if (sessionMap != null) {
            sessionMap.clear();
        }
    }

    public void putSessionMap(Map<String, String> map) {
        sessionMap = map;
    }

    public Map<String, String> getSessionMap() {
        return sessionMap;
    }

    public void putUploadParams(String url, String params) {
        bundle.putString(url, params);
    }

    public String getUploadParams(String url) {
        return bundle.getString(url);
    }

    public void removeUploadParams(String url) {
        bundle.remove(url);
    }

    public void setIsNew(boolean isNew) {
        bundle.putBoolean("is_new_user", isNew);
    }

    /**
     * Returns false when the flag was never set, since Bundle.getBoolean defaults to false.
     */
    public boolean isNewUser() {
        return bundle.getBoolean("is_new_user");
    }

    public static class Instance {
        public static CerHelper HELPER = new CerHelper();
    }
}
