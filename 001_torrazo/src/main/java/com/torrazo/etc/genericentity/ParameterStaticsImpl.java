/*
 * Describes a parameter apart from any instance: its name, optional display name, value type taken
 * from the string factory, default value, legal ranges and two HDL flags. The factory turns
 * strings into typed values and back, for defaults and range endpoints. The object registers
 * itself as its own HDL-type and HDL-presence extension. createParameterDescriptor copies these
 * settings into a new ParameterDescriptorImpl with fresh instance flags.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLType;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterRange;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ParameterStaticsImpl extends ExtensibleImpl implements IParameterStatics, IMutableParameterStatics, IParameterHDLType, IParameterHDLPresence {

    private Class<?> type = null;
    private String displayName = null;
    private String name = null;
    private Object defaultValue = null;
    private boolean existsOnChildHdl = true;
    private boolean affectsGeneratedHdl = true;
    /**
     * Null until a list is set or the first range is added; a null list means no range restriction
     * when values are checked.
     */
    private List<IParameterDescriptor.Range> range;
    private IStringableFactory factory;

    public ParameterStaticsImpl(IStringableFactory factory) {
        this.factory = factory;
        // Descriptors built by createParameterDescriptor take their type from the factory again,
        // so a later setType here is not carried over to them.
        setType(factory.getType());
        addExtension(IParameterHDLType.class, this);
        addExtension(IParameterHDLPresence.class, this);
    }

    @Override
    public void setLegalRanges(List<IParameterDescriptor.Range> legalRanges) {
        this.range = legalRanges;

    }

    @Override
    public List<IParameterDescriptor.Range> getLegalRanges() {
        return range;
    }

    @Override
    public void addLegalRange(String LowEndpoint, String HighEndpoint) throws ParseException {
        // The list is created before any endpoint is parsed, so a failing endpoint can leave an
        // empty list behind, and an empty list rejects every value in ParameterValue.checkRanges.
        if (range == null) {
            range = new ArrayList<IParameterDescriptor.Range>();
        }

        IMutableParameterRange newRange = new ParameterRangeImpl();
        IStringableFactory factory = getFactory();

        // A null endpoint leaves that side open; for example addLegalRange("1", null) accepts any
        // value of 1 or more.
        if (HighEndpoint != null) {
            newRange.setHigh(factory.createFromString(HighEndpoint));
        }


        if (LowEndpoint != null) {
            newRange.setLow(factory.createFromString(LowEndpoint));
        }


        // Reached only after both endpoints parsed, so a ParseException adds no partial range.
        range.add(newRange);
    }

    @Override
    public IStringableFactory getFactory() {
        return factory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        if (displayName == null) {
            return name;
        } else {
            return displayName;
        }
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public Class<?> getType() {
        return type;
    }

    @Override
    public void setType(Class<?> type) {
        this.type = type;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void setDefaultValueString(String defaultValue) throws ParseException {
        setDefaultValue(factory.createFromString(defaultValue));
    }

    @Override
    public String getDefaultValueString() {
        return getFactory().toString(defaultValue);
    }

    @Override
    public IMutableParameterDescriptor createParameterDescriptor() {
        IMutableParameterDescriptor generatedDescription = new ParameterDescriptorImpl(getFactory());

        // Here setDefaultValue is the descriptor's override, so the new descriptor's current value
        // also starts at this default.
        generatedDescription.setDefaultValue(getDefaultValue());
        generatedDescription.setDisplayName(getDisplayName());
        generatedDescription.setName(getName());
        // When a list exists, the same list object is passed, so ranges added here later also
        // bound descriptors already created.
        generatedDescription.setLegalRanges(this.getLegalRanges());
        generatedDescription.setExistsOnChildHdl(existsOnChildHdl);
        generatedDescription.setAffectsGeneratedFiles(affectsGeneratedHdl);
        // Instance flags always start as not derived, enabled, not in error and visible, whatever
        // earlier descriptors were set to.
        generatedDescription.setIsDerived(false);
        generatedDescription.setIsEnabled(true);
        generatedDescription.setIsRelatedToError(false);
        generatedDescription.setIsVisible(true);

        return generatedDescription;
    }

    @Override
    public VHDLGenericType getParameterHDLType() {
        // Only an Integer type can map to a bounded VHDL integer subtype; every other type is
        // emitted as STRING.
        if (type.equals(Integer.class)) {
            List<IParameterDescriptor.Range> ranges = getLegalRanges();

            // Exactly one range decides the subtype by its low end: low 0 gives NATURAL and low 1
            // gives POSITIVE. Two ranges or any other low end give INTEGER, whatever the high end.
            if (ranges != null && ranges.size() == 1) {
                IParameterDescriptor.Range singleRange = ranges.iterator().next();
                if (Integer.valueOf(0).equals(singleRange.getLow())) {
                    return VHDLGenericType.NATURAL;
                }
                if (Integer.valueOf(1).equals(singleRange.getLow())) {
                    return VHDLGenericType.POSITIVE;
                }
            }
            return VHDLGenericType.INTEGER;
        }
        return VHDLGenericType.STRING;
    }

    @Override
    public void setExistsOnChildHdl(boolean hasHdlParameter) {
        this.existsOnChildHdl = hasHdlParameter;
    }

    @Override
    public boolean isExistsOnChildHdl() {
        return existsOnChildHdl;
    }

    @Override
    public void setAffectsGeneratedFiles(boolean affectsGeneratedHdl) {
       this.affectsGeneratedHdl = affectsGeneratedHdl;
    }

    @Override
    public boolean isAffectsGeneratedFiles() {
        return this.affectsGeneratedHdl;
    }

    @Override
    public String toString() {
        // Shows the default in the factory's string form and the type as Class.toString gives it,
        // such as class java.lang.Integer.
        return "P:" + this.getName() +
                " (default='" + getDefaultValueString() + "', " +
                getType().toString() + ")";
    }
}
