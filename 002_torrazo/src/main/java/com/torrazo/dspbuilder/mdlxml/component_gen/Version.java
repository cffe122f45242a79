/*
 * Plain bean for the version record a model carries: three strings and a Castor date, all null
 * until set. VersionDescriptor maps each field as an attribute of version, and Model holds one
 * instance through its version element.
 */
package com.torrazo.dspbuilder.mdlxml.component_gen;

/** * Class Version: the blockset version that wrote the model. */
public class Version implements java.io.Serializable {

	private java.lang.String _numbers;
	private java.lang.String _longstring;
	private java.lang.String _shortstring;
	private org.exolab.castor.types.Date _date;

	public java.lang.String getNumbers() {
		return this._numbers;
	}

	public java.lang.String getLongstring() {
		return this._longstring;
	}

	public java.lang.String getShortstring() {
		return this._shortstring;
	}

	public org.exolab.castor.types.Date getDate() {
		return this._date;
	}

	public void setNumbers(final java.lang.String numbers) {
		this._numbers = numbers;
	}

	public void setLongstring(final java.lang.String longstring) {
		this._longstring = longstring;
	}

	public void setShortstring(final java.lang.String shortstring) {
		this._shortstring = shortstring;
	}

	public void setDate(final org.exolab.castor.types.Date date) {
		this._date = date;
	}
}
