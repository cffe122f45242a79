package com.torrazo.dspbuilder.common;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.connectionkit.WireConnectionElementClass;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

/**
 * Finds the element classes of the graph's components through a librarian.
 */
public final class GraphComponentFactory {

    private static final GraphComponentFactory INSTANCE = new GraphComponentFactory();

    private GraphComponentFactory() {
    }

    public static GraphComponentFactory instance() {
        return INSTANCE;
    }

    /**
     * @return the element class of wire connections of that version, or null if the librarian
     *         holds none (the librarian reports that to the logger)
     */
    @SuppressWarnings("unchecked")
    public IElementClass<IConnection> createWireConnection(ILibrarian librarian, IVersion version, IMessageLogger logger) {
        ICatalogCard card = librarian.findCatalogCard(IElementClass.class, IConnection.class,
                WireConnectionElementClass.NAME, version, logger);
        return card == null ? null : card.getObject(IElementClass.class);
    }
}
