package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.mdlxml.component_gen.Annotation;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.ComponentType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Generic;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.AnnotationKeyType;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An abstract class common to all block types. This knows about ports, etc. and provides methods for
 * identifying busses, simplification, etc.
 * 
 */
public abstract class AbstractBlock implements ISimulinkBlock {
	/**
	 * Ports keep insertion order. Lookups return the first match, and setupCommon writes
	 * connection points in this order.
	 */
	private ArrayList<SimulinkPort> ports = new ArrayList<SimulinkPort>();
	private SimulinkPath path;
	private String name;
	private String description = null;
	private Map<String, String> parameters = new HashMap<String, String>();
	private Map<String, String> annotations = new HashMap<String, String>();
	private SystemSerialiser parent;

	protected AbstractBlock(SimulinkPath path) {
		this.path = path;
	}

	protected List<SimulinkPort> getSimulinkPorts() {
		return ports;
	}

	/**
	 * Read-only view over the live list, so ports added later still show through it.
	 */
	public List<ISimulinkPort> getPorts() {
		return Collections.<ISimulinkPort> unmodifiableList(ports);
	}

	/**
	 * Returns the first port whose name matches exactly, or null when none does.
	 */
	private static SimulinkPort getPort(String portname, List<SimulinkPort> ports) {
		for (SimulinkPort p : ports) {
			if (p.getName().equals(portname)) {
				return p;
			}
		}

		return null;
	};

	/**
	 * Unlike the by-name lookup, a missing port is an error here. The message names the direction,
	 * index and block path.
	 */
	SimulinkPort getPortByIndex(IPort.Direction direction, int index) throws DSPBuilderException {
		for (SimulinkPort p : ports) {
			if (p.getDirection() == direction && p.getIndex() == index) {
				return p;
			}
		}
		throw new DSPBuilderException(direction.toString() + " port " + index + " does not exist on " + path);
	}

	public String getName() {
		return name;
	}

	public ISimulinkSystem getParent() {
		return getParentSerialiser();
	}

	public SystemSerialiser getParentSerialiser() {
		return parent;
	}

	public IVersion getVersion() {
		return null;
	}

	public void setParent(SystemSerialiser system) {
		parent = system;
	}

	public void setFullName(SimulinkPath path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the caller's map itself, so later changes to it reach getParameters and setupCommon.
	 */
	public void setParameters(Map<String, String> fields) {
		parameters = fields;
	}

	public void addPort(SimulinkPort port) {
		ports.add(port);
	}

	public SimulinkPort getPort(String portname) {
		return getPort(portname, ports);
	}

	// convert the baseblockserialiser into a blocktype structure
	public abstract Block serialise() throws DSPBuilderException;

	/**
	 * Add an annotation to this block
	 * 
	 * @param key
	 * @param value
	 */
	public void addAnnotation(String key, String value) {
		annotations.put(key, value);
	}
	
	/**
	 * Replaces the whole map, including anything added earlier through addAnnotation.
	 */
	public void setAnnotations(Map<String, String> values){
		annotations = values;
	}	

	@Override
	public Map<String, String> getAnnotations() {
		return annotations;
	}	
	
	@Override
	public Map<String, String> getParameters() {
		return parameters;
	}
	
	/**
	 * Set the description
	 * 
	 */
	public void setDescription(String value){
		description = value;
	}

	/**
	 * getSimulinkPath returns the same path as an object rather than a string.
	 */
	@Deprecated
	public String getFullName() {
		return path.getPath();
	}

	public SimulinkPath getSimulinkPath() {
		return path;
	}

	/**
	 * If the subclass is a bus-feed or bus-selector, that fact is registered, by
	 * the enclosing container.
	 * 
	 */
	public void identifyBusSubsystems() {
	}

	public boolean isBusSubsystem() {
		return false;
	}

	/**
	 * have this particular subcomponent tell its parent to turn it into "something more
	 * concrete" ie: a unary function will return a function generator. might want to do
	 * some work to prevent multiple redundant calls to simplify
	 * 
	 * @param connectionMap updated to map each existing port to its replacement port
	 */
	public AbstractBlock simplify(Map<SimulinkPort, SimulinkPort> connectionMap)
			throws SimplifyException {
		// The base block has no simpler form. It returns null and leaves connectionMap untouched.
		return null;
	}

	public void chooseGlobalNames(HDLIdentifiers vhdlIds, HDLIdentifiers hdlIds) throws DSPBuilderException {
	}

	public void chooseLocalNames(HDLIdentifiers vhdlIds) {
		// Builds the local name from the last path element. getSimpleName makes it unique within
		// vhdlIds and records it there.
		setName(vhdlIds.getSimpleName(getSimulinkPath().getName()));
	}

	public void addExtraClocks(ModelSerialiser model) throws DSPBuilderException {
	}

	Set<ISimulinkClockDomain> minimizeClocks() {
		return Collections.<ISimulinkClockDomain> emptySet();
	}

	/**
	 * Copies name, path, subtype, description, parameters, ports and annotations into the
	 * generated component.
	 */
	public void setupCommon(ComponentType myblock) {
		myblock.setFullName(path.getPath());
		myblock.setName(name);
		myblock.setSubtype(this.getBlockSubType());
		// An empty description is treated as unset and is not written.
		if(description!=null && description.length()>0){
			myblock.setDescription(description);
		}
		Map<String, String> placeholders = getParameters();
		// Generics follow HashMap key order, so their order in the output is not fixed.
		for (String parametername : placeholders.keySet()) {
			Generic myparam = new Generic();
			myparam.setName(parametername);
			myparam.setValue((placeholders.get(parametername)));
			myblock.addGeneric(myparam);
		}

		for (SimulinkPort port : ports) {
			myblock.addConnectionPoint(port.serialise());
		}
		
		for(String key:annotations.keySet()){
			Annotation annotation = new Annotation();
			// Each annotation key must be the name of an AnnotationKeyType value.
			annotation.setName(AnnotationKeyType.valueOf(key));
			// These annotations are all text
			annotation.setValue(annotations.get(key));
			myblock.addAnnotation(annotation);
		}
		
	}

	/**
	 * @return The block description or null if not set
	 */
	protected String getDescription(){
		return description;
	}
	
	@Override
	public String getComment() {
		return getDescription();
	}
	
}
