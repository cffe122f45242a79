/*
 * Supplies the wire and complex connection kits to a catalog: initialise hands each prebuilt kit
 * to the adder under its name, and recreate looks a kit up by uid alone, ignoring the passed card.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.HashMap;
import java.util.Map;

public class ConnectionKitProvider implements ICatalogCardProvider
{
	Map<String, ICatalogCard> cards = new HashMap<String, ICatalogCard>();
	
	public ConnectionKitProvider()
	{
		cards.put("wire", new WireConnectionKit());
		cards.put("complex", new ComplexConnectionKit());
	}
	@Override
	public void initialise(Adder adder) {
		for(String name : cards.keySet())
		{
			adder.add(cards.get(name), name);
		}
	}
	
	@Override
	public void setLibrarian(ILibrarian librarian) {
		// do nothing
	}
	
	@Override
	public ICatalogCard recreate(ICatalogCard catalogCard, String uid) {
		// An unknown uid returns null.
		return cards.get(uid);
	}
}
