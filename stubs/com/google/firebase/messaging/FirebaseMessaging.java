/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): no push service is
 * rebuilt; it keeps the topics that the app subscribes to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // This stub only remembers the topic, and no subscription reaches a server.
        topics.add(topic);
    }
}
