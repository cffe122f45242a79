/*
 * Connects each interface role's DSP Builder side port with a Simulink side port and prepares the
 * files a testbench exchanges through them. addBusPin creates one input and one output port per
 * role and can append plot and text commands to the block's mask graphic. getInternalPorts pairs
 * input and output ports by position, keeps the DSP Builder side port of each pair and caches the
 * list until resetAndPopulate clears it. The constructor registers the block under three extension
 * interfaces and adds an evaluator library whose ioFiles function lists the capture or salt file
 * paths. prepareIOBlock must run before simulation so each listed file starts with only its port's
 * inferred type.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.IIOFileWriter;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.extensions.EntityImportWriter;
import com.torrazo.dspbuilder.simulation.extensions.IConnectionPointInterface;
import com.torrazo.dspbuilder.simulation.extensions.IVhdlPortBlock;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.InterfaceDescription;
import com.torrazo.dspbuilder.simulation.templates.StaticPortDescriptionTemplate;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IOBlock extends Block implements IVhdlPortBlock, IIOFileWriter, IConnectionPointInterface {
	public static final String INPUT_PORT = "input";
	public static final String OUTPUT_PORT = "output";
	public static final String PORTTYPE = "PORTTYPE";
	public static final String HDLTYPE = "HDLTYPE";
	public static final String WIDTH = "WIDTH";
	public static final String ALT_DSPBUILDER_PORT = "alt_dspbuilder_port";

	/**
	 * Default bus type, passed to the interface header built in getInterfaceSpecification.
	 */
	private String busType = "wire";
	/**
	 * Cached result of getInternalPorts; null means it must be rebuilt.
	 */
	private List<AbstractPortDescription> internalPorts;

	/**
	 * Accumulated plot and text commands returned by getGraphic; y is the vertical offset of the
	 * next drawn pin.
	 */
	private StringBuilder maskDisplay = new StringBuilder();
	private int y;

	/**
	 * These two expressions are copied onto every port template that addBusPin creates, so they
	 * must be set before addBusPin to take effect.
	 */
	private String clockNameExpression;
	private String specifyClockExpression;

	@SuppressWarnings("unused")
	private static final int PIN_HEIGHT = 20;

	public IOBlock(AbstractBlockTemplate abstractBlockTemplate, String name) {
		super(abstractBlockTemplate, name);
		this.addExtension(IVhdlPortBlock.class, this);
		this.addExtension(IIOFileWriter.class, this);
		this.addExtension(IConnectionPointInterface.class, this);

		// Makes the ioFiles function available to expressions evaluated for this block.
		getEvaluator().addLibrary(new IOBlockLibrary());
	}

	protected String getBusType() {
		return busType;
	}

	/**
	 * Returns false when the testbench is disabled or a file cannot be opened, and true once every
	 * internal port's file has been rewritten.
	 */
	public boolean prepareIOBlock() {
		// If we aren't generating a testbench then we don't need to do anything
		Model model = getModel();
		if (!model.isTestBenchEnabled())
			return false;

		File testDir = new File(model.getAbsoluteTestbenchPath());
		testDir.mkdir();

		// If we have already cleared the testbench files, don't do it again
		if (!model.areSaltFilesCleared()) {
			// Remove any .capture or .salt files
			model.setSaltFilesCleared(true);

			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File directory, String file) {
					return file.endsWith(".capture") || file.endsWith(".salt");
				}
			};

			String[] files = testDir.list(filter);
			for (String file : files) {
				File oldFile = new File(testDir, file);
				oldFile.delete();
			}
		}

		// Truncate each I/O file, leaving only the port's inferred type
		try {
			List<AbstractPortDescription> ports = getInternalPorts();
			// The "iofile" parameter is a comma-separated path list consumed one token per
			// internal port in order; StringTokenizer skips empty tokens, and fewer tokens than
			// ports makes nextToken throw NoSuchElementException.
			StringTokenizer fileNameList = new StringTokenizer(getParamMap().get("iofile"), ",");

			for (AbstractPortDescription port : ports) {
				File file = new File(fileNameList.nextToken());

				// Opening a FileOutputStream without append truncates the file, so after println
				// it holds only the inferred type line.
				PrintStream truncateFile = new PrintStream(new FileOutputStream(file));
				String inferredType = String.valueOf(port.getInferredType());

				truncateFile.println(inferredType);
				truncateFile.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * With one input port a single path keyed by the block name is returned; otherwise each
	 * internal port gets a key of the form name/role, e.g. block "top/io" with roles a and b gives
	 * "top/io/a" and "top/io/b".
	 */
	private List<String> getIOFileNames() {
		List<String> fileNames = new ArrayList<String>();
		List<AbstractPortDescription> ports = getInternalPorts();
		if (getInPorts().size() == 1)
			fileNames.add(getIOFile(getName(), ports.get(0).getExtendedDirection()));
		else {
			for (AbstractPortDescription port : ports) {
				fileNames.add(getIOFile(getName() + "/" + port.getRole(), port.getExtendedDirection()));
			}
		}
		return fileNames;
	}

	/**
	 * Floating-point models always use the floating-point capture file; otherwise an INPORT
	 * direction selects the capture file and any other direction the salt file.
	 */
	public String getIOFile(String roleName, ExtendedDirection direction) {
		boolean floatingPoint = getModel().getFloatingPoint();

		if (floatingPoint) {
			File floatingPointCaptureFile = getModel().getFloatingPointCaptureFileForBlock(roleName);
			return floatingPointCaptureFile.getAbsolutePath();
		} else {
			if (direction == ExtendedDirection.INPORT) {
				File probeFile = getModel().getCaptureFileForBlock(roleName);
				return probeFile.getAbsolutePath();
			} else {
				File probeSaltFile = getModel().getSaltFileForBlock(roleName);
				return probeSaltFile.getAbsolutePath();
			}
		}
	}

	public int getWidth() throws DSPBuilderException {
		AbstractPortDescription port = getInternalPort();
		return port.getType().getWidth();
	}

	@Override
	public IPort.VhdlType getVHDLType() throws DSPBuilderException {
		AbstractPortDescription internalPort = getInternalPort();
		return IPort.VhdlType.valueOf(internalPort.getType().getVHDLType());
	}

	/**
	 * Any PORTTYPE other than exactly "Output" makes the block a producer, so "Input" and even
	 * "output" return true; a missing parameter throws.
	 */
	protected boolean isSourceConnectionPoint() throws DSPBuilderException {
		DSPBSymbolTable params = getParamMap();

		String portType = params.get(PORTTYPE);
		if (portType == null)
			throw new DSPBuilderException("Unable to find parameter " + PORTTYPE + " on " + getName());

		return !portType.equals("Output");
	}

	/**
	 * Returns the port only when exactly one internal port exists, and null for zero or several.
	 */
	private AbstractPortDescription getInternalPort() throws DSPBuilderException {
		List<AbstractPortDescription> ports = getInternalPorts();
		if (ports.size() == 1)
			return ports.get(0);
		return null;
	}

	/**
	 * Walks the input and output lists in step and stops at the shorter one; for each pair the
	 * input is kept unless it is a Simulink wire, in which case the output is kept.
	 */
	public List<AbstractPortDescription> getInternalPorts() {
		if (internalPorts != null)
			return internalPorts;

		// Whether the ports are on the DSPBuilder side or the Simulink side, the
		// SalVHDL interface should have the same number of ports and those ports
		// should be paired in the order they appear in the array.

		List<AbstractPortDescription> ports = new ArrayList<AbstractPortDescription>();
		Iterator<AbstractPortDescription> inIter = this.getInPorts().iterator();
		Iterator<AbstractPortDescription> outIter = this.getOutPorts().iterator();

		while (inIter.hasNext() && outIter.hasNext()) {
			AbstractPortDescription inPort = inIter.next();
			AbstractPortDescription outPort = outIter.next();
			if (!inPort.isSimulinkWire()) // This is a DSPB side port
				ports.add(inPort);
			else
				ports.add(outPort);
		}

		internalPorts = ports;
		return ports;
	}

	@Override
	public void resetAndPopulate() throws MiniEvalException, DSPBuilderException {
		super.resetAndPopulate();
		// The parent rebuilds the block's ports, so the cached pairing would refer to the old
		// ports without this reset.
		this.internalPorts = null; // recalculate this list if it changes
	}

	/**
	 * Builds the header, one tab-indented line per internal port named abstractName_role (e.g.
	 * "bus" and "data" give "bus_data"), then the footer; hasInput is false only for ports whose
	 * direction is Input.
	 */
	public String getInterfaceSpecification(String abstractName) throws DSPBuilderException {
		boolean producer = isSourceConnectionPoint();

		String result = EntityImportWriter.createInterfaceHeader(abstractName, getBusType(), producer, null, null) + "\n";

		for (AbstractPortDescription port : getInternalPorts()) {
			boolean hasInput = true;
			if (port.getDirection().equals(IPort.Direction.Input))
				hasInput = false;
			result += "\t" + EntityImportWriter.createPortDescription(abstractName + "_" + port.getRole(), port.getRole(), port.getType(), hasInput) + "\n";
		}
		return result + EntityImportWriter.createInterfaceFooter();
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}

	@Override
	public String getGraphic() {
		return maskDisplay.toString();
	}

	/**
	 * Clears the graphic and sets y back to zero, so the next drawn pin starts at the top.
	 */
	public void resetMaskDisplay() {
		maskDisplay.delete(0, maskDisplay.length());
		y = 0;
	}

	/**
	 * An INPORT interface gets a DSP Builder side OUTPORT and a Simulink side INPORT; any other
	 * direction gets the reverse pair, so every call yields one port template of each direction.
	 */
	public void addBusPin(InterfaceDescription port, DSPBuilderType type, boolean allowFloatingPoint) throws MiniEvalException {

		if (port.getDir() == ExtendedDirection.INPORT) {
			addDSPBSidePort(port.getRole(), ExtendedDirection.OUTPORT, type, allowFloatingPoint);
			addSimulinkSidePort(port.getRole(), ExtendedDirection.INPORT);
		} else {
			addSimulinkSidePort(port.getRole(), ExtendedDirection.OUTPORT);
			addDSPBSidePort(port.getRole(), ExtendedDirection.INPORT, type, allowFloatingPoint);
		}
		if (port.needsDrawing())
			drawPortDisplay(port, type);
	}

	private void addDSPBSidePort(String role, ExtendedDirection dir, DSPBuilderType type, boolean allowFloatingPoint) throws MiniEvalException {
		StaticPortDescriptionTemplate dspbuilderSide = new StaticPortDescriptionTemplate(role, dir, type, role, false);
		dspbuilderSide.setLabel("");
		dspbuilderSide.setAllowFloatingPointOverride(allowFloatingPoint);
		dspbuilderSide.setClockNameExpression(getClockNameExpression());
		dspbuilderSide.setSpecifyClockExpression(getSpecifyClockExpression());
		dspbuilderSide.addPortsToBlock(this, null, null);
	}

	private String getSpecifyClockExpression() {
		return specifyClockExpression;
	}

	private String getClockNameExpression() {
		return clockNameExpression;
	}

	private void addSimulinkSidePort(String role, ExtendedDirection dir) throws MiniEvalException {
		// The Simulink side port is named role + "_simulink" and gets no data type.
		StaticPortDescriptionTemplate simulinkSide = new StaticPortDescriptionTemplate(role + "_simulink", dir, null, "simulink", true);
		simulinkSide.setLabel("");
		simulinkSide.setClockNameExpression(getClockNameExpression());
		simulinkSide.setSpecifyClockExpression(getSpecifyClockExpression());
		simulinkSide.addPortsToBlock(this, null, null);
	}

	/**
	 * Each pin spans 20 units downward from y; dir is 1 for input pins and -1 otherwise, mirroring
	 * the x coordinates, e.g. a second input pin at y = 21 plots x [-25 15 25 15 -25 -25] and y [0
	 * 0 -10 -20 -20 0] - 21.
	 */
	private void drawPortDisplay(InterfaceDescription o, DSPBuilderType type) {
		String arrowStr = "plot([11 21 11]*%d, [0 -10 -20] - %d);\n";
		String pinStr = "plot([-25 15 25 15 -25 -25]*%d, [0 0 -10 -20 -20 0] - %d);\n";

		int dir = o.getDir() == ExtendedDirection.INPORT ? 1 : -1;

		maskDisplay.append(String.format(pinStr, dir, y));

		// The arrow is drawn only for typed ports whose type is not a single BIT.
		if (type != null && type.getType() != DSPBuilderType.DSPBuilderPortType.BIT) {
			maskDisplay.append(String.format(arrowStr, dir, y));
		}

		// The letter stays empty for any direction other than INPORT or OUTPORT.
		String letter = "";
		switch (o.getDir()) {
		case INPORT:
			letter = "i";
			break;
		case OUTPORT:
			letter = "o";
			break;
		}

		String displayname = o.getDisplayname();

		String label = displayname;
		// The label is the display name, then an escaped newline when the name is non-empty, then
		// the direction letter and the type's label string.
		if (type != null){
			if (!label.equals("")) label += "\\n";
			label += letter + PortDescription.getLabelString(type);
		}
		if (maskDisplay.length() > 0) {
			// The text sits at -(10 + y), the vertical middle of the 20-unit pin.
			maskDisplay.append("text(0, ");
			maskDisplay.append(-(10 + y));
			maskDisplay.append(", '");
			maskDisplay.append(label);
			maskDisplay.append("', 'horizontalAlignment','center','verticalAlignment','middle');\n");
		}

		// Advances by the pin height plus one unit, so pins are stacked without overlapping.
		y += 21;
	}

	public void setClockNameExpression(String clockNameExpression) {
		this.clockNameExpression = clockNameExpression;
	}

	public void setSpecifyClockExpression(String specifyClockExpression) {
		this.specifyClockExpression = specifyClockExpression;
	}

	/**
	 * Replaces the whole graphic and also resets y, so pins added afterwards are drawn from the
	 * top.
	 */
	public void setMaskDisplay(String maskDisplay) {
		this.resetMaskDisplay();
		this.maskDisplay.append(maskDisplay);

	}

	class IOBlockLibrary implements IMiniEvalLibrary {

		private IMiniEvalFunction ioFiles = new IMiniEvalFunction() {

			@Override
			public String eval(IMiniEval symtab, List<String> arguments) throws MiniEvalException {
				// Arguments are ignored; a single path is returned as is, several are joined with
				// a comma after each, e.g. "a,b,".
				List<String> fileNames = getIOFileNames();
				if (fileNames.size() == 1) {
					return fileNames.get(0);
				} else {
					StringBuilder ret = new StringBuilder();
					for (String filename : fileNames) {
						ret.append(filename);
						ret.append(',');
					}
					return ret.toString();
				}
			}
		};

		public IMiniEvalFunction getFunction(String name) {
			try {
				// Enum.valueOf throws IllegalArgumentException for unknown names, which ends in a
				// null return.
				switch (functions.valueOf(name)) {
				case ioFiles:
					return ioFiles;
				}
			} catch (IllegalArgumentException e) {
				// There is no function with that name.
			}
			return null;
		}
	}

	/**
	 * Constant names must equal the function names used in expressions, since getFunction resolves
	 * them with valueOf.
	 */
	enum functions {
		ioFiles,
	}

}
