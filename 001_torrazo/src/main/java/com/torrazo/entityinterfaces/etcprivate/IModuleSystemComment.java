package com.torrazo.entityinterfaces.etcprivate;

import com.torrazo.entityinterfaces.IModule;

/**
 * Module system extension holding a comment for each child module.
 */
public interface IModuleSystemComment {
	/**
	 * @return the comment, or null when the module has none
	 */
	String getComment(IModule module);
}
