/*
 * Holds one block definition filled in through its add and set methods (ports, parameters, graphic
 * layers, generics, entity port mappings, callbacks, annotations and constraints) and turns it
 * into simulation and serialisation objects. createBlock picks the Block subclass from the block
 * class given to setBlockClass, and populatePorts asks each port description to add its ports to
 * that block. createSerialisation builds a LibraryBlock through createLibraryBlock and
 * populateSerialisationBlock. Those wrap the entity name, port mapping and generics in an Entity,
 * evaluate generics and annotations against the block, and register port maps with the serialiser.
 * setBlockClass must be called before createBlock, because a switch on a null enum throws
 * NullPointerException.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.serialisation.SimulinkBlock;
import com.torrazo.dspbuilder.serialisation.SimulinkPort;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.HDLInput;
import com.torrazo.dspbuilder.simulation.HDLOutput;
import com.torrazo.dspbuilder.simulation.IConstraint;
import com.torrazo.dspbuilder.simulation.blocks.AvalonSTPFC;
import com.torrazo.dspbuilder.simulation.blocks.BaseClockBlock;
import com.torrazo.dspbuilder.simulation.blocks.CaseStatementBlock;
import com.torrazo.dspbuilder.simulation.blocks.ClockBlock;
import com.torrazo.dspbuilder.simulation.blocks.GlobalAssignmentBlock;
import com.torrazo.dspbuilder.simulation.blocks.HilIIBlock;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.dspbuilder.simulation.blocks.NonSynthIOBlock;
import com.torrazo.dspbuilder.simulation.blocks.PLLBlock;
import com.torrazo.dspbuilder.simulation.blocks.PinAssignmentBlock;
import com.torrazo.dspbuilder.simulation.blocks.ResourceUsageBlock;
import com.torrazo.dspbuilder.simulation.blocks.SignalCompilerBlock;
import com.torrazo.dspbuilder.simulation.blocks.SignalTapNodeBlock;
import com.torrazo.dspbuilder.simulation.blocks.SimgenCBlock;
import com.torrazo.dspbuilder.simulation.blocks.TestBenchBlock;
import com.torrazo.dspbuilder.simulation.blocks.WysiwygInHDLBlock;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalSymbolTable;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockTemplate extends AbstractBlockTemplate {

	/**
	 * Dotted identifier returned by getIdString and getBlockSubType; getHelpFile uses the part
	 * after its last dot as the help page name.
	 */
	private String id;
	private String sampleTime;
	private String delayed;
	private String entityName;
	/**
	 * Mask drawing layers, rendered in insertion order by getMaskDisplay.
	 */
	private ArrayList<Layer> graphics = new ArrayList<Layer>();
	private ArrayList<PortDescriptionTemplate> ports = new ArrayList<PortDescriptionTemplate>();
	private ArrayList<ParameterDescription> params = new ArrayList<ParameterDescription>();
	private Map<String, String> generics = new HashMap<String, String>();
	/**
	 * Keyed by port name as returned by AbstractPortDescription.getName. Every input and output
	 * port of a serialised block needs an entry, or Entity.getPortMapping throws; entries that
	 * match no port can become implicit ports in populateSerialisationBlock.
	 */
	private Map<String, EntityPortMapping> portMapping = new HashMap<String, EntityPortMapping>();
	private boolean parametersGrouped;
	private Map<String, String> callbacks = new HashMap<String, String>();
	/**
	 * Counted as parameters are added, so it matches the list only while the list changes solely
	 * through addParameter.
	 */
	private int numPassThroughParams = 0;
	/**
	 * Stays null until the first addAnnotation; getAnnotations(Block) turns null into an empty
	 * map.
	 */
	private Map<String, String> annotations;
	private List<IConstraint> constraints = new ArrayList<IConstraint>();

	/**
	 * Selects which Block subclass createBlock instantiates.
	 */
	private BLOCKCLASS blockClass;

	private boolean updateDisplayAlways = false;

	public boolean areParametersGrouped() {
		return parametersGrouped;
	}

	public void setParametersGrouped(boolean parametersGrouped) {
		this.parametersGrouped = parametersGrouped;
	}

	public void addPort(PortDescriptionTemplate port) {
		ports.add(port);
	}

	/**
	 * A parameter added twice is stored twice and, if pass-through, counted twice.
	 */
	public void addParameter(ParameterDescription params) {
		this.params.add(params);
		if (params.isPassThrough())
			numPassThroughParams++;
	}

	@Override
	public int getNumPassThroughParams() {
		return numPassThroughParams;
	}

	/**
	 * Returns the delayed flag.
	 * 
	 * @return the delayed flag for the ports of this block.
	 */
	@Override
	public String getDelayed() {
		return delayed;
	}

	/**
	 * Set the delayed flag.
	 * 
	 * @param delayed
	 *            the new delay flag.
	 */
	public void setDelayed(String delayed) {
		this.delayed = delayed;
	}

	/**
	 * Returns the sample time.
	 * 
	 * @return the sample time of this block.
	 */
	public String getSampleTime() {
		return sampleTime;
	}

	/**
	 * Set the sample time.
	 * 
	 * @param sampleTime
	 *            the new sample time.
	 */
	public void setSampleTime(String sampleTime) {
		this.sampleTime = sampleTime;
	}

	@Override
	public ArrayList<Layer> getGraphics() {
		return graphics;
	}

	public void addGraphicLayer(Layer layer) {
		graphics.add(layer);
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public Collection<PortDescriptionTemplate> getPorts() {
		return ports;
	}

	@Override
	public List<ParameterDescription> getParams() {
		return params;
	}

	public int getNumberOfParams() {
		return params.size();
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * Values are expressions evaluated per block by Entity.getGenerics; a repeated key replaces
	 * the earlier expression.
	 */
	public void addGeneric(String key, String value) {
		generics.put(key, value);
	}

	public Map<String, String> getGenerics() {
		return generics;
	}

	/**
	 * A repeated port name replaces the earlier mapping.
	 */
	public void addPortMap(String key, EntityPortMapping value) {
		portMapping.put(key, value);
	}

	public Map<String, EntityPortMapping> getEntityPortMapping() {
		return portMapping;
	}

	public void addCallback(String name, String value) {
		callbacks.put(name, value);
	}

	@Override
	public Map<String, String> getCallbacks() {
		return callbacks;
	}

	public void addAnnotation(String key, String value) {
		if (annotations == null) {
			annotations = new HashMap<String, String>();
		}
		annotations.put(key, value);
	}

	private Map<String, String> getAnnotations() {
		return annotations;
	}

	// Create the map that links Simulink block paths to templates.
	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> map,
			String currentPath) {
		// For example, currentPath "lib/Filters" and name "FIR" give "lib/Filters/FIR". A second
		// template at the same path raises an unchecked Error rather than a DSPBuilderException.
		String path = currentPath + "/" + getName();
		if (map.containsKey(path)) {
			throw new Error("Block '" + path
					+ "' has been already been created as '" + map.get(path)
					+ "'");
		}
		// The template records its own library path before it is registered under that same key.
		setLibraryPath(path);
		// The map entry is keyed by the library path.
		map.put(path, this);
	}

	public void addConstraint(IConstraint constraint) {
		constraints.add(constraint);
	}

	@Override
	public List<IConstraint> getConstraints() {
		return constraints;
	}

	public void setBlockClass(BLOCKCLASS val) {
		this.blockClass = val;
	}

	private BLOCKCLASS getBlockClass() {
		return blockClass;
	}

	/**
	 * Unlike a plain map lookup, a missing port name throws instead of returning null.
	 */
	public EntityPortMapping getEntityPortMapping(String portName)
			throws DSPBuilderException {

		if (!portMapping.containsKey(portName)) {
			throw new DSPBuilderException(
					"No entity port mapping exists for port '" + portName + "'");
		}

		return portMapping.get(portName);
	}

	@Override
	public String getHelpFile() throws DSPBLocationException {
		// With no help file set on the superclass, the page is derived from id: "a.b.Gain" gives
		// "Gain.html" in the docs directory. An id with no dot gives lastIndexOf -1, so the whole
		// id is used.
		String helpFile = super.getHelpFile();
		if (helpFile == null) {
			int lastIndex = id.lastIndexOf('.');
			String fileName = id.substring(lastIndex + 1) + ".html";
			return new File(DSPBuilderLocationInfo.getDSPBuilderDocsDir(),
					fileName).getAbsolutePath();
		}
		return helpFile;
	}

	protected void addPorts(Block b, IMiniEval engine, DSPBSymbolTable symbols,
			Collection<? extends AbstractPortDescriptionTemplate> ports)
			throws MiniEvalException {
		// Port descriptions add their ports in collection order, which fixes the port order on the
		// block.
		for (AbstractPortDescriptionTemplate k : ports) {
			k.addPortsToBlock(b, engine, symbols);
		}
	}

	@Override
	public void populatePorts(Block b, IMiniEval engine, DSPBSymbolTable symbols)
			throws MiniEvalException, DSPBuilderException {
		addPorts(b, engine, symbols, getPorts());
	}

	@Override
	public String getBlockSubType() {
		return getIdString();
	}

	@Override
	public String getMaskDisplay(IMiniEvalSymbolTable getVariables,
			IMiniEval engine) {
		// Each layer is followed by a newline. A layer that throws MiniEvalException gets no
		// newline and rendering goes on with the next layer; any text it appended before failing
		// stays in the builder.
		StringBuilder sb = new StringBuilder();
		List<Layer> ll = getGraphics();
		for (Layer layer : ll) {
			try {
				layer.appendLayer(sb, engine, getVariables);
				sb.append('\n');
			} catch (MiniEvalException ex) {
				// Ignore graphical layer exceptions
			}
		}

		return sb.toString();
	}

	private Entity getEntity() {
		// Builds a new Entity on each call; it holds the template's own maps, not copies.
		return new Entity(getEntityName(), getEntityPortMapping(),
				getGenerics());
	}

	@Override
	public Map<String, String> getAnnotations(Block block)
			throws MiniEvalException {
		// Each annotation value is an expression evaluated against the block into a fresh map; an
		// evaluation failure propagates and no map is returned.
		Map<String, String> block_annotations = getAnnotations();
		if (block_annotations == null)
			return Collections.emptyMap();
		Map<String, String> block_anno = new HashMap<String, String>();
		for (Map.Entry<String, String> annotation : getAnnotations().entrySet()) {
			block_anno.put(annotation.getKey(),
					block.evaluate(annotation.getValue()));
		}
		return block_anno;
	}

	@Override
	public Block createBlock(String name) throws DSPBuilderException {
		Block block;
		BLOCKCLASS blockClass = getBlockClass();
		// Each of the 19 BLOCKCLASS constants has a case here.
		switch (blockClass) {
		case IO:
			block = new IOBlock(this, name);
			break;
		case NONSYNTH:
			block = new NonSynthIOBlock(this, name);
			break;
		case TESTBENCH:
			block = new TestBenchBlock(this, name);
			break;
		case BLOCK:
			block = new Block(this, name);
			break;
		case PINASSIGNMENT:
			block = new PinAssignmentBlock(this, name);
			break;
		case GLOBALASSIGNMENT:
			block = new GlobalAssignmentBlock(this, name);
			break;
		case SIGNALTAPNODE:
			block = new SignalTapNodeBlock(this, name);
			break;
		case HDLINPUT:
			block = new HDLInput(this, name);
			break;
		case HDLOUTPUT:
			block = new HDLOutput(this, name);
			break;
		case AVALONSTPFC:
			block = new AvalonSTPFC(this, name);
			break;
		case HIL:
			block = new HilIIBlock(this, name);
			break;
		case SIMGENC:
			block = new SimgenCBlock(this, name);
			break;
		case BASECLOCK:
			block = new BaseClockBlock(this, name);
			break;
		case CLOCK:
			block = new ClockBlock(this, name);
			break;
		case PLL:
			block = new PLLBlock(this, name);
			break;
		case RESOURCEUSAGE:
			block = new ResourceUsageBlock(this, name);
			break;
		case CASESTATEMENT:
			block = new CaseStatementBlock(this, name);
			break;
		case SIGNALCOMPILER:
			block = new SignalCompilerBlock(this, name);
			break;
		case WYSIWYGINHDL:
			block = new WysiwygInHDLBlock(this, name);
			break;
		// Reached only if a constant is added to BLOCKCLASS without a matching case.
		default:
			throw new DSPBuilderException("Unknown class '" + blockClass
					+ "' when creating from template " + getName());
		}
		return block;
	}

	@Override
	public AbstractBlock createSerialisation(Block block,
			ISimulinkMutableSystem serialiser, String description)
			throws MiniEvalException, DSPBuilderException {
		String sourceBlockName = block.getName();

		// A template with no entity name yields no serialisation, so callers must accept null.
		if (this.getEntity().getName() == null) {
			return null;
		} else {
			// The library block's short name is what SimulinkPath.getName yields for the block's
			// name, and its full name is the whole path.
			SimulinkPath blockPath = new SimulinkPath(sourceBlockName);
			String simulinkName = blockPath.getName();

			SimulinkBlock library = createLibraryBlock(block, serialiser);
			// Populate the annotations.
			Map<String, String> annotations = getAnnotations(block);
			if (annotations != null) {
				for (String annotation : annotations.keySet()) {
					library.addAnnotation(annotation,
							annotations.get(annotation));
				}
			}

			library.setName(simulinkName);
			library.setFullName(blockPath);
			library.setDescription(description);
			return library;
		}
	}

	/**
	 * Order matters: createPortMapsForBlock is sized from the input and output counts before
	 * addPortMapForBlock fills indexes 0 to n-1 for each direction.
	 */
	protected void populateSerialisationBlock(LibraryBlock target,
			Block sourceBlock, ISimulinkMutableSystem serialiser)
			throws DSPBuilderException {
		target.setBlockSubType(sourceBlock.getTemplate().getBlockSubType());
		// Create a mapping between entity port names and simulink port names.
		// The following variables hold the simulink information.
		String simulinkPath = target.getSimulinkPath().getPath();
		// And the following ones the entity information.
		Entity entity = this.getEntity();
		// Retrieve the information from the block.
		target.setParameters(entity.getGenerics(sourceBlock));
		// Generics are evaluated against the source block; the first failing expression aborts
		// with a DSPBuilderException.
		target.setEntityName(entity.getName());
		// Create the structure in the block serialiser.
		serialiser.createPortMapsForBlock(simulinkPath,
				sourceBlock.getInPorts().size(),
				sourceBlock.getOutPorts().size());
		Map<String, EntityPortMapping> portMapping = entity.getPortMapping();

		// Keep track of the ports that have been updated already.
		Set<String> updatedPorts = new HashSet<String>();

		// Input ports found on the sourceBlock
		int index = 0;
		// Input and output indexes count separately from 0. For example, two inputs and one output
		// give input indexes 0 and 1 and output index 0.
		for (AbstractPortDescription port : sourceBlock.getInPorts()) {
			SimulinkPort simulinkPort = entity
					.getPortMapping(target, sourceBlock, port, index);

			target.addPort(simulinkPort);
			serialiser.addPortMapForBlock(simulinkPath, IPort.Direction.Input, index,
					simulinkPort);

			// For the next port:
			index++;
			// Recording the name lets the implicit-port loop below skip mappings already used by
			// real ports.
			updatedPorts.add(port.getName());
		}
		// output ports found on the source Block
		index = 0;
		for (AbstractPortDescription port : sourceBlock.getOutPorts()) {
			SimulinkPort simulinkPort = entity
					.getPortMapping(target, sourceBlock, port, index);

			target.addPort(simulinkPort);
			serialiser.addPortMapForBlock(simulinkPath, IPort.Direction.Output,
					index, simulinkPort);

			// For the next port:
			index++;
			updatedPorts.add(port.getName());
		}
		// Create extra clock ports and any other implicit ports
		for (String portDescription : portMapping.keySet()) {
			if (!updatedPorts.contains(portDescription)) {
				EntityPortMapping mapping = portMapping.get(portDescription);
				if (mapping.getImplicit() != null
						&& !mapping.getImplicit().equals("none")) {
					String clockName = mapping.getImplicit();
					// "edge" becomes a null implicit value, so Entity.createPort leaves the
					// implicit setting unset. Any other value is upper-cased there into an
					// ISimulinkPort.IMPLICIT constant, and an unknown name throws
					// IllegalArgumentException.
					if (clockName.equals("edge")) {
						clockName = null;
					}
					ConcreteSimulinkPort port = Entity.createPort(target,
							mapping.getEntityName(0), -1, null,
							mapping.getDirection(), new DSPBuilderType(1, 0,
									DSPBuilderType.DSPBuilderPortType.BIT), clockName);
					target.addPort(port);
				}

			}
		}

	}

	/**
	 * The library block is created from the source block's name and filled in before it is
	 * returned.
	 */
	protected LibraryBlock createLibraryBlock(Block block,
			ISimulinkMutableSystem serialiser) throws DSPBuilderException {
		LibraryBlock target = new LibraryBlock(new SimulinkPath(
				block.getName()));

		populateSerialisationBlock(target, block, serialiser);
		return target;
	}

	public void setUpdateDisplayAlways(boolean value) {
		updateDisplayAlways = value;
	}

	@Override
	public boolean getUpdateDisplayAlways() {
		return updateDisplayAlways;
	}

	@Override
	protected String getFactoryName() {
		return "BlockFactory";
	}

	/**
	 * Blocks from this template are never marked for black-box simulation.
	 */
	@Override
	public boolean isBlockForBlackBoxSimulation() {
		return false;
	}

	@Override
	public String getIdString() {
		return id;
	}

	/**
	 * Package-private, so only code in this package can set the identifier.
	 */
	void setId(String id) {
		this.id = id;
	}

	/**
	 * Each constant maps to one Block subclass in createBlock.
	 */
	enum BLOCKCLASS {
		BLOCK, IO, TESTBENCH, PINASSIGNMENT, GLOBALASSIGNMENT, SIGNALTAPNODE, HDLINPUT, HDLOUTPUT, AVALONSTPFC, HIL, SIMGENC, BASECLOCK, CLOCK, PLL, NONSYNTH, RESOURCEUSAGE, CASESTATEMENT, SIGNALCOMPILER, WYSIWYGINHDL
	}

}
