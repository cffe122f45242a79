/*
 * Wraps a librarian that is created on first use from shared project information, and offers
 * lookups of catalog cards, modules and connection kits plus analysis of files. Each lookup first
 * fetches the librarian. If it could not be created, the lookup returns null or an empty
 * collection instead of throwing. Search paths and the cache directory are stored in the project
 * information the librarian is built from. getLibrarian hands out one shared instance made on its
 * first call.
 */
package com.torrazo.dspbuilder.librarian;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.librarianinterfaces.LibrarianFactory;
import com.torrazo.utilities.AltSystem;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public class DSPBuilderLibrarian {

  /**
   * Built in the constructor, and passed to LibrarianFactory when the librarian is first needed.
   */
  private DSPBuilderProjectInformation projectInfo;
  private static DSPBuilderLibrarian dspbLibrarian = null;
  private ILibrarian privateLibrarian = null;

  /**
   * The first call builds the shared instance with no cache directory, and later calls return that
   * same object.
   */
  public static DSPBuilderLibrarian getLibrarian() throws DSPBLocationException {
    if (dspbLibrarian == null) {
      dspbLibrarian = new DSPBuilderLibrarian();
    }
    return dspbLibrarian;
  }

  public DSPBuilderLibrarian() throws DSPBLocationException {
    this(null);
  }

  /**
   * A null directory leaves the cache directory unset. Throws DSPBLocationException when
   * createDSPBuilderProjectInfo cannot locate the librarian root.
   */
  public DSPBuilderLibrarian(final File privateLibrarianDirectory) throws DSPBLocationException {
    projectInfo = DSPBuilderProjectInformation.createDSPBuilderProjectInfo();
    projectInfo.setCacheDirectory(privateLibrarianDirectory);

  }

  public ICatalogCard findCatalogCard(final String elementName, final IVersion version, final IMessageLogger logger) {
    ILibrarian librarian = getIEntityLibrarian();
    if (librarian == null) {
      return null;
    }
    return librarian.findCatalogCard(IElementClass.class, IModule.class, elementName, version, logger);
  }

  /**
   * Returns null when no card matches, when the card holds no element class, or when the librarian
   * is missing. Otherwise it returns a fresh instance from newInstance, cast to IModule.
   */
  public IModule findIModule(final String elementName, final IVersion version, final IMessageLogger logger) {
    ICatalogCard elementCard = findCatalogCard(elementName, version, logger);
    if (elementCard != null) {
      IElementClass elementClass = elementCard.getObject(IElementClass.class);
      if (elementClass != null) {
        return (IModule) elementClass.newInstance();
      }
    }
    return null;
  }

  public Collection<ICatalogCard> getAllElements() {
    ILibrarian librarian = getIEntityLibrarian();
    if (librarian == null) {
      return Collections.emptyList();
    }
    return librarian.getCatalog(IElementClass.class);
  }

  public void addSearchPath(final String searchPath) {
    projectInfo.addSearchPath(searchPath);
  }

  /**
   * Any exception during creation is printed and null is returned. Because the field stays null,
   * the next call tries to create the librarian again.
   */
  private ILibrarian getIEntityLibrarian() {
    if (privateLibrarian == null) {

      try {
        // set QUARTUS_ROOTDIR in the process environment before creating the librarian
        AltSystem.setenv("QUARTUS_ROOTDIR", DSPBuilderLocationInfo.getQuartusRootDir().getAbsolutePath());
        privateLibrarian = LibrarianFactory.getLibrarian(null, projectInfo, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return privateLibrarian;
  }

  public Collection<ICatalogCard> getAllConnectionKits() {
    ILibrarian librarian = getIEntityLibrarian();
    if (librarian == null) {
      return Collections.emptyList();
    }
    return librarian.getCatalog(IConnectionKit.class);
  }

  public IModule getModuleFromFile(final File moduleFile, final String moduleName, final IMessageLogger logger) {
    ILibrarian librarian = getIEntityLibrarian();
    if (librarian == null) {
      return null;
    }
    // Passes the librarian on to EntityUtil, which does the loading.
    return EntityUtil.getModuleFromFile(librarian, moduleFile, moduleName, logger);
  }

  /**
   * Analyse files to determine the modules they contain. This is little more than a wrapper round the librarian.
   * 
   * @param fileList
   *          File to analyse
   * @param recurseSubDirectories
   * @param logger
   *          Error logger
   * @return Catalog cards representing the modules found, or an empty list.
   */
  public Collection<ICatalogCard> analyse(final File fileList, final boolean recurseSubDirectories, final IMessageLogger logger) {
    ILibrarian librarian = getIEntityLibrarian();
    if (librarian == null) {
      return Collections.emptyList();
    }
    Collection<ICatalogCard> catalogCards = librarian.analyse(fileList, recurseSubDirectories, logger);
    // A null result from the librarian becomes an empty list, so callers can iterate without a
    // null check.
    if (catalogCards == null) {
      catalogCards = Collections.emptyList();
    }
    return catalogCards;
  }

}
