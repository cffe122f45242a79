package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers for modules and their catalog cards.
 */
public final class EntityUtil {

  private EntityUtil() {
  }

  /**
   * Lets the librarian analyse the file and makes a module of the card named moduleName (of the
   * first card when moduleName is null). Returns null when the file holds no such element class.
   */
  public static IModule getModuleFromFile(final ILibrarian librarian, final File moduleFile, final String moduleName, final IMessageLogger logger) {
    for (ICatalogCard card : librarian.analyse(moduleFile, false, logger)) {
      IElementClass elementClass = card.getObject(IElementClass.class);
      if (elementClass != null && (moduleName == null || moduleName.equals(card.getName()))) {
        return (IModule) elementClass.newInstance();
      }
    }
    return null;
  }

  /**
   * The values of the module's parameters that are not derived, keyed by name, in the module's
   * order.
   */
  public static Map<String, String> getParameterMap(final IModule module) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    for (IParameterDescriptor desc : module.getParameterDescriptors()) {
      if (!desc.isDerived()) {
        result.put(desc.getName(), module.getValueString(desc.getName()));
      }
    }
    return result;
  }

  /**
   * Sets each parameter of the module that the map holds a value for, in the module's order;
   * names the module does not have are left out.
   */
  public static void setParameterMap(final IModule module, final Map<String, String> parameters) {
    for (IParameterDescriptor desc : module.getParameterDescriptors()) {
      if (!desc.isDerived() && parameters.containsKey(desc.getName())) {
        module.setValueString(desc.getName(), parameters.get(desc.getName()));
      }
    }
  }

  /**
   * The map in the XML form of java.util.Properties.
   */
  public static String paramMapToXML(final Map<String, String> parameters) {
    Properties properties = new Properties();
    properties.putAll(parameters);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      properties.storeToXML(out, null, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * Reads what paramMapToXML wrote. Throws IllegalArgumentException if the text is not such XML.
   */
  public static Map<String, String> xmlToParamMap(final String xml) {
    Properties properties = new Properties();
    try {
      properties.loadFromXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid parameter map: " + e.getMessage(), e);
    }
    Map<String, String> result = new HashMap<String, String>();
    for (String name : properties.stringPropertyNames()) {
      result.put(name, properties.getProperty(name));
    }
    return result;
  }

  /**
   * The card's display name, or its name when it has none. Serves element classes too.
   */
  public static String getDisplayName(final ICatalogCard card) {
    String displayName = card.getDisplayName();
    return displayName == null || displayName.length() == 0 ? card.getName() : displayName;
  }
}
