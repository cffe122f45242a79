/*
 * Holds the per-instance state of one parameter on top of its inherited static definition: enable,
 * visibility, derived and error flags, units, and a ParameterValue bound to this descriptor.
 * Setting a default also sets the current value, so a new descriptor starts out holding its
 * default. Validity is judged by that value against the inherited legal ranges.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

public class ParameterDescriptorImpl extends ParameterStaticsImpl implements IParameterDescriptor, IMutableParameterDescriptor {

    private boolean isDerived;
    private boolean isEnabled;
    private boolean isRelatedToError;
    private boolean isVisible;
    private ParameterValue value;
    private EUnits units;

    public ParameterDescriptorImpl(IStringableFactory factory) {
        super(factory);
        // The value object is built only after super(factory) returns, so the superclass
        // constructor must not reach the overridden setDefaultValue, which would find value still
        // null.
        value = new ParameterValue(this);
    }

    @Override
    public boolean isCurrentlyValid() {
        // True only when the current value is non-null and lies inside one of the legal ranges, or
        // when the range list is null.
        return getParameterValue().isValid();
    }

    @Override
    public void setIsDerived(boolean isDerived) {
        this.isDerived = isDerived;
    }

    @Override
    public boolean isDerived() {
        return isDerived;
    }

    @Override
    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setIsRelatedToError(boolean isRelatedToError) {
        this.isRelatedToError = isRelatedToError;
    }

    @Override
    public boolean isRelatedToError() {
        return isRelatedToError;
    }

    @Override
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public EUnits getUnits() {
        return units;
    }

    @Override
    public ParameterValue getParameterValue() {
        return value;
    }

    @Override
    public void setDefaultValue(Object newDefault) {
        super.setDefaultValue(newDefault);
        //All parameters start with default value.
        getParameterValue().setValue(newDefault);
    }

    public void setUnits(EUnits units) {
        this.units = units;
    }
}
