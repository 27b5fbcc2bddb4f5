/* Stand-in for Play Games Services v2's EventsClient (not served here). */
package com.google.android.gms.games;

public class EventsClient {
    public void increment(String eventId, int incrementAmount) {
        if (PlayGames.signedIn) {
            PlayGames.events.merge(eventId, incrementAmount, Integer::sum);
        }
    }
}
