/* Stand-in for Play Games Services v2's SnapshotMetadata (not served here). */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String id;

    SnapshotMetadata(String id) {
        this.id = id;
    }

    public String getSnapshotId() {
        return id;
    }
}
