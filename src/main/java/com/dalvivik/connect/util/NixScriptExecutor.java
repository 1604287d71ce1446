/*
 * Runs external scripts and commands and reports their exit codes. executeScript single-quotes the
 * script path and each argument, joins them into one command line and hands it to doExecute, which
 * runs it through /bin/bash -c while daemon grabber threads drain and log stdout and stderr.
 * execute instead runs an argument array directly, optionally feeds text to stdin, and can copy
 * both streams into caller buffers. It joins both grabbers before it optionally waits for the exit
 * code. Each grabber decodes its stream as UTF-8 in 512-char chunks until end of stream.
 */
package com.dalvivik.connect.util;

import com.dalvivik.nixconnect.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NixScriptExecutor {
	private static final String TAG = "NixScriptExecutor";
	private static final Logger logger = Logger.getInstance();

	/**
	 * If the file/script does not exist/not found this method fails with
	 * {@link FileNotFoundException}, unless exitOnScriptAbsence is set,
	 * in which case it returns 0.
	 */
	public int executeScript(File scriptFile, String[] arguments, boolean exitOnScriptAbsence, boolean waitFor) throws IOException {
		logger.logDebug(TAG, "Entered " + NixScriptExecutor.class + ".execute()");
		String scriptFileStr = scriptFile.getAbsolutePath();
		logger.logDebug(TAG, "Script file absolute path: "+scriptFileStr);
		// isFile is false for a directory as well as a missing path, so a directory takes the same
		// absent-script branch.
		if (!scriptFile.isFile()) {
			if (exitOnScriptAbsence) {
				logger.logDebug(TAG, "Script file <"+ scriptFileStr +"> not found. exitOnScriptAbsence <" + exitOnScriptAbsence + ">");
				return 0;
			}
			else {
				throw new FileNotFoundException("Script file: "+scriptFileStr+ "not found");
			}
		}

		// Each piece is quoted on its own and joined by spaces, so bash sees exactly one word per
		// argument even when it holds spaces, $ or quotes.
		String command = shellQuote(scriptFileStr);
		// Arguments --
		if (arguments != null) {
			for (int i=0; i<arguments.length; i++) {
				command += " " + shellQuote(arguments[i]);
			}
			logger.logDebug(TAG, "Script with arguments: " + command);
		}
		return doExecute(command, waitFor);
	}

	/**
	 * Wraps in single quotes and turns each embedded quote into '\'' (close, escaped quote,
	 * reopen): it's becomes 'it'\''s'. A null argument becomes 'null' through String.valueOf.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	public int executeScript(File scriptFile, boolean exitOnScriptAbsence, boolean waitFor) throws IOException {
		return executeScript(scriptFile, null, exitOnScriptAbsence, waitFor);
	}

	/**
	 * The string goes to bash unquoted, so pipes, globs and variables in it are interpreted by the
	 * shell.
	 */
	public int executeCommand(String shellCommand, boolean waitFor) throws IOException {
		return doExecute(shellCommand, waitFor);
	}

	public int execute(String[] cmd, String input, StringBuffer stdout, StringBuffer stderr) throws IOException {
		return execute(cmd, input, stdout, stderr, true);
	}

	public int execute(String[] cmd, String input, StringBuffer stdout, StringBuffer stderr, boolean waitFor) throws IOException {
		StringBuffer cmdbuf = new StringBuffer();
		// cmdbuf only feeds the debug log; the process receives the array itself.
		for (int i=0; i<cmd.length; i++) {
			if (i > 0) { cmdbuf.append(", "); }
			cmdbuf.append(cmd[i]);
		}
		logger.logDebug(TAG, "Executing script: " + cmdbuf);
		// exec with an array starts the program without a shell, with each element as one
		// argument.
		Process ps = Runtime.getRuntime().exec(cmd);
		// Closing stdin after the write lets a child that reads to end of input finish. A failed
		// write is only logged and execution goes on.
		if (input != null && input.length() > 0) {
			try {
				OutputStream os = ps.getOutputStream();
				os.write (input.getBytes());
				os.flush();
				os.close();
			}catch(IOException e) {
				logger.logError(TAG, e);
			}
		}
		OutputGrabber  og = new OutputGrabber(ps.getInputStream());
		OutputGrabber  eg = new ErrorGrabber(ps.getErrorStream());
		// A null buffer leaves the grabber on its own internal buffer, whose content is then only
		// logged.
		og.setBuffer(stdout);
		eg.setBuffer(stderr);
		og.start();
		eg.start();

		try {
			// Both streams are read concurrently and joined to end of stream, so a child writing a
			// lot to either pipe cannot stall on a full pipe.
			og.join();
			eg.join();
		}catch(InterruptedException e) {
			logger.logError(TAG, e);
		}

		try {
			int exitCode = 0;
			// Without waitFor the method returns 0 whatever the child's status.
			if (waitFor) {
				exitCode = ps.waitFor();
			}
			logger.logDebug(TAG, "Script returned with code: " + exitCode);
			return exitCode;
		}catch(InterruptedException e) {
			logger.logError(TAG, e);
			// Interruption while waiting kills the child and the method returns -1.
			ps.destroy();
		}
		return -1;
	}

	/**
	 * Returns -1 when waitFor is false or the wait is interrupted; the finally block destroys the
	 * process only when waitFor is set, so without waitFor the child keeps running on its own.
	 */
	private int doExecute (String cmdToExecute, boolean waitFor) throws IOException
	{
		List<String> commands = new ArrayList<String>();
		commands.add("/bin/bash");
		commands.add("-c");
		commands.add(cmdToExecute);

		Process ps = null;
		int exitCode = -1;
		try {
			ProcessBuilder pb = new ProcessBuilder(commands);
			ps = pb.start();
			InputStream os = ps.getInputStream();
			InputStream es = ps.getErrorStream();

			OutputGrabber ograb = new OutputGrabber(os);
			OutputGrabber egrab = new ErrorGrabber(es);

			// Daemon threads do not keep the JVM alive, and since they are never joined, their log
			// lines may appear after doExecute returns.
			ograb.setDaemon(true);
			egrab.setDaemon(true);
			ograb.start();
			egrab.start();

			if (waitFor) {
				exitCode = ps.waitFor();
			}
		}catch(InterruptedException e) {
			logger.logError(TAG, e);
		}finally {
			if (ps != null && waitFor) {
				ps.destroy();
			}
		}
		return exitCode;
	}

	private static class OutputGrabber extends Thread {
		private final String TAG = "OutputGrabber";
		private final InputStream is;
		private StringBuffer buffer = new StringBuffer();
		private boolean errorStream = false;
		/**
		 * Set by setBuffer, which must run before start for the caller's buffer to receive output.
		 */
		private boolean externalBuffer = false;

		public OutputGrabber(InputStream is) {
			this(is, false);
		}
		public OutputGrabber(InputStream is, boolean errorStream) {
			super(errorStream ? "ErrorGrabber-Thread" : "OutputGrabber-Thread");
			this.is = is;
			this.errorStream = errorStream;
		}

		public void setBuffer(StringBuffer buf) {
			if (buf != null) {
				externalBuffer = true;
				this.buffer = buf;
			}
		}
		public synchronized String getOutput() {
			return buffer.toString();
		}
		private void bufAppend(char[] text, int length) {
			buffer.append(text, 0, length);
		}

		@Override
		public void run() {
			if (is == null) {
				logger.logError(TAG, "Null stream");
				return;
			}
			Reader in = null;
			char[] chrArr = new char[512];
			int charsRead = -1;
			String streamName = errorStream ? "Error" : "Output"; 
			try {
				in = new InputStreamReader(is, "UTF-8");
				while((charsRead = in.read(chrArr, 0, chrArr.length)) != -1) {
					// Locking the caller's buffer makes each chunk land whole for other code that
					// synchronizes on the same buffer.
					if (externalBuffer) {
						synchronized(buffer) {
							bufAppend(chrArr, charsRead);
						}
					}else {
						bufAppend(chrArr, charsRead);
					}
				}
				// Output is logged once at end of stream, and only when it went to the internal
				// buffer.
				if (buffer.length() > 0 && !externalBuffer) {
					logger.logDebug(TAG, "[Process"+streamName+"Stream]: " + buffer.toString());
				}
			}catch (UnsupportedEncodingException e) {
				logger.logError(TAG, "UTF-8 encoding unsupported?");
				e.printStackTrace();
			}catch(IOException ie) {
				logger.logError(TAG, "Error reading ProcessOutputStream: "+ie.getMessage());
			}finally {
				if (is != null) {
					// Close failures are ignored so the thread ends quietly.
					try { is.close(); } catch(Exception e){}
				}
			}
		}
	} // End OutputGrabber


	private static class ErrorGrabber extends OutputGrabber {
		public ErrorGrabber(InputStream is) {
			super(is, true);
		}
	} // End ErrorGrabber

} // End NixScriptExecutor
