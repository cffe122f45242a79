package com.torrazo.librarianinterfaces;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Where a project's librarian looks for entities; listeners hear of changes.
 */
public interface IProjectInformation {

	void addChangeListener(PropertyChangeListener listener);

	void removeChangeListener(PropertyChangeListener listener);

	/**
	 * @return the directories searched for entities, in order
	 */
	List<String> getSearchPath();
}
