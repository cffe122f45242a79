package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.util.ResourceLoader;
import com.torrazo.etc.version.Version;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ICatalogCardProvider;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;

import java.net.URL;
import java.util.List;

/**
 *
 * Extend this class and override the method getXmlPaths to provider
 * classes which can create a set Generic entity blocks
 */
public abstract class GenericBlockFactoryProvider implements ICatalogCardProvider {
  private GenericBlockFactory factory;
  private ILibrarian librarian;

  /**
   * Each XML path is also passed to the adder with its card. Paths whose card cannot be built are
   * skipped rather than reported to the adder.
   */
  public void initialise(Adder adder) {
    for (String xml : getXmlPaths()) {
      ICatalogCard d = recreate(null, xml);
      if (d != null)
      adder.add(d, xml);
    }
  }

  /**
   * Create a new ICatalogCard from a local file
   * @param oldCard can be null. Not used when creating the new card
   * @return the new card, or <code>null</code> if it could not be created
   */
  public ICatalogCard recreate(ICatalogCard oldCard, String localFile) {
    IMutableElementClass<IModule> entity;
    try {
      URL url = ResourceLoader.getResourceURL(localFile, ".xml", null);
      if (factory == null)
        factory = createBlockFactory();
      // Uses the librarian last given to setLibrarian, which is null until that is called.
      entity = factory.createElementClass(url, librarian);
      // The default version applies only when the XML supplied none.
      if (entity.getVersion() == null)
      	entity.setVersion(getDefaultVersion());
    } catch (Exception e) {
      System.err.println("Error creating Entity " + localFile+"\n"+e.getMessage());
      entity = null;
    }
    return entity;
  }


  public void setLibrarian(ILibrarian librarian) {
    this.librarian = librarian;
  }

  /**
   * @return a new instance of GenericBlockFactory
   */
  protected GenericBlockFactory createBlockFactory() {
    return new GenericBlockFactory();
  }

  /**
   * Override this method to supply the list of XML paths to the library
   * @return the XML paths to the ilbrary that the impl class is on the classpath
   */
  protected abstract List<String> getXmlPaths();

  /**
   * Override this method to change the version given to cards that have none.
   * @return the current version
   */
  protected IVersion getDefaultVersion() {
    return Version.getCurrentVersion();
  }

}
