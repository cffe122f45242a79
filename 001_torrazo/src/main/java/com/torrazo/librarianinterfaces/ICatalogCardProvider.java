package com.torrazo.librarianinterfaces;

/**
 * Gives the librarian a fixed set of catalog cards, each under a reference id from which it can be
 * made again.
 */
public interface ICatalogCardProvider {

	/**
	 * Receives the cards of a provider.
	 */
	interface Adder {

		void add(ICatalogCard card, String referenceId);
	}

	/**
	 * Passes every card to the adder.
	 */
	void initialise(Adder adder);

	void setLibrarian(ILibrarian librarian);

	/**
	 * @return the card for that reference id, or null if it cannot be made
	 */
	ICatalogCard recreate(ICatalogCard catalogCard, String referenceId);
}
