/*
 * Checks that an imported entity keeps the same cache name across sessions and gets a new one once
 * its source file's modification time changes. The entity is analysed from a file written here,
 * wrapped as a ModuleStub and named in a cache folder. That folder's .sim_cache.xml holds the
 * names between sessions.
 */
package com.torrazo.dspbuilder.simulation.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.blockgen.ImportFactory;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.logging.LoggerFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Cache names of an entity imported from a file made here, kept in the cache folder's .sim_cache.xml. */
public class UniqueEntityIDTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void nameIsKeptAcrossSessionsUntilTheEntityFileChanges() throws Exception {
		File xml = tmp.newFile("ent.xml");
		Files.write(xml.toPath(), "<entity name='ent'><catalog display_name='Ent'/><generic name='width' type='integer' default='8'/></entity>".getBytes());
		// analyseFile yields the file's elements; the first one's element class gives a fresh
		// module instance.
		IModule module = ((IElementClass<IModule>) new ImportFactory().analyseFile(xml, LoggerFactory.createStdOutErrPrettyLogger())
				.iterator().next().getObject(IElementClass.class)).newInstance();
		File dir = tmp.newFolder("cache");
		UniqueEntityID id = new UniqueEntityID(dir, ModuleStub.createFromIModule(null, module, null));
		String name = id.getUniqueName("");
		// The name is the entity name ent, then _GN and eight digits from 0 to 8.
		assertTrue(name, name.matches("ent_GN[0-8]{8}"));
		assertTrue(new File(dir, ".sim_cache.xml").isFile());
		// A file under the unique name, so the later rename can be seen to remove it.
		assertTrue(id.getUniqueFile(".dll").createNewFile());

		CacheNameDecorator.testClearCacheMap(); // a new session reads the names back from .sim_cache.xml
		assertEquals(name, new UniqueEntityID(dir, ModuleStub.createFromIModule(null, module, null)).getUniqueName(""));

		// Moving the timestamp back 5000 ms counts as a changed entity file: the new name differs
		// and the .dll under the old name is gone.
		assertTrue(xml.setLastModified(xml.lastModified() - 5000));
		String renamed = new UniqueEntityID(dir, ModuleStub.createFromIModule(null, module, null)).getUniqueName("");
		assertNotEquals(name, renamed);
		assertFalse(id.getUniqueFile(".dll").exists());
	}
}
