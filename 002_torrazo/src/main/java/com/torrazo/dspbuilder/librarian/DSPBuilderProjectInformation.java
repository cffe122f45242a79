/*
 * Holds the settings a librarian is built from: cache directory, librarian root, project files and
 * search paths. It notifies registered PropertyChangeListeners when any of these changes. Each
 * setter compares the old and new values and fires an event only on a real change. The add and
 * remove methods copy the current list, edit the copy and pass it to the setter, so listeners
 * receive the old and new lists as separate objects. The search path it reports is the user paths
 * followed by a built-in path found under the Quartus root.
 */
package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.librarianinterfaces.IProjectInformation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.EventListenerList;

public final class DSPBuilderProjectInformation implements IProjectInformation {

  private EventListenerList listenerList = new EventListenerList(); // This stores all the listeners.

  private File cacheDirectory;

  private File librarianRootdir;
  /**
   * Both lists start as immutable empty lists. Edits therefore go through the add and remove
   * methods, which replace the list rather than changing it in place.
   */
  private List<File> projectFiles = Collections.emptyList();
  private List<String> searchPath = Collections.emptyList();

  /**
   * Set once in the constructor, either to the single Quartus model library path or to an empty
   * list.
   */
  private Collection<String> builtInSearchPath;

  /**
   * Setting the root here fires a change event, but no listener can be registered yet.
   */
  public static DSPBuilderProjectInformation createDSPBuilderProjectInfo() throws DSPBLocationException {
    DSPBuilderProjectInformation information = new DSPBuilderProjectInformation();
    information.setLibrarianRootdir(DSPBuilderLocationInfo.getLibrarianRootDir());
    return information;
  }

  /**
   * A missing directory and a location failure both leave an empty built-in path, so construction
   * does not fail here.
   */
  private DSPBuilderProjectInformation() {
    try {
      File hdlLibOldVersionEntityDir = new File(DSPBuilderLocationInfo.getQuartusRootDir(), "sopc_builder/model/lib");
      if (hdlLibOldVersionEntityDir.exists()) {
        builtInSearchPath = Collections.singletonList(hdlLibOldVersionEntityDir.getAbsolutePath());
      } else {
        builtInSearchPath = Collections.emptyList();
      }
    } catch (DSPBLocationException e) {
      builtInSearchPath = Collections.emptyList();
    }
  }

  @Override
  public void addChangeListener(final PropertyChangeListener listener) {
    listenerList.add(PropertyChangeListener.class, listener);
  }

  /**
   * Getter for the cacheDirectory property.
   * 
   * @return The cacheDirectory property.
   */
  public File getCacheDirectory() {
    return cacheDirectory;
  }

  /**
   * Setter for the cacheDirectory property.
   * 
   * @param cacheDirectory
   *          The new cacheDirectory property.
   */
  public void setCacheDirectory(final File cacheDirectory) {
    File oldCacheDirectory = this.cacheDirectory;
    this.cacheDirectory = cacheDirectory;
    if (hasChanged(oldCacheDirectory, cacheDirectory)) {
      fireChangeEvent("cacheDirectory", oldCacheDirectory, cacheDirectory);
    }
  }

  /**
   * Null-aware inequality: null to null gives false, null to a file gives true, and otherwise
   * equals decides.
   */
  private <T> boolean hasChanged(final T oldObject, final T newObject) {
    if (newObject == null) {
      return oldObject != null;
    } else {
      return !newObject.equals(oldObject);
    }
  }

  public void setLibrarianRootdir(final File librarianRootdir) {
    File oldLibrarianDir = this.librarianRootdir;
    this.librarianRootdir = librarianRootdir;
    if (hasChanged(oldLibrarianDir, librarianRootdir)) {
      fireChangeEvent("librarianRootdir", oldLibrarianDir, librarianRootdir);
    }
  }

  public File getLibrarianRootdir() {
    return librarianRootdir;
  }

  public List<File> getProjectFiles() {
    return Collections.unmodifiableList(projectFiles);
  }

  /**
   * The given list is stored without copying. A null argument throws NullPointerException from the
   * equals call.
   */
  public void setProjectFiles(final List<File> projectFiles) {
    if (!projectFiles.equals(this.projectFiles)) {
      List<File> oldFiles = this.projectFiles;
      this.projectFiles = projectFiles;
      fireChangeEvent("projectFiles", oldFiles, this.projectFiles);
    }
  }

  public void addProjectFile(final File projectFile) {
    if (!projectFiles.contains(projectFile)) {
      List<File> newFiles = new ArrayList<File>(projectFiles);
      newFiles.add(projectFile);
      setProjectFiles(newFiles);
    }
  }

  public void removeProjectFile(final File projectFile) {
    if (projectFiles.contains(projectFile)) {
      List<File> newFiles = new ArrayList<File>(projectFiles);
      newFiles.remove(projectFile);
      setProjectFiles(newFiles);
    }
  }

  @Override
  public List<String> getSearchPath() {
    // User entries come first, then the built-in one. For example, ["a"] with built-in
    // ["/q/sopc_builder/model/lib"] gives ["a", "/q/sopc_builder/model/lib"]. The local variable
    // shadows the field of the same name.
    List<String> builtInSearchPath = new ArrayList<String>(this.searchPath);
    builtInSearchPath.addAll(this.builtInSearchPath);
    return Collections.unmodifiableList(builtInSearchPath);
  }

  public void setSearchPath(final List<String> searchPath) {
    if (!searchPath.equals(this.searchPath)) {
      List<String> oldSearchPath = this.searchPath;
      this.searchPath = searchPath;
      // Listeners must match the property name "searchFiles" to react to search path changes.
      fireChangeEvent("searchFiles", oldSearchPath, this.searchPath);
    }
  }

  public void addSearchPath(final String path) {
    // A path already present is ignored. removeSearchPath uses List.remove, which drops only the
    // first matching entry.
    if (!searchPath.contains(path)) {
      List<String> newSearchPath = new ArrayList<String>(searchPath);
      newSearchPath.add(path);
      setSearchPath(newSearchPath);
    }
  }

  public void removeSearchPath(final String path) {
    if (searchPath.contains(path)) {
      List<String> newSearchPath = new ArrayList<String>(searchPath);
      newSearchPath.remove(path);
      setSearchPath(newSearchPath);
    }
  }

  @Override
  public void removeChangeListener(final PropertyChangeListener listener) {
    listenerList.remove(PropertyChangeListener.class, listener);
  }

  /**
   * Each listener gets its own event object. Because the loop runs in reverse, the most recently
   * added listener is called first.
   */
  private void fireChangeEvent(final String propertyName, final Object oldValue, final Object newValue) {
    // Guaranteed to return a non-null array
    PropertyChangeListener[] listeners = listenerList.getListeners(PropertyChangeListener.class);
    // Process the listeners last to first

    for (int i = listeners.length - 1; i >= 0; i--) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
      listeners[i].propertyChange(event);
    }
  }

}
