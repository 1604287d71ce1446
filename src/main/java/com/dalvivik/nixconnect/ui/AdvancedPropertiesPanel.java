/*
 * Settings panel with two transport checkboxes, a three-position network mode slider and a
 * free-text list of addresses shown under the no-VPN label. Checkbox and slider changes are
 * written to the context's default SharedPreferences straight away via actionPerformed and
 * stateChanged, whereas the address list is parsed and saved only when a caller invokes
 * saveUserRules. The constructor fills the label and tooltip arrays before buildUI and setDefaults
 * because both index them by slider position.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.util.Address;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AdvancedPropertiesPanel extends JPanel implements ActionListener, ChangeListener {

    private static final String TAG = "AdvancedPropertiesPanel";
    private final Logger mLogger = Logger.getInstance();

    private JCheckBox           mUseCompression = null;
    private JCheckBox           mUseESP = null;
    private JSlider mNetwork = null;
    private JLabel  mNetworkLbl = null;
    private JTextArea mUserRulesTA = null;
    private Context                mAppContext = null;
    private KeyListener         mKeyListener = null;
    private I18NResourceManager mI18NMgr = null;

    /**
     * Indexed by slider value 0 to 2 in the order default, local, remote; ncrTooltip follows the
     * same order.
     */
    private String 	ncrText[];
    private String 	ncrTooltip[];

    public AdvancedPropertiesPanel(Context context, KeyListener keyListener) {
        mI18NMgr = I18NResourceManager.getInstance();
        // The three entries match the slider range 0 to 2 set in buildUI; adding a mode means
        // growing both arrays and the slider maximum together, or lookups run past the end.
        ncrText = new String[] {
                mI18NMgr.getString( "AdvancedPanel.NET.DEFAULT" ),
                mI18NMgr.getString( "AdvancedPanel.NET.LOCAL" ),
                mI18NMgr.getString( "AdvancedPanel.NET.REMOTE" ),
        };

        ncrTooltip = new String[] {
                mI18NMgr.getString( "AdvancedPanel.NET.ADMINCNFG.Text" ),
                mI18NMgr.getString( "AdvancedPanel.NET.LOCALCNFG.Text" ),
                mI18NMgr.getString( "AdvancedPanel.NET.REMOTECNFG.Text" )
        };

        mAppContext = context;
        mKeyListener = keyListener;
        buildUI();
        // setDefaults must follow buildUI since it writes into the components; checkbox
        // setSelected fires no action event, so loading the checkboxes saves nothing back.
        setDefaults();
    }

    private void buildUI() {
        addKeyListener(mKeyListener);

        JPanel transPanel = new JPanel();
        TitledBorder title = BorderFactory.createTitledBorder(
                mI18NMgr.getString( "AdvancedPanel.TRANS.TITLE.Text" ));
        // The bold title font is derived only when the look and feel defines TitledBorder.font;
        // otherwise the border keeps its default title font.
        Font font = UIManager.getDefaults().getFont("TitledBorder.font");

        if (font != null)
            title.setTitleFont(font.deriveFont(Font.BOLD));

        // A 10-pixel empty inset below the titled border separates this group from the one
        // underneath.
        transPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), title));
        transPanel.setLayout(new BoxLayout(transPanel, BoxLayout.Y_AXIS));

        mUseCompression = new JCheckBox(mI18NMgr.getString( "AdvancedPanel.USE.COMPRESSION.Text" ));
        // Placeholder state only; setDefaults overwrites it with the stored value.
        mUseCompression.setSelected(true);
        mUseCompression.addActionListener(this);
        mUseCompression.addKeyListener(mKeyListener);

        mUseESP = new JCheckBox(mI18NMgr.getString( "AdvancedPanel.USE.ESP.Text" ));
        mUseESP.setSelected(true);
        mUseESP.addActionListener(this);
        mUseESP.addKeyListener(mKeyListener);

        transPanel.add(mUseCompression);
        transPanel.add(mUseESP);

        JPanel netPanel = new JPanel();
        title = BorderFactory.createTitledBorder(mI18NMgr.getString( "AdvancedPanel.NET.TITLE.Text" ));
        font = UIManager.getDefaults().getFont("TitledBorder.font");

        if (font != null)
            title.setTitleFont(font.deriveFont(Font.BOLD));

        netPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0), title));
        netPanel.setLayout(new BoxLayout(netPanel, BoxLayout.Y_AXIS));
        Box ncrBox = Box.createHorizontalBox();
        ncrBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        ncrBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mNetwork = new JSlider(JSlider.HORIZONTAL, 0, 2, 0);
        mNetwork.setBackground(getBackground());
        // Minimum, preferred and maximum are pinned to one size so the horizontal Box cannot
        // stretch the slider across the row.
        mNetwork.setPreferredSize(new Dimension(250, 25));
        mNetwork.setMinimumSize(new Dimension(250, 25));
        mNetwork.setMaximumSize(new Dimension(250, 25));
        mNetwork.setToolTipText(ncrTooltip[0]);
        mNetwork.addChangeListener(this);
        mNetworkLbl = new JLabel(ncrText[0]);
        ncrBox.add(mNetwork);
        ncrBox.add(Box.createRigidArea(new Dimension(20, 0)));
        ncrBox.add(mNetworkLbl);

        Box userRulesBox = Box.createVerticalBox();
        userRulesBox.setAlignmentY(Component.TOP_ALIGNMENT);
        userRulesBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel noVpnLBL = new JLabel(
                mI18NMgr.getString( "AdvancedPanel.LABEL.NOVPN.Text" ));
        noVpnLBL.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel noVpnExampleLBL = new JLabel();
        noVpnExampleLBL.setAlignmentX(Component.RIGHT_ALIGNMENT);
        String example = mI18NMgr.getString( "ProxyConfigPanel.LABEL.NOPROXY_EXAMPLE.Text" ) + ":";
        // The sample addresses are fixed HTML italics after the localized prefix and show both
        // accepted forms, a single address and an address with a slash subnet.
        String exampleMsg = "<html><i>" + example + " 10.0.0.1, 192.168.1.0/24" + "</i></html>";
        font = noVpnExampleLBL.getFont();
        // The example label is two points smaller than the label's default font.
        font = font.deriveFont(font.getSize() - 2);
        noVpnExampleLBL.setFont(font);
        noVpnExampleLBL.setText(exampleMsg);
        JPanel msgPanel = new JPanel(new BorderLayout());
        msgPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        msgPanel.add(noVpnLBL, BorderLayout.BEFORE_LINE_BEGINS);
        msgPanel.add(noVpnExampleLBL, BorderLayout.AFTER_LINE_ENDS);
        // Four rows by thirty columns, wrapping at word boundaries so long comma-separated lists
        // stay readable.
        mUserRulesTA = new JTextArea(4, 30);
        mUserRulesTA.setLineWrap(true);
        mUserRulesTA.setWrapStyleWord(true);
        JScrollPane jsp = new JScrollPane(mUserRulesTA);
        jsp.setAlignmentX(Component.LEFT_ALIGNMENT);
        userRulesBox.add(msgPanel);
        userRulesBox.add(Box.createRigidArea(new Dimension(0, 5)));
        userRulesBox.add(jsp);

        netPanel.add(ncrBox);
        netPanel.add(userRulesBox);

        setLayout(new BorderLayout());
        add(transPanel, BorderLayout.NORTH);
        add(netPanel, BorderLayout.CENTER);
    }

    private void setDefaults() {
        mUseCompression.setSelected(Util.isCompressionEnabled(mAppContext));
        mUseESP.setSelected(Util.isESPEnabled(mAppContext));

        mNetwork.setValue(Util.getNCRMode(mAppContext));
        // Label and tooltip are set explicitly because setValue fires stateChanged only when the
        // value actually changes, e.g. not when the stored mode is 0; when it does fire,
        // saveNCRMode rewrites the same value.
        mNetwork.setToolTipText(ncrTooltip[mNetwork.getValue()]);
        mNetworkLbl.setText(ncrText[mNetwork.getValue()]);

        mUserRulesTA.setText(Util.getUserRules(mAppContext));
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();
        // Both checkboxes share this listener; the source's identity picks the preference key,
        // "Compression" or "ESP", and the new state is saved at once.
        if(obj == mUseCompression) {
            saveTransportPreference("Compression", mUseCompression.isSelected());
        } else if(obj == mUseESP) {
            saveTransportPreference("ESP", mUseESP.isSelected());
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Called on every value change, including while the thumb is dragged, so label, tooltip
        // and stored mode all follow the current position.
        mNetwork.setToolTipText(ncrTooltip[mNetwork.getValue()]);
        mNetworkLbl.setText(ncrText[mNetwork.getValue()]);
        saveNCRMode();
    }

    /**
     * Each call opens its own editor and commits a single key.
     */
    private void saveTransportPreference(String key, boolean value) {
        SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    private void saveNCRMode() {
        // Narrowed to byte and widened back by putInt; lossless for the slider's range 0 to 2.
        byte ncrMode = (byte) mNetwork.getValue();
        SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("NCRMode", ncrMode);
        editor.commit();
    }

    /**
     * Not triggered by typing in the text area; the stored rules change only when a caller invokes
     * this method.
     */
    public void saveUserRules() {
        ArrayList<String> addressList = new ArrayList<String>();
        String[] resources = mUserRulesTA.getText().split("[\\n,]");

        for(String resource : resources) {
            // Empty tokens from adjacent separators are skipped; trailing empty tokens are already
            // dropped by split.
            if(!resource.isEmpty()) {
                Address address = null;

                try {
                    // A slash selects subnet parsing and stores the toStringWithSubnetMask form;
                    // otherwise the entry is parsed as one address and stored via getAddr.
                    if(resource.contains("/")) {
                        address = Address.parseAddrSlashSubnetString(resource);
                        addressList.add(address.toStringWithSubnetMask());
                    } else {
                        address = new Address(resource);
                        addressList.add(address.getAddr());
                    }
                } catch(Exception ex) {
                    // An entry that fails to parse is logged and left out, while the remaining
                    // entries are still saved.
                    mLogger.logError(TAG, ex.toString());
                }
            }
        }

        SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        // Entries are rejoined with commas and overwrite the previous value; if none parse, an
        // empty string is stored.
        editor.putString("UserRules", String.join(",", addressList));
        editor.commit();
    }
}
