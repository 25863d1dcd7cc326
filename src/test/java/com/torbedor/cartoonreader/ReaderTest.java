package com.torbedor.cartoonreader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs as a new host process with an account of its own (so that progress the server replacement keeps
 * for one test reaches no other), and the reader it opened leaves at its end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTest {
    @Before
    public void newProcess() {
        System.setProperty("cartoonreader.user", "reader" + System.nanoTime());
        ReaderHost.freshProcess();
    }

    @After
    public void leave() {
        ReaderHost.leaveShown();
        System.clearProperty("cartoonreader.user");
    }
}
