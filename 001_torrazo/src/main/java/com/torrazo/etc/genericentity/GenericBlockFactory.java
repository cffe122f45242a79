package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.generators.EntityHDLParser;
import com.torrazo.etc.genericentity.generators.EntityJavaGeneratorParser;
import com.torrazo.etc.genericentity.generators.EntityNativeParser;
import com.torrazo.etc.genericentity.generators.IGeneratorParser;
import com.torrazo.etc.genericentity.xml.EntityCatalogInfoParser;
import com.torrazo.etc.genericentity.xml.EntityConstraintParser;
import com.torrazo.etc.genericentity.xml.EntityElementClassCoreInfoParser;
import com.torrazo.etc.genericentity.xml.EntityElementClassDocumentationInfoParser;
import com.torrazo.etc.genericentity.xml.EntityExtensionParser;
import com.torrazo.etc.genericentity.xml.EntityInterfaceParser;
import com.torrazo.etc.genericentity.xml.EntityMegaWizardGuiParser;
import com.torrazo.etc.genericentity.xml.EntityParameterParser;
import com.torrazo.etc.genericentity.xml.EntityParameterTypeParser;
import com.torrazo.etc.genericentity.xml.EntityValidatorParser;
import com.torrazo.etc.genericentity.xml.EntityXMLParser;
import com.torrazo.etc.genericentity.xml.IEntityParser;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;
import com.torrazo.etc.util.ResourceLoader;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds one XML parser for all calls. Each creation reads getName() and getResults() from that
 * parser straight after its own parse, so no other parse may run in between.
 */
public class GenericBlockFactory {
  private EntityXMLParser parser;
  private List<IMiniEval2Library> miniEvalLibraries;

  public GenericBlockFactory(){
    parser = new EntityXMLParser();
    miniEvalLibraries = new ArrayList<IMiniEval2Library>();
    // Each tag selects the parser for XML elements of that name. "generic" and "interface" are the
    // same names GenericBlockElementClass ranks first and second.
    registerExtension("generic", new EntityParameterParser());
    registerExtension("interface", new EntityInterfaceParser());
    registerExtension("constraint", new EntityConstraintParser());
    registerExtension("validator", new EntityValidatorParser());
    registerExtension("generic_type", new EntityParameterTypeParser());
    registerExtension("catalog", new EntityCatalogInfoParser());
    registerExtension("megawizard_gui", new EntityMegaWizardGuiParser());
    registerExtension("element_class_documentation_info", new EntityElementClassDocumentationInfoParser());
    registerExtension("element_class_core_info", new EntityElementClassCoreInfoParser());
    registerExtension("module-extension", new EntityExtensionParser());

    // The "hdl" tag is handled by one composite parser built from the native and Java-generator
    // parsers in this list.
    List<IGeneratorParser> hdlList = new ArrayList<IGeneratorParser>();
    hdlList.add(new EntityNativeParser());
    hdlList.add(new EntityJavaGeneratorParser());
    EntityHDLParser hdlParser = new EntityHDLParser(hdlList);
    registerExtension("hdl", hdlParser);

  }

  /**
   * Affects only element classes created after the call, because every creation goes through the
   * same parser.
   */
  public void registerExtension(String tag, IEntityParser extensionParser){
    parser.registerExtension(tag, extensionParser);
  }


  /** 
   * Convenience method to validate and parse the passed XML element and create a module based on its content.
   *
   * @param elementClassType the type of the elment class to create see {@link GenericBlockElementClass}
   * @param entityFile the element XML definition
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   */
  @Deprecated
  public IMutableElementClass<IModule> createElementClass(Class<? extends GenericBlockElementClass> elementClassType,
      Element entityFile, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException {
    // The element class type needs an accessible no-argument constructor. Failures surface as
    // InstantiationException or IllegalAccessException before any parsing happens.
    GenericBlockElementClass elementClass = elementClassType.newInstance();
    // Validation runs first, so an invalid element throws SAXException and is never parsed.
    parser.validate(entityFile);
    parser.parseEntity(entityFile);
    // Every element class built by this factory gets the libraries registered so far through
    // registerMiniEvalLibrary.
    elementClass.init(parser.getName(), parser.getResults(), librarian, miniEvalLibraries);
    return elementClass;
  }


  /**
   * Convenience method to parse the passed XML resource and create a module based on the content of the file.
   * Returns <code>null</code> if the resource cannot be read.
   *
   * @param elementClassType the type of the elment class to create see {@link GenericBlockElementClass}
   * @param resource the element XML definition
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws org.xml.sax.SAXException
   */
  @Deprecated
  public IMutableElementClass<IModule> createElementClass(Class<? extends GenericBlockElementClass> elementClassType,
      String resource, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException {
    // The resource name is resolved together with the ".xml" suffix argument.
    URL xmlURL = ResourceLoader.getResourceURL(resource, ".xml", null);
    try {
      return createElementClass(elementClassType, xmlURL, librarian);
    } catch (IOException e) {
      // Only read errors become a null return. Parse and instantiation failures still propagate to
      // the caller.
      System.err.println("IO Error reading xml "+e.getMessage());
      return null;
    }
  }

  /** 
   * Convenience method to validate and parse the passed XML element and create a module based on its content.
   *
   * <p> Assumes that the ElementClass should be created as a {@link GenericBlockElementClass}
   *
   * @param file the element XML definition
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   */
  @Deprecated
  public IMutableElementClass<IModule> createElementClass(Element file, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException {
    return createElementClass(GenericBlockElementClass.class, file, librarian);
  }

  /**
   * Convenience method to parse the passed XML resource and create a module based on the content of the file. Assumes that the
   * ElementClass should be created as a {@link GenericBlockElementClass}
   *
   * @param resource the element XML definition
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws org.xml.sax.SAXException
   */
  @Deprecated
  public IMutableElementClass<IModule> createElementClass(String resource, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException {
    return createElementClass(GenericBlockElementClass.class, resource, librarian);
  }

  /**
   * Convenience method to parse the passed XML file and create a module based on the content of the file.
   *
   * @param elementClassType the type of the elment class to create see {@link GenericBlockElementClass}.
   * @param entityURL the element XML definition
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws org.xml.sax.SAXException
   * @throws java.io.IOException
   */
  public IMutableElementClass<IModule> createElementClass(Class<? extends GenericBlockElementClass> elementClassType,
      URL entityURL, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException, IOException {
    GenericBlockElementClass elementClass = elementClassType.newInstance();
    // Parsing and validation happen in one step here. Unlike the String overload, IOException
    // reaches the caller.
    parser.parseAndValidate(entityURL);
    elementClass.init(parser.getName(), parser.getResults(), librarian, miniEvalLibraries);
    return elementClass;
  }

  /**
   * Convenience method to parse the passed XML file and create a module based on the content of the file.
   * <p> Assumes that the ElementClass should be created as a {@link GenericBlockElementClass}
   *
   * @param entityURL the URL of the XML to create the ElementClass from.
   * @param librarian the Librarian to use for this ElementClass
   * @return The resultant ElementClass based on the file parsed
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws org.xml.sax.SAXException
   * @throws java.io.IOException
   */
  public IMutableElementClass<IModule> createElementClass(URL entityURL, ILibrarian librarian) throws InstantiationException, IllegalAccessException, SAXException, IOException {
    return createElementClass(GenericBlockElementClass.class, entityURL, librarian);
  }

  /**
   * Libraries must be registered before the element classes that need them are created.
   */
  public void registerMiniEvalLibrary(IMiniEval2Library miniEval2Library) {
    miniEvalLibraries.add(miniEval2Library);
  }
}
