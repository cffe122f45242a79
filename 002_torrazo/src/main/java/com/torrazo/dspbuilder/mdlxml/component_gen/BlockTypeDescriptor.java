/*
 * Describes to Castor XML how a BlockType maps to and from a "blockType" element. The constructor
 * registers four element fields (simulinkBlock, libraryBlock, interfaceBlock, system), grouped as
 * a choice. Each field has a handler that reads and writes the matching BlockType property and
 * creates an empty child object during unmarshalling. The getters report fixed mapping metadata to
 * Castor.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/** * Class BlockTypeDescriptor. */
public class BlockTypeDescriptor extends XMLClassDescriptorImpl {

	/**
	 * nsPrefix, nsURI and identity are never assigned here, so their getters return null.
	 */
	private String nsPrefix;
	private String nsURI;
	private String xmlName;
	private XMLFieldDescriptor identity;
	private boolean elementDefinition;

	// ----------------/ // - Constructors - / //----------------
	/** * Creates a new BlockTypeDescriptor.  */
	public BlockTypeDescriptor() {
		super();
		// Element name that getXMLName reports for BlockType.
		xmlName = "blockType";
		// Makes isElementDefinition return false.
		elementDefinition = false;

		// -- set grouping compositor
		setCompositorAsChoice();

		// Both locals are reused for each of the four fields. A validator set after
		// addFieldDescriptor still applies, because the descriptor is registered by reference.
		XMLFieldDescriptorImpl desc = null;
		FieldValidator fieldValidator = null;

		//-- _simulinkBlock
		desc = new XMLFieldDescriptorImpl(com.torrazo.dspbuilder.mdlxml.component_gen.SimulinkBlock.class,
				"_simulinkBlock", "simulinkBlock", NodeType.Element);
		// The handler casts the target to BlockType, so it only works on BlockType instances.
		desc.setHandler(new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				BlockType target = (BlockType) object;
				return target.getSimulinkBlock();
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					BlockType target = (BlockType) object;
					target.setSimulinkBlock((SimulinkBlock) value);
				} catch (Exception ex) {
					// Any failure, including a ClassCastException from a value of the wrong type,
					// becomes an IllegalStateException that carries only the original exception's
					// toString text, not its cause.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(Object parent) {
				// The parent is ignored; the unmarshaller gets a fresh SimulinkBlock to fill from
				// the element content.
				return new SimulinkBlock();
			}
		});
		// Marked required and single-valued, as with the other three fields.
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _simulinkBlock
		fieldValidator = new FieldValidator();
		// Requires at least one occurrence; the same setting is repeated for every field in this
		// choice group.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		//-- _libraryBlock
		desc = new XMLFieldDescriptorImpl(com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock.class,
				"_libraryBlock", "libraryBlock", NodeType.Element);
		// Same handler pattern as simulinkBlock, bound to the libraryBlock property.
		desc.setHandler(new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				BlockType target = (BlockType) object;
				return target.getLibraryBlock();
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					BlockType target = (BlockType) object;
					target.setLibraryBlock((LibraryBlock) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(Object parent) {
				return new LibraryBlock();
			}
		});
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _libraryBlock
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		//-- _interfaceBlock
		desc = new XMLFieldDescriptorImpl(com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock.class,
				"_interfaceBlock", "interfaceBlock", NodeType.Element);
		// Same handler pattern, bound to the interfaceBlock property.
		desc.setHandler(new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				BlockType target = (BlockType) object;
				return target.getInterfaceBlock();
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					BlockType target = (BlockType) object;
					target.setInterfaceBlock((InterfaceBlock) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(Object parent) {
				return new InterfaceBlock();
			}
		});
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _interfaceBlock
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

		//-- _system
		desc = new XMLFieldDescriptorImpl(com.torrazo.dspbuilder.mdlxml.component_gen.System.class,
				"_system", "system", NodeType.Element);
		// "System" here resolves to the same-package component_gen.System class, which shadows
		// java.lang.System.
		desc.setHandler(new XMLFieldHandler() {
			@Override
			public Object getValue(Object object) throws IllegalStateException {
				BlockType target = (BlockType) object;
				return target.getSystem();
			}

			@Override
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					BlockType target = (BlockType) object;
					target.setSystem((System) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(Object parent) {
				// Creates the package's System element object, not java.lang.System.
				return new System();
			}
		});
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);

		//-- validation code for: _system
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// -----------/  // - Methods - / //-----------
	/** * @return the access mode specified for this class.  */
	@Override
	public AccessMode getAccessMode() {
		// Null means no access mode is declared for this mapping.
		return null;
	}

	/** * @return the extends for this class.  */
	@Override
	public ClassDescriptor getExtends() {
		// No superclass descriptor, so field lookup stops at the fields registered in the
		// constructor.
		return null;
	}

	/** * @return the identity field, null if this class has no  * identity.  */
	@Override
	public FieldDescriptor getIdentity() {
		return identity;
	}

	/** * @return the Java class represented by this descriptor.  */
	@Override
	public Class getJavaClass() {
		// Ties this descriptor to BlockType; it is the type the handlers cast to.
		return com.torrazo.dspbuilder.mdlxml.component_gen.BlockType.class;
	}

	/** * @return the namespace prefix to use when marshaling as XML.  */
	@Override
	public String getNameSpacePrefix() {
		return nsPrefix;
	}

	/** * @return the namespace URI used when marshaling and  * unmarshaling as XML.  */
	@Override
	public String getNameSpaceURI() {
		return nsURI;
	}

	/** * @return the TypeValidator for this class.  */
	@Override
	public TypeValidator getValidator() {
		// The descriptor acts as its own TypeValidator, so validation runs against the field
		// validators set in the constructor.
		return this;
	}

	/** * @return the XML Name for this Class.  */
	@Override
	public String getXMLName() {
		return xmlName;
	}

	/** * @return true if XML schema definition of this Class is that  * of a global element or element with anonymous type defini
	 * tion.  */
	public boolean isElementDefinition() {
		return elementDefinition;
	}

}
