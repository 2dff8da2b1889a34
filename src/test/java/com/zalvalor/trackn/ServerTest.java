package com.zalvalor.trackn;

import org.junit.After;
import org.junit.Before;

import stubserver.StandInServer;

/**
 * A test of a job run against the stand-in server: a fresh server on a free port and a phone set
 * up for the app (AppRun.prepareDevice) before each test, the server stopped after it.
 */
public abstract class ServerTest {

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        AppRun.prepareDevice();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** How many calls the server has had on the path. */
    int count(String path) {
        try {
            return server.calls(path).size();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
