/*
 * Plain mutable bean with one field per option. Its setters store values unchecked, and toString
 * gives a single-line summary in which only the three passwords are hidden.
 */
package com.dalvivik.nixconnect.dao;

/**
 * The command-line options, as CommandLineParser reads them.
 */
public class Options {

	/**
	 * Names what the command is to do; the action stays null until it is set.
	 */
	public enum Action {
		Reset, AddProfile, EditProfile, DeleteProfile, ListProfiles, Connect, Disconnect, Status,
		SetLogLevel, ClearLogs, ExportLogs
	}

	/**
	 * help and version are flags outside Action and are left out of toString.
	 */
	private boolean help;
	private boolean version;
	private String mode;
	private Action action;
	private String name;
	private String server;
	private String realm;
	private String username;
	private String password;
	private String domain;
	private String username2;
	private String password2;
	private String domain2;
	private boolean token;
	private String teamId;
	private boolean ignoreCert;
	/**
	 * Stored as a raw byte; nothing here checks its range.
	 */
	private byte logLevel;
	private String logFile;
	private String proxyMode;
	private String proxyAddress;
	/**
	 * Like the other proxy settings, the port is kept as text and not parsed to a number here.
	 */
	private String proxyPort;
	private String proxyUrl;
	private String proxyUsername;
	private String proxyPassword;

	/**
	 * Fields keep Java's defaults until set: false for flags, 0 for logLevel and null for
	 * everything else.
	 */
	public boolean isHelp() { return help; }
	public void setHelp(boolean help) { this.help = help; }
	public boolean isVersion() { return version; }
	public void setVersion(boolean version) { this.version = version; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public Action getAction() { return action; }
	public void setAction(Action action) { this.action = action; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
	public String getRealm() { return realm; }
	public void setRealm(String realm) { this.realm = realm; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public String getUsername2() { return username2; }
	public void setUsername2(String username2) { this.username2 = username2; }
	public String getPassword2() { return password2; }
	public void setPassword2(String password2) { this.password2 = password2; }
	public String getDomain2() { return domain2; }
	public void setDomain2(String domain2) { this.domain2 = domain2; }
	public boolean isToken() { return token; }
	public void setToken(boolean token) { this.token = token; }
	public String getTeamId() { return teamId; }
	public void setTeamId(String teamId) { this.teamId = teamId; }
	public boolean isIgnoreCert() { return ignoreCert; }
	public void setIgnoreCert(boolean ignoreCert) { this.ignoreCert = ignoreCert; }
	public byte getLogLevel() { return logLevel; }
	public void setLogLevel(byte logLevel) { this.logLevel = logLevel; }
	public String getLogFile() { return logFile; }
	public void setLogFile(String logFile) { this.logFile = logFile; }
	public String getProxyMode() { return proxyMode; }
	public void setProxyMode(String proxyMode) { this.proxyMode = proxyMode; }
	public String getProxyAddress() { return proxyAddress; }
	public void setProxyAddress(String proxyAddress) { this.proxyAddress = proxyAddress; }
	public String getProxyPort() { return proxyPort; }
	public void setProxyPort(String proxyPort) { this.proxyPort = proxyPort; }
	public String getProxyUrl() { return proxyUrl; }
	public void setProxyUrl(String proxyUrl) { this.proxyUrl = proxyUrl; }
	public String getProxyUsername() { return proxyUsername; }
	public void setProxyUsername(String proxyUsername) { this.proxyUsername = proxyUsername; }
	public String getProxyPassword() { return proxyPassword; }
	public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }

	/**
	 * Passwords are masked, since the options are written to the log.
	 */
	@Override
	public String toString() {
		// Each password goes through mask, while usernames, server and proxy address print as
		// stored. For example, password "secret" with no proxy password prints Password:[********]
		// and ProxyPassword:[null].
		return "Options: Action:[" + action + "] Mode:[" + mode + "] Name:[" + name + "] Server:["
				+ server + "] Realm:[" + realm + "] Username:[" + username + "] Password:["
				+ mask(password) + "] Domain:[" + domain + "] Username2:[" + username2
				+ "] Password2:[" + mask(password2) + "] Domain2:[" + domain2 + "] Token:[" + token
				+ "] TeamId:[" + teamId + "] IgnoreCert:[" + ignoreCert + "] LogLevel:[" + logLevel
				+ "] LogFile:[" + logFile + "] ProxyMode:[" + proxyMode + "] ProxyAddress:["
				+ proxyAddress + "] ProxyPort:[" + proxyPort + "] ProxyUrl:[" + proxyUrl
				+ "] ProxyUsername:[" + proxyUsername + "] ProxyPassword:[" + mask(proxyPassword) + "]";
	}

	/**
	 * An absent value prints as null and any set one, even an empty string, as eight stars, so the
	 * log shows whether a password was given but not its length.
	 */
	private static String mask(String value) {
		return value == null ? null : "********";
	}
}
