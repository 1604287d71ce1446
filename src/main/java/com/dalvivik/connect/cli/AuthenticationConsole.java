/*
 * Runs one console authentication exchange inside its constructor. It prints the title and
 * prompts, reads the user's answers and a numbered button choice, then sends the reply and
 * returns. The request comes from one of two sources. An IPC_Auth_Msg carries bit-flagged item
 * types and is answered with a rebuilt IPC_Auth_Msg. An Authenticator carries string-typed
 * messages, fields and named buttons and is answered with an AuthReply. Answers are stored in one
 * list per input kind, in prompt order. The reply builders walk the same items again with the same
 * branch order and take from each list by a separate index, so reading and building must stay in
 * step. End of input, or a Cancel that needs no reply, stops the session instead.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.api.AuthPrompt;
import com.dalvivik.connect.api.AuthReply;
import com.dalvivik.connect.api.Authenticator;
import com.dalvivik.connect.net.messages.IPC_Auth_Msg;
import com.dalvivik.connect.net.messages.common.IpcAuthItem;
import com.dalvivik.connect.util.AvEncryption;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.util.ArrayList;

public class AuthenticationConsole
{
    public static final String TAG = "AuthenticationConsole";

    private I18NResourceManager mI18nMgr = null;
    private AvVpnServiceManager mVpnManager = null;
    /**
     * Set only by the first constructor. When non-null it selects the IPC reply path, and
     * authPanelActionButtonClick checks it before auth.
     */
    private IPC_Auth_Msg authAckMsg = null;
    /**
     * Set only by the second constructor; it is used for the reply only when authAckMsg is null.
     */
    private Authenticator auth = null;
    /**
     * When true, any button other than a Cancel that stops the session only calls
     * notifyOnAuthSuccess: nothing is sent and no credentials are cached.
     */
    private boolean mAuthReplyNotRequired = false;
    /**
     * Decides Cancel handling: true sends a reply with result 2, false just stops the session. It
     * is set by the password-notification title or by specific prompt keys.
     */
    private boolean mAuthReplyRequiredForCancel = false;
    /**
     * Each answer list holds one entry per prompt of its kind, in display order, including null
     * entries from end of input, so later entries keep their positions.
     */
    private ArrayList<String> mAuthPlainTextInputTFList = null;
    /**
     * Passwords stay as char arrays from readPassword until a reply is built.
     */
    private ArrayList<char[]> mAuthPasswdFieldList = null;
    private ArrayList<String> mAuthSelectFieldCMBList = null;
    private ArrayList<String> mAuthRadioList = null;
    private String loggedUser = null;
    /**
     * Several flagged passwords are joined with "###": answers a, b, b give "a###b###b", which
     * authPanelActionButtonClick splits again.
     */
    private String loggedPass = null;
    private String loggedDomain = null;

    public AuthenticationConsole(AvVpnServiceManager vpnManager, IPC_Auth_Msg ipcMsg, boolean authReplyNotRequired)
    {
        mI18nMgr = I18NResourceManager.getInstance();

        mVpnManager = vpnManager;
        authAckMsg = ipcMsg;
        mAuthReplyNotRequired = authReplyNotRequired;

        mAuthPlainTextInputTFList = new ArrayList<String>();
        mAuthPasswdFieldList = new ArrayList<char[]>();
        mAuthSelectFieldCMBList = new ArrayList<String>();
        mAuthRadioList = new ArrayList<String>();

        // buildUI performs the whole exchange, including sending the reply or stopping the
        // session, before the constructor returns.
        buildUI();
    }

    public AuthenticationConsole(AvVpnServiceManager vpnManager, Authenticator auth, boolean authReplyNotRequired)
    {
        mI18nMgr = I18NResourceManager.getInstance();

        mVpnManager = vpnManager;
        this.auth = auth;
        mAuthReplyNotRequired = authReplyNotRequired;

        mAuthPlainTextInputTFList = new ArrayList<String>();
        mAuthPasswdFieldList = new ArrayList<char[]>();
        mAuthSelectFieldCMBList = new ArrayList<String>();
        mAuthRadioList = new ArrayList<String>();

        // buildNUI likewise completes the exchange before the constructor returns.
        buildNUI();
    }

    private void buildUI()
    {
        CLIUtil.emptyLine();

        // With no message, only a blank line is printed; no reply is sent and the session is not
        // stopped.
        if(authAckMsg == null)
        {
            return;
        }

        // A password-notification title means Cancel must be answered with a reply rather than by
        // stopping the session.
        if(authAckMsg.getTitle().equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
        {
            mAuthReplyRequiredForCancel = true;
        }

        String title = GUIUtil.makeTitle(authAckMsg.getTitle());
        // The assignment inside the condition also trims the shown title; a null or blank result
        // falls back to the localized default title.
        if(title == null || (title = title.trim()).equals(""))
        {
            title = mI18nMgr.getString("IDS_AUTHENTICATION_DIALOG_TITLE");
        }
        CLIUtil.displayText(title);
        CLIUtil.emptyLine();

        IpcAuthItem authItem = null;
        IpcAuthItem[] authItems = authAckMsg.getAuthItems();
        if(authItems != null)
        {
            for(int i = 0; i < authItems.length; ++i)
            {
                authItem = authItems[i];
                if(authItem == null)
                {
                    continue;
                }

                long authItemType = authItem.getType();
                // The flag checks run in order and the first match wins, so type 3 is read as
                // plain text, not as a password.
                if((authItemType & 1L) == 1L)
                {
                    // we have plain text input type
                    String prompt = GUIUtil.makePrompt(authItem.getPrompt());
                    // A null from end of input is still stored; the reply builder skips it but
                    // still advances its index, keeping later answers aligned.
                    String value = CLIUtil.readInput(prompt);
                    mAuthPlainTextInputTFList.add(value);
                }
                else if((authItemType & 2L) == 2L)
                {
                    // we have password input type
                    String prompt = GUIUtil.makePrompt(authItem.getPrompt());
                    char[] passwd = CLIUtil.readPassword(prompt);
                    mAuthPasswdFieldList.add(passwd);
                }
                else if((authItemType & 8L) == 8L)
                {
                    // we have select combo
                    String prompt = GUIUtil.makePrompt(authItem.getPrompt());
                    String value = CLIUtil.readInput(prompt);
                    mAuthSelectFieldCMBList.add(value);
                }
                else if(((authItemType & 0x20L) == 0x20L) ||
                        ((authItemType & 0x80000L) == 0x80000L))
                {
                    // checkbox options are not supported, so ignore them
                    continue;
                }
                else
                {
                    // Any other item type is shown as a message; a null from makePrompt shows
                    // nothing.
                    String message = GUIUtil.makePrompt(authItem.getPrompt());
                    if(message != null)
                    {
                        // Cancel for this prompt has to be sent as an auth reply
                        if(authItem.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE"))
                        {
                            mAuthReplyRequiredForCancel = true;
                        }

                        CLIUtil.displayText(message);
                        CLIUtil.emptyLine();
                    }
                }
            }//end-for
        }

        CLIUtil.emptyLine();

        // nOptions counts printed buttons, and nList holds each button's key in the same order, so
        // choice n maps to nList.get(n - 1).
        int nOptions = 0;
        ArrayList<String> nList = new ArrayList<String>();
        long buttons  = authAckMsg.getButtons();

        // Buttons are listed in a fixed order (OK, Continue, Cancel, Accept, Decline), whatever
        // the bit order. For example, buttons 0x13 prints 1.OK, 2.Continue, 3.Cancel.
        if((buttons & 1L) == 1L)
        {
            CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.OK"));
            nList.add("Common.OK");
        }

        if((buttons & 0x10L) == 0x10L)
        {
            CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.CONTINUE"));
            nList.add("Common.CONTINUE");
        }

        if((buttons & 2L) == 2L)
        {
            CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.CANCEL"));
            nList.add("Common.CANCEL");
        }

        if((buttons & 0x80L) == 0x80L)
        {
            CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.ACCEPT"));
            nList.add("Common.ACCEPT");
        }

        if((buttons & 0x100L) == 0x100L)
        {
            CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.DECLINE"));
            nList.add("Common.DECLINE");
        }

        int choice = -1;
        do
        {
            String option = CLIUtil.readInput("Enter your choice [1]:");
            // End of input stops the session and returns without sending any reply.
            if(option == null)
            {
                mVpnManager.stopSession();
                return;
            }
            try
            {
                choice = Integer.parseInt(option);
            }
            catch (NumberFormatException e)
            {
                // readInput has already trimmed the line, so " 2 " parses as 2. An empty line
                // selects the default 1; text such as "abc" becomes -1, is rejected and asks
                // again.
                choice = option.isEmpty()? 1 : -1;
            }

            if(choice < 1 || choice > nOptions)
            {
                CLIUtil.showErrorDialog("Invalid input, please try again.");
                CLIUtil.sleep(200);
            }
        }
        while(choice < 1 || choice > nOptions);

        String buttonName = nList.get(choice-1);
        if(buttonName.equals("Common.OK"))
        {
            // Each dlgResult passed here is the same bit that caused the button to be shown.
            authPanelActionButtonClick(1L, "ok");
        }
        else if(buttonName.equals("Common.CONTINUE"))
        {
            authPanelActionButtonClick(0x10L, "continue");
        }
        else if(buttonName.equals("Common.CANCEL"))
        {
            // Cancel is sent as a reply only when the title or a prompt required it; otherwise the
            // session is simply stopped.
            if(mAuthReplyRequiredForCancel)
            {
                authPanelActionButtonClick(2L, "cancel");
            }
            else
            {
                mVpnManager.stopSession();
            }
        }
        else if(buttonName.equals("Common.ACCEPT"))
        {
            authPanelActionButtonClick(0x80L, "accept");
        }
        else if(buttonName.equals("Common.DECLINE"))
        {
            authPanelActionButtonClick(0x100L, "decline");
        }
    }

    private void buildNUI()
    {
        CLIUtil.emptyLine();

        if(auth == null)
        {
            return;
        }

        // Same notification rule as buildUI: Cancel must then be sent as a reply.
        if(auth.getTitle().equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
        {
            mAuthReplyRequiredForCancel = true;
        }

        String title = GUIUtil.makeTitle(auth.getTitle());
        if(title == null || (title = title.trim()).equals(""))
        {
            title = mI18nMgr.getString("IDS_AUTHENTICATION_DIALOG_TITLE");
        }
        CLIUtil.displayText(title);
        CLIUtil.emptyLine();

        for(AuthPrompt authMessage : auth.getMessages())
        {
            // Types are matched by substring. Qrcode messages are skipped, and url messages print
            // their raw prompt without makePrompt and never set the Cancel flag.
            if(authMessage.getType().contains("qrcode"))
            {
                continue;
            }
            else if(authMessage.getType().contains("image") && authMessage.getType().contains("url"))
            {
                CLIUtil.displayText(authMessage.getPrompt());
                continue;
            }
            else if(authMessage.getType().contains("url"))
            {
                CLIUtil.displayText(authMessage.getPrompt());
                continue;
            }

            String message = GUIUtil.makePrompt(authMessage.getPrompt());
            if(message == null)
            {
                continue;
            }

            // Cancel for these prompts has to be sent as an auth reply
            if(authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE") ||
                    authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED") ||
                    authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED_WITH_CODE") ||
                    authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_PHONED") ||
                    authMessage.getPrompt().startsWith("IDS_AUTHENTICATION_MESSAGE_DUO_SMS") ||
                    authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_MOB_PASSCODE") ||
                    authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_HW_TOKEN") ||
                    authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_BATCH_SMS") ||
                    authMessage.getPrompt().equals("IDS_AUTHENTICATION_MESSAGE_DUO_BYPASSCODE"))
            {
                mAuthReplyRequiredForCancel = true;
            }

            CLIUtil.displayText(message);
            CLIUtil.emptyLine();
        }

        int nOptions = 0;
        ArrayList<String> nList = new ArrayList<String>();

        // Stays 0 unless a radio field's type contains "default"; an empty entry then gives 0,
        // which is rejected, so a number must be typed.
        int defaultOption = 0;
        for(AuthPrompt authPrompt : auth.getFields())
        {
            String prompt = null;
            // Select and radio fields get no prompt text here; radio fields print their own
            // numbered label below.
            if(!authPrompt.getType().contains("select") && !authPrompt.getType().contains("radio"))
            {
                prompt = GUIUtil.makePrompt(authPrompt.getPrompt());
            }
            // The branch order matters for substring types: a type containing both "text" and
            // "password" is read as text, and "select-one" must be tested before plain "select".
            if(authPrompt.getType().contains("text"))
            {
                // we have plain text input type
                String value = CLIUtil.readInput(prompt);
                mAuthPlainTextInputTFList.add(value);
            }
            else if(authPrompt.getType().contains("password"))
            {
                // we have password input type
                char[] passwd = CLIUtil.readPassword(prompt);
                mAuthPasswdFieldList.add(passwd);
            }
            else if(authPrompt.getType().contains("select-one"))
            {
                // we have select combo
                String value = CLIUtil.readInput(prompt);
                mAuthSelectFieldCMBList.add(value);
            }
            else if(authPrompt.getType().contains("select"))
            {
                // multi-select values are not supported
                continue;
            }
            else if(authPrompt.getType().contains("radio"))
            {
                // Radio fields are numbered in order, and nList keeps each one's getText value,
                // which becomes the reply. For example, choosing 2 stores the second radio field's
                // text.
                nOptions++;
                CLIUtil.displayText(nOptions + "." + GUIUtil.makePrompt(authPrompt.getPrompt()));
                nList.add(authPrompt.getText());

                if(authPrompt.getType().contains("default"))
                {
                    defaultOption = nOptions;
                }
            }
        }

        // Exactly one radio value is stored, and only when at least one radio field exists.
        if(nOptions > 0)
        {
            int choice = -1;
            do
            {
                String option = CLIUtil.readInput("Enter your choice [" + defaultOption + "]:");
                if(option == null)
                {
                    mVpnManager.stopSession();
                    return;
                }
                try
                {
                    choice = Integer.parseInt(option);
                }
                catch (NumberFormatException e)
                {
                    // An empty entry takes the default radio option rather than 1.
                    choice = option.isEmpty()? defaultOption : -1;
                }

                if(choice < 1 || choice > nOptions)
                {
                    CLIUtil.showErrorDialog("Invalid input, please try again.");
                    CLIUtil.sleep(200);
                }
            }
            while(choice < 1 || choice > nOptions);

            mAuthRadioList.add(nList.get(choice-1));
        }

        CLIUtil.emptyLine();

        // nList and nOptions are reset so the button menu numbers start at 1 again.
        nOptions = 0;
        nList.clear();
        for(String buttonName : auth.getButtons())
        {
            // "primary" and "transient" never appear as selectable options.
            if(buttonName.equals("primary") || buttonName.equals("transient"))
            {
                continue;
            }

            // Every other name is added to nList, but only known names print a line; an unknown
            // name is taken out again so that the numbers match the list indexes.
            nList.add(buttonName);
            if(buttonName.equals("ok"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.OK"));
            }
            else if(buttonName.equals("change"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("IDS_AUTHENTICATION_PROMPT_PASSWORD_CHANGE"));
            }
            else if(buttonName.equals("continue"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.CONTINUE"));
            }
            else if(buttonName.equals("cancel"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.CANCEL"));
            }
            else if(buttonName.equals("accept"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.ACCEPT"));
            }
            else if(buttonName.equals("decline"))
            {
                CLIUtil.displayText(++nOptions + "." + mI18nMgr.getString("Common.DECLINE"));
            }
            else
            {
                nList.remove(nList.size() - 1);
            }
        }

        int choice = -1;
        do
        {
            // An empty entry picks the first listed button.
            String option = CLIUtil.readInput("Enter your choice [1]:");
            if(option == null)
            {
                mVpnManager.stopSession();
                return;
            }
            try
            {
                choice = Integer.parseInt(option);
            }
            catch (NumberFormatException e)
            {
                choice = option.isEmpty()? 1 : -1;
            }

            if(choice < 1 || choice > nOptions)
            {
                CLIUtil.showErrorDialog("Invalid input, please try again.");
                CLIUtil.sleep(200);
            }
        }
        while(choice < 1 || choice > nOptions);

        // "ok" replies with result 1 and "cancel" with 2 or stops the session. Every other listed
        // name (change, continue, accept, decline) also replies with result 1 and carries its own
        // name as the button.
        String buttonName = nList.get(choice-1);
        if(buttonName.equals("ok"))
        {
            authPanelActionButtonClick(1L, buttonName);
        }
        else if(buttonName.equals("cancel"))
        {
            if(mAuthReplyRequiredForCancel)
            {
                authPanelActionButtonClick(2L, buttonName);
            }
            else
            {
                mVpnManager.stopSession();
            }
        }
        else
        {
            authPanelActionButtonClick(1L, buttonName);
        }
    }

    /**
     * Sends the reply built from the stored answers on whichever source path is set, then caches
     * credentials. Caching must come after building, because building fills loggedUser, loggedPass
     * and loggedDomain.
     */
    private void authPanelActionButtonClick(long dlgResult, String button)
    {
        if(mAuthReplyNotRequired)
        {
            // no auth reply needed, only report success
            mVpnManager.notifyOnAuthSuccess();
        }
        else
        {
            // Stays empty when neither source is set, so the notification branch below cannot
            // match.
            String title = "";
            if(authAckMsg != null)
            {
                // The reply built next copies the request's type, title, realm, buttons, item
                // count and sync ID, replacing only the result and the item values.
                title = authAckMsg.getTitle();

                // IPC message based auth
                IPC_Auth_Msg authReqMsg = new IPC_Auth_Msg(
                        authAckMsg.getType(),
                        authAckMsg.getTitle(),
                        authAckMsg.getRealm(),
                        authAckMsg.getButtons(),
                        dlgResult,
                        authAckMsg.getAuthItemCount(),
                        getAuthInfoWithUserInputs(),
                        authAckMsg.getSyncID());

                mVpnManager.sendMessage((byte) 5, authReqMsg);
            }
            else if(auth != null)
            {
                title = auth.getTitle();

                // Authenticator based auth
                AuthReply authReply = getAuthReplyWithUserInputs();
                // The chosen button name travels with the reply, so several names can share result
                // 1 on this path.
                authReply.setButton(button);
                mVpnManager.sendAuthentication(authReply);
            }

            // A username recorded during reply building takes priority; the new-password check
            // runs only when none was recorded.
            if(loggedUser != null && !loggedUser.equals(""))
            {
                mVpnManager.cacheCredentials(loggedUser, loggedPass, loggedDomain);
            }
            else if(title.equals("IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION"))
            {
                // For example, "a###b###b" splits into three parts whose last two match, so "b" is
                // cached. Two differing parts, or a count other than three, caches nothing.
                String[] pwds = (loggedPass != null)? loggedPass.split("###") : null;
                if(pwds != null && pwds.length == 3 && pwds[1].equals(pwds[2]))
                {
                    mVpnManager.cacheNewPassword(pwds[1]);
                }
            }
        }
    }

    /**
     * Writes the stored answers into the request's items, then rebuilds each non-null item as a
     * new IpcAuthItem from its own fields. It returns the request's own array, now holding the
     * rebuilt items.
     */
    private IpcAuthItem[] getAuthInfoWithUserInputs()
    {
        int plainTextListIndex = 0;
        int passListIndex = 0;
        int selectListIndex = 0;
        char[] passwd = null;
        String pass = null;
        String text = null;
        String select = null;
        byte itemCount = authAckMsg.getAuthItemCount();
        IpcAuthItem authItem = null;
        IpcAuthItem[] authItems = authAckMsg.getAuthItems();
        if(authItems != null)
        {
            // The loop is bounded by getAuthItemCount, not by the array length.
            for(int i = 0; i < itemCount; ++i)
            {
                authItem = authItems[i];
                if(authItem == null)
                {
                    continue;
                }

                long authItemType = authItem.getType();
                if((authItemType & 1L) == 1L)
                {
                    // we have plain text input type
                    if(plainTextListIndex < mAuthPlainTextInputTFList.size())
                    {
                        // The index advances even for a null answer, so the next text item still
                        // gets its own answer.
                        text = mAuthPlainTextInputTFList.get(plainTextListIndex++);
                        if(text != null)
                        {
                            authItem.setValue(text);
                            // A text item flagged 0x10000 also records its value as loggedUser; if
                            // several are flagged, the last one wins.
                            if((authItemType & 0x10000L) == 0x10000L)
                            {
                                loggedUser = authItem.getValue();
                            }
                        }
                    }
                }
                else if((authItemType & 2L) == 2L)
                {
                    if(passListIndex < mAuthPasswdFieldList.size())
                    {
                        passwd = mAuthPasswdFieldList.get(passListIndex++);
                        if(passwd != null)
                        {
                            // we have password input type
                            authItem.setValue(AvEncryption.encryptAES128(passwd, mVpnManager.getTunnelID()));

                            if((authItemType & 0x20000L) == 0x20000L)
                            {
                                pass = String.valueOf(passwd);
                                if(loggedPass == null)
                                {
                                    loggedPass = pass;
                                }
                                else
                                {
                                    loggedPass += "###" + pass;
                                }
                            }
                        }
                    }
                }
                else if((authItemType & 8L) == 8L)
                {
                    // we have domain list
                    if(selectListIndex < mAuthSelectFieldCMBList.size())
                    {
                        select = mAuthSelectFieldCMBList.get(selectListIndex++);
                        if(select != null)
                        {
                            authItem.setValue(select);
                            // selectListIndex has already been incremented, so only the first
                            // select answer becomes loggedDomain.
                            if(selectListIndex == 1)
                            {
                                loggedDomain = authItem.getValue();
                            }
                        }
                    }
                }

                // Null items were skipped by continue and stay null; items with no stored answer
                // are rebuilt with their existing value.
                authItems[i] = new IpcAuthItem(authItems[i].getType(), authItems[i].getPrompt(),
                        authItems[i].getValue(), authItems[i].getMaxSize(), authItems[i].getIsInput());
            }
        }

        return authItems;
    }

    /**
     * Builds one reply string per answered field, in field order. Fields with a null answer or an
     * unsupported type add nothing, and passwords are added as plain strings.
     */
    private AuthReply getAuthReplyWithUserInputs()
    {
        int plainTextListIndex = 0;
        int passListIndex = 0;
        int selectListIndex = 0;
        int radioListIndex = 0;
        char[] passwd = null;
        String pass = null;
        String text = null;
        String select = null;
        String radio = null;
        AuthReply authReply = new AuthReply();
        authReply.setReplies(new ArrayList<String>());
        for(AuthPrompt authPrompt : auth.getFields())
        {
            // Uses the same branch order as buildNUI, so each list is consumed by the same fields
            // that filled it.
            if(authPrompt.getType().contains("text"))
            {
                // we have plain text input type
                if(plainTextListIndex < mAuthPlainTextInputTFList.size())
                {
                    text = mAuthPlainTextInputTFList.get(plainTextListIndex++);
                    if(text != null)
                    {
                        authReply.getReplies().add(text);
                        // A username-marked text field sets loggedUser; if several are marked, the
                        // last one wins.
                        if(authPrompt.getType().contains("is-username"))
                        {
                            loggedUser = text;
                        }
                    }
                }
            }
            else if(authPrompt.getType().contains("password"))
            {
                if(passListIndex < mAuthPasswdFieldList.size())
                {
                    passwd = mAuthPasswdFieldList.get(passListIndex++);
                    if(passwd != null)
                    {
                        // we have password input type
                        authReply.getReplies().add(String.valueOf(passwd));
                        // Only password fields marked is-password are appended to loggedPass,
                        // joined with "###".
                        if(authPrompt.getType().contains("is-password"))
                        {
                            pass = String.valueOf(passwd);
                            if(loggedPass == null)
                            {
                                loggedPass = pass;
                            }
                            else
                            {
                                loggedPass += "###" + pass;
                            }
                        }
                    }
                }
            }
            else if(authPrompt.getType().contains("select-one"))
            {
                // we have domain list
                if(selectListIndex < mAuthSelectFieldCMBList.size())
                {
                    select = mAuthSelectFieldCMBList.get(selectListIndex++);
                    if(select != null)
                    {
                        authReply.getReplies().add(select);
                        // Only the first select-one answer becomes loggedDomain.
                        if(selectListIndex == 1)
                        {
                            loggedDomain = select;
                        }
                    }
                }
            }
            else if(authPrompt.getType().contains("radio"))
            {
                // we have radio choice
                if(radioListIndex < mAuthRadioList.size())
                {
                    radio = mAuthRadioList.get(radioListIndex++);
                    if(radio != null)
                    {
                        authReply.getReplies().add(radio);
                    }
                }
            }
        }

        return authReply;
    }
}
