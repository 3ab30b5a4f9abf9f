// Stand-in for Firebase's FirebaseMessaging: keeps the topics subscribed to; no message is delivered.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Stores any name; Firebase rejects invalid topic names.
        topics.add(topic);
    }
}
