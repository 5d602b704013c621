/*
 * Base class for the Robolectric tests. freshSdk resets static SDK state and builds a new host
 * activity before each test, and quiesce drains late requests after it. The static helpers poll by
 * idling the main looper between sleeps, because StandInServer answers on its own threads and
 * nothing posted to the main looper runs until it is idled.
 */
package com.obderen.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obderen.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in servers and gives each test a fresh SDK (empty caches) in a host activity,
 * set up the way an app does: getObderen, then onCreate with site SITE.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInSupport {
    /**
     * The site id given to onCreate; StandInServer echoes it in ad markup and event answers, which
     * the tests check as 1234.
     */
    static final int SITE = 1234;
    protected Application app;
    protected Activity host;
    protected Obderen obderen;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // start() returns at once if the server is already running, so every test class may call
        // it; the server then lives for the whole process.
        StandInServer.start();
    }

    @Before
    public void freshSdk() {
        // The singleton and the static ad cache are reset before getObderen, so no state from an
        // earlier test reaches the new instance.
        Obderen.clear();
        BannerAdHelper.adCacheMgr.clearCache();
        // Empties the request log so each test's request counts start at zero.
        StandInServer.forget();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        obderen = Obderen.getObderen(host);
        obderen.onCreate(host, SITE);
    }

    /** Lets the test's background work end (the stand-in quiet for 300 ms) so none reaches the next test. */
    @After
    public void quiesce() throws Exception {
        waitForQuiet(3);
    }

    /** Runs the main looper until the stand-in has received nothing new for the given number of 100 ms rounds. */
    public static void waitForQuiet(int rounds) throws InterruptedException {
        // quiet counts consecutive rounds with an unchanged request total, and seen starts at -1
        // so the first round never counts. With rounds 3 and totals 2, 2, 2, 2, quiet goes 0, 1,
        // 2, 3, and the loop ends after about 400 ms. Any new request resets quiet to 0, and there
        // is no time limit.
        for (int quiet = 0, seen = -1; quiet < rounds; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = StandInServer.received().size();
            quiet = (now == seen) ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Waits for the host to be asked to start an activity, and returns its intent. */
    Intent nextStartedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda stores it in the
        // one-element array; a second call would give the next intent or null.
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets background work and the main looper run until the condition holds, for 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idling before each check lets main-looper work run; the condition is rechecked every 20
        // ms until the 10 s deadline, after which the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met within 10 s");
    }

    /** The first ObderenWebView in the view tree, or null. */
    public static ObderenWebView webViewIn(View view) {
        // Searches depth first with children in index order, so the first match in that order is
        // returned.
        if (view instanceof ObderenWebView) {
            return (ObderenWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ObderenWebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
