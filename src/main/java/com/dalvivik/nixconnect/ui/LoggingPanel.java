/*
 * A Swing settings panel that lets the user pick the logging level on a slider and clear or export
 * the log files. The constructor builds the widgets and then loads the stored level, and the panel
 * listens to its own slider and buttons. A change to the slider updates its label at once. Once a
 * drag ends, the level is saved to shared preferences, applied to the logger and, for SMA1000
 * configurations, passed to the VPN service manager. The static clearLogs and exportLogs work on
 * the log folder and need no panel instance.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.ConnectApplication;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.logging.LoggerConstants;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LoggingPanel extends JPanel implements ActionListener, ChangeListener {

	private final static String TAG = "LoggingPanel";

	private Logger mLogger = null;

	private Context mAppContext = null;
	private AppState mAppState = null;

	/**
	 * Listener from the parent, attached to this panel and both buttons.
	 */
	private KeyListener mKeyListener = null;

	private I18NResourceManager mI18NMgr = null;
	private AvVpnServiceManager mAvVpnServiceManager = null;

	private JSlider mLogLevel = null;
	private JLabel mlogLevelLbl = null;

	private JButton mClearLogs = null;
	private JButton mExportLogs = null;

	/**
	 * Action commands that actionPerformed compares against to tell the two buttons apart.
	 */
	private final static String CLEAR_BTN_AC = "Clear_Button_AC";
	private final static String EXPORT_BTN_AC = "Export_Button_AC";

	/**
	 * Created once and reused, so each export dialog opens with the state left by the previous
	 * one.
	 */
	private JFileChooser mCertFileChooser = null;

	public LoggingPanel(Context appContext, KeyListener parentKeyListener) {

		mLogger = Logger.getInstance();
		mI18NMgr = I18NResourceManager.getInstance();

		mAppContext = appContext;
		mAppState = appContext.getAppState();
		mKeyListener = parentKeyListener;

		mAvVpnServiceManager = AvVpnServiceManager.getInstance();

		buildUI();
		// Runs after buildUI because it writes to the slider and label created there.
		setDefaults();

		mCertFileChooser = new JFileChooser();
	}

	private void buildUI() {

		addKeyListener(mKeyListener);

		JPanel mRootPanel = new JPanel();

		TitledBorder title = BorderFactory
				.createTitledBorder(mI18NMgr.getString("PropertiesPanel.TAB.LOGGING.Text"));

		Font font = UIManager.getDefaults().getFont("TitledBorder.font");
		if (font != null) {
			title.setTitleFont(font.deriveFont(Font.BOLD));
		}

		mRootPanel.setBorder(title);
		mRootPanel.setLayout(new BoxLayout(mRootPanel, BoxLayout.Y_AXIS));

		JLabel logMsg = new JLabel("<html>" + mI18NMgr.getString("LoggingPanel.TEXT") + "</html>");

		Box msgBox = Box.createHorizontalBox();
		msgBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		msgBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		msgBox.add(logMsg);

		// Range 3 to 5 with a start value of 3; the slider value is used directly as an index into
		// levelDesc, so that array needs entries at indices 3, 4 and 5.
		mLogLevel = new JSlider(3, 5, 3);

		mLogLevel.setBackground(getBackground());

		mLogLevel.setPreferredSize(new Dimension(250, 25));
		mLogLevel.setMinimumSize(new Dimension(250, 25));
		mLogLevel.setMaximumSize(new Dimension(250, 25));
		mLogLevel.setToolTipText(LoggerConstants.levelDesc[3]);
		// Added before setDefaults runs, so loading a stored level that differs from 3 fires
		// stateChanged and goes through resetLoggingLevel.
		mLogLevel.addChangeListener(this);

		mlogLevelLbl = new JLabel(LoggerConstants.levelDesc[3]);

		Box lvlBox = Box.createHorizontalBox();
		lvlBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		lvlBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		lvlBox.add(mLogLevel);
		lvlBox.add(Box.createRigidArea(new Dimension(20, 0)));
		lvlBox.add(mlogLevelLbl);

		/* Clear and Export Buttons */
		mClearLogs = new JButton(mI18NMgr.getString("LoggingPanel.CLEAR.LOGS"));
		mClearLogs.setActionCommand(CLEAR_BTN_AC);
		mClearLogs.addActionListener(this);
		mClearLogs.addKeyListener(mKeyListener);
		mClearLogs.setToolTipText(mI18NMgr.getString("LoggingPanel.CLEAR.LOGS.TEXT"));

		mExportLogs = new JButton(mI18NMgr.getString("LoggingPanel.EXPORT.LOGS"));
		mExportLogs.setActionCommand(EXPORT_BTN_AC);
		mExportLogs.addActionListener(this);
		mExportLogs.addKeyListener(mKeyListener);
		mExportLogs.setToolTipText(mI18NMgr.getString("LoggingPanel.EXPORT.LOGS.TEXT"));
		
		Box btnBox = Box.createHorizontalBox();
		btnBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		btnBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		btnBox.add(mClearLogs);
		btnBox.add(Box.createRigidArea(new Dimension(10, 0)));
		btnBox.add(mExportLogs);

		mRootPanel.add(msgBox);
		mRootPanel.add(lvlBox);
		mRootPanel.add(btnBox);

		setLayout(new BorderLayout());
		add(mRootPanel, BorderLayout.CENTER);
	}

	private void setDefaults() {
		// A stored value outside 3 to 5 is clamped by the slider model, and the clamped value is
		// then saved again through stateChanged.
		mLogLevel.setValue(Util.getLogLevel(mAppContext));
		// Set here as well because a stored level of 3 equals the start value, so no change event
		// fires to update the tooltip and label.
		mLogLevel.setToolTipText(LoggerConstants.levelDesc[mLogLevel.getValue()]);
		mlogLevelLbl.setText(LoggerConstants.levelDesc[mLogLevel.getValue()]);
	}

	@Override
	public void actionPerformed(ActionEvent actEv) {
		final String actCmd = actEv.getActionCommand();

		// An empty or missing command is ignored.
		if (actCmd == null || actCmd.isBlank())
			return;

		if (actCmd.equals(CLEAR_BTN_AC)) {
			try {

				clearLogs();

				ConnectApplication.printAppInfo();
				ConnectApplication.printDeviceInfo();
			} catch (Exception ex) {
				mLogger.logError(TAG, ex);
			}
		} else if (actCmd.equals(EXPORT_BTN_AC)) {
			try {
				Calendar currentDate = Calendar.getInstance();

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

				String dateNow = dateFormat.format(currentDate.getTime());
				String timeNow = timeFormat.format(currentDate.getTime());

				// Suggests a file in the user's home folder named
				// ConnectTunnel-<yyyyMMdd>_at_<HHmmss>.zip, built from the date and time taken in
				// a single Calendar reading.
				File file = new File(SysInfo.getUserHome(), "ConnectTunnel-" + dateNow + "_at_" + timeNow + ".zip");

				mCertFileChooser.setSelectedFile(file);

				int retCode = mCertFileChooser.showSaveDialog(this);

				file = mCertFileChooser.getSelectedFile();
				// Exports only when the user approved the dialog and a file is selected;
				// cancelling does nothing.
				if (file != null && retCode == JFileChooser.APPROVE_OPTION) {
					exportLogs(file.getAbsolutePath());
				}
			} catch (Exception ex) {
				mLogger.logError(TAG, ex);
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {

		mLogLevel.setToolTipText(LoggerConstants.levelDesc[mLogLevel.getValue()]);
		mlogLevelLbl.setText(LoggerConstants.levelDesc[mLogLevel.getValue()]);

		JSlider source = (JSlider) e.getSource();
		// The label follows every drag step, but the level is saved and applied only once the
		// slider is released, which avoids a preference write for each tick.
		if (!source.getValueIsAdjusting()) {
			resetLoggingLevel();
		}
	}

	/*
	 * reset Logging level based current set value by the user
	 */
	private void resetLoggingLevel() {
		// The slider range of 3 to 5 fits in a byte without loss.
		final byte logLevel = (byte) mLogLevel.getValue();

		// store this info to persistent memory
		SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LogLevel", logLevel);
		editor.commit();

		// a) reset logging subsystem with user requested logging level
		mLogger.setRequiredLogLevel(logLevel);

		// Without a VPN configuration only the local logger is updated.
		if (mAppState.getVpnConfig() == null)
			return;

		// b) propagate logging level to the SMA1000 service
		VPNConfiguration.AppType appType = mAppState.getVpnConfig().getType();
		if (appType == VPNConfiguration.AppType.SMA1000) {
			mAvVpnServiceManager.notifyOnLogLevelUpdated(logLevel);
		}
	}
	
	public static void clearLogs() {

		// listFiles returns null when the folder is missing or cannot be read, and then nothing is
		// cleared.
		File[] files = new File(Util.getLogFolder()).listFiles();
		if (files == null)
			return;

		for (File file : files) {
			// These two log files are kept and truncated to zero length, because opening a
			// FileOutputStream without append empties the file. Every other entry is deleted.
			// Failures are swallowed so that one locked file does not stop the rest.
			if (file.getName().equals("SnwlConnect.log") || file.getName().equals("AventailConnect.log")) {
				try (FileOutputStream fout = new FileOutputStream(file)) {
					fout.write("".getBytes());
				} catch (Exception ex) {

				}
			} else {
				try {
					file.delete();
				} catch (Exception ex) {

				}
			}
		}
	}

	public static void exportLogs(String logFile) {

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(logFile))) {
			// Only the top level of the log folder is archived; subdirectories are skipped, and
			// each entry is named by its bare file name.
			for (File file : new File(Util.getLogFolder()).listFiles()) {
				if (file.isDirectory())
					continue;

				// An I/O error on one file is logged and the loop moves on to the next file, so
				// the archive still holds the files that were read.
				try {
					ZipEntry ze = new ZipEntry(file.getName());

					zos.putNextEntry(ze);

					try (FileInputStream fis = new FileInputStream(file)) {
						byte[] buffer = new byte[1024];

						int length;
						// read returns -1 at end of file, which ends the loop; each chunk of up to
						// 1024 bytes is written to the current entry.
						while ((length = fis.read(buffer)) > 0) {
							zos.write(buffer, 0, length);
						}
					}

					zos.closeEntry();
				} catch (IOException e) {
					Logger.getInstance().logError(TAG, e);
				}
			}
		} catch (Exception ex) {
			Logger.getInstance().logError(TAG, ex);
		}
	}
}
