/*
 * Holds one block port's settings taken from its template, plus the state that type and clock
 * propagation fill in. The type starts as the constructor's initial type, and getType switches to
 * the inferred type once setInferredType supplies one. createTypeExpression,
 * createBitwidthExpression and createClockExpression expand the template's expressions against the
 * parent block into fields that their getters read back. verifyTypeAndClock then checks the
 * outcome and fills in a missing clock. Name and direction are read from the template on each call
 * rather than stored here.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.Expression;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.expressions.ClockPortValueExpression;
import com.torrazo.dspbuilder.propagation.expressions.Join;
import com.torrazo.dspbuilder.propagation.templates.ExpressionTemplate;
import com.torrazo.dspbuilder.simulation.templates.AbstractPortDescriptionTemplate;
import com.torrazo.dspbuilder.systemc.OverflowMode;
import com.torrazo.dspbuilder.systemc.QuantizationMode;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a port of a block, built from a port description template.
 */

public class PortDescription extends AbstractPortDescription {

    private String label;
    private String role = "wire";
    /**
     * Null when the port's type is not fixed up front, which is exactly the case isTypeImplied
     * reports.
     */
    private DSPBuilderType initialType;
    private boolean isComplex;
    private boolean allowFloatingPointOverride;
    private boolean isDelayed;
    private AbstractPortDescriptionTemplate template;
    private boolean simulinkWire;
    private int instance;
    /**
     * Default fixed-point modes are wrap on overflow and truncate on quantization, and the setters
     * below can replace them.
     */
    private OverflowMode overflowMode = OverflowMode.SC_WRAP;
    private QuantizationMode quantizationMode = QuantizationMode.SC_TRN;

    /**
     * Display strings accepted by typeFromString; INFERRED has no mapping there and is rejected
     * like any unknown string.
     */
    public static final String SIGNED_INTEGER = "Signed Integer";
    public static final String UNSIGNED_INTEGER = "Unsigned Integer";
    public static final String SIGNED_FRACTIONAL = "Signed Fractional";
    public static final String UNSIGNED_FRACTIONAL = "Unsigned Fractional";
    public static final String SINGLE_BIT = "Single Bit";
    public static final String SIGNED_INTEGER_COMPLEX = "Complex Signed Integer";
    public static final String UNSIGNED_INTEGER_COMPLEX = "Complex Unsigned Integer";
    public static final String SIGNED_FRACTIONAL_COMPLEX = "Complex Signed Fractional";
    public static final String UNSIGNED_FRACTIONAL_COMPLEX = "Complex Unsigned Fractional";
    public static final String INFERRED = "Inferred";

    /**
     * Stores the template and the fixed settings. The inferred type, inferred clock and
     * expressions start null and are filled in later during propagation.
     */
    public PortDescription(AbstractPortDescriptionTemplate template, String label, DSPBuilderType type, boolean isComplex, boolean allowFloatingPointOverride, boolean isDelayed, int instance, boolean simulinkWire) {
        this.label = label;
        this.initialType = type;
        this.isComplex = isComplex;
        this.allowFloatingPointOverride = allowFloatingPointOverride;
        this.isDelayed = isDelayed;
        this.template = template;
        this.instance = instance;
        this.simulinkWire = simulinkWire;
    }

    public ExtendedDirection getExtendedDirection() {
        return template.getDirection();
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return template.getName();
    }

    public DSPBuilderType getInitialType() {
        return initialType;
    }

    public boolean isComplex() {
        return isComplex;
    }

    public boolean isDelayed() {
        return isDelayed;
    }

    public int getInstanceNumber() {
        return instance;
    }

    /**
     * Builds a short range label from the type's bit widths. Fractional kinds show both widths, so
     * a FRAC with bwl 8 and bwr 4 gives "[8]:[4]", and BIT gives "bit". Every other kind, CXINT
     * and CXUINT included, gives a downward range from bwl minus one, so bwl 16 gives "15:0".
     */
    public static String getLabelString(DSPBuilderType type) {
        switch (type.getType()) {
            case BIT:
                return "bit";
            case UFRAC:
            case FRAC:
            case CXFRAC:
            case CXUFRAC:
                return "[" + type.getBwl() + "]:[" + type.getBwr() + "]";
            default:
                return Integer.toString(type.getBwl() - 1) + ":0";
        }
    }

    /**
     * Maps one of the display strings above to its port kind by exact, case-sensitive comparison;
     * any other string, INFERRED included, throws IllegalArgumentException.
     */
    public static DSPBuilderType.DSPBuilderPortType typeFromString(String typeStr) {
        DSPBuilderType.DSPBuilderPortType type;

        // Determine type of input
        if (typeStr.equals(PortDescription.SIGNED_INTEGER)) {
            type = DSPBuilderType.DSPBuilderPortType.INT;
        } else if (typeStr.equals(PortDescription.UNSIGNED_INTEGER)) {
            type = DSPBuilderType.DSPBuilderPortType.UINT;
        } else if (typeStr.equals(PortDescription.SIGNED_FRACTIONAL)) {
            type = DSPBuilderType.DSPBuilderPortType.FRAC;
        } else if (typeStr.equals(PortDescription.UNSIGNED_FRACTIONAL)) {
            type = DSPBuilderType.DSPBuilderPortType.UFRAC;
        } else if (typeStr.equals(PortDescription.SINGLE_BIT)) {
            type = DSPBuilderType.DSPBuilderPortType.BIT;
        } else if (typeStr.equals(PortDescription.SIGNED_INTEGER_COMPLEX)) {
            type = DSPBuilderType.DSPBuilderPortType.CXINT;
        } else if (typeStr.equals(PortDescription.UNSIGNED_INTEGER_COMPLEX)) {
            type = DSPBuilderType.DSPBuilderPortType.CXUINT;
        } else if (typeStr.equals(PortDescription.SIGNED_FRACTIONAL_COMPLEX)) {
            type = DSPBuilderType.DSPBuilderPortType.CXFRAC;
        } else if (typeStr.equals(PortDescription.UNSIGNED_FRACTIONAL_COMPLEX)) {
            type = DSPBuilderType.DSPBuilderPortType.CXUFRAC;
        } else {
            throw new IllegalArgumentException("Attempt to constuct PortType object from string '" + typeStr + "'");
        }

        return type;
    }

    /**
     * Set during propagation through setInferredType; while it is null, getType falls back to the
     * initial type.
     */
    private DSPBuilderType inferredType;

    @Override
    public boolean isTypeImplied() {
        return initialType == null;
    }

    @Override
    public String getClock() {
        // Reports only the inferred clock, so this stays null until propagation or
        // verifyTypeAndClock sets it, even when getInitialClock would yield a name.
        return getInferredClock();
    }

    @Override
    public DSPBuilderType getType() {
        if (inferredType != null) {
            return inferredType;
        } else {
            return initialType;
        }
    }

    /**
     * Filled by createTypeExpression; stays null while the template has no port type expression.
     */
    private Expression<DSPBuilderType.DSPBuilderPortType> portTypeExpression;
    /**
     * Filled by createBitwidthExpression and yields a full type with widths, not just the kind.
     */
    private Expression<DSPBuilderType> typeExpression;
    private String inferredClock;
    /**
     * Stays null when the template has no clock expression and getInitialClock yields a clock
     * name.
     */
    private Expression<String> clockExpression;

    public Expression<DSPBuilderType.DSPBuilderPortType> getPortTypeExpression() {
        return portTypeExpression;
    }
    public Expression<DSPBuilderType> getTypeExpression() {
        return typeExpression;
    }

    @Override
    public void verifyTypeAndClock(String outputClock) throws PropagationException {
        if (!isSimulinkWire()) {
            if (inferredType == null) {
                throw new PropagationException("Could not infer a type for port " + toString(), getParent());
            }
        }
        if (getExtendedDirection() != ExtendedDirection.EXTRAPORT) {
            if (inferredClock == null) {
                setInferredClock(outputClock);
            }
        }
    }

    /**
     * Collapses the extended direction, which can also be EXTRAPORT, into the plain IPort
     * direction.
     */
    public IPort.Direction getDirection() {
        return template.getDirection().toDirection();
    }

    public String getRole() {
        return role;
    }

    public String getInferredClock() {
        return inferredClock;
    }

    /**
     * Works out the clock named by the template and returns null when the template names none. A
     * specify-clock expression, when present, decides alone: false gives null, and the base-clock
     * expression is then not consulted. Without a specify-clock expression, a true base-clock
     * expression gives the model's base clock. Otherwise the clock-name expression is evaluated on
     * the parent and looked up in the model, and that clock's own name is returned.
     */
    public String getInitialClock() throws MiniEvalException, DSPBuilderException {
        String clockExpStr = template.getClockNameExpression();
        if (clockExpStr == null) {
            return null;
        }
        String specifyClockStr = template.getSpecifyClockExpression();
        String baseClockStr = template.getBaseClockExpression();
        boolean specifyClock;
        boolean baseClock;
        if (specifyClockStr != null) {
            specifyClock = getParent().evaluateBoolean(specifyClockStr);
            if (!specifyClock) {
                return null;
            }
        } else {
            if (baseClockStr != null) {
                baseClock = getParent().evaluateBoolean(baseClockStr);
                if (baseClock) {
                    return getParent().getModel().getBaseClock().getName();
                }
            }
        }
        String value = getParent().evaluate(clockExpStr);
        IClock clk = getParent().getModel().getClockByName(value);
        return clk.getName();
    }

    public void setInferredClock(String inferredClock) {
        this.inferredClock = inferredClock;
    }
    public Expression<String> getClockExpression() {
        return clockExpression;
    }

    /**
     * Builds the clock expression used in propagation, and a template expression takes priority.
     * Failing that, when getInitialClock gives null, the result is a Join over one
     * ClockPortValueExpression per parent port. When an initial clock exists, the field is left as
     * it was.
     */
    public void createClockExpression() throws PropagationException {

        ExpressionTemplate clockExpressionTemplate = template.getClockExpression();
        if (clockExpressionTemplate != null) {
            clockExpression = clockExpressionTemplate.expandTemplate(getParent());
        } else {
            // If no clock expression is defined and there is no initial clock value,
            // join the clocks of all the parent's ports.
            try {
                if (getInitialClock() == null) {
                    // Inputs are added before outputs, so the join's operands follow that order.
                    List<AbstractPortDescription> joinValues = new ArrayList<AbstractPortDescription>();
                    joinValues.addAll(getParent().getInPorts());
                    joinValues.addAll(getParent().getOutPorts());
                    List<Expression<String>> clockValues = new ArrayList<Expression<String>>(joinValues.size());
                    for (AbstractPortDescription p : joinValues) {
                        clockValues.add(new ClockPortValueExpression(Collections.<AbstractPortDescription>singletonList(p)));
                    }
                    clockExpression = new Join<String>(clockValues);
                }
            } catch (Exception ex) {
                // Errors from evaluating the initial clock, and anything else thrown while
                // building the join, are wrapped together with this port's description and the
                // parent block.
                throw new PropagationException("Failed to get initial clock value for " + toString(), ex, getParent());
            }
        }
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean getAllowFloatingPointOverride() {
        return allowFloatingPointOverride;
    }

    public OverflowMode getOverflowMode() {
        return overflowMode;
    }

    public QuantizationMode getQuantizationMode() {
        return quantizationMode;
    }

    public void setOverflowMode(OverflowMode overflowModeIn) {
        overflowMode = overflowModeIn;
    }

    public void setQuantizationMode(QuantizationMode quantizationModeIn) {
        quantizationMode = quantizationModeIn;
    }

    public boolean isSimulinkWire() {
        return simulinkWire;
    }

    @Override
    public DSPBuilderType getInferredType() {
        return inferredType;
    }

    @Override
    public void setInferredType(DSPBuilderType inferred) {
        inferredType = inferred;
    }

    @Override
    public void createTypeExpression() throws PropagationException {

        // Expands the template's port type expression, which decides only the port kind; without
        // one, the field keeps its previous value.
        ExpressionTemplate portTypeExpressionTemplate = template.getPortTypeExpression();
        if (portTypeExpressionTemplate != null) {
            portTypeExpression = portTypeExpressionTemplate.expandTemplate(getParent());
        }
    }
    @Override
    public void createBitwidthExpression() throws PropagationException {
        // Fills typeExpression, the full type with widths, from the template's type expression;
        // without one, the field is left unchanged.
        ExpressionTemplate typeExpressionTemplate = template.getTypeExpression();
        if (typeExpressionTemplate != null) {
            typeExpression = typeExpressionTemplate.expandTemplate(getParent());
        }
    }

}
