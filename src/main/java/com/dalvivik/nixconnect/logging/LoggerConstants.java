package com.dalvivik.nixconnect.logging;

/**
 * Log levels shared by the logger and the logging preferences. A level's value is its ordinal,
 * so LogLevel.values()[n] gives back the level stored as n.
 */
public interface LoggerConstants {

	enum LogLevel {
		/**
		 * The order fixes the stored values: INFORMATION is 3. Reordering changes the meaning of
		 * every saved level.
		 */
		FATAL, ERROR, WARNING, INFORMATION, DEBUG, PCAP, MAX;

		public int value() {
			return ordinal();
		}
	}

	/**
	 * Indexed by a level's value. MAX has no entry, so its value 6 is out of range here.
	 */
	String[] levelNames = { "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "PCAP" };

	String[] levelDesc = { "Fatal", "Error", "Warning", "Information", "Debug", "Packet Capture" };
}
