/*
 * Represents one configured element: a set of named parameters, listeners told of value changes,
 * and validators. Parameters are looked up by upper-cased name, so the accessors are
 * case-insensitive and throw IllegalArgumentException for an unknown name. setValue and
 * setValueString fire a change event only when the parameter value reports a change. Each event
 * bumps a change counter and reaches internal listeners before public ones. validate reports each
 * enabled, invalid parameter as an error listing its legal ranges, then runs every registered
 * validator.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class ElementImpl extends ExtensibleImpl implements IElement, IMutableElement  {
		   
	/**
	 * Keys are the names upper-cased by addParameter, so adding "Width" after "WIDTH" replaces the
	 * earlier descriptor.
	 */
	private Map<String, IMutableParameterDescriptor> paramDescMap;
	private EventListenerList listenerList;
	private EventListenerList internalListenerList;
	private IMutableElementClass elementClass;
	private Collection<IModuleValidator> validators;
	private String name;
	/**
	 * Counts change events fired since construction; comparing two readings shows whether any
	 * change event fired between them.
	 */
	private int changeCount;
	
	public ElementImpl(){
		changeCount = 0;
		paramDescMap = new HashMap<String, IMutableParameterDescriptor>();
		listenerList = new EventListenerList();
		internalListenerList = new EventListenerList();
		validators = new HashSet<IModuleValidator>();
	}
	
	protected int getChangeCount() {
		return changeCount;
	}

	private void incrementChangeCount() {
		changeCount++;
	}
	
	public void addParameter(IMutableParameterDescriptor paramDesc) {
		paramDescMap.put(paramDesc.getName().toUpperCase(), paramDesc);
	}
	
	private IMutableParameterDescriptor getParameterDescriptor(String parameterName) {
		IMutableParameterDescriptor result = paramDescMap.get(parameterName.toUpperCase());
		if (result == null) {
			throw new IllegalArgumentException("Parameter "+parameterName+" is not a valid " +
                  			                          "parameter");
		}
		return result;		
	}

	public synchronized void setValue(String parameterName, Object object) {
		IMutableParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterName);
		// The old value has to be read before the set call, because afterwards the descriptor
		// already holds the new one.
		Object oldValue = parameterDescriptor.getParameterValue().getValue();
		if (parameterDescriptor.getParameterValue().setValue(object)) {
			// The event carries the name as the caller spelled it and the object passed in, not a
			// value read back from the descriptor.
			fireChangeEvent(parameterName, oldValue, object);
		}
	}
	
	public synchronized void setValueString(String parameterName, String valueString) {
		IMutableParameterDescriptor parameterDescriptor = getParameterDescriptor(parameterName);
		Object oldValue = parameterDescriptor.getParameterValue().getValue();
		if (parameterDescriptor.getParameterValue().setValueString(valueString)) {
			// The value is read back after parsing, so listeners receive the typed value rather
			// than the string.
			fireChangeEvent(parameterName, oldValue, parameterDescriptor.getParameterValue().getValue());	
		}
	}
	
	public <T> T getValue(String parameterName, Class<T> clazz) {
		Object o = getParameterDescriptor(parameterName).getParameterValue().getValue();
		// Class.cast lets null through and throws ClassCastException when the stored value has
		// another type.
		return clazz.cast(o);
	}

	public String getValueString(String parameterName) {
		return getParameterDescriptor(parameterName).getParameterValue().getValueString();
	}
	
	public boolean validate(IMessageLogger messageLogger) {
		// clear all related to error flags
		for (IMutableParameterDescriptor desc : getMutableParameterDescriptors()) {
			// Marks left by an earlier run are cleared first, so only parameters found invalid in
			// this run end up flagged.
			desc.setIsRelatedToError(false);
		}

		boolean ok = true;
		for (IMutableParameterDescriptor desc : getMutableParameterDescriptors()) {
			if (desc.isEnabled() && !desc.isCurrentlyValid()) {
				ok = false;

				// build error message
				IMutableMessage msg = new MessageImpl();
				msg.setLevel(EMessageLevel.Error);
				msg.setObject(this);
				msg.setObjectName(getName());
				msg.setProblemDescription("The value of \"" + desc.getDisplayName() + "\" is illegal.");
				StringBuffer sb = new StringBuffer("Allowed values are: ");
				for (IParameterDescriptor.Range r : (List<IParameterDescriptor.Range>) (List) desc.getLegalRanges()) {
					// A range prints as "low to high" unless high is null or prints the same as
					// low. For example, low 1 and high 8 give "1 to 8", while low 4 and high 4
					// give "4".
					if (r.getHigh() != null && !r.getHigh().toString().equals(r.getLow().toString())) {
						sb.append(r.getLow().toString()+" to "+r.getHigh().toString());
					} else {
						sb.append(r.getLow().toString());
					}
					sb.append(", ");
				}
				// Cutting two characters drops the trailing ", ". With no legal ranges it drops
				// the ": " instead, leaving "Allowed values are".
				msg.setSuggestion(sb.substring(0, sb.length() - 2));
				
				messageLogger.receiveMessage(msg);
			}
		}
		
		// every validator runs, even after a failure
		for (IModuleValidator val : validators){
			// The validators sit in a HashSet, so they run in no defined order.
			ok &= val.validate(this, messageLogger);
		}
		
		return ok;
	}

	public void addChangeListener(PropertyChangeListener listener) {
		listenerList.add(PropertyChangeListener.class, listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		listenerList.remove(PropertyChangeListener.class, listener);
	}

	public void fireChangeEvent(String propertyName, Object oldValue, Object newValue) {
		// The counter rises for every fired event, including direct calls to this public method
		// that bypass setValue.
		incrementChangeCount();
		PropertyChangeListener[] ilistenerList = 
		    internalListenerList.getListeners(PropertyChangeListener.class);
		// Both lists are walked from last to first, so the most recently added listener hears
		// first, and each listener gets its own event object.
		for(int i=ilistenerList.length-1; i>=0; i--) {
			PropertyChangeEvent evt = 
			    new PropertyChangeEvent(this, propertyName, oldValue, newValue);
			ilistenerList[i].propertyChange(evt);
		}
		
		PropertyChangeListener[] listenerList = 
		    this.listenerList.getListeners(PropertyChangeListener.class);
		for(int i=listenerList.length-1; i>=0; i--) {
			PropertyChangeEvent evt = 
			    new PropertyChangeEvent(this, propertyName, oldValue, newValue);
			listenerList[i].propertyChange(evt);
		}
	}

	public Collection<IParameterDescriptor> getParameterDescriptors() {
		// Read-only view of the map's values, in HashMap order, which is unspecified.
		return Collections.unmodifiableCollection(getMutableParameterDescriptors());
	}

    public void setElementClass(IMutableElementClass elementClass){
    	this.elementClass = elementClass;
    }

	public IElementClass getElementClass(){
		return elementClass;
	}

	public IMutableElementClass getMutableElementClass() {
		return elementClass;
	}
	
	public boolean addValidator(IModuleValidator validator){
		// Validators are kept in a HashSet, so adding an equal validator twice returns false and
		// keeps one copy.
		return validators.add(validator);
	}
	
	public boolean removeValidator(IModuleValidator validator){
		return validators.remove(validator);
	}
	
	public Collection<IMutableParameterDescriptor> getMutableParameterDescriptors() {
		// Live values view of the map. Removing through it removes the parameter, while adding
		// through it throws UnsupportedOperationException.
		return paramDescMap.values();
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		// With no explicit name, a class named "fifo" gives "my_fifo". With neither a name nor a
		// named class, the result is null.
		if (name == null && elementClass != null) {
			String elementClassName = elementClass.getName();
			if (elementClassName != null) {
				return "my_"+elementClassName;
			}
		}

		return name;
	}

	public void addInternalChangeListener(PropertyChangeListener listener) {
		internalListenerList.add(PropertyChangeListener.class, listener);
	}
	
	public void removeInternalChangeListener(PropertyChangeListener listener) {
		internalListenerList.remove(PropertyChangeListener.class, listener);
	}
}
