/*
 * Builds a patch between two small files with the bsdiff command, then checks that PatchTools,
 * after loadLibrary, applies it and rebuilds the new file byte for byte. It also checks that
 * applay_patch returns nonzero when the old file does not exist. The bsdiff command must be on the
 * path of the machine running the test.
 */
package com.ellafen.bsdiff.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PatchToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void patchMadeByBsdiffGivesTheNewFile() throws Exception {
		File oldFile = folder.newFile("old.bin");
		File newFile = folder.newFile("new.bin");
		File patch = new File(folder.getRoot(), "patch.bin");
		File out = new File(folder.getRoot(), "out.bin");
		Files.write(oldFile.toPath(), "resources of version 17.0.5, unchanged part".getBytes());
		Files.write(newFile.toPath(), "resources of version 17.0.6, unchanged part and more".getBytes());
		// The patch is used only if bsdiff exits with 0.
		assertEquals(0, new ProcessBuilder("bsdiff", oldFile.getPath(), newFile.getPath(), patch.getPath()).start().waitFor());

		PatchTools.loadLibrary();
		assertTrue(PatchTools.isLoadSucess);
		PatchTools.applyPatch(oldFile.getPath(), patch.getPath(), out.getPath());
		assertArrayEquals(Files.readAllBytes(newFile.toPath()), Files.readAllBytes(out.toPath()));

		// "missing" names a file that is never created in the temporary folder.
		assertNotEquals(0, PatchTools.applay_patch(new File(folder.getRoot(), "missing").getPath(), patch.getPath(), out.getPath()));
	}
}
