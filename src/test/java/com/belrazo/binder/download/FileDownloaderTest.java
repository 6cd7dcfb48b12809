package com.belrazo.binder.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chosen entries of a file source are downloaded one by one into the destination folder; the
 * browser hears of all paths at the end, or of the first entry that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final List<String> downloadedTo = new ArrayList<>();
    private final List<List<String>> completed = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();

    private final FileDownloader.DownloadCallback callback = new FileDownloader.DownloadCallback() {
        @Override
        public void onDownloadsCompleted(List<String> paths) {
            completed.add(paths);
        }

        @Override
        public void onDownloadFailed(String name) {
            failed.add(name);
        }
    };

    private final FileSource source = new FileSource() {
        @Override
        public ExecutionMode getCurrentMode() {
            return ExecutionMode.Synchronous;
        }

        @Override
        public ExecutionMode getPreferredMode() {
            return ExecutionMode.Synchronous;
        }

        @Override
        public ExecutionMode getFallbackMode() {
            return ExecutionMode.Synchronous;
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public void release() {
        }

        @Override
        public void downloadEntry(FileEntry entry, String dir, TransferCallback transfer, Bundle args)
                throws DownloadException {
            if (entry.name.startsWith("broken")) {
                throw new DownloadException();
            }
            downloadedTo.add(dir);
        }

        @Override
        public ArrayList<FileEntry> listEntries(String ident, Object args) {
            return new ArrayList<>();
        }

        @Override
        public void download(FileEntry entry, String destFolder, ProgressListener progressListener) {
        }
    };

    private static FileEntry entry(String name) {
        FileEntry entry = new FileEntry();
        entry.name = name;
        return entry;
    }

    private void download(String dir, FileEntry... entries) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FileDownloader(activity, source, dir, Arrays.asList(entries), callback, new Bundle()).start();
        for (int i = 0; i < 500 && completed.isEmpty() && failed.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void entriesAreDownloadedIntoTheFolder() throws Exception {
        String dir = new File(System.getProperty("java.io.tmpdir"), "downloads").getPath();
        download(dir, entry("a.txt"), entry("b.pdf"));

        List<String> expected = Arrays.asList(dir + "/a.txt", dir + "/b.pdf");
        assertEquals(Collections.singletonList(expected), completed);
        assertEquals(expected, downloadedTo);
        assertTrue(failed.isEmpty());
    }

    @Test
    public void aFailedOrEscapingEntryStopsTheDownload() throws Exception {
        String dir = new File(System.getProperty("java.io.tmpdir"), "downloads").getPath();
        download(dir, entry("../outside.txt"), entry("a.txt"));
        assertEquals(Collections.singletonList("../outside.txt"), failed);
        assertTrue(downloadedTo.isEmpty());

        failed.clear();
        download(dir, entry("a.txt"), entry("broken.doc"), entry("c.txt"));
        assertEquals(Collections.singletonList("broken.doc"), failed);
        assertEquals(Collections.singletonList(dir + "/a.txt"), downloadedTo);
        assertTrue(completed.isEmpty());
    }
}
