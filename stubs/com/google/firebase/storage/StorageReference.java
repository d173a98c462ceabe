/*
 * Stand-in for Firebase Storage's StorageReference: a file under the folder named by the system
 * property "firebase.storage.dir".
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    public static final String FOLDER_PROPERTY = "firebase.storage.dir";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(this.path.isEmpty() ? path : this.path + "/" + path);
    }

    /** Succeeds with the file's bytes; fails when it is missing or larger than maxBytes. */
    public Task<byte[]> getBytes(long maxBytes) {
        File file = new File(System.getProperty(FOLDER_PROPERTY, ""), path);
        try {
            if (file.length() > maxBytes) {
                throw new IOException(path + " is larger than " + maxBytes + " bytes");
            }
            // Reads the file at once, so the task is already complete, while Firebase downloads
            // asynchronously.
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
