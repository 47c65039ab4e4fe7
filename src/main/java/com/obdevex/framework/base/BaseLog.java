/*
 * Logging contract with plain and error variants taking a message, a throwable or both.
 */
package com.obdevex.framework.base;

public interface BaseLog {

	public void log(String string);

	public void log(String string, Throwable throwable);

	public void logError(Throwable t);

	public void logError(String string);

	public void logError(String string, Throwable throwable);

}
