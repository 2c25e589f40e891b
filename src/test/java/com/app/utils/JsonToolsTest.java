/*
 * Checks that JsonTools.saveJson2Local returns 0 after writing the text byte for byte as UTF-8,
 * and returns -1 when the file's folder does not exist.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;

import com.soldelor.app.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class JsonToolsTest extends AppTestSupport {

	@Test
	public void savingJsonReportsAFileItCannotWrite() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File saved = new File(dir, "pets.json");
		assertEquals(0, JsonTools.saveJson2Local(saved.getPath(), "{\"nick\":\"旺财\"}"));
		assertEquals("{\"nick\":\"旺财\"}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		// No folder named missing exists under the files directory, so the file cannot be opened.
		assertEquals(-1, JsonTools.saveJson2Local(new File(dir, "missing/pets.json").getPath(), "{}"));
	}
}
