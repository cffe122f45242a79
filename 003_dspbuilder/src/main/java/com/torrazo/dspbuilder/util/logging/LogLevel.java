/*
 * Five severity levels numbered 0 to 4. Each prints as its lowercase label, WARN is the default,
 * and a level can be looked up from its number.
 */
package com.torrazo.dspbuilder.util.logging;

public enum LogLevel {
	DEBUG ( 0, "debug" ),
	INFO  ( 1, "info"),
	WARN  ( 2, "warn"),
	ERROR ( 3, "error" ),
	FATAL ( 4, "fatal" );

	private int levelNumber = 2;
	private String label = null;

	private LogLevel( int levelNumber, String label ) {
		this.levelNumber = levelNumber;
		this.label = label;
	}

	public String toString() {
		return label;
	}

	public static LogLevel getDefault() {
		return WARN;
	}

	public int getLevel() {
		return levelNumber;
	}

	/**
	 * Scans the levels in declaration order and returns null when no level has the given number,
	 * as for 5 or -1.
	 */
	public static LogLevel toLogLevel( int level ) {
		LogLevel result = null;
		for ( LogLevel logLevel : LogLevel.values() )
			if ( logLevel.levelNumber == level ) {
				result = logLevel;
				break;
			}
		return result;
	}
}
