/*
 * Shows VPN tunnel monitoring data in a Swing panel: a stack of titled, read-only two-column
 * tables (general, session, network, statistics, cipher, ESP cipher) plus a text area for
 * device-authorization terms. The host calls onResume and onPause to mark the panel visible or
 * hidden. While the panel is visible and the app state is CONNECTED with a configuration, a
 * java.util.Timer task repeatedly asks AvVpnServiceManager for statistics. Each delivery to
 * onRecieveTunnelStats rebuilds all six tables on the Swing event thread and shows only the
 * sections whose lists are non-null. Tunnel-state, configuration and log-level callbacks start,
 * stop, refill or reschedule this polling.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.TunnelStat;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.logging.LoggerConstants;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultCaret;

public class MonitorFragment extends JPanel{

  /**
   * Tag passed to the logger for the timer start and stop messages.
   */
  private static final String TAG = "MonitorFragment";
  private final Logger     mLogger         = Logger.getInstance();
  /**
   * Models for the six tables, each a MyTableModel created in the constructor before buildUI
   * attaches it. The fields are not reassigned afterwards, so the null check in
   * onRecieveTunnelStats does not trigger once construction has finished.
   */
  private DefaultTableModel mGeneralInfoAdapter = null;
  private DefaultTableModel mSessionInfoAdapter = null;
  private DefaultTableModel mNetworkInfoAdapter = null;
  private DefaultTableModel mStatsInfoAdapter   = null;
  private DefaultTableModel mCipherInfoAdapter  = null;
  private DefaultTableModel mEspCipherInfoAdapter  = null;
  /**
   * Holds the data-privacy text from AvVpnServiceManager; its panel is shown only while polling
   * runs and device authorization is reported.
   */
  private JTextArea mDeviceTerms              = null;

  private JPanel mGeneralPanel, mSessionPanel, mNetworkPanel;
  private JPanel mStatsPanel, mCipherPanel, mEspCipherPanel, mDeviceTermsPanel;

  /**
   * The currently scheduled poll task, or null when polling is stopped. initStatsPollTimer uses
   * null to decide whether to schedule, and resetStatsPollTimer and onRecieveLogLevelUpdate cancel
   * it.
   */
  private TimerTask mStatsPollTimer = null;
  /**
   * Poll periods in milliseconds: 1000 (one second) below the DEBUG log level, and 60000 (one
   * minute) at DEBUG or above.
   */
  private static final int STATS_POLL_INTERVAL = 1000;
  private static final int DSTATS_POLL_INTERVAL= 60000;
  /**
   * True between onResume and onPause. initStatsPollTimer does nothing while it is false, so a
   * CONNECTED update received while the panel is hidden does not start polling.
   */
  private boolean mIsVisible = false;

  private Context            mAppContext         = null;
  private AppState           mAppState           = null;
  private AvVpnServiceManager mAvVpnServiceManager = null;
  /**
   * A single timer thread for the fragment's lifetime. Only its tasks are cancelled; the timer
   * itself keeps running, so new tasks can be scheduled on it.
   */
  private Timer             mTimer              = null;

  public MonitorFragment(Context context){
      mAppContext           = context;
      mAppState             = context.getAppState();
      mAvVpnServiceManager  = AvVpnServiceManager.getInstance();
      mTimer                = new Timer();

      // Each model starts with one empty row of two columns, so the tables have content before the
      // first stats arrive.
      mGeneralInfoAdapter   = new MyTableModel();
      mSessionInfoAdapter   = new MyTableModel();
      mNetworkInfoAdapter   = new MyTableModel();
      mStatsInfoAdapter     = new MyTableModel();
      mCipherInfoAdapter    = new MyTableModel();
      mEspCipherInfoAdapter = new MyTableModel();

      buildUI();
  }

  /**
   * Builds a vertical stack of titled panels, each holding one table or the terms text, separated
   * by 5-pixel gaps and wrapped in one scroll pane. Every panel except General starts hidden and
   * is shown later by onRecieveTunnelStats or initStatsPollTimer.
   */
  private void buildUI(){
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    // All six tables share the same look: 25-pixel rows, 5-pixel cell spacing, no grid lines and a
    // 10-pixel empty border.
    JTable generalTable = new JTable();
    generalTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    generalTable.setIntercellSpacing(new Dimension(5, 5));
    generalTable.setModel(mGeneralInfoAdapter);
    generalTable.setRowHeight(25);
    generalTable.setShowGrid(false);

    mGeneralPanel = new JPanel();   
    mGeneralPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("generalInfo")));
    // GridLayout(1,1) makes the single table fill its titled panel.
    mGeneralPanel.setLayout(new GridLayout(1,1));

    JTable sessionTable = new JTable();
    sessionTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    sessionTable.setIntercellSpacing(new Dimension(5, 5));
    sessionTable.setModel(mSessionInfoAdapter);
    sessionTable.setRowHeight(25);
    sessionTable.setShowGrid(false);

    mSessionPanel = new JPanel();
    mSessionPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("sessionInfo")));
    mSessionPanel.setLayout(new GridLayout(1,1));
    mSessionPanel.setVisible(false);

    JTable networkTable = new JTable();
    networkTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    networkTable.setIntercellSpacing(new Dimension(5, 5));
    networkTable.setModel(mNetworkInfoAdapter);
    networkTable.setRowHeight(25);
    networkTable.setShowGrid(false);

    mNetworkPanel = new JPanel();
    mNetworkPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("networkInfo")));
    mNetworkPanel.setLayout(new GridLayout(1,1));
    mNetworkPanel.setVisible(false);

    JTable statsTable = new JTable();
    statsTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    statsTable.setIntercellSpacing(new Dimension(5, 5));
    statsTable.setModel(mStatsInfoAdapter);
    statsTable.setRowHeight(25);
    statsTable.setShowGrid(false);

    mStatsPanel = new JPanel();
    mStatsPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("statsInfo")));
    mStatsPanel.setLayout(new GridLayout(1,1));
    mStatsPanel.setVisible(false);

    JTable cipherTable = new JTable();
    cipherTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    cipherTable.setIntercellSpacing(new Dimension(5, 5));
    cipherTable.setModel(mCipherInfoAdapter);
    cipherTable.setRowHeight(25);
    cipherTable.setShowGrid(false);

    mCipherPanel = new JPanel();
    mCipherPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("cipherInfo")));
    mCipherPanel.setLayout(new GridLayout(1,1));
    mCipherPanel.setVisible(false);

    JTable espCipherTable = new JTable();
    espCipherTable.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    espCipherTable.setIntercellSpacing(new Dimension(5, 5));
    espCipherTable.setModel(mEspCipherInfoAdapter);
    espCipherTable.setRowHeight(25);
    espCipherTable.setShowGrid(false);

    mEspCipherPanel = new JPanel();
    mEspCipherPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("espCipherInfo")));
    mEspCipherPanel.setLayout(new GridLayout(1,1));
    mEspCipherPanel.setVisible(false);
    
    mDeviceTerms = new JTextArea();
    mDeviceTerms.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    mDeviceTerms.setEditable(false);
    mDeviceTerms.setWrapStyleWord(true);
    // Word wrapping keeps the terms within the panel width. The caret policy set next stops
    // setText from moving the caret, so replacing the text does not scroll the view.
    mDeviceTerms.setLineWrap(true);
    ((DefaultCaret)mDeviceTerms.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    
    mDeviceTermsPanel = new JPanel();
    mDeviceTermsPanel.setBorder(BorderFactory.createTitledBorder(mAppContext.getString("authorizeTermsInfo")));
    mDeviceTermsPanel.setLayout(new GridLayout(1,1));
    mDeviceTermsPanel.setVisible(false);
    
    mGeneralPanel.add(generalTable);
    mSessionPanel.add(sessionTable);
    mNetworkPanel.add(networkTable);
    mStatsPanel.add(statsTable);
    mCipherPanel.add(cipherTable);
    mEspCipherPanel.add(espCipherTable);
    mDeviceTermsPanel.add(mDeviceTerms);
    
    mainPanel.add(mGeneralPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mSessionPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mNetworkPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mStatsPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mCipherPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mEspCipherPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    mainPanel.add(mDeviceTermsPanel);
    
    JScrollPane jsp = new JScrollPane(mainPanel);
    jsp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Sets a preferred size of 350 by 400 pixels for the whole fragment; the stacked panels scroll
    // inside the scroll pane when they need more room.
    this.setPreferredSize(new Dimension(350,400));
    this.setLayout(new BorderLayout());
    this.add(jsp, BorderLayout.CENTER);
    
  }

  /**
   * Marks the fragment visible. When connected it starts polling; otherwise it fills the General
   * table from getStatus, so the configuration and status show without a live tunnel.
   */
  public void onResume(){
    mIsVisible = true;
    if(mAppState.getAppUIState() == AppState.UiState.CONNECTED){
      initStatsPollTimer();
    }else{
      // The two empty column identifiers replace the table's columns with two unnamed ones.
      mGeneralInfoAdapter.setDataVector(getStatus(mAppState.getVpnConfig()), new String[]{"", ""});
      mGeneralInfoAdapter.fireTableDataChanged();
    }
  }

  /**
   * Marks the fragment hidden and stops polling, so no stats requests are made while the fragment
   * is not shown.
   */
  public void onPause(){
    mIsVisible = false;
    resetStatsPollTimer();
  }

  /**
   * Builds the General table rows as label/value pairs. With a configuration it returns four rows
   * (configuration name, server address, TLS proxy, status), and the proxy value is always the
   * common_na string. With null it returns a single status row.
   */
  private String[][] getStatus(VPNConfiguration vpnCnfg){
    String[][] statsList;
    if(vpnCnfg != null){
      statsList = new String[][]{
                {mAppContext.getString("configuration"), vpnCnfg.getDisplayName()},
                {mAppContext.getString("server"), vpnCnfg.getHostAddress()},
                {mAppContext.getString("tls_proxy"), mAppContext.getString("common_na")},
                {mAppContext.getString("status"), mAppState.getStatus()}
              };
    }else{
      statsList = new String[][]{
                {mAppContext.getString("status"), mAppState.getStatus()}
              };
    }
    return statsList;
  }

  /**
   * Starts polling only when all three conditions hold: visible, connected and a configuration
   * present. If a task already exists it is not scheduled again, so repeated CONNECTED updates
   * never produce two pollers. The terms text and the panel's visibility are still refreshed on
   * each call.
   */
  private void initStatsPollTimer(){
    if(mIsVisible && mAppState.getAppUIState() == AppState.UiState.CONNECTED && mAppState.getVpnConfig() != null){
      if(mStatsPollTimer == null){
        mLogger.logInfo(TAG, "Starting Tunnel-Stats-Poll Timer ...");
        mStatsPollTimer = new TimerTask() {
          public void run() {
            // Runs on the Timer's own thread, not on the Swing event thread.
            mAvVpnServiceManager.requestStats();
          }
        };

        byte logLevel = Util.getLogLevel(mAppContext);
        int period = STATS_POLL_INTERVAL;
        if(logLevel < LoggerConstants.LogLevel.DEBUG.value()){
          period = STATS_POLL_INTERVAL;
        }else{
          period = DSTATS_POLL_INTERVAL;
        }
        // The first request comes 1000 ms after scheduling, then repeats every 1000 or 60000 ms
        // depending on the log level.
        mTimer.schedule(mStatsPollTimer, 1000, period);
      }
      mDeviceTerms.setText(mAvVpnServiceManager.getDataPrivacyWarning());
      // The terms panel appears only when the service manager reports device authorization.
      mDeviceTermsPanel.setVisible(mAvVpnServiceManager.isDeviceAuthorization());
    }
  }

  /**
   * Cancels the task and clears the field, so the next initStatsPollTimer builds a fresh one; a
   * cancelled TimerTask cannot be scheduled again. Also hides the terms panel, which
   * initStatsPollTimer shows again.
   */
  private void resetStatsPollTimer(){
    if(mStatsPollTimer != null){
      mLogger.logInfo(TAG, "Stopping Tunnel-Stats-Poll Timer ...");
      mStatsPollTimer.cancel();
      mStatsPollTimer = null;
    }
    mDeviceTermsPanel.setVisible(false);
  }

  /**
   * Only DEFAULT and CONNECTED act; any other state leaves polling as it is. CONNECTED still goes
   * through the visibility and configuration checks in initStatsPollTimer.
   */
  public void onRecieveTunnelUpdate(AppState.UiState status){
    if(status == AppState.UiState.DEFAULT){
      resetStatsPollTimer();
    }else if(status == AppState.UiState.CONNECTED){
      initStatsPollTimer();
    }
  }

  /**
   * Receives one list per table. The work is posted to the Swing event thread with invokeLater,
   * because table models and components must be changed there.
   */
  public void onRecieveTunnelStats(ArrayList<TunnelStat> generalInfoList, ArrayList<TunnelStat> sessionInfoList, ArrayList<TunnelStat> networkInfoList,
                                   ArrayList<TunnelStat> statsInfoList, ArrayList<TunnelStat> cipherInfoList, ArrayList<TunnelStat> espCipherInfoList){

    SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          try{
            if(mGeneralInfoAdapter == null){
                return;
            }
        
            // All models are cleared first, so each call fully replaces every table, including the
            // initial empty row; a null list leaves its table empty.
            mGeneralInfoAdapter  .setRowCount(0);
            mSessionInfoAdapter  .setRowCount(0);
            mNetworkInfoAdapter  .setRowCount(0);
            mStatsInfoAdapter    .setRowCount(0);
            mCipherInfoAdapter   .setRowCount(0);
            mEspCipherInfoAdapter.setRowCount(0);
        
            if(generalInfoList != null){
                for(TunnelStat stat: generalInfoList){
                    mGeneralInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }
        
            if(sessionInfoList != null){
                for(TunnelStat stat: sessionInfoList){
                    mSessionInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }
        
            if(networkInfoList != null){
                for(TunnelStat stat: networkInfoList){
                    mNetworkInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }
        
            if(statsInfoList != null){
                for(TunnelStat stat: statsInfoList){
                    mStatsInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }

            if(cipherInfoList != null){
                for(TunnelStat stat: cipherInfoList){
                    mCipherInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }

            if(espCipherInfoList != null){
                for(TunnelStat stat: espCipherInfoList){
                    mEspCipherInfoAdapter.addRow(new String[]{stat.getName(), stat.getValue()});
                }
            }
        
            mGeneralInfoAdapter  .fireTableDataChanged();
            mSessionInfoAdapter  .fireTableDataChanged();
            mNetworkInfoAdapter  .fireTableDataChanged();
            mStatsInfoAdapter    .fireTableDataChanged();
            mCipherInfoAdapter   .fireTableDataChanged();
            mEspCipherInfoAdapter.fireTableDataChanged();
        
            // A panel is shown for any non-null list, even an empty one. A null list hides its
            // section, the General one included.
            mGeneralPanel   .setVisible(generalInfoList    != null);
            mSessionPanel   .setVisible(sessionInfoList    != null);
            mNetworkPanel   .setVisible(networkInfoList    != null);
            mStatsPanel     .setVisible(statsInfoList      != null);
            mCipherPanel    .setVisible(cipherInfoList     != null);
            mEspCipherPanel .setVisible(espCipherInfoList  != null);
          }catch(Exception e){}
        }
    });
  }

  /**
   * Refills the General table from the given configuration; passing null leaves just the status
   * row.
   */
  public void onRecieveConfigUpdate(VPNConfiguration vpnCnfg){
    mGeneralInfoAdapter.setDataVector(getStatus(vpnCnfg), new String[]{"", ""});
    mGeneralInfoAdapter.fireTableDataChanged();
  }

  /**
   * Reschedules only if polling is already running. The running task is cancelled and replaced,
   * because a cancelled TimerTask cannot be reused. The new period follows the same rule as
   * initStatsPollTimer, but uses the passed level instead of calling Util.getLogLevel.
   */
  public void onRecieveLogLevelUpdate(byte logLevel){
    if(mStatsPollTimer != null){
      mStatsPollTimer.cancel();
      mStatsPollTimer = new TimerTask() {
          public void run() {
            mAvVpnServiceManager.requestStats();
          }
        };

      int period = STATS_POLL_INTERVAL;
      if(logLevel < LoggerConstants.LogLevel.DEBUG.value()){
        period = STATS_POLL_INTERVAL;
      }else{
        period = DSTATS_POLL_INTERVAL;
      }
      mTimer.schedule(mStatsPollTimer, 1000, period);
    }
  }

  /**
   * Table model whose cells are never editable; super(1, 2) gives one empty row and two columns.
   */
  public class MyTableModel extends DefaultTableModel{
     public MyTableModel(){
       super(1, 2);
     }

     public boolean isCellEditable(int row, int column) {
       return false;
     }
  }
}
