/*
 * Stand-in for Play Games Services v2's SnapshotsClient (not served here): saves live in
 * PlayGames.snapshots; an open meets a conflict while PlayGames.conflicts holds the name.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

/**
 * Unlike the real client, which applies each SnapshotMetadataChange on commit or resolve, this one
 * ignores every such change and keeps only the bytes; conflicts come only from names a test has
 * put in PlayGames.conflicts.
 */
public class SnapshotsClient {
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final SnapshotContents resolution = new SnapshotContents(new byte[0]);

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return snapshot.getMetadata().getSnapshotId();
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public SnapshotContents getResolutionSnapshotContents() {
            return resolution;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        byte[] stored = PlayGames.snapshots.get(name);
        if (stored == null && createIfNotFound) {
            stored = new byte[0];
        }
        Snapshot snapshot = stored == null ? null : new Snapshot(name, stored);
        byte[] other = PlayGames.conflicts.get(name);
        SnapshotConflict conflict = other == null || snapshot == null ? null
                : new SnapshotConflict(snapshot, new Snapshot(name, other));
        return PlayGames.answer(new DataOrConflict<>(conflict == null ? snapshot : null, conflict));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            if (PlayGames.signedIn) {
                PlayGames.snapshots.put(snapshot.getMetadata().getSnapshotId(),
                        snapshot.getSnapshotContents().readFully());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return PlayGames.answer(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return PlayGames.answer(null);
    }

    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, String snapshotId,
            SnapshotMetadataChange change, SnapshotContents contents) {
        try {
            if (PlayGames.signedIn && PlayGames.conflicts.remove(conflictId) != null) {
                PlayGames.snapshots.put(snapshotId, contents.readFully());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return open(snapshotId, true);
    }
}
