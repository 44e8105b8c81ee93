package no.callalia.shiplog.routetraffic.vesselclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * With "autocheckdev" the client reads the deviations by itself and shows the window when something
 * waits for an answer. Only delays over "visibledelays" minutes and early departures over
 * "visibleearlydepartures" seconds are listed.
 */
class DelayFrameTimerTest {

    @Test
    void timerShowsDeviationsOverTheThresholds() throws Exception {
        // Each threshold lets one deviation through: 7 minutes late is under 10, and 180 s early
        // is over 120.
        ClientTestSupport.setUp("autocheckdev", "true", "visibledelays", "10", "visibleearlydepartures", "120");
        StartRouteTrafficVesselClient.main(new String[0]);

        // The window shows only when something waits for an answer, so its showing means the timer
        // has read the deviations.
        ClientTestSupport.await(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof DelayFrame && f.isShowing()), 30);
        // Sorholm was 7 minutes late; Holmvik was left 3 minutes (180 s) early.
        assertEquals(List.of(), DelayFrameTest.rows(0));
        assertEquals(1, DelayFrameTest.rows(1).size());
        assertTrue(DelayFrameTest.rows(1).get(0).endsWith("Holmvik: avgang 08:22, 3 min for tidlig"));
    }
}
