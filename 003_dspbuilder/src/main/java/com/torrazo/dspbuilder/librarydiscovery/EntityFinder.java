/*
 * Lists the video and image processing blocks in the library that DSP Builder can import.
 * getVIPBlocks reads every catalog card from a new librarian and keeps a card only when its
 * categories include "Video and Image Processing" and its element class has core info. The card
 * must then also carry the DSP_BUILDER_READY certification or have a name starting with "alt_vip".
 * Each kept card becomes a stub holding its name, serialised version, version numbers, display
 * name and a block name from getMatLabDisplayName.
 */
package com.torrazo.dspbuilder.librarydiscovery;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.librarian.DSPBuilderStubVersion;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.elementclassext.IElementClassCoreInfo;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class EntityFinder {
	private static final String VIDEO_AND_IMAGE_PROCESSING_CATEGORY = "Video and Image Processing";
	
	private EntityFinder() {}

	public static List<IEntityImportStub> getVIPBlocks() throws DSPBLocationException {
		List<IEntityImportStub> candidates = new ArrayList<IEntityImportStub>();

		DSPBuilderLibrarian librarian = new DSPBuilderLibrarian();

		Collection<ICatalogCard> cards = librarian.getAllElements();
		
		for (ICatalogCard card : cards) {
			Collection<String> categories = card.getCategories();
			
			IElementClass elementClass = null;
			
			boolean isVIP = false;
			
			// A card with no categories, or outside the category, leaves elementClass null and is
			// skipped.
			if (categories != null && categories.contains(VIDEO_AND_IMAGE_PROCESSING_CATEGORY)) {
				elementClass = card.getObject(IElementClass.class);
			
				if (elementClass != null && elementClass.hasExtension(IElementClassCoreInfo.class)) {
					IElementClassCoreInfo classInfo = elementClass.getExtension(IElementClassCoreInfo.class);
					
					if (classInfo.getCertifications().contains(IElementClassCoreInfo.ECertifications.DSP_BUILDER_READY)) {
						isVIP = true;
					}
					
					// The name prefix is checked only after the core info extension has been
					// found, so a card lacking that extension is excluded whatever its name.
					if (card.getName().startsWith("alt_vip")) {
						isVIP = true;
					}
				}
			}
			
			if (elementClass != null && isVIP) {
				String entityName = card.getName();
				
				String entityVersion = DSPBuilderStubVersion.serialiseIVersion(card.getVersion());

				String displayName = EntityUtil.getDisplayName(card);
				String blockName = getMatLabDisplayName(card);
				
				int[] entityVersionArray = card.getVersion().getNumbers();
				
				candidates.add(new IEntityImportStub(entityName, entityVersion, entityVersionArray, displayName, blockName));
			}
		}
		
		return candidates;
	}
	
	/**
	 * Appends " v" and the version's short string when a version exists, swaps every space and dot
	 * for an underscore, then lowercases. Example: "Color Space Converter" with short version
	 * "1.1" gives "color_space_converter_v1_1".
	 */
	private static String getMatLabDisplayName(ICatalogCard card) {
		String 	displayName = card.getDisplayName(),
				version_str = "";
		
		IVersion version = card.getVersion();
		
		if (version != null) {
			version_str = " v" + version.getShortString();				
		}
		
		displayName += version_str;		
		return displayName.replaceAll("[ .]", "_").toLowerCase();
	}
	
	/**
	 * Holds one importable block's values. getEntityVersionNumberArray returns the same array the
	 * stub was given.
	 */
	static class IEntityImportStub {
		private String entityName, entityVersion, entityDisplayName, blockName;
		private int[] entityVersionNumbers;
		
		public IEntityImportStub(String entityName, String entityVersion, int[] entityVersionNumbers, String entityDisplayName, String blockName) {
			this.entityName = entityName;
			this.entityVersion = entityVersion;
			this.entityVersionNumbers = entityVersionNumbers;
			this.entityDisplayName = entityDisplayName;
			this.blockName = blockName;
		}

		public String getEntityName() {
			return entityName;
		}

		public String getEntityVersion() {
			return entityVersion;
		}

		public int[] getEntityVersionNumberArray() {
			return entityVersionNumbers;
		}
		
		public String getBlockName() {
			return blockName;
		}

		public String getEntityDisplayName() {
			return entityDisplayName;
		}
	}	
}
