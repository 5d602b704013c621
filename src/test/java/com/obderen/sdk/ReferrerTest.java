/*
 * Checks the install-referrer path. A Play INSTALL_REFERRER broadcast must start
 * ObderenReferrerService only when the referrer holds an OBDEREN click id with digits, and the
 * service must post that id with the package name to StandInServer's /install path.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obderen.stubs.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class ReferrerTest extends StandInSupport {

    private Intent serviceStartedFor(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Broadcast receivers run on the main looper, so it is idled before the started-service
        // queue is read; that queue gives null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void installReferrerBroadcastStartsServiceThatPostsTheInstall() throws Exception {
        Intent service = serviceStartedFor("OBDEREN12345");
        assertEquals(ObderenReferrerService.class.getName(), service.getComponent().getClassName());

        // startCommand passes flags 0 and start id 1; the post is awaited with waitFor rather than
        // checked at once, since it is answered on StandInServer's threads.
        Robolectric.buildService(ObderenReferrerService.class, service).create().startCommand(0, 1);
        waitFor(() -> !StandInServer.received("/install").isEmpty());
        Map<String, String> sent = StandInServer.received("/install").get(0).params;
        assertEquals("OBDEREN12345", sent.get("referrer"));
        assertEquals(app.getPackageName(), sent.get("packageName"));
    }

    @Test
    public void clickIdIsFoundInAnEncodedQueryAndNothingStartsWithoutOne() {
        // The referrer arrives URL-encoded (%3D is "=", %26 is "&"), and the click id must still
        // be found inside utm_content.
        Intent service = serviceStartedFor("utm_source%3Dnet%26utm_content%3DOBDEREN42");
        assertEquals("OBDEREN42", service.getStringExtra(ObderenReferrerService.EXTRA_OBDEREN_REFERRER));

        // A bare OBDEREN with no digits, or a lowercase prefix, starts no service.
        assertNull(serviceStartedFor("utm_source=google&utm_content=OBDEREN"));
        assertNull(serviceStartedFor("obderen7"));
    }
}
