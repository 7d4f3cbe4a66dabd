// Stand-in for Google Play services auth (no Google Play services app here): hands out one
// access token per account and scope until it is cleared.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    public static synchronized String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        String key = accountName + " " + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, "token-" + UUID.randomUUID());
        }
        return tokens.get(key);
    }

    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
