/*
 * Common base for interface blocks such as inputs. createBlock makes an IOBlock carrying the clock
 * expressions and the bus type. populatePorts clears the mask display before the subclass adds its
 * ports. createSerialisation delegates to the static createInterfaceBlock, which relies on the
 * subclass's IInterfaceTemplate answers. Each internal port becomes a pair in the serialised
 * block: the typed port, and a companion in the opposite direction with the Simulink type. Both
 * are registered in the parent's port maps and tied to one entry of the iofile list.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.serialisation.AbstractBlock;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.ISimulinkMutableSystem;
import com.torrazo.dspbuilder.serialisation.InterfaceBlock;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.serialisation.SimulinkBlock;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.dspbuilder.simulation.extensions.IVhdlPortBlock;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class InterfaceTemplate extends BlockTemplate implements IInterfaceTemplate {

	private String clockNameExpression;
	/**
	 * Fixed type given to every companion _simulink port.
	 */
	private static final DSPBuilderType SIMULINK_TYPE = new DSPBuilderType(-1, 0, DSPBuilderType.DSPBuilderPortType.SIMULINK);
	private String specifyClockExpression;

	public InterfaceTemplate(String clockNameExpression, String specifyClockExpression) {
		super();
		this.clockNameExpression = clockNameExpression;
		this.specifyClockExpression = specifyClockExpression;
	}
	
	@Override public void populatePorts(Block block, IMiniEval eval, DSPBSymbolTable symbolTable)
		throws MiniEvalException {

		IOBlock iob = (IOBlock) block;

		// Clear the drawing commands
		iob.resetMaskDisplay();
		addInterfacePorts(iob, eval, symbolTable);
		
	}
	
	protected abstract void addInterfacePorts(IOBlock iob, IMiniEval eval, DSPBSymbolTable symbolTable) throws MiniEvalException;

	public Block createBlock(String name) throws DSPBuilderException {
		IOBlock b = new IOBlock(this,name);
		b.setClockNameExpression(clockNameExpression);
		b.setSpecifyClockExpression(specifyClockExpression);
		b.setBusType(getBusType());
		return b;
	}
	
	public AbstractBlock createSerialisation(Block block, ISimulinkMutableSystem dsb, String builddirectory) throws MiniEvalException, DSPBuilderException  {
		
		SimulinkBlock ie = createInterfaceBlock(this,block,dsb);
		ie.setDescription(builddirectory);
		
		return ie;
	}				
	
	public static LibraryBlock createInterfaceBlock(IInterfaceTemplate valueholder, Block block, ISimulinkMutableSystem dsb)
		throws DSPBuilderException {
		SimulinkPath fullPath = new SimulinkPath(block.getName());
		String abspath = fullPath.getPath();
		String blockName = fullPath.getName();
		boolean start = valueholder.getIsStart((IOBlock)block);
		boolean vhdlPorts = block.hasExtension(IVhdlPortBlock.class);
		InterfaceBlock b = new InterfaceBlock(fullPath,start,vhdlPorts);
		b.setName(blockName);
		b.setBlockSubType(block.getTemplate().getBlockSubType());
		// Need to set the bustype for POFILL/POEXTRACT etc
		b.setEntityName(valueholder.getBusType());
		valueholder.setEntityParameters(block, b);

		// The maps must exist before the loop below fills them through addPortMapForBlock.
		dsb.createPortMapsForBlock(abspath, block.getInPorts().size(), block.getOutPorts().size());

		// map *.iofile parameter list into input & output ports
		StringTokenizer fileNameList = new StringTokenizer(block.getParamMap().get("iofile"),",");
		
		// Need to create a dspbo input when there is an spo output or vice versa
		IOBlock iblock = (IOBlock)block;
		int index = 0;
		for (AbstractPortDescription p : iblock.getInternalPorts()) {
			String role = "";
			// Role wire adds no suffix; another role r gives names like blockName_r, with the
			// companion named blockName_r_simulink.
			if (!p.getRole().equals("wire"))
				role = "_"+p.getRole();
			String fullName = b.getName()+role;

			// The companion runs opposite to the port: an Input gets an Output companion, and
			// anything else gets an Input one.
			IPort.Direction extraDirection;
			if (p.getDirection() == IPort.Direction.Input)
				extraDirection = IPort.Direction.Output;
			else
				extraDirection = IPort.Direction.Input;
			
			ConcreteSimulinkPort inPort = Entity.createPort(b, fullName, index, p.getClock(), p.getDirection(), p.getType(), null);
			ConcreteSimulinkPort simulinkPort = Entity.createPort(b, fullName+"_simulink", index, p.getClock(), extraDirection, SIMULINK_TYPE, null);
			inPort.setRole(p.getRole());
			simulinkPort.setRole("simulink");
			
			b.addPort(inPort);
			b.addRole(p.getDirection(),role);
			b.addPort(simulinkPort);
			b.addRole(extraDirection,role+"_simulink");
			
			// Both ports of a pair share the same index, each registered in its own direction's
			// map.
			dsb.addPortMapForBlock(abspath, p.getDirection(), index, inPort);
			dsb.addPortMapForBlock(abspath, extraDirection, index, simulinkPort);
			index++;
			// Consumes one iofile entry per internal port and keeps only its file name; fewer
			// comma-separated entries than ports makes nextToken throw NoSuchElementException.
			b.addIOFile(fullName, new File(fileNameList.nextToken()).getName());
		}

		return b;

	}	
	
	public Map<String, String> getCallbacks() {
		// Copies the inherited map, so adding PreSaveFcn here leaves the parent's map unchanged.
		Map<String,String> callbacks = new HashMap<String,String>(super.getCallbacks());
		
		// PreSavefunction only works for normal sbystem blocks
		if (!isSubsystem()) {
			String presavefn = callbacks.get("PreSaveFcn");
			// Appends the presave command after any existing PreSaveFcn on a new line, e.g. an
			// existing f becomes f, a newline, then the command; subsystem templates keep their
			// callbacks unchanged.
			if (presavefn == null) presavefn = ""; else presavefn += "\n";

			callbacks.put("PreSaveFcn", presavefn+PRESAVE_BLOCK_COMMAND);
		}
		return callbacks;
	}
}
