/*
 * Checks the user-accessed log files that ZCAPI writes: each write adds a file to its directory,
 * only the newest ten are kept, a merged file holds the kept entries under five megabytes, and the
 * delete call empties the directory.
 */
package com.zoho.creator.jframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZCAPITest {

	private File directory;

	@Before
	public void setUp() {
		ZOHOCreator.setDeviceAndAppDetails("1.0", "Robolectric", RuntimeEnvironment.getApplication());
		directory = new File(ZOHOCreator.getFilesDir(), ZCAPI.USER_ACCESSED_INFO_STORED_DIRECTORY);
	}

	private void write(String message) throws InterruptedException {
		// Spaces consecutive writes apart in time; the test expects the sorted file names to
		// follow write order.
		Thread.sleep(3);
		ZCAPI.writeUserAccessedInfoInFile(message);
	}

	@Test
	public void logsArePrunedAtTenMergedUnderFiveMegabytesAndDeleted() throws Exception {
		for (int i = 0; i < 12; i++) {
			write("log " + i);
		}
		String[] names = directory.list();
		// Twelve writes leave ten files. Logs 0 and 1 are pruned, so the first sorted name holds
		// log 2.
		assertEquals(10, names.length);
		Arrays.sort(names);
		assertEquals("log 2", ZOHOCreator.readResponseFromFile(new File(directory, names[0])));

		String merged = ZOHOCreator.readResponseFromFile(new File(ZCAPI.getFilePathOfUserAccessedInformations()));
		assertTrue(merged.contains("log 11"));
		// The check uses "log 1\n" rather than "log 1" so it does not match log 10 or log 11.
		assertFalse(merged.contains("log 1\n"));

		char[] big = new char[1200000];
		Arrays.fill(big, 'x');
		// Six entries of about 1.2 MB each come to about 7.2 MB, so the merged file must drop its
		// oldest entries to stay under 5 MB: big 5 stays and big 1 is gone.
		for (int i = 0; i < 6; i++) {
			write("big " + i + new String(big));
		}
		File mergedFile = new File(ZCAPI.getFilePathOfUserAccessedInformations());
		assertTrue(mergedFile.length() < 5000000);
		merged = ZOHOCreator.readResponseFromFile(mergedFile);
		assertTrue(merged.contains("big 5"));
		assertFalse(merged.contains("big 1"));

		ZCAPI.deleteAllUserAccessedInfoFiles();
		assertEquals(0, directory.list().length);
	}
}
