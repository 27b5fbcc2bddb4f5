/* Stand-in for Play Games Services v2's Player (not served here): the game reads nothing of it. */
package com.google.android.gms.games;

public class Player {
}
