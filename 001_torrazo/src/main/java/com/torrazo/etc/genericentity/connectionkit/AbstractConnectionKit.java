/*
 * Describes a connection kit as a catalog card that pairs two element classes, one for start
 * points and one for end points; the card is named after the kit, typed as IConnectionKit, refers
 * to itself as its object and carries the current version.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.CatalogCardImpl;
import com.torrazo.etc.version.Version;

public class AbstractConnectionKit extends CatalogCardImpl implements IConnectionKit {
	
	private IElementClass<IMutableConnectionPoint>  start, end;
	
	public AbstractConnectionKit(String name, IElementClass<IMutableConnectionPoint> start, IElementClass<IMutableConnectionPoint> end)
	{
		this.start = start;
		this.end = end;
		setName(name);
		setDisplayName(name);
		setType(IConnectionKit.class);
		setObject(this);
		setVersion(Version.getCurrentVersion());
	}

	@Override
	public IElementClass<IMutableConnectionPoint> getConnectionPoint(
			boolean isStart) {
		return isStart?start:end;
	} 

}
