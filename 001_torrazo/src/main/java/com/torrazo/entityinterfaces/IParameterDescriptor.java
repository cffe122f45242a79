package com.torrazo.entityinterfaces;

/**
 * A parameter of one element instance, with its state.
 */
public interface IParameterDescriptor extends IParameterStatics {

	/**
	 * Inclusive bounds; a null bound is open.
	 */
	interface Range {

		Object getLow();

		Object getHigh();
	}

	enum EUnits {
	}

	EUnits getUnits();

	boolean isCurrentlyValid();

	boolean isDerived();

	boolean isEnabled();

	boolean isRelatedToError();

	boolean isVisible();
}
