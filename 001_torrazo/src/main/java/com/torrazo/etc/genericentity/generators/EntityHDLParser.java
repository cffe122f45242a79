/*
 * Parses an hdl element into one extension that bundles generator extensions with optional VHDL
 * library and package includes. Child tags are dispatched to IGeneratorParser instances registered
 * by element tag. The result is applied in two stages: first it registers extension interfaces on
 * the element class, then for each module it creates instance extensions that attach generators
 * and includes. setURL must be called before parse for URL-aware generator parsers to receive the
 * XML location.
 */
package com.torrazo.etc.genericentity.generators;

import com.torrazo.entityinterface.moduleext.IModuleVhdlIncludes;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;
import com.torrazo.etc.genericentity.xml.IEntityParserURLAware;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

public class EntityHDLParser implements IEntityParserURLAware
{
	public final static String DISPLAY_NAME = "display-name";
	private final static String GENERATOR_PURPOSE_ATTR = "purpose";
	private final static String GENERATOR_LANGUAGE_ATTR = "language";

	/**
	 * Keyed by each parser's getElementTag; a later parser with the same tag replaces an earlier
	 * one.
	 */
	private Map<String, IGeneratorParser> parsers = new HashMap<String, IGeneratorParser>();
	private URL xmlpath;
	
	public EntityHDLParser(List<IGeneratorParser> supportedGenerators)
	{
		for (IGeneratorParser generator : supportedGenerators)
		{
			parsers.put(generator.getElementTag(), generator);
		}
	}

	@Override
	public IEntityExtension parse(Element el) throws SAXParseException
	{
		List<IEntityExtension> entext = new ArrayList<IEntityExtension>();
		List<String> libs = new ArrayList<String>();
		List<String> packages = new ArrayList<String>(); 
		
		// Only direct children are visited; text, comments and other non-element nodes are
		// skipped.
		Node child = el.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				Element childEl = (Element) child;
				String tag = childEl.getTagName();
				
				if (tag.equals("vhdl-library"))
				{
					libs.add(childEl.getAttribute("name"));
				}
				else if (tag.equals("vhdl-package"))
				{
					packages.add(childEl.getAttribute("name"));
				}
				else
				{
					// Any tag other than vhdl-library or vhdl-package must match a parser given to
					// the constructor, such as "velocity", "native" or "java-generator" when those
					// parsers were passed in.
					IGeneratorParser generator = parsers.get(tag);
					if (generator == null)
					{
						String msg = String.format("Unrecognized hdl tag '%s'. Expected valid generator tag.", tag);
						throw new SAXParseException(msg, "", "", -1, -1);
					}
					// URL-aware generators receive this parser's xmlpath, which is null unless
					// setURL was called first.
					if (generator instanceof IEntityParserURLAware)
					{
						((IEntityParserURLAware)generator).setURL(this.xmlpath);
					}
					
					if (generator instanceof IEntityParserURLAware)
					{
    					((IEntityParserURLAware)generator).setURL(this.xmlpath);
					}
        			
					IEntityExtension extension = generator.parse(childEl);
					// A generator that returns null adds nothing, so the extension list can be
					// shorter than the number of generator children.
					if (extension != null)
					{
						entext.add(extension);
					}
				}
			}
			child = child.getNextSibling();
		}
		IModuleVhdlIncludes incs = null;
		// Includes are created only when at least one library or package was listed; a null value
		// means no IModuleVhdlIncludes is registered on the class or attached to modules.
		if (!libs.isEmpty() || !packages.isEmpty())
		{
			incs = new EntityVhdlIncludes(libs, packages);
		}

		return new EntityHdlExtension(entext, incs);
	}

	@Override
	public void setURL(URL xmlpath)
	{
		this.xmlpath = xmlpath;		
	}

	/**
	 * Parses the {@value #GENERATOR_PURPOSE_ATTR} and {@value #GENERATOR_LANGUAGE_ATTR}
	 * attributes off of the specified element. If the purpose attribute is set and
	 * matches a valid purpose, then that gets used. Otherwise the purpose
	 * SYNTH_&lt;language&gt; is derived from the language attribute.
	 *
	 * @param element DOM element to parse
	 * @return element's purpose, or a default based on language, or
	 *         <code>null</code> if not found
	 */
	public static IModuleGenerateFileSets.EFilesetPurpose parsePurpose(Element element)
	{
		// A value that is not an enum constant name makes valueOf throw IllegalArgumentException,
		// which leaves purpose null. A set but unknown purpose therefore gives null without
		// reading the language, because language is read only when purpose is empty.
		// purpose="synth_vhdl", or language="vhdl" with no purpose, both give SYNTH_VHDL.
		IModuleGenerateFileSets.EFilesetPurpose purpose = null;
		try
		{
			String purposeStr = element.getAttribute(GENERATOR_PURPOSE_ATTR);
			if (purposeStr != null && purposeStr.length() > 0)
			{
				purpose = IModuleGenerateFileSets.EFilesetPurpose.valueOf(purposeStr.toUpperCase());
			}
			else
			{
				//Revert to language if purpose is not specified
				String languageStr = element.getAttribute(GENERATOR_LANGUAGE_ATTR);
				purpose = IModuleGenerateFileSets.EFilesetPurpose.valueOf("SYNTH_" + languageStr.toUpperCase());
			}
		}
		catch (IllegalArgumentException e)
		{
		}
		return purpose;
	}
	
	/**
	 * Per-module form built by EntityHdlExtension.createModuleInstanceExtension; initModule runs
	 * each wrapped instance extension in XML order, then attaches the includes object, which all
	 * modules of the class share.
	 */
	public static class EntityHdlInstanceExtension implements IEntityModuleInstanceExtension
	{
		private final List<IEntityModuleInstanceExtension> extensions;
		private final IModuleVhdlIncludes vhdlincludes;
		
		public EntityHdlInstanceExtension(List<IEntityModuleInstanceExtension> extensions, IModuleVhdlIncludes vhdlincludes)
		{
			this.extensions = extensions;
			this.vhdlincludes = vhdlincludes;
			
		}
		@Override
		public void initModule(IMutableModule module)
		{
			for (IEntityModuleInstanceExtension ext : extensions)
			{
				ext.initModule(module);
			}
			if (vhdlincludes != null)
			{
				module.addExtension(IModuleVhdlIncludes.class, vhdlincludes);
			}
		}
		
	}

	
	/**
	 * Class-level result of parse; it registers extension interfaces on the element class and
	 * builds a fresh instance-extension list each time a module needs one.
	 */
	private static class EntityHdlExtension implements IEntityExtension
	{

		private final List<IEntityExtension> extensions;
		private final IModuleVhdlIncludes vhdlincludes; 
			
		public EntityHdlExtension(List<IEntityExtension> extensions, IModuleVhdlIncludes vhdlincludes)
		{
			this.extensions = extensions;
			this.vhdlincludes = vhdlincludes;
		}

		@Override
		public IEntityModuleInstanceExtension createModuleInstanceExtension()
		{
			List<IEntityModuleInstanceExtension> intlst = new ArrayList<IEntityModuleInstanceExtension>(extensions.size());
			for (IEntityExtension ext : extensions)
			{
				intlst.add(ext.createModuleInstanceExtension());
			}
			return new EntityHdlInstanceExtension(intlst, vhdlincludes);
		}

		@Override
		public void initElementClass(IMutableElementClass<IModule> emec)
		{
			emec.addExtensionClass(IModuleGenerateFileSets.class);
			if (vhdlincludes != null)
			{
				emec.addExtensionClass(IModuleVhdlIncludes.class);
			}
		}
	}
	
	
	private static class EntityVhdlIncludes implements IModuleVhdlIncludes
	{
		private final Collection<String> libs;
		private final Collection<String> packages;

		EntityVhdlIncludes(Collection<String> libs, Collection<String> packages)
		{
			// Read-only views stop callers of the getters from adding entries; parse creates new
			// lists on each call, so nothing else changes them afterwards.
			this.libs = Collections.unmodifiableCollection(libs);
			this.packages = Collections.unmodifiableCollection(packages);
		}
		
		@Override
		public Collection<String> getRequiredLibraries()
		{
			return libs;
		}

		@Override
		public Collection<String> getRequiredPackages()
		{
			return packages;
		}
		
	}

}
