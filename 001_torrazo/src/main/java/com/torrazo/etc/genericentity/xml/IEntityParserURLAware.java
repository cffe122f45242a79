package com.torrazo.etc.genericentity.xml;

import java.net.URL;

/**
 * A parser that is told, before parsing, the URL of the entity file (null if there is none), so
 * that files named in it can be found next to it.
 */
public interface IEntityParserURLAware extends IEntityParser
{
	void setURL(URL xmlfile);
}
