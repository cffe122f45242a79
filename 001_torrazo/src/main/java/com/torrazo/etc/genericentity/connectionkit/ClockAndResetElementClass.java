/*
 * Element class for clock/reset connection points: it declares two parameters, a Long clockRate
 * defaulting to 0 and a Boolean clockRateKnown defaulting to false, and adds a descriptor of each
 * to every point it creates, with the point fixed to the start or end side given at construction.
 */
package com.torrazo.etc.genericentity.connectionkit;

import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;

import java.text.ParseException;

class ClockAndResetElementClass extends ElementClassImpl<IMutableConnectionPoint> {

	private boolean isStart;
	private IMutableParameterStatics clockRate;
	private IMutableParameterStatics clockRateKnown;
	
	public ClockAndResetElementClass(boolean isStart)
	{
		this.isStart = isStart;
		this.setName("wire");
		this.setDisplayName(getName());
		
		try {
			// A ParseException from the factory is rethrown unchecked, so a bad parameter
			// definition stops construction of the class.
			clockRate = ParameterStaticsFactorySingleton.createParameter(Long.class, "clockRate", "clockRate", "0");
		} catch (ParseException e1) {
			throw new RuntimeException("Error while creating clock param : " + e1);
		}
		
		try {
			clockRateKnown = ParameterStaticsFactorySingleton.createParameter(Boolean.class, "clockRateKnown", "clockRateKnown", "false");
		} catch (ParseException e1) {
			throw new RuntimeException("Error while creating clock param : " + e1);
		}


		
		this.addParameterStatic(clockRate);
		this.addParameterStatic(clockRateKnown);
	}
	
	@Override
	public IMutableConnectionPoint newInstance() {
		ClockAndResetConnectionPoint p = new ClockAndResetConnectionPoint(isStart);
		p.setElementClass(this);
		
		if(clockRate != null)
		{
			// Descriptors come from the statics registered above, so created points carry the same
			// clockRate and clockRateKnown parameters the class declares.
			p.addParameter(clockRate.createParameterDescriptor());
			if(clockRateKnown != null)
			{
				p.addParameter(clockRateKnown.createParameterDescriptor());
			}
		}
		
		return p;
	}
}
