/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), a Google push
 * service that is not served. The token is a random value this stand-in makes once per process
 * and holds; no server is asked for it.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;
    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            mToken = sb.toString();
        }
        return mToken;
    }
}
