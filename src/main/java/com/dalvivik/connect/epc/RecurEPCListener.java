/*
 * Callback that RecurEPCThread invokes after each interval to re-evaluate its items.
 */
package com.dalvivik.connect.epc;

import com.dalvivik.connect.net.messages.common.IpcSiItem;

public interface RecurEPCListener {
	public void evaluateLiterals(boolean isRecurring, IpcSiItem[] recurringEPC);
}
