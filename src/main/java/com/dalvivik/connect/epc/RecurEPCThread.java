package com.dalvivik.connect.epc;

import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.nixconnect.logging.Logger;

/**
 * Daemon thread that sleeps for the interval in seconds, then asks the listener to evaluate the
 * current items, until closed.
 */
public class RecurEPCThread extends Thread{
	private static final String TAG = "RecurEPCThread";
	
	private final Logger mLogger;
	
	private boolean mContinueToRun = true;
	private RecurEPCListener mListener = null;
	
	private long mEPCInterval = 0;
	private IpcSiItem[] mSiItems = null;
	
	public RecurEPCThread(RecurEPCListener listener, long epcInterval, IpcSiItem[] siItems){
		super("RecurEPC-Thread");
		mLogger = Logger.getInstance();

		//initialize EPC Interval
		mListener = listener;
		mEPCInterval = epcInterval;
		mSiItems = siItems;
		setDaemon(true);
	}
	
	/** Returns the Recurring Interrogation Time Interval **/
	public long getEPCInterval(){
		return mEPCInterval;
	}
	
	public void setEPCInterval(long epcInterval){
		mEPCInterval = epcInterval;
	}
	
	public IpcSiItem[] getSiItems(){
		return mSiItems;
	}
	public void setSiItems(IpcSiItem[] siItems){
		mSiItems = siItems;
	}
	
	/** Closes the Recurring Interrogation Thread **/
	public void closeThread(){
		// Clearing the flag before interrupting makes the loop exit once the interrupted sleep
		// returns.
		mContinueToRun = false;
		interrupt();
	}
	
	@Override
	public void run(){
		while(mContinueToRun){
			try{
				//Run Recurring EPC
				this.sleep(mEPCInterval*1000);
				mLogger.logInfo(TAG, "Running Recurring Interrogation");
				mListener.evaluateLiterals(true, mSiItems);
			}catch(Exception eInterruptedException){ //If interrupted from closing it will also catch the InterruptedException so just continue
				mLogger.logError(TAG, eInterruptedException);
			}
		}
	}
}
