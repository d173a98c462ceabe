/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served): the bucket is
 * the folder named by the system property "firebase.storage.dir".
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
