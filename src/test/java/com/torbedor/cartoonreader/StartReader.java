package com.torbedor.cartoonreader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: opens a sample book as the host does and shows what the screen shows.
 * mvn -B test -Dtest=StartReader [-Dbook=1001] [-Dchapter=1] [-Dpage=1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartReader {
    @Test
    public void start() throws Exception {
        ReaderHost host = new ReaderHost(System.getProperty("book", "1001"),
                Integer.getInteger("chapter", 1), Integer.getInteger("page", 1));
        boolean shown = host.waitForFirstPage();
        System.out.println((shown ? "First page shown." : "No page image within 20 s.") + "\n" + host.describe()
                + "\nscreen: " + host.saveScreen("reader.png").getAbsolutePath());
    }
}
