/*
 * Checks the open events that startSession sends to StandInServer's /v2/user/event path, each
 * recorded as event@siteID in arrival order. A first launch sends first_open then open, a second
 * call right after sends nothing new, and a relaunch sends only open. No opens are sent when open
 * tracking is off, and trackEvent returns the server's answer text.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obderen.stubs.StandInServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SessionTest extends StandInSupport {

    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        for (StandInServer.Request request : StandInServer.received("/v2/user/event")) {
            events.add(request.params.get("event") + "@" + request.params.get("siteID"));
        }
        return events;
    }

    @Test
    public void firstLaunchSendsFirstOpenThenOpenAndTrackEventReturnsTheAnswer() {
        obderen.startSession();
        // events() reads the log at once without waiting, so these assertions rely on startSession
        // having finished its requests before it returns.
        assertEquals("[first_open@1234, open@1234]", events().toString());

        assertEquals("tracked level_up for site 1234", obderen.trackEvent("level_up"));
    }

    @Test
    public void openIsNotSentTwiceWithinTwoSecondsNorOnALaterLaunchAsFirstOpen() throws Exception {
        obderen.startSession();
        obderen.startSession();
        assertEquals("[first_open@1234, open@1234]", events().toString());

        // Obderen.clear drops the singleton so getObderen builds a new instance, as on a relaunch;
        // first_open is not sent again, so the first-launch mark outlives that instance.
        Obderen.clear();
        Obderen relaunched = Obderen.getObderen(host);
        relaunched.setSiteId(SITE);
        relaunched.startSession();
        assertEquals("[first_open@1234, open@1234, open@1234]", events().toString());
    }

    @Test
    public void noOpenEventsWhenOpensAreNotTracked() {
        obderen.setShouldTrackOpens(false);
        obderen.startSession();
        assertTrue(events().isEmpty());
    }
}
