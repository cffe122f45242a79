/*
 * Checks that EntityFinder.getVIPBlocks lists only entities in the Video and Image Processing
 * category that carry the DSP_BUILDER_READY certification. The test writes three entity files,
 * stores them in the static entityFiles array and names EntityFileProvider in librarian.providers.
 * The librarian then gets the provider's cards for those files, made by ImportFactory. The
 * provider property is restored afterwards.
 */
package com.torrazo.dspbuilder.librarydiscovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrazo.dspbuilder.blockgen.ImportFactory;
import com.torrazo.etc.logging.MessageCollectorLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntityFinderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static because the librarian creates the provider from its class name and it has no other
	 * way to receive the files. It must be filled in before getVIPBlocks runs.
	 */
	static File[] entityFiles;

	/** Offers the librarian the cards that ImportFactory makes of the test's entity files. */
	public static class EntityFileProvider implements ICatalogCardProvider {
		private final ImportFactory factory = new ImportFactory();

		public void initialise(Adder adder) {
			for (File f : entityFiles) {
				for (ICatalogCard card : factory.analyseFile(f, new MessageCollectorLogger())) {
					// Each card is registered with its source file's path as the reference id.
					adder.add(card, f.getPath());
				}
			}
		}

		public void setLibrarian(ILibrarian librarian) {
			factory.setLibrarian(librarian);
		}

		public ICatalogCard recreate(ICatalogCard catalogCard, String referenceId) {
			// No card is rebuilt from a reference. The provider only supplies the cards added in
			// initialise.
			return null;
		}
	}

	private File entity(String name, String category, String certification) throws Exception {
		File f = tmp.newFile(name + ".xml");
		// Every entity has the same display name and a single 8-bit data input, so only the
		// category and certification differ between them.
		Files.write(f.toPath(), ("<entity name=\"" + name + "\"><catalog display_name=\"Color Scaler\" category=\"" + category + "\"/>"
				+ "<element_class_core_info><certifications>" + certification + "</certifications></element_class_core_info>"
				+ "<interface name=\"din\" bustype=\"wire\" direction=\"end\"><port name=\"d\" role=\"data\" direction=\"Input\" width=\"8\"/></interface>"
				+ "</entity>").getBytes());
		return f;
	}

	@Test
	public void listsCertifiedVideoAndImageProcessingEntities() throws Exception {
		String vip = "Video and Image Processing";
		entityFiles = new File[] { entity("color_scaler", vip, "<cert>DSP_BUILDER_READY</cert>"),
				entity("uncertified", vip, ""), entity("other_ready", "Storage", "<cert>DSP_BUILDER_READY</cert>") };
		// setProperty returns the previous value. The finally block writes back "" when there was
		// none, because System.setProperty rejects a null value.
		String providers = System.setProperty("librarian.providers", EntityFileProvider.class.getName());
		List<EntityFinder.IEntityImportStub> found;
		try {
			found = EntityFinder.getVIPBlocks();
		} finally {
			System.setProperty("librarian.providers", providers == null ? "" : providers);
		}
		// uncertified is excluded by its empty certifications and other_ready by its Storage
		// category, which leaves color_scaler alone.
		assertEquals(1, found.size());
		EntityFinder.IEntityImportStub stub = found.get(0);
		assertEquals("color_scaler", stub.getEntityName());
		assertEquals("Color Scaler", stub.getEntityDisplayName());
		// The version string keeps a trailing space, and the expected block name ends with the
		// first two of the three version numbers.
		assertEquals("8 0 0 ", stub.getEntityVersion());
		assertArrayEquals(new int[] { 8, 0, 0 }, stub.getEntityVersionNumberArray());
		assertEquals("color_scaler_vdspbuilder_8_0", stub.getBlockName());
	}
}
