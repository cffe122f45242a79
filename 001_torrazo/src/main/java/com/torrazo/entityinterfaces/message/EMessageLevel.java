package com.torrazo.entityinterfaces.message;

/**
 * Message levels, from least to most severe; loggers compare them in this order.
 */
public enum EMessageLevel {
	Debug(-3), Info(-2), Progress(-1), Warning(0), Error(1);

	private final int severity;

	EMessageLevel(int severity) {
		this.severity = severity;
	}

	/**
	 * @return negative for levels that report no problem, zero or more for warnings and errors
	 */
	public int getSeverity() {
		return severity;
	}
}
