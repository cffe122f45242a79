/*
 * Builds connection points for a module from a bus type. A connection kit is looked up first
 * through the module's librarian catalog, then through the toolbox manager, and finally by
 * creating a local kit. The kit's start or end point class then yields a new instance, which is
 * bound to the module and named after the interface. A separate helper finds a point in a
 * collection by its name.
 */
package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ConnectionPoints.ToolboxManager;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.localconnpoint.LocalConnectionKit;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.util.Collection;

public final class ConnectionPointHelper
{
	private ConnectionPointHelper()
	{
	}

	public static IMutableConnectionPoint getConnectionPointFromLibrarian(ILibrarian librarian, String bustype,
			boolean start)
	{
		IConnectionKit kit = null;
		if (librarian != null)
		{
			// Only the bus type narrows the catalog search; the other criteria are passed as null.
			// A null librarian skips the catalog step and goes straight to the toolbox.
			ICatalogCard card = librarian.findCatalogCard(IConnectionKit.class, null, bustype, null, null);
			if (card != null)
			{
				kit = card.getObject(IConnectionKit.class);
			}
		}

		// now check the internal toolbox if the librarian lookup wasnt successful
		if (kit == null)
		{
			kit = ToolboxManager.getInstance().getToolbox(null, null, bustype);
		}
		
		// if we couldn't find the connection point kit in the toolbox, then simply find in the local connection kits
		if (kit == null)
        {
			kit = ToolboxManager.getInstance().getToolbox(null, null, bustype);
            if (kit == null) 
            {
            	kit = LocalConnectionKit.create(bustype);
            }
        }
		
		// Still didn't find it?  Throw an error.
		if (kit == null)
		{
			// Reached only when no source yields a kit; the message includes the librarian, so a
			// null librarian shows as null.
			throw new Error("Kit is null.  Librarian is " + librarian);
		}
		else
		{
			// The start flag picks which of the kit's connection point classes is instantiated.
			IElementClass<IMutableConnectionPoint> cp = kit.getConnectionPoint(start);
			return cp.newInstance();
		}
	}

	public static IConnectionPoint createConnectionPoint(IMutableModule module, Interface iface)
	{
		IMutableConnectionPoint pt = null;
		ILibrarian librarian = module.getMutableElementClass().getLibrarian();
		// The point comes back unattached; the module and the interface name are set on it before
		// it is returned.
		pt = getConnectionPointFromLibrarian(librarian, iface.getBustype(), iface.isStart());
		pt.setModule(module);
		pt.setName(iface.getName());
		return pt;
	}

	public static IConnectionPoint findConnectionPoint(Collection<IConnectionPoint> pts, String name)
	{
		// Linear scan that returns the first point whose name equals the given one, or null when
		// none matches; every point in the collection must have a non-null name.
		for (IConnectionPoint pt: pts)
		{
			if (pt.getName().equals(name))
			{
				return pt;
			}
		}
		return null;
	}
}
