/* Stand-in for Play Games Services v2's Snapshot (not served here): a named, open save. */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(String id, byte[] data) {
        metadata = new SnapshotMetadata(id);
        contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
