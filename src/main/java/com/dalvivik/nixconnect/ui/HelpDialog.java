/*
 * Shows a modal help window with a section list on the left and a content page on the right, each
 * loaded as a locale-specific HTML resource. Clicking a link in either pane loads its target into
 * the content pane, and setDisplayPage jumps to a named anchor such as SECTION_FAQS. A find field
 * highlights matches in the content pane, and the Highlight All checkbox decides whether every
 * match or only the first is marked. getInstance keeps one shared dialog, and closing only hides
 * it, so the next showDialog(true) reuses the same panes after closeDialog has reset the find
 * state.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class HelpDialog extends JDialog implements HyperlinkListener,
		ActionListener, ChangeListener
{

	private JEditorPane mSectionEditorPane = null;
	private JEditorPane mContentEditorPane = null;
	private JPanel mRootPanel = null;
	/**
	 * Lazily created single instance that getInstance hands out, kept separate from dialogs built
	 * with the parent constructor.
	 */
	private static HelpDialog mInstance = null;
	private final int PREFERRED_WIDTH = 900;
	private final int PREFERRED_HEIGHT = 450;
	private JTextField mFindTextTF = null;
	private JButton mCloseButton = null;
	private JCheckBox mHightlightCKB = null;
    private static final String CLOSE_BTN_AC = "Close_Button_AC";

	/**
	 * Base URL of the content page, kept so that setDisplayPage can append a section anchor to it.
	 */
	private URL mContentFileUrl = null;

	// Sections
	public static final String SECTION_GETTING_STARTED = "gstarted";
	public static final String SECTION_CREATE_CONFIG = "cconfig";
	public static final String SECTION_EDIT_CONFIG = "econfig";
	public static final String SECTION_DELETE_CONFIG = "dconfig";
	public static final String SECTION_PROXY_SETTINGS = "proxysettings";
	public static final String SECTION_TROUBLESHOOT = "troubleshoot";
	public static final String SECTION_FAQS = "faqs";
	public static final String SECTION_GLOSSARY = "glossary";

	
	/**
	 * Synchronized so that concurrent first calls cannot each build a dialog; the instance has no
	 * owner frame, unlike one made with the parent constructor.
	 */
	public static synchronized HelpDialog getInstance()
	{
		if (mInstance == null) {
			mInstance = new HelpDialog();
		}
		return mInstance;
	}
	

	private HelpDialog()
	{
		setTitle("Help");
		setModal(true);
		buildUI();
		setProperties();
		// The checkbox only appears once the find field holds non-blank text, so it starts hidden.
		mHightlightCKB.setVisible(false);
	}
	
	
	/**
	 * The parent must be a JFrame, or the cast throws ClassCastException before the dialog is
	 * built.
	 */
	public HelpDialog(Container parent)
	{
		super((JFrame)parent, "Help", true);
		setTitle("Help");
		setModal(true);
		buildUI();
		setProperties();
		setLocationRelativeTo(parent);
		mHightlightCKB.setVisible(false);
	}
	

	public void showDialog(boolean flag)
	{
		setVisible(flag);
	}
	
	/**
	 * Clears the find text, the checkbox and all highlights before hiding, so a reopened dialog
	 * shows no stale search state.
	 */
	public void closeDialog()
	{
			mHightlightCKB.setVisible(false);
			mHightlightCKB.setSelected(false);
			mFindTextTF.setText("");
			clearHightLight();
			setVisible(false);
	}

	private void setProperties() {
		setAlwaysOnTop(true);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setResizable(false);
		setPreferredSize(new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT));
		// pack runs after setPreferredSize so the dialog takes the fixed 900x450 size.
		pack();
	}

	
	/**
	 * Adds a language suffix only for ja, ko, zh and pt: Japanese gives
	 * resources/help/sections_ja.html, while English or any other language falls back to
	 * resources/help/sections.html.
	 */
	private String getSectionPagePath()
	{
		String secPagePath = "resources/help/sections";
		
		String localeLang = Locale.getDefault().getLanguage();
		String suffix = "";
		if (localeLang != null && !(localeLang = localeLang.trim()).equals("")) {
			if(localeLang.equals("ja") || localeLang.equals("ko") || localeLang.equals("zh") || localeLang.equals("pt")) {
				suffix = "_" + localeLang;
			}
		}
		
		secPagePath = secPagePath + suffix + ".html";
		return secPagePath;
	}
	
	

	/**
	 * Uses the same language rule as getSectionPagePath: ko gives
	 * resources/help/contentframe_ko.html, and other languages get
	 * resources/help/contentframe.html.
	 */
	private String getContentPagePath()
	{
		String contentPagePath = "resources/help/contentframe";
		
		String localeLang = Locale.getDefault().getLanguage();
		String suffix = "";
		if (localeLang != null && !(localeLang = localeLang.trim()).equals("")) {
			if(localeLang.equals("ja") || localeLang.equals("ko") || localeLang.equals("zh") || localeLang.equals("pt")) {
				suffix = "_" + localeLang;		
			}
		}
		
		contentPagePath = contentPagePath + suffix + ".html";
		return contentPagePath;
	}

	
	
	
	private void buildUI()
	{
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
		mRootPanel = new JPanel();
		mRootPanel.setLayout(new BorderLayout());
		
		// Both pages are looked up on the system class loader's classpath, and getResource returns
		// null when the file is absent.
		URL sectionUrl = ClassLoader.getSystemClassLoader().getResource(getSectionPagePath());
		mContentFileUrl = ClassLoader.getSystemClassLoader().getResource(getContentPagePath());

		try {
			// Both editor panes are created only when the section page resource is found, so a
			// missing section page leaves both fields null.
			if (sectionUrl != null) {
				mSectionEditorPane = new JEditorPane();
				mSectionEditorPane.setPage(sectionUrl);
				mSectionEditorPane.setEditable(false);
				mSectionEditorPane.addHyperlinkListener(this);
				mSectionEditorPane.addKeyListener(keyListener);
				
				mSectionEditorPane.setBorder(BorderFactory.createEtchedBorder());
				mContentEditorPane = new JEditorPane();
				mContentEditorPane.setPage(mContentFileUrl);
				mContentEditorPane.setEditable(false);
				mContentEditorPane.addHyperlinkListener(this);
				mContentEditorPane.addKeyListener(keyListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		JScrollPane leftContentScrollpane = new JScrollPane();
		leftContentScrollpane.getViewport().add(mSectionEditorPane);

		JPanel leftContentPanel = new JPanel(new GridLayout(1, 1));
		leftContentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0 ,5));
		leftContentPanel.add(leftContentScrollpane);
		
		JScrollPane rightContentScrollPane = new JScrollPane(); 
		rightContentScrollPane.getViewport().add(mContentEditorPane);
		
		JSplitPane contentSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftContentPanel, rightContentScrollPane);
		contentSplitPane.setOneTouchExpandable(true);
		// Puts the divider 200 pixels in from the split pane's left inset, which gives the section
		// list its starting width.
		contentSplitPane.setDividerLocation(200
				+ contentSplitPane.getInsets().left);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mCloseButton = new JButton(I18NResourceManager.getInstance()
				.getString("Common.CLOSE"));
		mCloseButton.setActionCommand(CLOSE_BTN_AC);
		mCloseButton.addActionListener(this);
		mCloseButton.addKeyListener(keyListener);
		
		JPanel findPanel = new JPanel(new BorderLayout(5, 0));
		JLabel findLBL = new JLabel(I18NResourceManager.getInstance().getString("FIND") + ":");
		mFindTextTF = new JTextField(10);
		
		// The find field has its own listener instead of KeyHandler, so Enter there does nothing
		// and Escape still closes the dialog.
		mFindTextTF.addKeyListener(new KeyAdapter() {
			
			// Re-runs the search after every key release, so highlights follow the text as it is
			// typed; blank or whitespace-only text hides the checkbox and clears the highlights.
			public void keyReleased(KeyEvent keyEv) {
				String findText = mFindTextTF.getText();
				if (findText != null && !findText.trim().equals("")) {
					mHightlightCKB.setVisible(true);
					highLightText(mHightlightCKB.isSelected());
				} else {
					mHightlightCKB.setVisible(false);
					clearHightLight();
				}
			}

			public void keyPressed(KeyEvent ke) {
				switch (ke.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						mCloseButton.doClick();
						break;
	
					default:
						break;
				}
			}
			
		});		
		mFindTextTF.getAccessibleContext().setAccessibleName(findLBL.getText());
		// The checkbox is created after the find listener that refers to it, which works only
		// because that listener runs after construction has finished.
		mHightlightCKB = new JCheckBox(I18NResourceManager.getInstance().getString("HIGHLIGHTALL"));
		mHightlightCKB.addChangeListener(this);
		mHightlightCKB.addKeyListener(keyListener);
		findPanel.add(findLBL, BorderLayout.WEST);
		findPanel.add(mFindTextTF, BorderLayout.CENTER);
		findPanel.add(mHightlightCKB, BorderLayout.EAST);
		buttonPanel.add(findPanel, BorderLayout.WEST);
		buttonPanel.add(mCloseButton, BorderLayout.EAST);
		
		mRootPanel.add(contentSplitPane, BorderLayout.CENTER);
		mRootPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(mRootPanel);
	}

	public static void main(String[] args)
	{
		HelpDialog helpDlg = new HelpDialog();
		helpDlg.setVisible(true);
	}
	

	/**
	 * Loads the content URL with a fragment, for example contentframe.html#faqs, which makes the
	 * editor pane scroll to that anchor; any failure to load is swallowed.
	 */
	public void setDisplayPage(String section)
	{
		try {	
			String url = mContentFileUrl.toExternalForm() + "#" + section;
			mContentEditorPane.setPage(url);
		} catch (Exception e) {
		}
	}

	
	/**
	 * Links from the section list and links inside the content page are handled the same way: only
	 * ACTIVATED events (clicks) load the target URL into the content pane.
	 */
	public void hyperlinkUpdate(HyperlinkEvent hyperLnkEv)
	{
		if (hyperLnkEv.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (hyperLnkEv.getSource() == mSectionEditorPane) {
				if (hyperLnkEv instanceof HyperlinkEvent) {
					try {
						mContentEditorPane.setPage(hyperLnkEv.getURL());
					} catch (Exception e) {
					}
				}
			} else {
				if (hyperLnkEv instanceof HyperlinkEvent) {
					try {
						mContentEditorPane.setPage(hyperLnkEv.getURL());
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Shared by the panes, the Close button and the checkbox: Enter clicks a focused button or
	 * checkbox, and Escape goes through the Close button so that closeDialog resets the state.
	 */
	private class KeyHandler extends KeyAdapter
	{

		public void keyPressed(KeyEvent ke) 
		{
			switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					Object source = ke.getSource();
					if (source instanceof JButton){
						(((JButton)source)).doClick();
					}
					else if(source instanceof JCheckBox) {
						((JCheckBox)source).doClick();
					}
					break;

				case KeyEvent.VK_ESCAPE:
					mCloseButton.doClick();
					break;
	
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Applies smart case: all-lowercase text matches in any case, so "vpn" finds "VPN", while any
	 * uppercase letter makes the search case-sensitive, so "Vpn" finds only "Vpn". The text is
	 * compiled as a regular expression, so characters such as "." or "(" keep their regex meaning.
	 */
	private Pattern smartCaseCompile(String regularExpression)
    {
        boolean caseInsensitive = true;
        for (int i = 0; i < regularExpression.length(); ++i)
            if (Character.isUpperCase(regularExpression.charAt(i)))
                caseInsensitive = false;
        int flags = Pattern.MULTILINE;
        if (caseInsensitive)
            flags |= Pattern.CASE_INSENSITIVE;
        return Pattern.compile(regularExpression, flags);
    }


	public void actionPerformed(ActionEvent actEv) 
	{
		String actCmd = actEv.getActionCommand();
		if(actCmd != null && actCmd.equals(CLOSE_BTN_AC)) {
			closeDialog();
		}
	}


	/**
	 * Fires on every change to the checkbox model, including rollover and press, and each time it
	 * recomputes the highlights.
	 */
	public void stateChanged(ChangeEvent changeEv) 
	{
		if(mHightlightCKB.isSelected()) {
			highLightText(true);
		}
		else {
			highLightText(false);
		}
	}
	
	private void clearHightLight()
	{	
		Highlighter highlighter = mContentEditorPane.getHighlighter();
		highlighter.removeAllHighlights();		
	}
	
	/**
	 * The checkbox state, read at each match, decides whether every match or only the first is
	 * highlighted. Any exception, such as PatternSyntaxException from an invalid expression, is
	 * swallowed after the old highlights have been removed, so no highlights are left.
	 */
	private void highLightText(boolean allInstances)
	{
		try
		{
			Highlighter highlighter = mContentEditorPane.getHighlighter();
		    DefaultHighlighter.DefaultHighlightPainter FIND_HIGHLIGHT_PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);
		    // Remove previous highlights.
		    highlighter.removeAllHighlights();
		    String findText = mFindTextTF.getText();
		    if(findText != null && !findText.trim().equals("")) {
		    	findText = findText.trim();
			    Pattern pattern = smartCaseCompile(findText);
			    HTMLDocument document = (HTMLDocument) mContentEditorPane.getDocument();
			    
			    boolean needLoop = true;
			    // Walks the document one CONTENT run at a time, so a match that crosses a run
			    // boundary, such as text that is partly bold, is not found.
			    HTMLDocument.Iterator it = document.getIterator(HTML.Tag.CONTENT);
			    while (it.isValid()) {
			        try {
			            String fragment = document.getText(it.getStartOffset(), it.getEndOffset() - it.getStartOffset());
			            Matcher matcher = pattern.matcher(fragment);
			            while (matcher.find()) {
			                // Match offsets are relative to the fragment, so the run's start
			                // offset is added: a match at 3..6 in a run starting at 120 highlights
			                // 123..126.
			                highlighter.addHighlight(it.getStartOffset() + matcher.start(), it.getStartOffset() + matcher.end(), FIND_HIGHLIGHT_PAINTER);
			                if(!mHightlightCKB.isSelected()) {
			                	//Highlight only the first instance
			                	needLoop = false;
			                	break;
			                }
			            }
			            // Leaves the outer loop as well once the first match has been marked in
			            // single-match mode.
			            if(!needLoop)
			            {
			                break;
			            }
			        } catch (BadLocationException e) {
			            // Skip this fragment.
			        } 
                    
			        it.next();
			    }
		    }
		}
		catch(Exception ex)
	    {
	    	;
	    }
	}
}
