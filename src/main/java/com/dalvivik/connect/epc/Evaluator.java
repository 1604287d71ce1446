/*
 * Turns interrogation items into result items. Each evaluateLiteral builds a new item from the
 * request's own fields, and only the micro-item form special-cases one literal, whose result
 * depends on the console mode flag.
 */
package com.dalvivik.connect.epc;

import com.dalvivik.connect.net.messages.common.IpcMiItem;
import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.nixconnect.logging.Logger;

public class Evaluator {

	private static final String TAG = "Evaluator";
	
	private final Logger mLogger;
	
	// Constructor
	public Evaluator() {
		mLogger = Logger.getInstance();
	}

	public IpcMiItem evaluateLiteral(IpcMiItem miItem, boolean consoleMode){
		IpcMiItem miResultItem = null;
		String literal = miItem.getLiteral();
		// Matched case-insensitively; the result is the negation of consoleMode, so console
		// callers get false and others true, with the third flag set.
		if(literal.equalsIgnoreCase("qrcodeCapable")){
			miResultItem = new IpcMiItem(miItem.getLiteral(), miItem.getResultType(), true, !consoleMode);
		}else{
			miResultItem = getMiResultItem(miItem);
		}
		return miResultItem;
	}
	
	// Builds the result item for the given literal
	public IpcSiItem evaluateLiteral(IpcSiItem siItem){
		IpcSiItem siResultItem = null;
		switch(siItem.getLiteralType()){
			default:
				siResultItem = getSiResultItem(siItem);
			break;
		}
		return siResultItem;
	}
	
	/**
	 * Echoes the request's own result with the third flag cleared.
	 */
	private IpcMiItem getMiResultItem(IpcMiItem miItem){
		IpcMiItem miResultItem = new IpcMiItem(miItem.getLiteral(), miItem.getResultType(), false, miItem.getResult());
		return miResultItem;
	}
	
	private IpcSiItem getSiResultItem(IpcSiItem siItem){
		IpcSiItem siResultItem = new IpcSiItem(siItem.getLiteralType(), siItem.getLiteral(),siItem.getID(), 
				siItem.getParam(), false, false, siItem.getResultCount(), siItem.getResultList());
		return siResultItem;
	}
}
