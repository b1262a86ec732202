/*
 * Gives each test a server newly loaded from the file, so one test's changes never reach the next;
 * the package-visible field lets tests stop it early.
 */
package com.garnovo.zinca;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/** Runs the server stand-in, with its data file's state, around each test. */
public class ServerRule extends ExternalResource {
    StandInServer server;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start(StandInServer.DATA_FILE);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
