/*
 * Prints an inactivity warning on the console and repeats it as a countdown until the count
 * reaches zero or cancel is called. The constructor prints the message once with 60 remaining. A
 * Timer then fires every 5000 ms, subtracting 5 and reprinting while the count stays above zero
 * (55, 50, down to 5), after which the task stops itself.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.ui.IInactivityWarn;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * InactivityWarnConsole - Console based ui for Inactivity Warning.
 */
public class InactivityWarnConsole implements IInactivityWarn
{
	// constants
	public static final String TAG = "InactivityWarnConsole";
	
	private String mMessage = null;
	private String mIdleTime = null;
	private long mInactivityTimeout = 0;
	private byte mCountDownTicks = 0;
	private Timer mCountDownTimer = null;
	
	public InactivityWarnConsole(String message, long inactivityTimeout)
	{
		mMessage = message;
		mInactivityTimeout = inactivityTimeout;
		mCountDownTicks = 60;
		// The idle time shown is the timeout minus the 60-tick countdown; for example, a timeout
		// of 900 gives 840, formatted as text by GUIUtil.
		mIdleTime = GUIUtil.getPlainTextTime(mInactivityTimeout - mCountDownTicks);

		buildUI();

		mCountDownTimer = new Timer();
		mCountDownTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// The compound assignment narrows back to byte implicitly; the twelfth firing, at
				// 60000 ms, reaches 0 and takes the else branch.
				if ((mCountDownTicks -=5) > 0)
				{
					// mMessage is a format string that receives the idle-time text and the
					// remaining count.
					CLIUtil.displayText(String.format(mMessage, mIdleTime, mCountDownTicks));	
				}
				else
				{
					// Inside the anonymous class this resolves to TimerTask.cancel, so it stops
					// this task rather than calling the outer cancel method.
					cancel();
				}
			}
			
		}, 5000, 5000);   
	}

	private void buildUI()
	{
		CLIUtil.emptyLine();
		CLIUtil.displayText(String.format(mMessage, mIdleTime, mCountDownTicks));
	}
	
	@Override
	public void cancel()
	{
		// The null check makes repeated cancel calls harmless.
		if (mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
}
