package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ResetType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/** * Class ClockDomainType. */
public class ClockDomainType implements java.io.Serializable {

	// --------------------------/ // - Class/Member Variables - / //--------------------------
	// /
	private boolean _export = false;
	/** * keeps track of state for field: _export */
	private boolean _has_export;
	/**
	 * String and object fields need no has-flag, because null means not set.
	 */
	private java.lang.String _name;
	/**
	 * Primitive ints cannot be null, so each has a _has_ flag. The flag separates a value that was
	 * never set from an explicit 0.
	 */
	private int _initialClockValue;
	/** * keeps track of state for field: _initialClockValue */
	private boolean _has_initialClockValue;
	private java.lang.String _period;
	private java.lang.String _phaseDelay;
	private int _resetLatency;

	/** * keeps track of state for field: _resetLatency */
	private boolean _has_resetLatency;
	private int _resetRegisterCascadeDepth;
	/** * keeps track of state for field: _resetRegisterCascadeDepth */
	private boolean _has_resetRegisterCascadeDepth;
	private int _simulationStartCycle;
	/** * keeps track of state for field: _simulationStartCycle */
	private boolean _has_simulationStartCycle;
	private java.lang.String _reset;
	/**
	 * Default reset type. The constructor sets the same value again.
	 */
	private ResetType _resetType = ResetType.valueOf("ACTIVE_HIGH");

	private java.lang.String _clockName;
	private PllPort _pllPort;

	// ----------------/ // - Constructors - / //----------------
	/** * Creates a new ClockDomainType.  */
	public ClockDomainType() {
		super();
		setResetType(ResetType.valueOf("ACTIVE_HIGH"));
	}

	// -----------/  // - Methods - / //-----------
	/** * Method deleteExport  */
	public void deleteExport() {
		// Only the flag is cleared. getExport still returns the last value, so callers must check
		// hasExport first. The same holds for the other delete methods.
		this._has_export = false;
	}

	/** * Method deleteInitialClockValue  *  */
	public void deleteInitialClockValue() {
		this._has_initialClockValue = false;
	}

	/** * Method deleteResetLatency  *  */
	public void deleteResetLatency() {
		this._has_resetLatency = false;
	}

	/** * Method deleteResetRegisterCascadeDepth  * 
	 * */
	public void deleteResetRegisterCascadeDepth() {
		this._has_resetRegisterCascadeDepth = false;
	}

	/** * Method deleteSimulationStartCycle  *  */
	public void deleteSimulationStartCycle() {
		this._has_simulationStartCycle = false;
	}

	/** * Returns the value of field 'clockName'.  *  * @retu
	 * rn the value of field 'ClockName'.  */
	public java.lang.String getClockName() {
		return this._clockName;
	}

	/** * Returns the value of field 'export'.  *  * @return t
	 * he value of field 'Export'.  */
	public boolean getExport() {
		// This returns false both when export was set to false and when it was never set. Only
		// hasExport tells the two apart.
		return this._export;
	}

	/** * Returns the value of field 'initialClockValue'.  * 
	 * 
	 * @return the value of field 'InitialClockValue'.  */
	public int getInitialClockValue() {
		return this._initialClockValue;
	}

	/** * Returns the value of field 'name'.  *  * @return 
	 * the value of field 'Name'.  */
	public java.lang.String getName() {
		return this._name;
	}

	/** * Returns the value of field 'period'.  *  * @return 
	 * the value of field 'Period'.  */
	public java.lang.String getPeriod() {
		return this._period;
	}

	/** * Returns the value of field 'phaseDelay'.  *  * @r
	 * eturn the value of field 'PhaseDelay'.  */
	public java.lang.String getPhaseDelay() {
		return this._phaseDelay;
	}

	/** * Returns the value of field 'pllPort'.  *  * @return t
	 * he value of field 'PllPort'.  */
	public PllPort getPllPort() {
		return this._pllPort;
	}

	/** * Returns the value of field 'reset'.  *  * @return 
	 * the value of field 'Reset'.  */
	public java.lang.String getReset() {
		return this._reset;
	}

	/** * Returns the value of field 'resetLatency'.  *  *
	 *  @return the value of field 'ResetLatency'.  */
	public int getResetLatency() {
		return this._resetLatency;
	}

	/** * Returns the value of field 'resetRegisterCascadeDept
	 * h'.  *  * @return the value of field 'ResetRegisterCas
	 * cadeDepth'.  */
	public int getResetRegisterCascadeDepth() {
		return this._resetRegisterCascadeDepth;
	}

	/** * Returns the value of field 'resetType'.  *  * @
	 * return the value of field 'ResetType'.  */
	public ResetType getResetType() {
		return this._resetType;
	}

	/** * Returns the value of field 'simulationStartCycle'.  
	 * *  * @return the value of field 'SimulationStartCycle
	 * '.  */
	public int getSimulationStartCycle() {
		return this._simulationStartCycle;
	}

	/** * Method hasExport  *  */
	public boolean hasExport() {
		return this._has_export;
	}

	/** * Method hasInitialClockValue  *  */
	public boolean hasInitialClockValue() {
		return this._has_initialClockValue;
	}

	/** * Method hasResetLatency  *  */
	public boolean hasResetLatency() {
		return this._has_resetLatency;
	}

	/** * Method hasResetRegisterCascadeDepth  * 
	 * */
	public boolean hasResetRegisterCascadeDepth() {
		return this._has_resetRegisterCascadeDepth;
	}

	/** * Method hasSimulationStartCycle  *  */
	public boolean hasSimulationStartCycle() {
		return this._has_simulationStartCycle;
	}

	/** * Method isValid  *  */
	public boolean isValid() {
		// Only ValidationException is turned into false. Any other exception thrown during
		// validation still propagates.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/** * Method marshal  *  * @param out Writer */
	public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
		// ValidationException is declared, so content that fails validation can stop the write.
		Marshaller.marshal(this, out);
	}

	/** * Method marshal  * 
	 * @param handler ContentHandler */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/** * Sets the value of field 'clockName'.  *  * @param cl
	 * ockName the value of field 'clockName'.  */
	public void setClockName(final java.lang.String clockName) {
		this._clockName = clockName;
	}

	/** * Sets the value of field 'export'.  *  * @param expo
	 * rt the value of field 'export'.  */
	public void setExport(final boolean export) {
		this._export = export;
		// Every setter of a primitive field also raises its has-flag, so a later hasX returns true
		// even when the value is 0.
		this._has_export = true;
	}

	/** * Sets the value of field 'initialClockValue'.  *  *
	 *  @param initialClockValue the value of field 'initialClockValue'. 
	 *  */
	public void setInitialClockValue(final int initialClockValue) {
		this._initialClockValue = initialClockValue;
		this._has_initialClockValue = true;
	}

	/** * Sets the value of field 'name'.  *  * @param name
	 *  the value of field 'name'.  */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/** * Sets the value of field 'period'.  *  * @param per
	 * iod the value of field 'period'.  */
	public void setPeriod(final java.lang.String period) {
		this._period = period;
	}

	/** * Sets the value of field 'phaseDelay'.  *  * @param p
	 * haseDelay the value of field 'phaseDelay'.  */
	public void setPhaseDelay(final java.lang.String phaseDelay) {
		this._phaseDelay = phaseDelay;
	}

	/** * Sets the value of field 'pllPort'.  *  * @param pllPo
	 * rt the value of field 'pllPort'.  */
	public void setPllPort(final PllPort pllPort) {
		this._pllPort = pllPort;
	}

	/** * Sets the value of field 'reset'.  *  * @param reset
	 *  the value of field 'reset'.  */
	public void setReset(final java.lang.String reset) {
		this._reset = reset;
	}

	/** * Sets the value of field 'resetLatency'.  *  * @para
	 * m resetLatency the value of field 'resetLatency'.  */
	public void setResetLatency(final int resetLatency) {
		this._resetLatency = resetLatency;
		this._has_resetLatency = true;
	}

	/** * Sets the value of field 'resetRegisterCascadeDepth'.  *  * @param resetRegisterCascadeDepth the value of field 'resetRegisterCascadeDepth'.  */
	public void setResetRegisterCascadeDepth(final int resetRegisterCascadeDepth) {
		this._resetRegisterCascadeDepth = resetRegisterCascadeDepth;
		this._has_resetRegisterCascadeDepth = true;
	}

	/** * Sets the value of field 'resetType'.  *  * @param 
	 * resetType the value of field 'resetType'.  */
	public void setResetType(final ResetType resetType) {
		this._resetType = resetType;
	}

	/** * Sets the value of field 'simulationStartCycle'.  *
	 *  * @param simulationStartCycle the value of field 's
	 * imulationStartCycle'.  */
	public void setSimulationStartCycle(final int simulationStartCycle) {
		this._simulationStartCycle = simulationStartCycle;
		this._has_simulationStartCycle = true;
	}

	/** * Method unmarshal  *  * @return ClockDomainType */
	public static ClockDomainType unmarshal(final java.io.Reader reader) throws MarshalException, ValidationException {
		// Unmarshaller returns Object, so the result is cast. The root element must map to
		// ClockDomainType for the cast to succeed.
		return (ClockDomainType) Unmarshaller.unmarshal(ClockDomainType.class, reader);
	}

	/** * Method validate  */
	public void validate() throws ValidationException {
		// A new Validator is made on each call, so validate keeps no state between calls.
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
