// Stand-in for the phone's media player under Robolectric: Robolectric's MediaPlayer shadow, which
// knows every data source (an hour-long silent clip), so libGDX Music loads and plays on.
package com.belrobex.device;

import android.media.MediaPlayer;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource source) {
        addMediaInfo(source, new MediaInfo(3600000, 0));
        super.doSetDataSource(source);
    }
}
