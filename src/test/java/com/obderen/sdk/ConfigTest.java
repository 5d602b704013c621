/*
 * Checks that server URLs come from the bundled ObderenConfig.properties, and that onCreate
 * ignores a non-positive siteId while setSiteId accepts 0. It also checks that each missing or
 * blank key falls back on its own default.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ConfigTest extends StandInSupport {

    @Test
    public void serverUrlsComeFromTheConfigAndSiteIdIsKept() {
        assertEquals("http://127.0.0.1:18765/wall/", obderen.getAppWallUrl());
        assertEquals("http://127.0.0.1:18765/ads/", obderen.getAdServerUrl());
        assertEquals("http://127.0.0.1:18765/v2/user/data", obderen.getSdkDataUserDataUrl());
        assertEquals("http://127.0.0.1:18765/v2/user/event", obderen.getSdkDataUserEventUrl());
        assertEquals("http://127.0.0.1:18765/install", obderen.getInstallTrackingUrl());

        assertEquals(SITE, obderen.getSiteId());
        // onCreate keeps the earlier siteId when given 0 or -5; setSiteId below has no such check.
        obderen.onCreate(host, 0);
        obderen.onCreate(host, -5);
        assertEquals(SITE, obderen.getSiteId());
        obderen.setSiteId(0);
        assertEquals(0, obderen.getSiteId());
    }

    @Test
    public void eachMissingOrBlankKeyFallsBackOnItsDefault() throws Exception {
        File config = new File(Obderen.class.getResource("/com/obderen/config/ObderenConfig.properties").toURI());
        byte[] testConfig = Files.readAllBytes(config.toPath());
        try {
            // The properties file on the test classpath is rewritten in place, with one key
            // present, one blank and the rest missing.
            Files.write(config.toPath(), "adserver.url=http://127.0.0.1:18765/ads/\nappwall.url=  \n".getBytes("UTF-8"));
            // Obderen.clear drops the held instance, so getObderen reads the rewritten file.
            Obderen.clear();
            Obderen fromPartialConfig = Obderen.getObderen(app);
            assertEquals("http://127.0.0.1:18765/ads/", fromPartialConfig.getAdServerUrl());
            assertEquals("http://wall.adnetwork.example/", fromPartialConfig.getAppWallUrl());
            assertEquals("http://sdkdata.adnetwork.example/v2/user/data", fromPartialConfig.getSdkDataUserDataUrl());
            assertEquals("http://sdkdata.adnetwork.example/v2/user/event", fromPartialConfig.getSdkDataUserEventUrl());
            assertEquals("https://ads.adnetwork.example/", fromPartialConfig.getInstallTrackingUrl());
        } finally {
            // The original bytes are restored even on failure, so later tests see the full config.
            Files.write(config.toPath(), testConfig);
        }
    }
}
