/*
 * Checks how AdParameters, built from two JSON object strings, reach the servers and how they
 * survive editing and malformed input.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obderen.stubs.StandInServer;

import org.junit.Test;

import java.util.Map;

public class AdParametersTest extends StandInSupport {

    @Test
    public void obderenParametersTravelAsPairsAndUserParametersAsOptionalParams() throws Exception {
        AdParameters parameters = new AdParameters("{\"placement\":\"level_end\"}", "{\"color\":\"dark blue\"}");

        // The same parameters feed a cached banner fetch and a wall, so both encodings are checked
        // from one object.
        obderen.cacheBannerAd(host, parameters, BannerAdSize.SIZE_320x50);
        WallResult wall = obderen.getWall(host, parameters);
        // Only the banner fetch is awaited, because the wall view loads its URL directly and the
        // shadow records that straight away.
        waitFor(() -> !StandInServer.received("/ads").isEmpty());

        Map<String, String> ad = StandInServer.received("/ads").get(0).params;
        assertEquals("level_end", ad.get("placement"));
        // User parameters travel packed into one optionalParams value, while obderen ones such as
        // placement are plain pairs.
        assertEquals("color=dark%20blue", ad.get("optionalParams"));
        // On the wall URL the packed value is encoded again, so its '=' becomes %3D and its %20
        // becomes %2520, and it comes before placement.
        assertEquals("http://127.0.0.1:18765/wall/?siteId=1234&optionalParams=color%3Ddark%2520blue&placement=level_end",
                shadowOf(webViewIn(wall.getView())).getLastLoadedUrl());
    }

    @Test
    public void parametersReappliedFromTheAdKeepTheirEntries() {
        AppWall wall = obderen.createAppWall(host, new AdParameters("{\"placement\":\"menu\"}", "{\"age\":\"30\"}"));
        AdParameters edited = wall.getAdParameters();
        edited.getUserParameters().put("color", "red");
        wall.setAdParameters(edited);

        assertEquals("menu", wall.getAdParameters().getObderenParameters().get("placement"));
        assertEquals("30", wall.getAdParameters().getUserParameters().get("age"));
        assertEquals("red", wall.getAdParameters().getUserParameters().get("color"));
    }

    @Test
    public void malformedSideLeavesTheOtherLoaded() {
        AdParameters badUser = new AdParameters("{\"placement\":\"menu\"}", "{not json");
        assertEquals("menu", badUser.getObderenParameters().get("placement"));
        assertTrue(badUser.getUserParameters().isEmpty());

        // A JSON array where an object is expected counts as malformed too.
        AdParameters badObderen = new AdParameters("[\"placement\"]", "{\"age\":\"30\"}");
        assertTrue(badObderen.getObderenParameters().isEmpty());
        assertEquals("30", badObderen.getUserParameters().get("age"));
    }
}
