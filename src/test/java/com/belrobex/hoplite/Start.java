package com.belrobex.hoplite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MainActivity as a phone does (create, start, resume, five seconds of frames,
 * pause, destroy) and prints the log and the screen showing. Not matched by surefire's test
 * patterns: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Device device = new Device().frames(5000);
        Object screen = device.game().getScreen();
        System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getName()));
        device.stop();
    }
}
