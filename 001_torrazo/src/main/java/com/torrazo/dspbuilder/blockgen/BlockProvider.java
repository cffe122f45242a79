/*
 * Builds the catalog cards for the built-in block entities and hands them to a librarian's adder.
 * The first initialise call for a librarian fills a CardHolder with cards from the XML entity
 * files named by the XMLEntities annotation on nine Index classes, plus five connection card
 * classes created by reflection, and then caches that holder. Later calls for the same librarian
 * replay the cached cards. setLibrarian must run before initialise, because the librarian is both
 * the cache key and the context passed to the factory. recreate is the single path that builds a
 * card from a reference ID.
 */
package com.torrazo.dspbuilder.blockgen;

import com.torrazo.dspbuilder.common.DSPBuilderCatalogCardInfo;
import com.torrazo.dspbuilder.entityxml.altlab.Index;
import com.torrazo.etc.genericentity.GenericBlockFactory;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.connectionkit.ComplexConnectionElementClass;
import com.torrazo.etc.genericentity.connectionkit.ComplexConnectionKit;
import com.torrazo.etc.genericentity.connectionkit.WireConnectionElementClass;
import com.torrazo.etc.genericentity.connectionkit.WireConnectionKit;
import com.torrazo.etc.genericentity.generators.EntityHDLParser;
import com.torrazo.etc.genericentity.generators.EntityVelocityParser;
import com.torrazo.etc.genericentity.primitiveconnection.PrimitiveConnectionElementClass;
import com.torrazo.etc.util.ResourceLoader;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BlockProvider implements ICatalogCardProvider {

	/**
	 * Set up in the constructor with one "hdl" extension, so only entity descriptions that parser
	 * handles can be read.
	 */
	private GenericBlockFactory factory = new GenericBlockFactory();

	/**
	 * Static and shared by every BlockProvider, so access is guarded by the class lock in
	 * initialise. Weak keys let an entry vanish once its librarian is no longer strongly held
	 * elsewhere.
	 */
	private static final Map<ILibrarian, CardHolder> cachedHolders = new WeakHashMap<ILibrarian, CardHolder>();

	private ILibrarian librarian;

	/**
	 * Reference IDs that recreate turns into cards through the class's no-argument constructor
	 * instead of reading an XML resource.
	 */
	private Map<String, Class<? extends ICatalogCard>> additionalCards;

	public BlockProvider() {
		List extensions = new ArrayList();
		extensions.add(new EntityVelocityParser());
		// The HDL parser gets a Velocity parser as its only extension, unlike ImportFactory, which
		// also adds a native parser.
		factory.registerExtension("hdl", new EntityHDLParser(extensions));

		additionalCards = new HashMap<String, Class<? extends ICatalogCard>>();
		additionalCards.put("wire_connection", WireConnectionElementClass.class);
		additionalCards.put("wire_kit", WireConnectionKit.class);
		additionalCards.put("complex_connection", ComplexConnectionElementClass.class);
		additionalCards.put("complex_kit", ComplexConnectionKit.class);
		additionalCards.put("primitive_connection", PrimitiveConnectionElementClass.class);
	}

	public void initialise(Adder adder) {
		// Locks on the class, not the instance, because the cache is static and several providers
		// may initialise at once.
		synchronized (BlockProvider.class) {
			CardHolder holder = cachedHolders.get(librarian);
			if (holder ==null) {
				// 100 is only the initial capacity of the map; more cards can still be added.
				holder = new CardHolder(100);
				addPackage(Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.arithmetic.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.complex.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.gatecontrol.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.io.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.ratechange.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.storage.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.statemachinefunctions.Index.class,holder,factory);
				addPackage(com.torrazo.dspbuilder.entityxml.testbench.Index.class,holder,factory);
				// HashMap key order is unspecified, so these five cards follow the package cards
				// in no fixed order among themselves.
				for (String name : additionalCards.keySet()) {
					// The card argument is ignored by recreate, so null is passed.
					ICatalogCard card = recreate(null, name);
					if (card != null) {
						holder.add(card,name);
					}
				}
				cachedHolders.put(librarian, holder);
			}
			holder.sendToAdder(adder);
		}
	}

	/**
	 * packageClass must carry XMLEntities. Each listed name is qualified with that class's
	 * package, e.g. "x" in the arithmetic package becomes
	 * com.torrazo.dspbuilder.entityxml.arithmetic.x.
	 */
	private void addPackage(Class<?> packageClass, Adder adder, GenericBlockFactory factory) {
		XMLEntities annot = packageClass.getAnnotation(XMLEntities.class);
		// A name "Gain" on the arithmetic Index becomes the reference ID
		// com.torrazo.dspbuilder.entityxml.arithmetic.Gain.
		String packageName = packageClass.getPackage().getName();
		for (String name : annot.files()) {
			String internalName = packageName + "." + name;
			// A null card means its load failed and was already reported, so it is skipped.
			ICatalogCard card = recreate(null, internalName);
			if (card != null) {
				adder.add(card,internalName);
			}
		}
	}

	public ICatalogCard recreate(ICatalogCard el, String referenceID) {
		// A null referenceID skips this branch and goes to the resource lookup.
		if (referenceID != null && additionalCards.containsKey(referenceID)) {
			Class<? extends ICatalogCard> clazz = additionalCards.get(referenceID);
			try {
				// Any instantiation failure falls through to return null, and the caller then
				// skips the card.
				return clazz.newInstance();
			} catch (Exception e) {
			}
			return null;
		}
		IMutableElementClass result;
		try {
			// The reference ID is resolved with an ".xml" suffix, then parsed by the factory in
			// the librarian's context.
			URL resource = ResourceLoader.getResourceURL(referenceID, ".xml", null);
			result = factory.createElementClass(resource,librarian);
		} catch (Exception e) {
			// A failed entity is reported on standard error and becomes null, so one bad file does
			// not stop the rest of a package from loading.
			System.err.println("Error creating DSPBuilder Entity " +referenceID + "\n" +  e.getMessage());
			result = null;
		}
		if (result != null) {
			// Only XML-built cards get the version, the fixed category and an empty
			// CONNECTION_TYPES tag; reflectively created cards are returned untouched.
			result.setVersion(DSPBuilderCatalogCardInfo.getDSPBuilderVersion());
			result.addCategory("DSPBuilder 7.1 Components");
			result.setTag(ECatalogCardTag.CONNECTION_TYPES, "");
		}
		return result;
	}

	public void setLibrarian(ILibrarian librarian) {
		this.librarian = librarian;
	}
	
	/**
	 * Collects cards during the first load and later replays them to any number of adders, in
	 * insertion order.
	 */
	private static class CardHolder implements ICatalogCardProvider.Adder {
		private final Map<String,ICatalogCard> cards;
		public CardHolder(int nCards) {
			cards = new LinkedHashMap<String,ICatalogCard>(nCards);
		}
		public void add(ICatalogCard card, String referenceId) {
			// A repeated reference ID replaces the card but keeps the position of its first
			// insertion.
			cards.put(referenceId,card);
		}
		public void sendToAdder(Adder adder) {
			for (Map.Entry<String,ICatalogCard> item : cards.entrySet()) {
				adder.add(item.getValue(), item.getKey());
			}
		}
	}

}
