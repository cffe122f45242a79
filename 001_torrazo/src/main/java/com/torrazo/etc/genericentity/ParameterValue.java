/*
 * Keeps the current value of one parameter descriptor and checks it against that descriptor's type
 * and legal ranges. Values arrive typed or as strings parsed by the descriptor's factory, and a
 * failed parse is stored as null so the value reads as invalid.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;

import java.text.ParseException;
import java.util.List;

class ParameterValue implements IMutableParameterDescriptor.IMutableParameterValue {

    private Object value;
    private IMutableParameterDescriptor description;

    public ParameterValue(IMutableParameterDescriptor description) {
        this.description = description;
    }

    @Override
    public boolean setValue(Object newValue) {
        // Class.cast throws ClassCastException for a value of another type. Null passes and is
        // always stored, so setting null reports a change even when the value was already null.
        Object cast = description.getType().cast(newValue);
        if (cast == null || !cast.equals(value)) {
            this.value = cast;
            return true;
        }
        return false;
    }

    @Override
    public boolean setValueString(String newValue) {
        Object value;
        try {
            value = description.getFactory().createFromString(newValue);
        } catch (ParseException ex) {
            value = null; // this value is clearly illegal
        }
        return setValue(value);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getValueString() {
        return description.getFactory().toString(value);
    }

    @Override
    public boolean isValid() {
        if (value == null) {
            return false;
        }
        return checkRanges(value);
    }

    private boolean checkRanges(Object value) {
        List<IParameterDescriptor.Range> legalRanges = description.getLegalRanges();
        if (legalRanges != null) {
            // A value is legal if it lies inside any one range, both ends inclusive; with ranges
            // 0..7 and 16..open, 10 is rejected and 16 accepted. An empty list rejects everything.
            for (IParameterDescriptor.Range r : legalRanges) {
                Comparable high = (Comparable) r.getHigh();
                Comparable low = (Comparable) r.getLow();
                // Does value fall with range limits?
                if ((high == null || high.compareTo(value) >= 0)
                        && (low == null || low.compareTo(value) <= 0)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
