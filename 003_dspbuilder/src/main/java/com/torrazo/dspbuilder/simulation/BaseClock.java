/*
 * Models the default clock domain: its name, its period stored in seconds, phase delay, sample
 * time, reset name, type and latency, and simulation start cycle. Construction reads defaults from
 * the cached BaseClock block template by mapping each parameter's variable name to its default
 * value string, then parsing those strings into the fields. Queries about clock derivation answer
 * as a root clock: divisor and multiple are one, it is not PLL driven, and it reports itself as
 * default. Simulation times come out in whole picoseconds. Equality and hash code depend only on
 * the name.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.templates.BlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.util.VhdlTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class BaseClock implements IClock {
    public static final String BASECLOCK_TEMPLATE_PATH =
        "com.torrazo.dspbuilder.blockset.altlab.BaseClock";
    public static final String DEFAULT_CLOCK = "Clock";
    public final static String CLOCKPERIOD = "ClockPeriod";
    public final static String CLOCKPERIODUNIT = "ClockPeriodUnit";
    public final static String RESET_NAME = "Reset";
    public final static String RESET_TYPE = "ResetType";
    public final static String SAMPLETIME = "SampleTime";
    public final static String RESETLATENCY = "ResetLatency";
    public final static String RESETREGISTERCASCADEDEPTH =
        "ResetRegisterCascadeDepth";
    public final static String SIMULATIONSTARTCYCLE = "SimulationStartCycle";
    public final static String EXPORT = "Export";
    /**
     * Added before truncating to BigInteger, so a non-negative period in ps rounds to the nearest
     * integer. For example, 9999.7 becomes 10000.
     */
    private final static double ROUNDING_CORRECTION = (double) 0.5f;
    private String name;
    private String resetName;
    private ISimulinkClockDomain.ResetType resetType;
    private double period;
    private double phaseDelay;
    private double sampleTime;
    private int resetLatency;
    private int resetRegisterCascadeDepth;
    private int simulationStartCycle;
    private boolean exported;
    /**
     * Optional owning block. It is null when the no-argument constructor is used, and
     * allClocksPresent then reports nothing.
     */
    private Block block;

    public BaseClock(String name, Block block) {
        this.name = name;
        this.block = block;
        setDefaultValues();
    }

    public BaseClock() {

        this(DEFAULT_CLOCK, null);
    }

    /**
     * Any template lookup failure is rethrown unchecked, so a clock cannot be built without the
     * template. A parameter missing from the template yields null from the map, which makes the
     * corresponding parse throw. The reset cascade depth and the export flag are not read from the
     * template and keep their Java defaults of 0 and false.
     */
    private void setDefaultValues() {
        try {
            BlockTemplate blockTemplate =
                (BlockTemplate) Cache.getBlockTemplate("BlockFactory",
                                                       BASECLOCK_TEMPLATE_PATH);

            Map<String, String> templateMap = new HashMap<String, String>();
            for (ParameterDescription parameter : blockTemplate.getParams()) {
                templateMap.put(parameter.getVariableName(),
                                parameter.getDefaultValue());
            }

            // The numeric period and its unit string combine into one value in seconds.
            setPeriod(Double.parseDouble(templateMap.get(CLOCKPERIOD)),
                      templateMap.get(CLOCKPERIODUNIT));
            // Phase delay is not read from the template and always starts at zero.
            setPhaseDelay(0.0);
            setSampleTime(Double.parseDouble(templateMap.get(SAMPLETIME)));
            setResetLatency(Integer.valueOf(templateMap.get(RESETLATENCY)));
            setSimulationStartCycle(Integer.valueOf(templateMap.get(SIMULATIONSTARTCYCLE)));
            setResetName(templateMap.get(RESET_NAME));
            setResetType(ISimulinkClockDomain.ResetType.parseDisplayName(templateMap.get(RESET_TYPE)));
            
        } catch (DSPBuilderException e) {
            throw new RuntimeException("Unrecoverable Exception: ", e);
        }
    }

    /**
     * Returns the template's raw default period and unit joined by a space, without parsing or
     * converting. For example, "10" and "ns" give "10 ns". It throws if either parameter is
     * absent.
     */
    public static String getDefaultPeriod() {
        BlockTemplate blockTemplate;
        try {
            blockTemplate =
                (BlockTemplate) Cache.getBlockTemplate("BlockFactory",
                                                       BASECLOCK_TEMPLATE_PATH);
        } catch (DSPBuilderException e) {
            throw new RuntimeException("Unrecoverable Exception: ", e);
        }
        String period = null;
        String unit = null;
        for (ParameterDescription parameter : blockTemplate.getParams()) {
            if (parameter.getVariableName().equals(CLOCKPERIOD)) {
                period = parameter.getDefaultValue();

            } else if (parameter.getVariableName().equals(CLOCKPERIODUNIT)) {
                unit = parameter.getDefaultValue();
            }
        }
        if ((period == null) || (unit == null)) {
            throw new RuntimeException(
                    "Unrecoverable Exception: no defuault clock period.");
        }
        return period + " " + unit;
    }

    public ISimulinkClockDomain.ResetType getResetType(){
        return resetType;
    }
    
    public void setResetType(ISimulinkClockDomain.ResetType resetType){
        this.resetType=resetType;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality follows the name alone, so setName changes both equality and hashCode. Renaming a
     * clock that is held as a hash set element or map key would lose it in that collection.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other instanceof BaseClock)
            return ((BaseClock) other).name.equals(name);
        else
            return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public int getInitialClockValue() {
        return 1;
    }

    /**
     * Converts the stored seconds value back into a VHDL time string.
     */
    public String getPeriod() {
        return VhdlTime.toString(getPeriodDouble());
    }

    public double getPeriodDouble() {
        return period;
    }

    public String getPhaseDelay() {
        return VhdlTime.toString(phaseDelay);
    }

    public int getResetLatency() {
        return resetLatency;
    }

    public int getResetRegisterCascadeDepth() {
        return resetRegisterCascadeDepth;
    }

    public int getSimulationStartCycle() {
        return simulationStartCycle;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The unit must be the exact name of a VhdlTime.UNIT constant; enum valueOf throws
     * IllegalArgumentException for any other name.
     */
    public void setPeriod(double period, String unit) {
        this.period = VhdlTime.UNIT.valueOf(unit).toSeconds(period);
    }

    public void setPhaseDelay(double phaseDelay) {
        this.phaseDelay = phaseDelay;
    }

    public void setResetLatency(int resetLatency) {
        this.resetLatency = resetLatency;
    }

    public void setResetRegisterCascadeDepth(int resetRegisterCascadeDepth) {
        this.resetRegisterCascadeDepth = resetRegisterCascadeDepth;
    }

    public void setSimulationStartCycle(int simulationStartCycle) {
        this.simulationStartCycle = simulationStartCycle;
    }

    /**
     * The cycle is offset by the start cycle, then multiplied by the rounded period in ps. For a
     * 10 ns period, start cycle 2 and cycle 5, the result is 10000 × 7, giving "70000 ps".
     * BigInteger keeps the product from overflowing.
     */
    public String calculateSimTime(int cycle) {
        

        cycle = cycle + getSimulationStartCycle();

        double periodPS =
            VhdlTime.UNIT.ps.secondsToUnit(getPeriodDouble());



        return new BigDecimal(periodPS + ROUNDING_CORRECTION).toBigInteger().multiply(BigInteger.valueOf(cycle)).toString() + " " +
                VhdlTime.UNIT.ps.toString();
    }

    public VhdlTime calculateSimTimeResolution() {
        return new VhdlTime(1.0, VhdlTime.UNIT.ps);
    }

    /**
     * The delta argument is ignored. Resolution is fixed at 1 ps, which matches the picosecond
     * strings produced by calculateSimTime.
     */
    public VhdlTime calculateSimTimeResolution(VhdlTime delta) {
        return new VhdlTime(1.0, VhdlTime.UNIT.ps);
    }

    public String getResetName() {
        return resetName;
    }

    public void setResetName(String resetName) {
        this.resetName = resetName;
    }

    /**
     * @see com.torrazo.dspbuilder.simulation.IClock#isDefault()
     */
    public boolean isDefault() {
        return true;
    }

    public double getSampleTime() {
        return sampleTime;
    }

    public void setSampleTime(double sampleTime) {
        this.sampleTime = sampleTime;
    }

    /**
     * Both ratios are one, meaning this clock runs at its own rate with no division or
     * multiplication.
     */
    public BigInteger getBaseClockDivisor() {
        return BigInteger.ONE;
    }

    public BigInteger getBaseClockMultiple() {
        return BigInteger.ONE;
    }

    public boolean isPllDriven() {
        return false;
    }

    public String getPllName() {
        return null;
    }

    public String getPllOuputPortName() {
        return null;
    }

    /**
     * bestUnit chooses a unit for the period in seconds. Any unit finer than ps makes the owning
     * block record an error through setError. Without a block, nothing happens.
     */
    public void allClocksPresent() throws DSPBuilderException {
        // 2 ps minimum clock period check.
        if ((VhdlTime.bestUnit(period).getOrder() < VhdlTime.UNIT.ps.getOrder())&&(block!=null)) {
            block.setError("Clock period must be at least 2ps for clock \"" +
                               getName() + "\"", false);

        }
    }

    /**
     * The alias map is not consulted here; the stored sample time is returned as is.
     */
    public double getSampleTime(Map<String, IClock> aliasMap) {
        return sampleTime;
    }

    public boolean isExported() {
        return exported;
    }

    /**
     * Only stored here. The constructor leaves it false.
     */
    public void setExported(boolean exported) {
        this.exported = exported;
    }

    /**
     * @see com.torrazo.dspbuilder.simulation.IClock#getClockName()
     */
    public String getClockName() {
        return name;
    }

}
