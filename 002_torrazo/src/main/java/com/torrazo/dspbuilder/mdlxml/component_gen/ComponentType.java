/*
 * Holds what every block shares: its names, description, synthesizable flag, specialization type,
 * and lists of generics, connection points and annotations. Repeated children are added one at a
 * time and read back as arrays. These are the adder and array-getter pairs that
 * ComponentTypeDescriptor registers for reading and writing XML.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;

/** * Class ComponentType: what every block of the model has. */
public abstract class ComponentType implements java.io.Serializable {

	private java.lang.String _name;
	private java.lang.String _fullName;
	private java.lang.String _subtype;
	private java.lang.String _description;
	/**
	 * This is a primitive, so it reads false until set, and there is no separate unset state.
	 */
	private boolean _synthesizable;
	private ComponentSpecializationType _type;
	/**
	 * The lists start empty and are never replaced, so a block with no children yields empty
	 * arrays rather than null.
	 */
	private java.util.ArrayList<Generic> _genericList = new java.util.ArrayList<Generic>();
	private java.util.ArrayList<ConnectionPoint> _connectionPointList = new java.util.ArrayList<ConnectionPoint>();
	private java.util.ArrayList<Annotation> _annotationList = new java.util.ArrayList<Annotation>();

	/**
	 * Duplicates are kept, and children are read back in the order they were added.
	 */
	public void addAnnotation(final Annotation vAnnotation) {
		this._annotationList.add(vAnnotation);
	}

	public void addConnectionPoint(final ConnectionPoint vConnectionPoint) {
		this._connectionPointList.add(vConnectionPoint);
	}

	public void addGeneric(final Generic vGeneric) {
		this._genericList.add(vGeneric);
	}

	/**
	 * Each call returns a new array, so changing it leaves the block unchanged; add children
	 * through addAnnotation.
	 */
	public Annotation[] getAnnotation() {
		return this._annotationList.toArray(new Annotation[0]);
	}

	public ConnectionPoint[] getConnectionPoint() {
		return this._connectionPointList.toArray(new ConnectionPoint[0]);
	}

	public java.lang.String getDescription() {
		return this._description;
	}

	public java.lang.String getFullName() {
		return this._fullName;
	}

	public Generic[] getGeneric() {
		return this._genericList.toArray(new Generic[0]);
	}

	public java.lang.String getName() {
		return this._name;
	}

	public java.lang.String getSubtype() {
		return this._subtype;
	}

	public boolean getSynthesizable() {
		return this._synthesizable;
	}

	public ComponentSpecializationType getType() {
		return this._type;
	}

	public void setDescription(final java.lang.String description) {
		this._description = description;
	}

	public void setFullName(final java.lang.String fullName) {
		this._fullName = fullName;
	}

	public void setName(final java.lang.String name) {
		this._name = name;
	}

	public void setSubtype(final java.lang.String subtype) {
		this._subtype = subtype;
	}

	public void setSynthesizable(final boolean synthesizable) {
		this._synthesizable = synthesizable;
	}

	public void setType(final ComponentSpecializationType type) {
		this._type = type;
	}
}
