/*
 * Holds a process-wide lookup of connection kits keyed by name, filled once in the constructor
 * with the clock, wire and complex kits.
 */
package com.torrazo.etc.genericentity.ConnectionPoints;

import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.etc.genericentity.connectionkit.ClockAndResetConnectionKit;
import com.torrazo.etc.genericentity.connectionkit.ComplexConnectionKit;
import com.torrazo.etc.genericentity.connectionkit.WireConnectionKit;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.HashMap;
import java.util.Map;

public class ToolboxManager {

	private static ToolboxManager instance;
	Map<String, IConnectionKit> kits;

	/**
	 * Lazily creates the shared instance on the first call; the constructor is public, so separate
	 * instances with their own kit objects can also exist.
	 */
	public static ToolboxManager getInstance() {
		if (instance == null) {
			instance = new ToolboxManager();
		}
		return instance;
	}

	public ToolboxManager() {
		kits = new HashMap<String, IConnectionKit>();
		kits.put("clock", new ClockAndResetConnectionKit());
		kits.put("wire", new WireConnectionKit());
		kits.put("complex", new ComplexConnectionKit());
	}

	/**
	 * Only kitName is used for the lookup; the librarian and version arguments are not read, and
	 * an unknown name returns null.
	 */
	public IConnectionKit getToolbox(ILibrarian librarian,IVersion compilerVersion, String kitName) {
		return kits.get(kitName);
	}
}
