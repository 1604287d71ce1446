/*
 * Single cancel operation, which InactivityWarnDialog uses to stop its countdown and close.
 */
package com.dalvivik.connect.ui;

public interface IInactivityWarn {
	public void cancel();
}
