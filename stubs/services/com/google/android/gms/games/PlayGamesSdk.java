/* Stand-in for Play Games Services v2's PlayGamesSdk (not served here): nothing to start. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
