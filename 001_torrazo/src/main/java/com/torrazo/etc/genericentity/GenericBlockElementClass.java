package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * A generic Block base class that is primarily designed to be reflectively
 * constructed and executes ModuleExtensions defined in an XML file
 */
public class GenericBlockElementClass extends ElementClassImpl<IModule> {
  /**
   * Entries keyed by section name, ranked by ExtensionPriority: "generic" first, then "interface",
   * then every other key.
   */
  private PriorityQueue<Map.Entry<String, Collection<IEntityExtension>>> extensions;

  /**
   * Default constructor for reflection
   */
  public GenericBlockElementClass(){
    // Relies on the no-argument form so the factory can build subclasses with Class.newInstance().
    super();
    setSubtype(IModule.class);
  }

  /**
   * Initialise the element class with Java created data
   *
   * @param name name of the element class to create
   * @param map the map of contributions contained in the element class
   * @param librarian the librarian to use
   * @param miniEvalLibraries list of MiniEvals functions to use in elabaoration contexts
   */
  public void init(String name, Map<String, Collection<IEntityExtension>> map, ILibrarian librarian, List<IMiniEval2Library> miniEvalLibraries){
    super.init(librarian,miniEvalLibraries);
    // The initial capacity of 1 is only a hint; the queue grows as the map's entries are added.
    extensions = new PriorityQueue<Map.Entry<String, Collection<IEntityExtension>>>(1, ExtensionPriority.getComparator());
    extensions.addAll(map.entrySet());
    setName(name);
    setDisplayName(name);
    for (Map.Entry<String, Collection<IEntityExtension>> entry: orderedExtensions()){
      for (IEntityExtension extension: entry.getValue())
        extension.initElementClass(this);
    }
  }

  /**
   * @return a new instance of {@link IMutableModule}. Subclasses may return an extended mutable module instead
   * @see com.torrazo.etc.genericentity.ModuleImpl
   */
  protected IMutableModule createBaseMutableModule() { return new ModuleImpl();
  }

  /**
   * Requires init() to have run, since extensions stays null until then. Each call builds new
   * module-level extensions, so instances share none.
   */
  public IModule newInstance() {
    IMutableModule newModule = createBaseMutableModule();
    newModule.setElementClass(this);
    // An element class named "fifo" gives instances named "my_fifo".
    newModule.setName("my_"+getName());

    newModule.setElementClass(this);
    for (Map.Entry<String, Collection<IEntityExtension>> entry: orderedExtensions()){
      for (IEntityExtension extension: entry.getValue())
        extension.createModuleInstanceExtension().initModule(newModule);
    }

    return newModule;
  }

  private List<Map.Entry<String, Collection<IEntityExtension>>> orderedExtensions() {
    List<Map.Entry<String, Collection<IEntityExtension>>> ordered = new ArrayList<Map.Entry<String, Collection<IEntityExtension>>>(extensions);
    Collections.sort(ordered, ExtensionPriority.getComparator());
    return ordered;
  }

  private static class ExtensionPriority implements Comparator<Map.Entry<String, Collection<IEntityExtension>>>, Serializable {
    private static final long serialVersionUID = 1L;
    private static ExtensionPriority comparator = null;
    private ExtensionPriority() { }
    private static Comparator<Map.Entry<String, Collection<IEntityExtension>>> getComparator() {
      // One comparator is shared by every element class of this type.
      if (comparator == null)
        comparator = new ExtensionPriority();
      return comparator;
    }

    public int compare(Map.Entry<String, Collection<IEntityExtension>> o1, Map.Entry<String, Collection<IEntityExtension>> o2) {
      // Keys must be non-null, since createFromString calls toUpperCase() on them.
      ExtensionPriorityEnum k1 = ExtensionPriorityEnum.createFromString(o1.getKey());
      ExtensionPriorityEnum k2 = ExtensionPriorityEnum.createFromString(o2.getKey());
      return k1.compareTo(k2);
    }

    private enum ExtensionPriorityEnum {
      GENERIC,
      INTERFACE,
      OTHER;

      private static ExtensionPriorityEnum createFromString(String string) {
        ExtensionPriorityEnum type;
        try {
          // Matching ignores case: "generic" and "Generic" both give GENERIC. Unknown keys such as
          // "hdl" fall back to OTHER.
          type = ExtensionPriorityEnum.valueOf(string.toUpperCase());
        } catch (IllegalArgumentException e) {
          type = OTHER;
        }
        return type;
      }
    }
  }
}
