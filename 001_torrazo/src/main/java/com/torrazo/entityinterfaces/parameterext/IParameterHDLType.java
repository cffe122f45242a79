package com.torrazo.entityinterfaces.parameterext;

/**
 * Parameter extension giving the VHDL type of the parameter's generic.
 */
public interface IParameterHDLType {

	enum VHDLGenericType {
		STRING(true), INTEGER(false), NATURAL(false), POSITIVE(false);

		private final boolean quoted;

		VHDLGenericType(boolean quoted) {
			this.quoted = quoted;
		}

		/**
		 * @return true when a value of this type is written in double quotes
		 */
		public boolean isQuotedType() {
			return quoted;
		}
	}

	VHDLGenericType getParameterHDLType();
}
