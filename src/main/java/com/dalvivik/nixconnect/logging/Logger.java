/*
 * Singleton logger that appends timestamped lines to a log file in Util.getLogFolder, falling back
 * to standard error if the file cannot be opened. Construction rotates an oversized file first,
 * then opens the stream; getInstance(true) closes and reopens it without rotating. Public methods
 * are synchronized and delegate to two private log methods: one filters text by the required level
 * and formats date, level name, thread name, class name and message, the other prints a stack
 * trace.
 */
package com.dalvivik.nixconnect.logging;

import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger implements LoggerConstants {
	private static Logger mInstance = null;
	private Date mLogTime = null;
	private PrintStream mLogStream = null;
	private final SimpleDateFormat mDateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private LogLevel mRequiredLogLevel = LogLevel.INFORMATION; // log information by default
	private static final int MAX_FILE_SIZE_IN_BYTES = 1048576; // 1 MB

	//- Initialize the log stream
	private Logger() {
		// Rotating before opening means the new stream appends to a fresh file rather than to the
		// one being moved aside.
		logRotate();
		logInit();
	}
	
	private void logInit() {
		File logFile = null;

		try {
			mLogStream = System.err;

			// Open a log file.
			logFile = new File(Util.getLogFolder(), "SnwlConnect.log");
			// Append mode with autoflush, so earlier entries are kept and each println reaches the
			// file at once.
			mLogStream = new PrintStream(new FileOutputStream(logFile, true), true);
		} catch (Exception e) {
			mLogStream = System.err; // If anything goes wrong
			e.printStackTrace();
		}

		mLogTime = new Date();
	}

	//- return a singleton instance
	public static synchronized Logger getInstance() {
		return getInstance(false);
	}
	
	//- return a singleton instance
	public static synchronized Logger getInstance(boolean reInit) {
		if(mInstance == null)
			mInstance = new Logger();
		
		if(reInit) {
			mInstance.closeLogStream();
			mInstance.logInit();
		}
			
		return mInstance;
	}

	/**
	 * A level below MAX is used as an index into LogLevel.values(), e.g. 3 selects the fourth
	 * constant; anything at or above MAX selects PCAP.
	 */
	public void setRequiredLogLevel(byte level) {
		if(level < LogLevel.MAX.value())
			mRequiredLogLevel = LogLevel.values()[level];
		else
			mRequiredLogLevel = LogLevel.PCAP;
	}
    
	private void logRotate() {
		// Move the log file aside once it exceeds the maximum size.
		File logFile = new File(Util.getLogFolder(), "SnwlConnect.log");
		
		// Keeps one backup: above 1048576 bytes the old backup is deleted and the current file
		// renamed to take its place.
		if( logFile.length() > MAX_FILE_SIZE_IN_BYTES) {
			closeLogStream();

			File logRotateFile = new File(Util.getLogFolder(), "SnwlConnect.log.0");
			logRotateFile.delete();
			logFile.renameTo(logRotateFile);
		}
	}
    
	//- Methods to log the message
	private synchronized void log(LogLevel level, String className, String msg) {
		// A message is written when its level value does not exceed the required level's value, so
		// a higher required value admits more levels.
		if( level.value() <= mRequiredLogLevel.value() ) {
			// The shared Date and SimpleDateFormat are reused per call, which relies on this
			// method being synchronized.
			mLogTime.setTime(System.currentTimeMillis());
			StringBuilder buf = new StringBuilder(1024);
			buf.append(mDateFormater.format(mLogTime)).append(" ").append(levelNames[level.value()]).append(" ").append(Thread.currentThread().getName())
					.append(" - ").append(className).append(" - ").append(msg);
			mLogStream.println(buf.toString());
		}
	}

	/**
	 * Stack traces skip the required-level check and are written for any level below MAX.
	 */
	private synchronized void log(LogLevel level, String className, Throwable ex) {
		if( level.value() < LogLevel.MAX.value() ) {
			ex.printStackTrace(mLogStream);
		}
	}

	//- Log Error, Warning, Fatal, Debug or Information messages
	public synchronized void logError(String className, String msg) {
		log(LogLevel.ERROR, className, msg);
	}
	
	public synchronized void logError(String className, Throwable ex) {
		log(LogLevel.ERROR, className, ex);
	}

	/**
	 * Message line first, then the stack trace, both under the same lock so no other entry lands
	 * between them.
	 */
	public synchronized void logError(String className, String msg, Throwable ex) {
		logError(className, msg);
		logError(className, ex);
	}

	public synchronized void logWarn(String className, String msg) {
		log(LogLevel.WARNING, className, msg);
	}
	
	public synchronized void logFatal(String className, String msg) {
		log(LogLevel.FATAL, className, msg);
	}

	public synchronized void logFatal(String className, Throwable ex) {
		log( LogLevel.FATAL, className, ex );
	}

	public synchronized void logDebug(String className, String msg) {
		log(LogLevel.DEBUG, className, msg);
	}
	
	public synchronized void logInfo(String className, String msg) {
		log(LogLevel.INFORMATION, className, msg);
	}

	private synchronized void closeLogStream() {
		try {
			// The standard streams are never closed, so the System.err fallback stays usable after
			// a reopen.
			if(mLogStream != null && mLogStream != System.out && mLogStream != System.err)
				mLogStream.close();
		} catch(Throwable e) {}
	}
}
