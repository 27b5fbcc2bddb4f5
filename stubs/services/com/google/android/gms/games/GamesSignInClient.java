/* Stand-in for Play Games Services v2's GamesSignInClient (not served here): nobody to sign in. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthenticationResult(PlayGames.signedIn));
        return source.getTask();
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }
}
