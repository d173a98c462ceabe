/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError: why a listener was cancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        // This stub returns a plain Exception, while Firebase returns a DatabaseException.
        return new Exception(message);
    }
}
