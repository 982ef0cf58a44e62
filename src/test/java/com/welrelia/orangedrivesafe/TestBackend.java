/*
 * Shared by the Robolectric tests. start resets Utils' database manager and JSON parser, then
 * launches BackendServer on the port named in the drivesafe.urlBase system property. idleUntil
 * drains the main looper in rounds until a condition holds.
 */
package com.welrelia.orangedrivesafe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrelia.orangedrivesafe.controller.Utils;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Test helper: the replacement backend, started once per test JVM where drivesafe.urlBase (set by
 * pom.xml) points, and the main-looper wait that Volley, AsyncTask and Ion answers need.
 */
public final class TestBackend {

    private TestBackend() {
    }

    /** Starts the server with the shipped data unless it already runs; clears the app's shared managers. */
    public static void start() throws Exception {
        Utils.setDatabaseManager(null);
        Utils.setJSONParser(null);
        // In the same JVM, a later start hits BindException on the taken port. The first server
        // keeps running, with the tokens it has issued.
        try {
            BackendServer.start(new File("stubs/backend/data.json"),
                    URI.create(System.getProperty("drivesafe.urlBase")).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test in this JVM
        }
    }

    /** Runs the main looper until done answers true, for 20 s at most; returns its last answer. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // 400 rounds of 50 ms give the 20 s limit. The condition is checked after each idle pass,
        // so one that is already true returns without sleeping.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
