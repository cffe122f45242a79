/*
 * Holds the catalog details parsed from a catalog element and copies them onto a module element
 * class. initElementClass sets the authorship tag, display name, description, category and a
 * version built from the date, strings and numbers. It then applies the parsed tags last, so they
 * are set after the authorship attribute. Module instances share this same object, and initModule
 * does nothing.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.util.Date;
import java.util.Map;

class EntityCatalogInfoExtension implements IEntityExtension,
		IEntityModuleInstanceExtension {

	private String display, authorship, desc, category, versionShortString,
			versionLongString;
	private int[] versionNumbers;
	private Date date;
	private Map<ECatalogCardTag, String> tagMap;

	/**
	 * The version numbers array and the tag map are stored as given, not copied.
	 */
	public EntityCatalogInfoExtension(String display, String authorship,
			String category, String desc, String versionShortString,
			String versionLongString, int[] versionNumbers, Date date,
			Map<ECatalogCardTag, String> tagMap) {
		this.display = display;
		this.authorship = authorship;
		this.desc = desc;
		this.category = category;
		this.versionLongString = versionLongString;
		this.versionShortString = versionShortString;
		this.versionNumbers = versionNumbers;
		this.date = date;
		this.tagMap = tagMap;
	}

	/** {@inheritDoc} */
	@Override
	public void initElementClass(IMutableElementClass<IModule> imec) {
		imec.setTag(ECatalogCardTag.AUTHORSHIP, authorship);
		imec.setDisplayName(display);
		imec.setDescription(desc);
		imec.addCategory(category);
		imec.setVersion(Version.createVersion(date, versionLongString,
				versionShortString, versionNumbers));

		for (Map.Entry<ECatalogCardTag, String> entry : tagMap.entrySet()) {
			imec.setTag(entry.getKey(), entry.getValue());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void initModule(IMutableModule imec) {
	}

	/** {@inheritDoc} */
	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return this;
	}
}
