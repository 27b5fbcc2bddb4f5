/* Stand-in for Play Games Services v2's SnapshotMetadataChange (not served here). */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
