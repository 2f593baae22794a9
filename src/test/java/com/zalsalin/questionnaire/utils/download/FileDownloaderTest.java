/*
 * Checks FileDownloader against files served by the stub server. One test covers resuming a
 * partial download from a length saved through UMDBDAO; the other covers refusing a file the
 * server does not have. The resume test fakes an interrupted first run by writing a full-size file
 * whose first 100 bytes are 'X' and saving 100 under the URL. It then checks that only the bytes
 * after offset 100 were fetched, and that the saved log entry is removed at the end.
 */
package com.zalsalin.questionnaire.utils.download;

import com.zalsalin.questionnaire.AppTestBase;
import com.zalsalin.questionnaire.SelectActivity;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The downloader resumes through filedownlog and refuses what the server does not have. */
public class FileDownloaderTest extends AppTestBase {
	/**
	 * The path matches stubs/server/files/app.apk, which the test reads as the expected content.
	 */
	private static final String URL = "http://update.example:8091/files/app.apk";

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void anInterruptedDownloadGoesOnFromTheSavedLength() throws Exception {
		SelectActivity menu = startMenu();
		byte[] apk = Files.readAllBytes(Paths.get("stubs/server/files/app.apk"));
		// a first run stopped after 100 bytes (marked X here): the file and the log say so
		byte[] part = new byte[apk.length];
		Arrays.fill(part, 0, 100, (byte) 'X');
		File dir = menu.getFilesDir();
		Files.write(new File(dir, "app.apk").toPath(), part);
		UMDBDAO dao = UMDBDAO.getInstance(menu);
		// One entry, key 1 with length 100, which is what the downloader reads back to know where
		// to resume.
		dao.save(URL, Collections.singletonMap(1, 100));

		// The constructor already contacts the server: the size is known right after it, and the
		// second test shows it throws IOException for a missing file.
		FileDownloader loader = new FileDownloader(menu, URL, dir, 1, 0);
		assertEquals(apk.length, loader.getFileSize());
		List<Integer> sizes = new ArrayList<Integer>();
		loader.download(sizes::add);

		// Progress starts at the resumed length, 100, rather than 0, and ends at the full size.
		assertEquals(Arrays.asList(100, apk.length), sizes);
		byte[] saved = Files.readAllBytes(new File(dir, "app.apk").toPath());
		// The X bytes survive, so the first 100 bytes were not fetched again.
		assertArrayEquals(Arrays.copyOf(part, 100), Arrays.copyOf(saved, 100));
		assertArrayEquals(Arrays.copyOfRange(apk, 100, apk.length), Arrays.copyOfRange(saved, 100, apk.length));
		assertEquals("app.apk", menu.getSharedPreferences("data", 0).getString("filename", ""));
		// the log is gone, and the app's database is still open to read it
		assertTrue(dao.getData(URL).isEmpty());
	}

	@Test
	public void aFileTheServerLacksIsNotSaved() throws Exception {
		SelectActivity menu = startMenu();
		try {
			new FileDownloader(menu, "http://update.example:8091/files/none.apk", menu.getFilesDir(), 1, 10);
			fail();
		} catch (IOException expected) {
		}
	}
}
