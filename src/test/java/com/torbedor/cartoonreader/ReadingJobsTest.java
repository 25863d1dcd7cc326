package com.torbedor.cartoonreader;

import android.content.Intent;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.utils.PATH;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reading jobs, each run from the reader opened the way the host opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

    @Test
    public void opensBookShowsFirstPagesAndKeepsShelfRow() {
        ActivityCartoon refused = Robolectric.buildActivity(ActivityCartoon.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class).putExtra("cartoonId", "")).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.book_open_error), ShadowToast.getTextOfLatestToast());

        ReaderHost host = new ReaderHost("1001", 1, 1);
        assertTrue(host.waitForFirstPage());
        assertTrue(host.infoText(), host.infoText().startsWith("第1话 启航 (1/"));
        BookItem book = DBAdapter.getInstance().queryBookById(1001);
        assertEquals(5, book.mType);
        assertTrue(book.mReadPosition, book.mReadPosition.startsWith("$##1-1##$"));
    }

    @Test
    public void chapterListIsStoredAndFillsTheShelfRow() {
        ReaderHost host = new ReaderHost("1001", 2, 1);
        assertTrue(host.waitForFirstPage());
        assertTrue(ReaderHost.runUntil(() -> DBAdapter.getInstance().queryBookById(1001).mTotalChapters == 6, 5000));
        BookItem book = DBAdapter.getInstance().queryBookById(1001);
        assertEquals("星海旅人", book.mName);
        assertEquals("林一舟", book.mAuthor);
        assertTrue(new File(PATH.getPaintListPath("1001")).length() > 0);
        assertTrue(host.infoText().startsWith("第2话"));
    }
}
