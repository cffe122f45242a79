/*
 * Checks that CreateVersionFile.main rewrites the file it is given so that it holds a line "%
 * Version" plus DSPBuilderVersion's long string.
 */
package com.torrazo.dspbuilder.build;

import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateVersionFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheVersionHeader() throws Exception {
		File file = new File(tmp.getRoot(), "version.m");
		// The starting text "old" must be gone afterwards, so the file is replaced rather than
		// appended to.
		Files.write(file.toPath(), "old".getBytes());
		CreateVersionFile.main(new String[] { file.getPath() });
		String text = new String(Files.readAllBytes(file.toPath()));
		assertTrue(text, text.contains("\n% Version " + new DSPBuilderVersion().getLongString() + "\n") && !text.contains("old"));
	}
}
