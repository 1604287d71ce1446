/*
 * Holds the app's runtime state: run mode, the active VPN configuration, UI state, tunnel status,
 * a status string, a proxy and several flags. Each value is a plain field behind a getter and
 * setter. Only setVpnConfig does more than store its argument: it also passes the new
 * configuration to the monitor screen. The constructor sets disconnected defaults and reads the
 * status text from the localized resources.
 */
package com.dalvivik.nixconnect.dao;

import com.dalvivik.connect.tunnel.AvVpnServiceStatus;
import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.HomeActivity;
import com.dalvivik.nixconnect.ui.MonitorFragment;

import java.net.Proxy;

public class AppState {

	private Options options = null;

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	/**
	 * CONSOLE and ONDEMAND both count as console mode, while GUI or an unset mode returns false.
	 */
	public boolean isConsoleMode() {
		return mMode == Mode.CONSOLE || mMode == Mode.ONDEMAND;
	}

	public enum Mode {
		GUI, CONSOLE, ONDEMAND
	}

	private Mode mMode;

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mMode) {
		this.mMode = mMode;
	}

	private VPNConfiguration mVpnCnfg;

	public VPNConfiguration getVpnConfig() {
		return mVpnCnfg;
	}

	public void setVpnConfig(VPNConfiguration vpnInfo) {

		mVpnCnfg = vpnInfo;

		// The monitor is told only when both the home activity and its monitor fragment exist;
		// otherwise the configuration is stored and nothing else is notified.
		HomeActivity activity = AvVpnServiceManager.getInstance()
				.getHomeActivity();

		if (activity != null) {
			MonitorFragment monFrag = activity.getMonitor();
			if (monFrag != null) {
				monFrag.onRecieveConfigUpdate(vpnInfo);
			}
		}
	}

	public enum UiState {
		DEFAULT, INPROGRESS, CONNECTED
	}

	private UiState mAppUIState;

	public UiState getAppUIState() {
		return mAppUIState;
	}

	public void setAppUIState(UiState appUIState) {
		mAppUIState = appUIState;
	}

	private AvVpnServiceStatus mTunnelStatus;

	public AvVpnServiceStatus getTunnelStatus() {
		return mTunnelStatus;
	}

	public void setTunnelStatus(AvVpnServiceStatus tunnelStatus) {
		mTunnelStatus = tunnelStatus;
	}

	private String mStatus;

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	private boolean skipUpdates = false;

	public boolean isSkipUpdates() {
		return skipUpdates;
	}

	public void setSkipUpdates(boolean skipUpdates) {
		this.skipUpdates = skipUpdates;
	}

	private boolean totpEnabled;

	public boolean isTotpEnabled() {
		return totpEnabled;
	}

	public void setTotpEnabled(boolean totpEnabled) {
		this.totpEnabled = totpEnabled;
	}

	private boolean usingProxy;

	public boolean isUsingProxy() {
		return usingProxy;
	}

	public void setUsingProxy(boolean usingProxy) {
		this.usingProxy = usingProxy;
	}

	/**
	 * Starts as a disconnected GUI session: GUI mode, DEFAULT UI state, DISCONNECTED tunnel status
	 * and the localized disconnected text, with no configuration, options or proxy set.
	 */
	public AppState() {
		options = null;
		mMode = Mode.GUI;
		mVpnCnfg = null;
		mAppUIState = UiState.DEFAULT;
		mTunnelStatus = AvVpnServiceStatus.DISCONNECTED;
		mStatus = XmlResourceManager.getInstance().getString(
				"avStatusDisconnected");
		skipUpdates = false;
		totpEnabled = false;
		usingProxy = false;
		proxy = null;
	}

	private Proxy proxy;

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}
}
