/*
 * The five levels that EeatLogger maps to TraceLogger and platform Log calls.
 */
package jp.co.belvotor.eeatsdk;

public enum LogLevel {
	DEBUG,
	INFO,
	ERROR,
	VERBOSE,
	WARNING
}
