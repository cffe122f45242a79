/*
 * Wraps one non-null option value together with a dirty flag and the message from its last failed
 * validation. Subclasses decide what validate checks. Equality and hash code come from the wrapped
 * value, so two holders of equal values count as one entry in a set.
 */
package com.torrazo.dspbuilder.app.options;

public abstract class AbstractOptionHolder<T> {

	private boolean dirty = false;
	private T option = null;

	private String validationMessage = null;

	public AbstractOptionHolder(T i_option) {
		setOption(i_option);
	}

	/**
	 * A null value makes the constructor throw NullPointerException; a holder always starts out
	 * dirty.
	 */
	private void setOption(T i_option) {
		if (i_option == null) {
			throw new NullPointerException();
		}

		option = i_option;
		setDirty(true);
	}

	public T getOption() {
		return option;
	}

	protected void setDirty(boolean i_dirty) {
		dirty = i_dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public String getValidationMessage() {
		return validationMessage;
	}

	protected void setValidationMessage(String i_validationMessage)	{
		validationMessage = i_validationMessage;
	}

	public abstract boolean validate();

	@Override
	public boolean equals(Object that) {
		boolean result = false;

		if (that instanceof AbstractOptionHolder) {
			result = this.option.equals(((AbstractOptionHolder) that).getOption());
		}

		return result;
	}

	@Override
	public int hashCode() {
		return this.option.hashCode();
	}

}
