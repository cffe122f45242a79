package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.evaluator.DSPBLibrary;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.systemc.OverflowMode;
import com.torrazo.dspbuilder.systemc.QuantizationMode;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval.MiniEvalImpl;
import com.torrazo.etc.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This represents a block instance. It does all the work of setting up a native block replica, 
 * setting up its ports etc. It contains a number of AbstractPortDescription instances 
 * representing the ports and an instance of AbstractBlockTemplate which describes the 
 * block and knows how to 
 * create the ports. It also has an implementation of MiniEvalImpl to evaluate 
 * the block's parameter expressions.
 */
public class Block extends AbstractBlock {
	/**
	 * Each list is cleared and refilled by resetAndPopulate, and the getters hand out these live
	 * lists rather than copies.
	 */
	private ArrayList<AbstractPortDescription> inPorts = new ArrayList<AbstractPortDescription>();
	private ArrayList<AbstractPortDescription> outPorts = new ArrayList<AbstractPortDescription>();
	private ArrayList<AbstractPortDescription> extraPorts
	= new ArrayList<AbstractPortDescription>();
	
	private AbstractBlockTemplate template;
	private DSPBSymbolTable paramMap = new DSPBSymbolTable();
	private MiniEvalImpl evaluator = new MiniEvalImpl();
	private String path, error;
	
	private Model model;
	
	// The object has been initialised from dialog box parameters
	private boolean initialised = false;
	// A parameter or the name has changed since the last call to initParamsFromMatlab
	private boolean changed = false;

	private int tracker;

	private boolean ignoreErrors, propagationError;

	/**
	 * Constructor.
	 *
	 * @param    template            The BlockTemplate for this block
	 * @param    path                The name of the block e.g. "asb_library/Reduction/Multiplier_ReductionTree"
	 *
	 */
	public Block(final AbstractBlockTemplate template, final String path)
	{
		this.template = template;
		this.path = path;
		// The library is given this block, so parameter expressions evaluated here can refer back
		// to it.
		evaluator.addLibrary(new DSPBLibrary(this));
	}
	
	/**
	 * Support for the property list in the MATLAB API
	 * @return the input ports
	 */
	public List<AbstractPortDescription> getInPorts() {
		return inPorts;
	}
	
	/**
	 * Support for the property list in the MATLAB API
	 * @return the output ports
	 */
	public List<AbstractPortDescription> getOutPorts() {
		return outPorts;
	}
	
	/**
	 * Support for the property list in the MATLAB API
	 * @return the extra ports
	 */
	public List<AbstractPortDescription> getExtraPorts() {
		return extraPorts;
	}
	
	/**
	 * Clears the block's error and, if the block has been initialised,
	 * re-creates all ports and sets up the native side again.
	 * @throws MiniEvalException
	 * @throws DSPBuilderException
	 */
	public void reset() throws MiniEvalException, DSPBuilderException {
		// The error is cleared even when the block has never been initialised; only the port
		// rebuild below waits for initialisation.
		this.resetError(); // Stops the block from contributing an error to the model.
		if(!initialised)
			return;
		
		// We re-create the port descriptions whenever the block is reset.
		resetAndPopulate();
		
		// Must setup native side AFTER calls to 'resetAndPopulate()'
		// because it needs the new port counts.
		setupNativeSide();
	}

	/**
	 * Calls the populatePorts method of the template, which creates the ports for
	 * this block.
	 * 
	 * @throws MiniEvalException
	 * @throws DSPBuilderException
	 */
	public void resetAndPopulate() throws MiniEvalException, DSPBuilderException
	{
		// All three lists are emptied first because populatePorts adds through addPort, which only
		// appends; without the clear, a reset would duplicate every port.
		inPorts.clear();
		outPorts.clear();
		extraPorts.clear();

		template.populatePorts(this, evaluator, paramMap);
	}
	
	/**
	 * Callback used when creating ports. Adds the port to the list matching its direction
	 * and makes this block its parent.
	 *
	 * @param    description         The AbstractPortDescription instance
	 *
	 */
	public void addPort(AbstractPortDescription description)
	{
		// Any direction other than INPORT or OUTPORT is filed as an extra port.
		if ( description.getExtendedDirection() == ExtendedDirection.INPORT )
			inPorts.add(description);
		else if ( description.getExtendedDirection() == ExtendedDirection.OUTPORT )
			outPorts.add(description);
		else
			extraPorts.add(description);
		
		description.setParent(this);
	}

	public AbstractBlockTemplate getTemplate() {
		return template;
	}

	/**
	 * Populates our copy of the blocks parameters in paramMap and validates them.
	 * With null parameters the template defaults are used.
	 *
	 * @param params   - new parameters, an array of Objects
	 * @return Indicates if anything has changed.
	 */
	public boolean initParamsFromMatlab(Object params) throws MaskInitialisationException, MiniEvalException{
		if ( params != null )
		{
			// A primitive array such as double[] passes isArray but cannot be cast to Object[], so
			// it is rejected here rather than failing on the cast below.
			if (!params.getClass().isArray()){
				throw new MaskInitialisationException("Expecting an array of Objects. Got a "+
						params.getClass().getName());
			}else if (params.getClass().getComponentType().isPrimitive()){
				throw new MaskInitialisationException("Expecting an array of Objects. Got an array of "+
						params.getClass().getName());
			}
			// The first initialisation always reports a change, even when every value matches what
			// the table already holds.
			final boolean changed = initParams((Object[])params) || !this.initialised;
			
			initialised = true;
			this.changed = false;
			
			return changed;
		}
		// With null parameters the template defaults are loaded and a change is always reported.
		initParamsFromTemplate();
		initialised = true;
		changed = false;
		return true;
	}

	/**
	 * Initialises the block's parameters from the given values.
	 *
	 * @param    params              The parameter values, one per template parameter
	 *
	 */
	public boolean initParams(Object [] params) throws MaskInitialisationException, MiniEvalException
	{
		final List<ParameterDescription> paramDescriptions = template.getParams();
		
		// A null array counts as zero parameters, so it is accepted only by a template that
		// declares none.
		final int numParams = params == null ? 0 : params.length;
		
		if(numParams != paramDescriptions.size())
			throw new MaskInitialisationException(
					"Error initialising " + this.getName() +
					": Expecting " + paramDescriptions.size() + " parameters. Got " +
					numParams + ".");

		// Add the params to the table.
		Object val;
		boolean changed = false;
		// force the block to be marked as 'changed' if an error already exists
		// we do this so that errors can be reset if they are the result of only one block
		if (propagationError && error != null)
			changed = true;
		int i = 0;
		for(final ParameterDescription param: paramDescriptions)
		{
			// Values are matched to descriptions by position, so params must follow the template's
			// parameter order.
			val = param.convert(params[i]);
			
			if(!param.checkValid(val))
				throw new MaskInitialisationException(
						"Invalid value for parameter " + param.getVariableName() + " in block " +
						this.getName() + ". The value must be " + param.getValidValuesDescription() + ". But got " +
						params[i]);
			
			// A true result from put marks the block changed; the flag is never cleared inside the
			// loop.
			if(paramMap.put(param.getVariableName(), val))
				changed = true;

			i++;
		}

		// do not check for problems if the model is a library...
		if (!model.isLibrary())
			checkConstraints();

		// only return true if this instance has changed.
		return changed || this.changed;
	}

	/**
	 * Free memory allocated for us on native side.
	 *
	 */
	protected void finalize()
	{
		// The native memory for this block is released only when the object is garbage collected.
		nativeDispose();
	}

	public native void nativeDispose();

	public native int setupCSide(String name,
			int numPassThroughParams, int numInputPorts, int numOutputPorts, int numExtraPotrs, boolean combinational);

	public void setupNativeSide() throws MiniEvalException
	{
		boolean delayed = false;
		// Blocks are combinational unless the template's delayed expression says otherwise.
		if (template.getDelayed().length() > 0)
			// Else there is no expression to be evaluated
			delayed = evaluateBoolean(template.getDelayed());
		// The native side takes port counts from the current lists, and the combinational flag is
		// the inverse of the delayed expression.
		setupCSide(path, template.getNumPassThroughParams(), inPorts.size(), outPorts.size(), extraPorts.size(), !delayed);
	}
	
	/**
	 * Inits the parameters from the template defaults.
	 *
	 */
	public void initParamsFromTemplate() {
		for(final ParameterDescription param: template.getParams())
		{
			paramMap.put(param.getVariableName(), param.getDefaultValue());
		}
	}

	/**
	 * Returns mask display for this block
	 *
	 */
	public String getGraphic()
	{
		return template.getMaskDisplay(paramMap, evaluator);
	}

	// "on" if the expression is empty or true, otherwise "off"
	private String evaluateBooleanOnOrOff(String expression) throws MiniEvalException
	{
		if (expression == null || expression.length() == 0)
			return("on");
		boolean result = evaluateBoolean(expression);
		return(result ? "on" : "off");
	}

	// "on" if the expression is empty or false, otherwise "off"
	private String evaluateBooleanNotOnOrOff(String expression) throws MiniEvalException
	{
		if (expression == null || expression.length() == 0)
			return("on");
		boolean result = evaluateBoolean(expression);
		return(result ? "off" : "on");
	}

	/**
	 * Fills the arrays with "on"/"off" for each parameter's enabled and visible state.
	 * 
	 * @param enables
	 * @param hides
	 */
	public void updateParameterMasks(final Object[] enables, final Object[] hides) throws MiniEvalException
	{
		// These asserts run only with assertions enabled; both arrays are filled in template
		// parameter order.
		assert(template.getParams().size() == enables.length); // Called on wrong size array !
		assert(enables.length == hides.length);
		
		int i = 0;
		for(final ParameterDescription param: template.getParams())
		{
			enables[i] = evaluateBooleanOnOrOff(param.getEnableIfExp());
			// An entry in hides is "off" when the hide expression is true, and "on" otherwise,
			// including when it is empty.
			hides[i] = evaluateBooleanNotOnOrOff(param.getHideIfExp());
			++i;
		}
	}
	
	/**
	 * Only parameters whose early-evaluation flag equals evaluationOrder are computed, so covering
	 * every expression parameter takes one call with each value.
	 */
	void calculateExpressionParameters(final boolean evaluationOrder) throws MiniEvalException
	{
		for(final ParameterDescription param: template.getParams())
		{
			if(param.getExpression() != null && param.getEvaluateExpressionEarly() == evaluationOrder)
			{
				final String exprValue =
					evaluator.evaluate(param.getExpression(), paramMap);
				
				// Only push up to the Simulink Block if the value has changed.
				if(paramMap.contains(param.getVariableName()) &&
					paramMap.get(param.getVariableName()).equals(exprValue))
						continue;
				
				paramMap.setOnSimulinkBlock(param.getVariableName(), exprValue);
			}
		}
	}

	List<Object> getCalculatedParameters() {
		final List<Object> ret = new ArrayList<Object>();
		// Changes are flattened into alternating name and value entries; two changed parameters
		// give a list of four.
		for(final Map.Entry<String, Object> entry: paramMap.getChanges().entrySet())
		{
			ret.add(entry.getKey());
			ret.add(entry.getValue());
		}
		return ret;
	}
	
	public void initSingleParam(final int num, final Object val) throws MaskInitialisationException
	{
		// num indexes the template parameter list; a value outside it throws
		// IndexOutOfBoundsException.
		final ParameterDescription paramDescription = template.getParams().get(num);
		// The result is OR-ed in so an unchanged value cannot clear a change recorded earlier.
		changed |= paramMap.put(paramDescription.getVariableName(), paramDescription.convert(val));
	}

	private static AbstractPortDescription getPortFromName(final String name,
		final Collection<AbstractPortDescription> collection)
	{
		// Only the first port with a matching name is returned, or null when none matches.
		for(final AbstractPortDescription port : collection)
		{
			if(port.getName().equals(name))
				return port;
		}

		return null;
	}

	private static List<AbstractPortDescription> getPortsFromName(final String name,
		final Collection<AbstractPortDescription> collection)
	{
		final List<AbstractPortDescription> ports = new ArrayList<AbstractPortDescription>();
		for(final AbstractPortDescription port : collection)
		{
			if(port.getName().equals(name))
				ports.add(port);
		}

		return ports;
	}

	public AbstractPortDescription getInPort(final String name)
	{
		return getPortFromName(name, inPorts);
	}

	public List<AbstractPortDescription> getInPorts(final String name)
	{
		return getPortsFromName(name, inPorts);
	}

	public AbstractPortDescription getOutPort(final String name)
	{
		return getPortFromName(name, outPorts);
	}

	public List<AbstractPortDescription> getOutPorts(final String name)
	{
		return getPortsFromName(name, outPorts);
	}

	public AbstractPortDescription getExtraPort(final String name)
	{
		return getPortFromName(name, extraPorts);
	}

	public List<AbstractPortDescription> getExtraPorts(final String name)
	{
		return getPortsFromName(name, extraPorts);
	}

	public AbstractPortDescription getPort(final String name)
	{
		// Input ports are searched first, then output ports, then extra ports, so a name shared
		// across directions resolves to the earliest.
		AbstractPortDescription port = getInPort(name);
		if(port == null)
		{
			port = getOutPort(name);
			if(port == null)
				port = getExtraPort(name);
		}

		return port;
	}

	private native void setupCSideParameters(String[] parameterValues);

	protected native void setupCSideModel(String libName, String modelName, String dspBuilderModelDir);

	private native void addCSideStaticPort(ExtendedDirection direction, int portIndex,
		boolean complex, boolean delayed, boolean simulinkWire, String refType,
		double sampleTime, boolean doubleOverride, boolean logOutputs);

	private native void addCSideStaticPortExtraInfo(ExtendedDirection direction, int portIndex,
		int bwl, int bwr, boolean signed, boolean doubleOverride);

	private native void addCSidePort(ExtendedDirection direction, int portIndex,
		int bwl, int bwr, boolean signed, String refType,
		double sampleTime, OverflowMode overflowMode, QuantizationMode quantizationMode, 
		boolean doubleOverride, boolean logOutputs);

	protected native void storeDynamicParam(String name, String value);

	public boolean requestDynamicParam(final String name)
	{
		return false;
	}
	
	public void loadStaticPortInformation()
	{
		// Indexes restart at zero for each direction, so the native side tells ports apart by
		// direction and index together.
		int i = 0;
		for(final AbstractPortDescription port : inPorts)
			addCSideStaticPort(port, i++);

		i = 0;
		for(final AbstractPortDescription port : outPorts)
			addCSideStaticPort(port, i++);

		i = 0;
		for(final AbstractPortDescription port : extraPorts)
			addCSideStaticPort(port, i++);
	}

	public void loadSFunctionParameters()
	{
		// The number of parameters flagged pass-through must equal getNumPassThroughParams: more
		// would overflow this array, and fewer leave trailing null entries.
		final String[] ptpNames = new String[template.getNumPassThroughParams()];
		
		int i = 0;
		for(final ParameterDescription param: template.getParams())
		{
			// Find params which are to be passed through to the S Function
			if(param.isPassThrough())
				ptpNames[i++] = param.getVariableName();
		}
		setupCSideParameters(ptpNames);
	}

	public void loadCompletePortInformation() throws DSPBuilderException
	{
		// Connectivity setup and type propagation run only if the model has not yet propagated;
		// any failure in setupConnectivity is wrapped in a DSPBuilderException.
		if ( !model.isAfterPropagation() ){
			try {
				setupConnectivity(model.getName());
			} catch (Exception e) {
				throw new DSPBuilderException(e);
			}
			model.propagateTypes(getName());
		}

		try
		{
			int i = 0;
			for(final AbstractPortDescription port : inPorts)
				addCSidePort(port, i++);

			i = 0;
			for(final AbstractPortDescription port : outPorts)
				addCSidePort(port, i++);

			i = 0;
			for(final AbstractPortDescription port : extraPorts)
				addCSidePort(port, i++);
		}
		catch(final DSPBuilderException e)
		{
			// A DSPBuilderException is rethrown unchanged, while any other exception is wrapped in
			// one; both are printed first.
			e.printStackTrace();
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new DSPBuilderException(e);
		}
	}
	
	public void loadSimulationModelInformation() throws DSPBLocationException
	{
		final String binDir = DSPBuilderLocationInfo.getDSPBuilderModelDir();
		final Pair<String,String> libraryAndModel = getLibraryAndModel();
		setupCSideModel(libraryAndModel.getFirst(), libraryAndModel.getSecond(), binDir);
	}

	protected Pair<String,String> getLibraryAndModel() throws DSPBLocationException
	{
		return new Pair<String,String>(
				template.getModelLibrary(),
				template.getModelName());
	}

	private void addCSideStaticPort(final AbstractPortDescription port, final int index)
	{
		double sampleTime;
		try
		{
			// Any exception from the clock check or the lookup, including an unknown clock name,
			// leaves the sample time at -1.0.
			model.allPreliminaryClocksPresent();
			final String clk = port.getInitialClock();
			sampleTime = model.getClockByName(clk).getSampleTime();
		}
		catch(final Exception e)
		{
			// No usable clock: the sample time is inherited
			sampleTime = -1.0;
		}

		String refType = "";

		// Double override needs the port to allow it, the model to be floating point and the block
		// parameter to be true; a missing parameter or an evaluation failure turns it off.
		final boolean allowDoubleOverride = port.getAllowFloatingPointOverride() &&
			model.getFloatingPoint();
		boolean doubleOverride, logOutputs = false;
		
		try
		{
			boolean allowDoubleOverrideOverride;
			
			if(paramMap.contains("allowFloatingPointOverride")){
				allowDoubleOverrideOverride = paramMap.getBoolean("allowFloatingPointOverride");
				doubleOverride = allowDoubleOverride && allowDoubleOverrideOverride;
			}else{
				doubleOverride = false;
			}
		
			if(paramMap.contains("logOutputs")){
				logOutputs = paramMap.getBoolean("logOutputs");
			}
		}
		catch(final MiniEvalException e)
		{
			doubleOverride = false;
		}
		// Only output ports send a reference type; input and extra ports send an empty string.
		if(port.getExtendedDirection() == ExtendedDirection.OUTPORT)
		{
			final DSPBuilderType type = port.getInitialType();
			if(type != null)
			{
				if(doubleOverride)
					refType = "Double_Override";
				else
					refType = type.toMatLabDisplayString();
			}
		}

		addCSideStaticPort(port.getExtendedDirection(), index, port.isComplex(),
			port.isDelayed(), port.isSimulinkWire(), refType, sampleTime,
			doubleOverride,logOutputs);

		// Bit widths and signedness are sent only for ports that have an initial type.
		final DSPBuilderType type = port.getInitialType();
		if(type != null)
			addCSideStaticPortExtraInfo(port.getExtendedDirection(), index,
				type.getBwl(), type.getBwr(), type.isSigned(), doubleOverride);
	}

	private void addCSidePort(final AbstractPortDescription port, final int index)
		throws DSPBuilderException
	{
		DSPBuilderType type = port.getInferredType();
		// Ports without an inferred type are given a Simulink type.
		if(type == null)
			type = new DSPBuilderType(0, 0, DSPBuilderType.DSPBuilderPortType.SIMULINK);

		// Extra ports, and ports without an inferred clock, keep a sample time of -1.0.
		double sampleTime = -1.0;

		if(port.getExtendedDirection() != ExtendedDirection.EXTRAPORT && 
				port.getInferredClock() != null){
			sampleTime = model.getClockByName(port.getInferredClock()).getSampleTime();
		}

		String refType = "Unknown";
		
		final boolean allowDoubleOverride = port.getAllowFloatingPointOverride() &&
		model.getFloatingPoint();
		boolean doubleOverride;
		boolean allowDoubleOverrideOverride;
		boolean logOutputs = false;

		try
		{
			if(paramMap.contains("allowFloatingPointOverride")){
				allowDoubleOverrideOverride = paramMap.getBoolean("allowFloatingPointOverride");
				doubleOverride = allowDoubleOverride && allowDoubleOverrideOverride;
			}else{
				doubleOverride = false;
			}

			if(paramMap.contains("logOutputs")){
				logOutputs = paramMap.getBoolean("logOutputs");
			}
		}
		catch(final MiniEvalException e)
		{
			doubleOverride = false;
		}
		// Double override takes precedence; an input port without a typed first connection stays
		// "Unknown", and other ports use their own type, which may be the Simulink default above.
		if(doubleOverride){
			refType = "Double_Override";		
		}else if(port.getExtendedDirection() == ExtendedDirection.INPORT){
			// an in port takes its display type from the first port it is connected to
			final List<AbstractPortDescription> connections = port.getConnectedPorts();
			if ( connections != null && connections.size() > 0 ){
				final DSPBuilderType t = connections.get(0).getInferredType();
				if (t != null)
					refType = t.toMatLabDisplayString();
			}
		}else{
			refType = type.toMatLabDisplayString();
		}

		addCSidePort(port.getExtendedDirection(), index, type.getBwl(),
				type.getBwr(), type.isSigned(), refType, 
				sampleTime,
				port.getOverflowMode(), port.getQuantizationMode(), 
				doubleOverride, logOutputs);
	}

	/**
	 * returns the path of the block in the model.
	 */
	public String getName()
	{
		return path;
	}

	public void setName(String path)
	{
		// Only replacing an existing, different path marks the block changed; setting the first
		// path does not. The new path must not be null.
		if(this.path != null && !path.equals(this.path))
			changed = true;
		this.path = path;
		// When a block is renamed the C side must be updated
		rename(path);
		fireListenerEvent(EventType.BLOCK_RENAMED);
	}
	
	public String evaluate(final String expression) throws MiniEvalException
	{
		return evaluator.evaluate(expression, paramMap);
	}

	public Model getModel()
	{
		return model;
	}

	public void setError(final String error, final boolean propagationError){
		// If we are supposed to ignore errors then just clear them
		if ( ignoreErrors )
			resetError();
		else {
			this.error = error;
			this.propagationError = propagationError;
			setCSideError(path, error);
		}
	}
	
	public native void setCSideError(String blockName, String error);

	private native void rename(String path);
	
	public void checkConstraints() throws MaskInitialisationException, MiniEvalException
	{
		for(final IConstraint constraint: template.getConstraints())
			constraint.check(evaluator, paramMap);
	}

	boolean requiresInitialisation()
	{
		// This is true until the block has been initialised, and again whenever something changed
		// since.
		return !initialised || changed;
	}

	public DSPBSymbolTable getParamMap()
	{
		return paramMap;
	}

	/**
	 * Reports that this block is not a testbench block; testbench blocks override this.
	 * @param time
	 * @param timeInterval
	 * @throws DSPBuilderException
	 */
	public void outputSimData(double time, double timeInterval) throws DSPBuilderException
	{
		System.err.println("outputSimData called on non-testbench block!");
	}
	
	/**
	 * Prepares the block through its IIOFileWriter extension, if it has one.
	 * 
	 * @return the result of the preparation, false for non-io blocks
	 */
	public final boolean prepareIOBlockForSimulation() {
		if (hasExtension(IIOFileWriter.class))
			return getExtension(IIOFileWriter.class).prepareIOBlock();
		else{
			System.err.println("prepareIOBlockForSimulation called on non-io block!");
			return false;
		}
	}
	
	public boolean prepareLogFiles(){
		// The result of mkdir is ignored; a missing directory shows up as a FileNotFoundException
		// below.
		new File(model.getAbsoluteTestbenchPath()).mkdir();
		final List<AbstractPortDescription> outPorts = getOutPorts();
		
		if ( getParamMap().contains("logOutputs") ){
			boolean logOutputs;
			try {
				logOutputs = getParamMap().getBoolean("logOutputs");
			} catch (final MiniEvalException e) {
				logOutputs = false;
			}
			if (logOutputs){
				// getLogFileNames returns one name per output port in the same order, so the
				// iterator and the port loop stay in step.
				final ListIterator<String> i = getLogFileNames().listIterator();
				try{
					for (final AbstractPortDescription pd : outPorts){
						final File f = new File(i.next());
						if (f.exists())
							f.delete();
						// Each log file is recreated and starts with a single line holding the
						// port's inferred type.
						final PrintStream ps = new PrintStream(new FileOutputStream(f));
						ps.println(pd.getInferredType());
						ps.close();
					}
				} catch (final FileNotFoundException e){
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}
	
	public List<String> getLogFileNames(){
		final List<String> paths = new ArrayList<String>();
		final List<AbstractPortDescription> outPorts = getOutPorts();
		
		// A single output port logs under the block name; with several ports each file is keyed as
		// "block::port", e.g. "m/b::q" for port q of block m/b.
		if (outPorts.size() == 1){
			if(getModel().getFloatingPoint())
				paths.add(getModel().getFloatingPointCaptureFileForBlock(getName()).getAbsolutePath());
			else
				paths.add(getModel().getFixedPointCaptureFileForBlock(getName()).getAbsolutePath());
		} else {
			// log outputs to different files...
			for(final AbstractPortDescription pd: outPorts){
				if(getModel().getFloatingPoint())
					paths.add(getModel().getFloatingPointCaptureFileForBlock(getName()+"::"+pd.getName()).getAbsolutePath());
				else
					paths.add(getModel().getFixedPointCaptureFileForBlock(getName()+"::"+pd.getName()).getAbsolutePath());
			}
		}
		return paths;
	}

	/**
	 * Callback when block is deleted.
	 */
	public void remove(){
		removeCSide(path);
		fireListenerEvent(EventType.BLOCK_REMOVED);
	}

	private native void removeCSide(String blockName);

	public String getError()
	{
		return error;
	}

	void setModel(final Model model)
	{
		this.model = model;
	}
	
	/**
	 * @return the name of the model's default clock, or null if there is none
	 */
	public String getDefaultClock(){
		for (final IClock clk : model.getClocks())
			if (clk.isDefault())
				return clk.getName();
		return null;
	}

	/**
	 * Clears the inferred types and clocks of all ports (extra ports keep their clock).
	 *
	 */
	public void clearInferredTypesAndClocks()
	{
		for(final AbstractPortDescription port: inPorts)
		{
			port.setInferredType(null);
			port.setInferredClock(null);
		}
		for(final AbstractPortDescription port: outPorts)
		{
			port.setInferredType(null);
			port.setInferredClock(null);
		}
		for(final AbstractPortDescription port: extraPorts)
		{
			port.setInferredType(null);
		}
	}

	public boolean hasEverBeenInitialised(){
		return initialised;
	}

	/**
	 * Verifies the inferred types and clocks of all ports against the base clock.
	 * @throws PropagationException
	 */
	public void verifyInferredTypesAndClocks() throws PropagationException
	{
		// Every port is checked against the base clock's name.
		final String defaultClock = model.getBaseClock().getName();
		// Verify the types
		for(final AbstractPortDescription port : inPorts)
		{
			port.verifyTypeAndClock(defaultClock);
		}

		for(final AbstractPortDescription port : outPorts)
		{
			port.verifyTypeAndClock(defaultClock);
		}

		for(final AbstractPortDescription port : extraPorts)
		{
			port.verifyTypeAndClock(defaultClock);
		}
	}


	/**
	 * Clears the block's error, unless it is a propagation error and the model
	 * has not yet finished propagation, and sets up the native side again.
	 */
	public void resetError(){
		// A propagation error survives a reset until the model has finished propagation; any other
		// error is always cleared.
		if ( !propagationError || model.isAfterPropagation() ){
			error = null;
			try {
				// Setting up the native side again resets its error
				setupNativeSide();
			} catch (final MiniEvalException e) {
				// A failure to set up the native side again is only printed, and the Java-side
				// error stays cleared.
				e.printStackTrace();
			}
		}
	}
	
	public final MiniEvalImpl getEvaluator() {
		return evaluator;
	}
	
	/**
	 * Evaluates a boolean expression against the block's parameters.
	 */
	public boolean evaluateBoolean(final String val) throws MiniEvalException{
		return evaluator.evaluateBoolean(val, paramMap);
	}
	
	/**
	 * When errors are ignored a setError call resets the error instead.
	 * 
	 * @param ignoreErrors true if errors set from now on should be ignored
	 */
	public void setIgnoreErrors(final boolean ignoreErrors){
		this.ignoreErrors = ignoreErrors;
	}
	
	public boolean registerSampleTime(final double sampleTime){
		return model.setSampleTime(sampleTime);
	}
	
	/**
	 * Marks the block as changed.
	 */
	public void markChanged(){
		changed = true;
	}
	
	// Native Calls.
	
	public native void setupConnectivity(String modelName) throws Exception;
	
	public native int executeMScriptForBlock(String function);
	
	private native void showErrorDialog(String errorTitle, String errorMessage);

	public void showErrorDialog(final DSPBuilderException e)
	{
		showErrorDialog(e.getErrorTitle(), e.getMessage());
	}
}
