/*
 * Declares the string keys that the user interface uses to look up its displayed text, so that
 * code refers to a named constant and not a literal. The class holds only static final fields and
 * no methods, so nothing runs in a set order and no state changes after class initialisation. Key
 * styles are mixed: dotted "Panel.PART.Text" keys, bare upper-case keys, lower-case keys that
 * repeat the field name, and IDS_ keys. TOKEN_IDS_STRINGS at the end gathers most of the IDS_ keys
 * into a single array.
 */
package com.dalvivik.nixconnect.i18n;

/**
 * Each field is read through the class name, for example I18NConstants.COMMON_STR_OK. Every String
 * field is a compile-time constant, so the Java compiler copies its literal into each class that
 * uses it. After a key's text changes, those classes must be recompiled, or they keep the old
 * literal. Equal literals are interned, so two constants holding the same text are the same String
 * object. A string switch also cannot use two of them as case labels.
 */
public class I18NConstants
{
    /**
     * These keys are also held by SYSTRAY_MI_CONNECT_TEXT and SYSTRAY_MI_DISCONNECT_TEXT below.
     * The system tray menu items and any other use of these constants therefore resolve to one
     * shared entry. Changing the text behind "Common.CONNECT" changes every place that shows it.
     */
    public static final String COMMON_STR_CONNECT        = "Common.CONNECT";
    public static final String COMMON_STR_DISCONNECT     = "Common.DISCONNECT";
    public static final String COMMON_STR_CANCEL         = "Common.CANCEL";
    /**
     * LOGDLG_BTN_CLOSE_TEXT further down holds the same "Common.CLOSE" key. The log dialog's close
     * button and every other user of this constant share one entry.
     */
    public static final String COMMON_STR_CLOSE          = "Common.CLOSE";

    /**
     * These four keys sit together, but the shown code does not join them: each is looked up on
     * its own. COMMON_STR_IPADDR holds "Common.IPADDRESS", which is not spelled like the field
     * name. Search resource files for that value, because the constant's name will not be found
     * there.
     */
    public static final String COMMON_STR_ENTERVALID     = "Common.ENTERVALID";
    public static final String COMMON_STR_HOSTNAME       = "Common.HOSTNAME";
    public static final String COMMON_STR_IPADDR         = "Common.IPADDRESS";
    /**
     * Seven fields in this class hold "Common.PORT": this one, the five
     * PROXYPANL_LBL_*PRXY_PORT_TEXT fields, and PROXYPANL_PORT. All seven are one key, so the same
     * port label text appears wherever any of them is used. To give one place its own wording,
     * that field needs a new, distinct value.
     */
    public static final String COMMON_STR_PORT           = "Common.PORT";

    /**
     * "Common.DELETE" is a different string from "common_delete" further down, which differs in
     * case and separator. The two therefore name separate entries, and editing one leaves the
     * other as it was.
     */
    public static final String COMMON_STR_DELETE         = "Common.DELETE";
    public static final String COMMON_STR_SELECT         = "Common.SELECT"; // keys starting with 'Common' generic strings used appwide
    /**
     * The same split applies to "Common.OK" and "common_ok", "Common.CANCEL" and "common_cancel",
     * "Common.CONTINUE" and "common_continue", and the accept and decline pairs. Each pair is two
     * independent keys, even though the field names suggest the same word.
     */
    public static final String COMMON_STR_OK             = "Common.OK";
    public static final String COMMON_STR_CHOOSE         = "Common.CHOOSE";
    public static final String COMMON_STR_DISMISS        = "Common.DISMISS";
    public static final String COMMON_STR_CONTINUE       = "Common.CONTINUE";
    public static final String COMMON_STR_ACCEPT         = "Common.ACCEPT";
    public static final String COMMON_STR_DECLINE        = "Common.DECLINE";
    /**
     * These generic username and password keys are separate from
     * IDS_AUTHENTICATION_PROMPT_USERNAME and IDS_PROXY_AUTH_PROMPT_USERNAME, and from their
     * password counterparts. A dialog shows whichever text sits behind the key it passes.
     */
    public static final String COMMON_STR_USERNAME       = "Common.USERNAME";
    public static final String COMMON_STR_PASSWORD       = "Common.PASSWORD";



    /**
     * This key ends in upper-case ".TEXT", while most dotted keys below end in ".Text". Case is
     * part of the string, so a resource entry must match it exactly, or the key will not match.
     */
    public static final String MAINWND_APP_VERSION       = "MainWindow.APPVERSION.TEXT";

    /**
     * This tooltip key uses the same dotted layout and ".Text" suffix as the PropertiesPanel keys
     * that follow.
     */
    public static final String MAINWND_TT_CMB_CONFIG_TEXT   = "MainWindow.TT.CMB.CONFIG.Text";

    /**
     * Title and tab keys for the properties panel share the "PropertiesPanel." prefix. The proxy
     * tab is the exception: PROPPANEL_TAB_PRXY_TEXT holds a "Common." key.
     */
    public static final String PROPPANEL_TITLE_TEXT      = "PropertiesPanel.TITLE.Text";
    public static final String PROPPANEL_TAB_GEN_TEXT    = "PropertiesPanel.TAB.GENERAL.Text";
    public static final String PROPPANEL_TAB_ADV_TEXT    = "PropertiesPanel.TAB.ADVANCED.Text";
    public static final String PROPPANEL_TAB_CERTS_TEXT  = "PropertiesPanel.TAB.CERTS.Text";
    /**
     * "Common.PROXY" has no COMMON_STR_ constant of its own in this class. Code reaches this key
     * only through PROPPANEL_TAB_PRXY_TEXT.
     */
    public static final String PROPPANEL_TAB_PRXY_TEXT   = "Common.PROXY";
    public static final String PROPPANEL_TAB_ABOUT_TEXT  = "PropertiesPanel.TAB.ABOUT.Text";
    public static final String PROPPANEL_TAB_LICENSES_TEXT = "PropertiesPanel.TAB.LICENSES.Text";
    /**
     * This key is distinct from vpnCnfg_loginGroup further down, so the properties panel label and
     * the connection editor label are looked up separately.
     */
    public static final String PROPPANEL_TAB_GEN_LBL_LOGINGRP_TEXT = "PropertiesPanel.GENERALTAB.LABEL.LOGINGROUP.Text";

    /**
     * AdvancedPanel keys. The transport title is followed by the compression and ESP option labels
     * that share its "AdvancedPanel." prefix.
     */
    public static final String ADV_PROPPANEL_TITLE_TRANS            = "AdvancedPanel.TRANS.TITLE.Text";
    public static final String ADV_PROPPANEL_USE_COMPRESSION        = "AdvancedPanel.USE.COMPRESSION.Text";
    public static final String ADV_PROPPANEL_USE_ESP                = "AdvancedPanel.USE.ESP.Text";

    /**
     * This title key has the "AdvancedPanel.NET." prefix that the three option pairs below also
     * use.
     */
    public static final String ADV_PROPPANEL_TITLE_NCR              = "AdvancedPanel.NET.TITLE.Text";

    /**
     * Each option here comes as a pair: a short key without a suffix, such as
     * "AdvancedPanel.NET.DEFAULT", and a longer ".Text" key such as ADV_PROPPANEL_ADMIN_CNFG. The
     * LOCAL and REMOTE pairs below follow the same layout, and none of them share a value.
     */
    public static final String ADV_PROPPANEL_NCR_DEFAULT            = "AdvancedPanel.NET.DEFAULT";
    public static final String ADV_PROPPANEL_ADMIN_CNFG             = "AdvancedPanel.NET.ADMINCNFG.Text";

    public static final String ADV_PROPPANEL_NCR_LOCAL              = "AdvancedPanel.NET.LOCAL";
    public static final String ADV_PROPPANEL_LOCAL_CNFG             = "AdvancedPanel.NET.LOCALCNFG.Text";

    public static final String ADV_PROPPANEL_NCR_REMOTE             = "AdvancedPanel.NET.REMOTE";
    public static final String ADV_PROPPANEL_REMOTE_CNFG            = "AdvancedPanel.NET.REMOTECNFG.Text";
    
    /**
     * A single label key under "AdvancedPanel.LABEL.", separate from the NET option pairs above.
     */
    public static final String ADV_PROPPANEL_NOVPN_TEXT             = "AdvancedPanel.LABEL.NOVPN.Text";
    

    /**
     * This field holds a "PropertiesPanel." key even though it sits among the LoggingPanel keys.
     * The value, not its place in the file, decides which entry it names.
     */
    public static final String PROPPANEL_TAB_LOGGING_TEXT   = "PropertiesPanel.TAB.LOGGING.Text";

    /**
     * "LoggingPanel.TEXT" uses an upper-case suffix, as does MAINWND_APP_VERSION, so it must be
     * matched with that case.
     */
    public static final String LOGPANEL_TEXT                = "LoggingPanel.TEXT";
    /**
     * Three separate keys, one per log level shown in the logging panel. No ordering or numeric
     * value is attached to them here.
     */
    public static final String LOGPANEL_LOGLEVEL_INFO       = "LoggingPanel.LOGLEVEL.INFO";
    public static final String LOGPANEL_LOGLEVEL_DEBUG      = "LoggingPanel.LOGLEVEL.DEBUG";
    public static final String LOGPANEL_LOGLEVEL_PCAP       = "LoggingPanel.LOGLEVEL.PCAP";

    /**
     * "LoggingPanel.CLEAR.LOGS" is a prefix of "LoggingPanel.CLEAR.LOGS.TEXT", but the two are
     * distinct keys. A lookup of the first never returns the second. The EXPORT pair below follows
     * the same layout.
     */
    public static final String LOGPANEL_CLEAR_LOGS          = "LoggingPanel.CLEAR.LOGS";
    public static final String LOGPANEL_CLEAR_LOGS_TEXT     = "LoggingPanel.CLEAR.LOGS.TEXT";
  
    public static final String LOGPANEL_EXPORT_LOGS         = "LoggingPanel.EXPORT.LOGS";
    public static final String LOGPANEL_EXPORT_LOGS_TEXT    = "LoggingPanel.EXPORT.LOGS.TEXT";
  

    /**
     * Each proxy type has a name label key of its own, but its port label reuses "Common.PORT".
     * SSL, HTTP, FTP, GOPHER and SOCKS thus share one port label text.
     */
    public static final String PROXYPANL_LBL_SSLPRXY_NAME_TEXT    = "ProxyConfigPanel.LABEL.SSL_PROXY.Text";
    public static final String PROXYPANL_LBL_SSLPRXY_PORT_TEXT    = "Common.PORT";
    public static final String PROXYPANL_LBL_HTTPPRXY_NAME_TEXT   = "ProxyConfigPanel.LABEL.HTTP_PROXY.Text";
    public static final String PROXYPANL_LBL_HTTPPRXY_PORT_TEXT   = "Common.PORT";
    public static final String PROXYPANL_LBL_FTPPRXY_NAME_TEXT    = "ProxyConfigPanel.LABEL.FTP_PROXY.Text";
    public static final String PROXYPANL_LBL_FTPPRXY_PORT_TEXT    = "Common.PORT";
    public static final String PROXYPANL_LBL_GPHRPRXY_NAME_TEXT   = "ProxyConfigPanel.LABEL.GOPHER_PROXY.Text";
    public static final String PROXYPANL_LBL_GPHRPRXY_PORT_TEXT   = "Common.PORT";
    public static final String PROXYPANL_LBL_SOCKSPRXY_NAME_TEXT  = "ProxyConfigPanel.LABEL.SOCKS_PROXY.Text";
    public static final String PROXYPANL_LBL_SOCKSPRXY_PORT_TEXT  = "Common.PORT";
    /**
     * Two keys for the no-proxy setting: a label, and a separate example text shown with it.
     */
    public static final String PROXYPANL_LBL_NOPRXY_NAME_TEXT     = "ProxyConfigPanel.LABEL.NOPROXY.Text";
    public static final String PROXYPANL_LBL_NOPRXY_EXMPL_TEXT    = "ProxyConfigPanel.LABEL.NOPROXY_EXAMPLE.Text";
    /**
     * Four radio button keys, one per connection choice. They are independent strings, and nothing
     * here groups them or makes them exclusive.
     */
    public static final String PROXYPANL_RDB_DIRCONN_TEXT         = "ProxyConfigPanel.RADIOBTN.DIRECTCONN.Text";
    public static final String PROXYPANL_RDB_MNULCONN_TEXT        = "ProxyConfigPanel.RADIOBTN.MANUALCONN.Text";
    public static final String PROXYPANL_RDB_AUTOCONN_TEXT        = "ProxyConfigPanel.RADIOBTN.AUTOCONN.Text";
    public static final String PROXYPANL_RDB_AUTOPRXYCONF_TEXT    = "ProxyConfigPanel.RADIOBTN.AUTOPROXYCONF.Text";
    /**
     * Checkbox key, distinct from the radio button keys above.
     */
    public static final String PROXYPANL_CKB_SAMEPRXY_TEXT        = "ProxyConfigPanel.CHKBOX.SAMEPROXYFORALL.Text";


    /**
     * The apply-now button and its hint are two keys. The hint key adds "_HINT" inside the same
     * "ProxyConfigPanel.BTN." path.
     */
    public static final String PROXYPANL_BTN_APPLYNOW             = "ProxyConfigPanel.BTN.APPLYNOW.Text";
    public static final String PROXYPANL_BTN_APPLYNOW_HINT_TEXT   = "ProxyConfigPanel.BTN.APPLYNOW_HINT.Text";

    /**
     * These two fields repeat the values of COMMON_STR_CONNECT and COMMON_STR_DISCONNECT, so the
     * tray menu shows the same text as the rest of the application. The other two tray keys below
     * have "SysTrayHandler." values of their own.
     */
    public static final String SYSTRAY_MI_CONNECT_TEXT           = "Common.CONNECT";
    public static final String SYSTRAY_MI_DISCONNECT_TEXT        = "Common.DISCONNECT";
    public static final String SYSTRAY_MI_OPENPREF_TEXT          = "SysTrayHandler.MENUITEM.OPEN_PREFERENCES.Text";
    public static final String SYSTRAY_MI_EXIT_TEXT              = "SysTrayHandler.MENUITEM.EXIT.Text";

    /**
     * "AuthDialog.LABEL.MESSAGE.Text" differs from "CertificateDialog.LABEL.MESSAGE.Text", held by
     * CERTDLG_WARNMESG, only in its first segment. The two are separate entries.
     */
    public static final String AUTHDLG_LBL_MESG_TEXT             = "AuthDialog.LABEL.MESSAGE.Text";
    
    /**
     * This proxy dialog title key is separate from IDS_PROXY_AUTH_DIALOG_TITLE further down, so
     * the two titles can carry different text.
     */
    public static final String PROXYAUTHDLG_TITLE_TEXT           = "ProxyAuthDialog.TITLE.Text";


    /**
     * Certificate dialog labels, arranged as issued-to fields (name, organisation, country), then
     * issued-by fields, then validity, serial number and other details. Every value here starts
     * with "CertificateDialog.LABEL." and ends with ".Text".
     */
    public static final String CERTDLG_LBL_ISSUEDTO_TEXT         = "CertificateDialog.LABEL.ISSUEDTO.Text";
    public static final String CERTDLG_LBL_ISSUEENAME_TEXT       = "CertificateDialog.LABEL.ISSUEENAME.Text";
    public static final String CERTDLG_LBL_ISSUEEORGNZ_TEXT      = "CertificateDialog.LABEL.ISSUEEORGNZ.Text";
    public static final String CERTDLG_LBL_ISSUEECOUNTRY_TEXT     = "CertificateDialog.LABEL.ISSUEECOUNTRY.Text";
    public static final String CERTDLG_LBL_ISSUEDBY_TEXT         = "CertificateDialog.LABEL.ISSUEDBY.Text";
    public static final String CERTDLG_LBL_ISSUERNAME_TEXT       = "CertificateDialog.LABEL.ISSUERNAME.Text";
    public static final String CERTDLG_LBL_ISSUERORGNZ_TEXT      = "CertificateDialog.LABEL.ISSUERORGNZ.Text";
    public static final String CERTDLG_LBL_ISSUERCOUNTRY_TEXT    = "CertificateDialog.LABEL.ISSUERCOUNTRY.Text";
    public static final String CERTDLG_LBL_VALIDITY_TEXT         = "CertificateDialog.LABEL.VALIDITY.Text";
    public static final String CERTDLG_LBL_ISSUEDON_TEXT         = "CertificateDialog.LABEL.ISSUEDON.Text";
    /**
     * The value contains "EXPIRESON", which is spelled differently from the field name. Look up
     * the resource entry by the value.
     */
    public static final String CERTDLG_LBL_EXPRIRESON_TEXT       = "CertificateDialog.LABEL.EXPIRESON.Text";
    public static final String CERTDLG_LBL_SERIALNUM_TEXT        = "CertificateDialog.LABEL.SERIALNUM.Text";
    public static final String CERTDLG_LBL_CERTINFO_TEXT         = "CertificateDialog.LABEL.CERTINFO.Text";
    public static final String CERTDLG_LBL_DOMAIN_TEXT           = "CertificateDialog.LABEL.DOMAIN.Text";
    public static final String CERTDLG_LBL_SIGALG_TEXT           = "CertificateDialog.LABEL.SIGALG.Text";
    public static final String CERTDLG_LBL_FINGERPRINT_TEXT      = "CertificateDialog.LABEL.FINGERPRINT.Text";

    /**
     * From here on several keys drop the dotted "Panel." layout and use bare upper-case words.
     * These four name certificate choices and keystore password prompts.
     */
    public static final String CERTDLG_SELECT_AUTH_CERT          = "SELECT_AUTH_CERT";
    public static final String CERTDLG_SELECT_EPC_CERT           = "SELECT_EPC_CERT";
    public static final String KEYSTORE_SAVE_PROMPT_PWD          = "KEYSTORE_SAVE_PROMPT_PWD";
    public static final String KEYSTORE_ACCESS_PROMPT_PWD        = "KEYSTORE_ACCESS_PROMPT_PWD";
    
    
    /**
     * Two bare keys not tied to any panel prefix, so any dialog may pass them.
     */
    public static final String REMEMBER_PWD                      = "REMEMBER_PWD";
    public static final String HIDE_NOTIFICATION                 = "HIDE_NOTIFICATION";
    
    public static final String LOGDLG_BTN_CLOSE_TEXT             = "Common.CLOSE";
    /**
     * The log dialog's copy button key. Its close button reuses "Common.CLOSE" through the field
     * above.
     */
    public static final String LOGDLG_BTN_COPYCLIPBD_TEXT        = "LogDialog.BUTTON.CLIPBOARD_COPY.Text";

    /**
     * A notification dialog checkbox key. It is a different string from HIDE_NOTIFICATION above.
     */
    public static final String NOTFDLG_CKB_DISABLENOTF_TEXT      = "NotificationDialog.CKB.DISABLE.Text";

    /**
     * Bare keys for the proxy panel's server list. PROXYPANL_PROXYADDR holds "USEPROXYADDR", not
     * its own name, and PROXYPANL_PORT reuses "Common.PORT".
     */
    public static final String PROXYPANL_SERVERS                 = "SERVERS";
    public static final String PROXYPANL_TYPE                    = "TYPE";
    public static final String PROXYPANL_PROXYADDR               = "USEPROXYADDR";
    public static final String PROXYPANL_PORT                    = "Common.PORT";
    
    /**
     * Four startup status keys. Their values use the "MainWindow.APPSTATUS_" prefix, not a
     * BOOTSTRAPPER one, so search resource files for that prefix.
     */
    public static final String BOOTSTRAPPER_VERIFY_ENVIRON       = "MainWindow.APPSTATUS_VERIFY";
    public static final String BOOTSTRAPPER_LOAD_PREFS           = "MainWindow.APPSTATUS_LOADPREFS";
    public static final String BOOTSTRAPPER_INITUI               = "MainWindow.APPSTATUS_INITUI";
    public static final String BOOTSTRAPPER_READY                = "MainWindow.APPSTATUS_READYSTART";


    /**
     * Help dialog keys. HELPDLG_CKB_HIGHLIGHT holds "HIGHLIGHTALL", which is not spelled like its
     * field name.
     */
    public static final String HELP = "HELP";
    public static final String HELPDLG_LBL_FIND = "FIND";
    public static final String HELPDLG_CKB_HIGHLIGHT = "HIGHLIGHTALL";
    
    /**
     * This field's name does not match its key, "CertificateDialog.LABEL.MESSAGE.Text". The key is
     * not the same string as AUTHDLG_LBL_MESG_TEXT.
     */
    public static final String CERTDLG_WARNMESG = "CertificateDialog.LABEL.MESSAGE.Text";

    /**
     * Show and hide are separate keys. CERTDLG_CKB_ALWAYS_ACCEPT holds "ACCEPTALWYS", which does
     * not match its name.
     */
    public static final String CERTDLG_BTN_SHOWCERT = "SHOWCERT";
    public static final String CERTDLG_BTN_HIDECERT = "HIDECERT";
    public static final String CERTDLG_CKB_ALWAYS_ACCEPT = "ACCEPTALWYS";
    /**
     * Three accept-like keys exist: "Common.ACCEPT", "common_accept" and this certificate button
     * key. A change to one leaves the others alone.
     */
    public static final String CERTDLG_BTN_ACCEPT = "CertificateDialog.BUTTON.ACCEPT.Text";
    public static final String CERTDLG_BTN_REJECT = "CertificateDialog.BUTTON.REJECT.Text";
            
    /**
     * CERTDLG_LBL_ORGUNT holds "...ORGNUNIT...", so its key is spelled differently from the field
     * name.
     */
    public static final String CERTDLG_VPN = "VPN";
    public static final String CERTDLG_LBL_ORGUNT = "CertificateDialog.LABEL.ORGNUNIT.Text";
    
    /**
     * Two bare keys for the certificate import password prompt and its message text.
     */
    public static final String CERTDLG_LBL_ENTER_IMPORT_PASSWD = "ENTERIMPORTPASSWD";
    public static final String CERTDLG_LBL_PASSWD_MESSAGE = "CERT_PASSWD_MESSAGE";
    
    /**
     * Certificate import dialog keys. The values are short forms such as "CERTINSTORE",
     * "PERMACCEPT", "CCERTS" and "PCERTS" that differ from the field names. The file chooser key
     * is "SELECT_IMPORTCERT".
     */
    public static final String CERTIMPDLG_LBL_REPOCERTS = "CERTINSTORE";
    public static final String CERTIMPDLG_LBL_ALWAYSACCEPT = "PERMACCEPT";
    public static final String CERTIMPDLG_LBL_CLIENT_CERTS = "CCERTS";
    public static final String CERTIMPDLG_LBL_PUBLIC_CERTS = "PCERTS";
    public static final String CERTIMPDLG_BTN_IMPORT = "IMPORT";
    public static final String CERTIMPDLG_FC_SELECTCERT = "SELECT_IMPORTCERT";
    
    
    /**
     * Upgrade keys spell out "MESSAGE" and "APPLICATION" where the field names abbreviate them.
     */
    public static final String UPGRADE_MSG_TITLE                 = "UPGRADE_MESSAGE_TITLE";
    public static final String UPGRADE_MSG_SOFTWARE_UPDATE       = "UPGRADE_MESSAGE_SOFTWARE_UPDATE";
    public static final String UPGRADE_MSG_SOFTWARE_UPDATE_REQUIRED = "UPGRADE_MESSAGE_SOFTWARE_UPDATE_REQUIRED";
    public static final String UPGRADE_MSG_RESTART_APP           = "UPGRADE_MESSAGE_RESTART_APPLICATION";

    /**
     * The error keys here differ from their field names: ERROR_UNKNOWN_FATAL_ERR holds
     * "ERROR_FATAL", ERROR_APP_ALREADYRUNNING holds "ERROR_DUPINSTANCE", and
     * ERROR_UNTRUSTED_ROOTCA holds "ERROR_UNTRUSTEDCERT".
     */
    public static final String ERROR_UNKNOWN_FATAL_ERR           = "ERROR_FATAL";
    public static final String ERROR_APP_ALREADYRUNNING          = "ERROR_DUPINSTANCE";
    public static final String ERROR_UNTRUSTED_ROOTCA            = "ERROR_UNTRUSTEDCERT";

    /**
     * In this lower-case block each value repeats its field name, so the identifier and the key
     * read the same. Renaming a field here without changing its value breaks that match but not
     * the lookup.
     */
    public static final String common_ok                         = "common_ok";
    public static final String common_cancel                     = "common_cancel";
    public static final String common_continue                   = "common_continue";
    public static final String common_accept                     = "common_accept";
    public static final String common_decline                    = "common_decline";
    public static final String common_add                        = "common_add";
    public static final String common_edit                       = "common_edit";
    public static final String common_save                       = "common_save";
    public static final String common_delete                     = "common_delete";
    public static final String common_na                         = "common_na";
    public static final String common_yes                        = "common_yes";
    public static final String common_no                         = "common_no";
    /**
     * State words come as separate keys (active and inactive, enabled and disabled). A caller
     * passes the one it needs, and nothing here links the pairs.
     */
    public static final String active                            = "active";
    public static final String inactive                          = "inactive";
    public static final String enabled                           = "enabled";
    public static final String disabled                          = "disabled";
    public static final String confirm                           = "confirm";
    public static final String information                       = "information";
    public static final String warning                           = "warning";
    /**
     * Units come as separate singular and plural keys, such as hours and hour, or minutes and
     * minute. The shown code holds no plural rule, so the caller must choose which key to pass.
     */
    public static final String bytes                             = "bytes";
    public static final String hours                             = "hours";
    public static final String hour                              = "hour";
    public static final String minutes                           = "minutes";
    public static final String minute                            = "minute";
    public static final String seconds                           = "seconds";
    public static final String second                            = "second";
    /**
     * Keys for the status view: a header, then section keys such as connectionInfo, generalInfo,
     * sessionInfo, networkInfo, statsInfo, cipherInfo and espCipherInfo.
     */
    public static final String add_connection                    = "add_connection";
    public static final String status_header                     = "status_header";
    public static final String connectionInfo                    = "connectionInfo";
    public static final String generalInfo                       = "generalInfo";
    public static final String sessionInfo                       = "sessionInfo";
    public static final String networkInfo                       = "networkInfo";
    public static final String statsInfo                         = "statsInfo";
    public static final String cipherInfo                        = "cipherInfo";
    public static final String espCipherInfo                     = "espCipherInfo";
    /**
     * Row label keys for the configuration and network details, from the server and proxy entries
     * through the DNS lists.
     */
    public static final String configuration                     = "configuration";
    public static final String server                            = "server";
    public static final String tls_proxy                         = "tls_proxy";
    public static final String server_ip                         = "server_ip";
    public static final String status                            = "status";
    public static final String realm                             = "realm";
    public static final String community                         = "community";
    public static final String zone                              = "zone";
    public static final String redirection_mode                  = "redirection_mode";
    public static final String transport                         = "transport";
    public static final String compression                       = "compression";
    public static final String client_ip                         = "client_ip";
    public static final String mtu                               = "mtu";
    public static final String dnsServers                        = "dnsServers";
    public static final String dnsSuffixes                       = "dnsSuffixes";
    public static final String ra_proxy                          = "ra_proxy";
    /**
     * Statistics row keys for duration, ping time, byte and packet counters, and compression
     * ratio.
     */
    public static final String duration                          = "duration";
    public static final String ping_time                         = "ping_time";
    public static final String esp_on                            = "esp_on";
    public static final String bytes_sent                        = "bytes_sent";
    public static final String bytes_received                    = "bytes_received";
    public static final String compression_ratio                 = "compression_ratio";
    public static final String packets_sent                      = "packets_sent";
    public static final String packets_received                  = "packets_received";
    /**
     * Cipher detail row keys. The esp_cipher and esp_mac labels sit next to them, apart from the
     * esp_cipher_* and esp_mac_* value keys further down.
     */
    public static final String cipher_name                       = "cipher_name";
    public static final String cipher_protocol                   = "cipher_protocol";
    public static final String cipher_auth                       = "cipher_auth";
    public static final String cipher_elliptic_curve             = "cipher_elliptic_curve";
    public static final String cipher_key_exchange               = "cipher_key_exchange";
    public static final String cipher_key_exchange_bits          = "cipher_key_exchange_bits";
    public static final String cipher_encryption                 = "cipher_encryption";
    public static final String cipher_mac                        = "cipher_mac";
    public static final String esp_cipher                        = "esp_cipher";
    public static final String esp_mac                           = "esp_mac";
    /**
     * Keys for the connection editor: add and edit headers, field labels, progress texts, and then
     * the error keys that follow.
     */
    public static final String connection_add_header             = "connection_add_header";
    public static final String connection_edit_header            = "connection_edit_header";
    public static final String vpnCnfg_name                      = "vpnCnfg_name";
    public static final String vpnCnfg_address                   = "vpnCnfg_address";
    public static final String vpnCnfg_loginGroup                = "vpnCnfg_loginGroup";
    public static final String vpnCnfg_rememberCreds             = "vpnCnfg_rememberCreds";
    public static final String vpnCnfg_forgetSelections          = "vpnCnfg_forgetSelections";
    public static final String vpnCnfg_changePort                = "vpnCnfg_changePort";
    public static final String vpnCnfg_detecting                 = "vpnCnfg_detecting";
    public static final String vpnCnfg_saving                    = "vpnCnfg_saving";
    /**
     * Validation error keys for the editor. Name, address and already-exists each have their own
     * key, so each message can be worded alone.
     */
    public static final String vpnCnfg_errorName                 = "vpnCnfg_errorName";
    public static final String vpnCnfg_errorAddress              = "vpnCnfg_errorAddress";
    public static final String vpnCnfg_errorExists               = "vpnCnfg_errorExists";
    public static final String vpnCnfg_delete                    = "vpnCnfg_delete";
    /**
     * This upper-case key sits inside the lower-case block, but its value still repeats its field
     * name.
     */
    public static final String ERROR_INVALID_REALM               = "ERROR_INVALID_REALM";
    public static final String pda_title                         = "pda_title";
    public static final String dpw_changed                       = "dpw_changed";
    public static final String authorizeTermsInfo                = "authorizeTermsInfo";
    /**
     * Keys for TOTP account management. Each action has separate message, error and success keys.
     */
    public static final String totp_title                        = "totp_title";
    public static final String totp_account_error                = "totp_account_error";
    public static final String totp_backup_codes                 = "totp_backup_codes";
    public static final String totp_backup_codes_message         = "totp_backup_codes_message";
    public static final String totp_backup_codes_renew           = "totp_backup_codes_renew";
    public static final String totp_backup_codes_renew_error     = "totp_backup_codes_renew_error";
    public static final String totp_account_deregister           = "totp_account_deregister";
    public static final String totp_account_deregister_message   = "totp_account_deregister_message";
    public static final String totp_account_deregister_error     = "totp_account_deregister_error";
    public static final String totp_account_deregister_success   = "totp_account_deregister_success";
    /**
     * Four general error category keys, followed by the upper-case ERROR_ keys whose values again
     * repeat their names.
     */
    public static final String system_error                      = "system_error";
    public static final String logon_error                       = "logon_error";
    public static final String server_error                      = "server_error";
    public static final String generic_error                     = "generic_error";
    public static final String ERROR_AUTH_NOT_SUPPORTED          = "ERROR_AUTH_NOT_SUPPORTED";
    public static final String ERROR_CERT_AUTH_FAILURE           = "ERROR_CERT_AUTH_FAILURE";
    public static final String ERROR_AUTH_FAILURE                = "ERROR_AUTH_FAILURE";
    public static final String ERROR_AUTH_CAPACITY_FAILURE       = "ERROR_AUTH_CAPACITY_FAILURE";
    public static final String ERROR_FAILED_SYSCAPS              = "ERROR_FAILED_SYSCAPS";
    public static final String ERROR_TERM_SYSCHANGES             = "ERROR_TERM_SYSCHANGES";
    public static final String ERROR_SESSION_EXPIRED             = "ERROR_SESSION_EXPIRED";
    public static final String ERROR_VPN_FAILURE                 = "ERROR_VPN_FAILURE";
    public static final String ERROR_VPN_ACCESS_DENIED           = "ERROR_VPN_ACCESS_DENIED";
    public static final String ERROR_UNREACHABLE_OR_INVALID      = "ERROR_UNREACHABLE_OR_INVALID";
    public static final String ERROR_UNREACHABLE                 = "ERROR_UNREACHABLE";
    public static final String ERROR_UNREACHABLE_REASON          = "ERROR_UNREACHABLE_REASON";
    /**
     * Hint keys for new PIN, passcode and tokencode entry.
     */
    public static final String avNewPinHint                      = "avNewPinHint";
    public static final String avNewPasscodeHint                 = "avNewPasscodeHint";
    public static final String avNewTokencodeHint                = "avNewTokencodeHint";
    /**
     * Error keys with the EVPN_ prefix. EVPN_Warn_Inactivity is a warning key placed next to
     * EVPN_Error_Inactivity but is a distinct string.
     */
    public static final String EVPN_Error_SessionExpired         = "EVPN_Error_SessionExpired";
    public static final String EVPN_Error_Protocol               = "EVPN_Error_Protocol";
    public static final String EVPN_Error_Timeout                = "EVPN_Error_Timeout";
    public static final String EVPN_Error_ClientVip              = "EVPN_Error_ClientVip";
    public static final String EVPN_Error_Authorization          = "EVPN_Error_Authorization";
    public static final String EVPN_Error_System                 = "EVPN_Error_System";
    public static final String EVPN_Error_ClientVersionMismatch  = "EVPN_Error_ClientVersionMismatch";
    public static final String EVPN_Error_AddressConflict        = "EVPN_Error_AddressConflict";
    public static final String EVPN_Error_Resume                 = "EVPN_Error_Resume";
    public static final String EVPN_Error_Inactivity             = "EVPN_Error_Inactivity";
    public static final String EVPN_Warn_Inactivity              = "EVPN_Warn_Inactivity";
    /**
     * Error keys with the IPC_ prefix, one per failure kind named in the field.
     */
    public static final String IPC_Error_General                 = "IPC_Error_General";
    public static final String IPC_Error_VersionMismatch         = "IPC_Error_VersionMismatch";
    public static final String IPC_Error_InvalidMsg              = "IPC_Error_InvalidMsg";
    public static final String IPC_Error_InvalidParam            = "IPC_Error_InvalidParam";
    public static final String IPC_Error_InvalidState            = "IPC_Error_InvalidState";
    /**
     * One status key per connection state. Each value repeats its field name.
     */
    public static final String avStatusConnecting                = "avStatusConnecting";
    public static final String avStatusConnected                 = "avStatusConnected";
    public static final String avStatusDisconnecting             = "avStatusDisconnecting";
    public static final String avStatusDisconnected              = "avStatusDisconnected";
    public static final String avStatusContacting                = "avStatusContacting";
    public static final String avStatusNegotiating               = "avStatusNegotiating";
    public static final String avStatusIdentifying               = "avStatusIdentifying";
    public static final String avStatusResuming                  = "avStatusResuming";
    public static final String avStatusDetecting                 = "avStatusDetecting";
    public static final String avStatusReconnecting              = "avStatusReconnecting";
    public static final String avStatusSuspended                 = "avStatusSuspended";
    public static final String avStatusUpdating                  = "avStatusUpdating";
    public static final String avStatusSystemSleep               = "avStatusSystemSleep";
    public static final String avStatusSecureNetwork             = "avStatusSecureNetwork";
    public static final String avStatusInitializingEPC           = "avStatusInitializingEPC";
    public static final String avStatusInstallingEPC             = "avStatusInstallingEPC";
    public static final String avStatusVerifyingEPC              = "avStatusVerifyingEPC";
    /**
     * Four keys whose values repeat their field names.
     */
    public static final String CTModeRANL                        = "CTModeRANL";
    public static final String CTModeST                          = "CTModeST";
    public static final String CTModeRA                          = "CTModeRA";
    public static final String CTModeSTNL                        = "CTModeSTNL";
    /**
     * Three ESP mode keys.
     */
    public static final String esp_mode_null                     = "esp_mode_null";
    public static final String esp_mode_udp                      = "esp_mode_udp";
    public static final String esp_mode_all                      = "esp_mode_all";
    /**
     * ESP cipher keys, each value repeating its field name.
     */
    public static final String esp_cipher_null                   = "esp_cipher_null";
    public static final String esp_cipher_aes128                 = "esp_cipher_aes128";
    public static final String esp_cipher_aes256                 = "esp_cipher_aes256";
    public static final String esp_cipher_aes128gcm              = "esp_cipher_aes128gcm";
    public static final String esp_cipher_aes256gcm              = "esp_cipher_aes256gcm";
    /**
     * ESP MAC keys, each value repeating its field name.
     */
    public static final String esp_mac_null                      = "esp_mac_null";
    public static final String esp_mac_md5                       = "esp_mac_md5";
    public static final String esp_mac_sha1                      = "esp_mac_sha1";
    public static final String esp_mac_sha256                    = "esp_mac_sha256";
    public static final String esp_mac_sha384                    = "esp_mac_sha384";
    public static final String esp_mac_sha512                    = "esp_mac_sha512";
    public static final String esp_mac_aead                      = "esp_mac_aead";
    /**
     * About and alert keys. The title and message of each alert are separate keys.
     */
    public static final String about_copyright_statement         = "about_copyright_statement";
    public static final String applianceTypeAlertTitle           = "applianceTypeAlertTitle";
    public static final String applianceTypeAlertMessage         = "applianceTypeAlertMessage";
    public static final String setProxyNotice                    = "setProxyNotice";
    /**
     * Confirmation dialog keys: a title and a message for exit, and a title and a message for
     * delete.
     */
    public static final String confirmExitTitle                  = "confirmExitTitle";
    public static final String confirmExitMsg                    = "confirmExitMsg";
    public static final String confirmDeleteTitle                = "confirmDeleteTitle";
    public static final String confirmDeleteMsg                  = "confirmDeleteMsg";
    /**
     * Keystore message keys. Each value repeats its field name exactly as spelled.
     */
    public static final String keystore_pwd_empty                = "keystore_pwd_empty";
    public static final String keystore_cert_invalid_acess       = "keystore_cert_invalid_acess";
    
    /**
     * From here on every IDS_ key's value repeats its field name. TOKEN_IDS_STRINGS lists these
     * fields one by one, so declaring a new IDS_ field does not add it to that array.
     * IDS_AUTHENTICATION_PROMPT_CAPTCHA, for example, is declared here but not listed there.
     */
    public static final String IDS_AUTHENTICATION_DIALOG_TITLE                  = "IDS_AUTHENTICATION_DIALOG_TITLE";
    public static final String IDS_AUTHENTICATION_DIALOG_MESSAGE                = "IDS_AUTHENTICATION_DIALOG_MESSAGE";
    public static final String IDS_AUTHENTICATION_PROMPT_USERNAME               = "IDS_AUTHENTICATION_PROMPT_USERNAME";
    public static final String IDS_AUTHENTICATION_PROMPT_DOMAIN                 = "IDS_AUTHENTICATION_PROMPT_DOMAIN";
    public static final String IDS_AUTHENTICATION_PROMPT_PASSWORD               = "IDS_AUTHENTICATION_PROMPT_PASSWORD";
    public static final String IDS_AUTHENTICATION_PROMPT_ENTER_PASSWORD         = "IDS_AUTHENTICATION_PROMPT_ENTER_PASSWORD";
    public static final String IDS_AUTHENTICATION_PROMPT_NEW_PASSWORD           = "IDS_AUTHENTICATION_PROMPT_NEW_PASSWORD";
    public static final String IDS_AUTHENTICATION_PROMPT_OLD_PASSWORD           = "IDS_AUTHENTICATION_PROMPT_OLD_PASSWORD";
    public static final String IDS_AUTHENTICATION_PROMPT_CAPTCHA                = "IDS_AUTHENTICATION_PROMPT_CAPTCHA";

    /**
     * The password expiry and password change message keys below all appear in TOKEN_IDS_STRINGS,
     * in the same order as declared here.
     */
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRED                      = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRED";
    public static final String IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION                   = "IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_DAYS         = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_DAYS";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_HOURS_MINS   = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_HOURS_MINS";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_MINS_SEC     = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_MINS_SEC";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_GRACE_LOGINS        = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_GRACE_LOGINS";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_ERROR                = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_ERROR";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_LDAP_ERROR           = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_LDAP_ERROR";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_ACCOUNT_LOCKED      = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_ACCOUNT_LOCKED";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_CHANGE_AFTER_RESET   = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_CHANGE_AFTER_RESET";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NOT_ALLOWED           = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NOT_ALLOWED";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_SUPPLY_OLD_PASSWORD   = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_SUPPLY_OLD_PASSWORD";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_INVALID_SYNTAX        = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_INVALID_SYNTAX";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_SHORT             = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_SHORT";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_LONG              = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_LONG";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_LOWERCASE        = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_LOWERCASE";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_UPPERCASE        = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_UPPERCASE";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_DIGITS           = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_DIGITS";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_SYMBOLS          = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_SYMBOLS";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_YOUNG             = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_YOUNG";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_IN_HISTORY            = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_IN_HISTORY";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_UNKNOWN_ERROR         = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_UNKNOWN_ERROR";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_CONFIRM               = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_CONFIRM";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_NOT_ALLOWED                  = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_NOT_ALLOWED";
    public static final String IDS_AUTHENTICATION_PROMPT_VERIFY_PASSWORD                        = "IDS_AUTHENTICATION_PROMPT_VERIFY_PASSWORD";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_POSTFIX               = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_POSTFIX";
    public static final String IDS_AUTHENTICATION_MESSAGE_BADCREDENTIALS                        = "IDS_AUTHENTICATION_MESSAGE_BADCREDENTIALS";
    /**
     * IDS_AUTHENTICATION_MESSAGE_BADCAPTCHA is not listed in TOKEN_IDS_STRINGS, so a loop over
     * that array passes from BADCREDENTIALS straight to USER_INIT_CHANGE_PWD.
     */
    public static final String IDS_AUTHENTICATION_MESSAGE_BADCAPTCHA                            = "IDS_AUTHENTICATION_MESSAGE_BADCAPTCHA";
    public static final String IDS_AUTHENTICATION_USER_INIT_CHANGE_PWD                          = "IDS_AUTHENTICATION_USER_INIT_CHANGE_PWD";
    public static final String IDS_AUTHENTICATION_MESSAGE_ACCESS_DENIED                         = "IDS_AUTHENTICATION_MESSAGE_ACCESS_DENIED";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEXT_PASSCODE                         = "IDS_AUTHENTICATION_MESSAGE_NEXT_PASSCODE";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEXT_TOKENCODE                        = "IDS_AUTHENTICATION_MESSAGE_NEXT_TOKENCODE";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN                               = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE                        = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_SYSTEM                        = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_SYSTEM";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_ALPHA                    = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_ALPHA";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_NUMERIC                  = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_NUMERIC";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_PASSCODE                      = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_PASSCODE";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSCODE_ACCEPTED                     = "IDS_AUTHENTICATION_MESSAGE_PASSCODE_ACCEPTED";
    public static final String IDS_AUTHENTICATION_MESSAGE_PIN_REJECTED                          = "IDS_AUTHENTICATION_MESSAGE_PIN_REJECTED";
    public static final String IDS_AUTHENTICATION_PROMPT_ENTER_PASSCODE                         = "IDS_AUTHENTICATION_PROMPT_ENTER_PASSCODE";
    public static final String IDS_AUTHENTICATION_PROMPT_NEXT_CODE                              = "IDS_AUTHENTICATION_PROMPT_NEXT_CODE";
    public static final String IDS_AUTHENTICATION_PROMPT_NEW_PIN                                = "IDS_AUTHENTICATION_PROMPT_NEW_PIN";
    public static final String IDS_AUTHENTICATION_MESSAGE_NEW_PIN_DISPLAY                       = "IDS_AUTHENTICATION_MESSAGE_NEW_PIN_DISPLAY";
    public static final String IDS_AUTHENTICATION_MESSAGE_MUST_SELECT                           = "IDS_AUTHENTICATION_MESSAGE_MUST_SELECT";
    public static final String IDS_AUTHENTICATION_TITLE_SESSION_LIMIT_NOTIFICATION             = "IDS_AUTHENTICATION_TITLE_SESSION_LIMIT_NOTIFICATION";
    public static final String IDS_AUTHENTICATION_MESSAGE_TERMINATE_SESSIONS_DIALOG             = "IDS_AUTHENTICATION_MESSAGE_TERMINATE_SESSIONS_DIALOG";
    public static final String IDS_AUTHENTICATION_MESSAGE_ENTER_OTP                             = "IDS_AUTHENTICATION_MESSAGE_ENTER_OTP";
    public static final String IDS_AUTHENTICATION_MESSAGE_ENTER_OTP_NO_MAIL                     = "IDS_AUTHENTICATION_MESSAGE_ENTER_OTP_NO_MAIL";
    public static final String IDS_AUTHENTICATION_TITLE_OTP_NOTIFICATION                        = "IDS_AUTHENTICATION_TITLE_OTP_NOTIFICATION";
    public static final String IDS_AUTHENTICATION_PROMPT_OTP                                    = "IDS_AUTHENTICATION_PROMPT_OTP";
    public static final String IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_ENTER_OTP               = "IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_ENTER_OTP";
    public static final String IDS_AUTHENTICATION_MESSAGE_PASSWORD_NEW_PASSWORD_MISMATCHED     = "IDS_AUTHENTICATION_MESSAGE_PASSWORD_NEW_PASSWORD_MISMATCHED";
    public static final String IDS_AUTHENTICATION_TITLE_SAML_NOTIFICATION                       = "IDS_AUTHENTICATION_TITLE_SAML_NOTIFICATION";
    public static final String IDS_AUTHENTICATION_MESSAGE_SAML_AUTHENTICATION_REQUEST           = "IDS_AUTHENTICATION_MESSAGE_SAML_AUTHENTICATION_REQUEST";
    public static final String IDS_AUTHENTICATION_WEB_AGENT_AUTHENTICATION                      = "IDS_AUTHENTICATION_WEB_AGENT_AUTHENTICATION";
    public static final String IDS_AUTHENTICATION_WEB_AGENT_AUTHENTICATION_MESSAGE              = "IDS_AUTHENTICATION_WEB_AGENT_AUTHENTICATION_MESSAGE";
    public static final String IDS_AUTHENTICATION_MESSAGE_RESTORE_SESSION_DIALOG                = "IDS_AUTHENTICATION_MESSAGE_RESTORE_SESSION_DIALOG";
    public static final String IDS_AUTHENTICATION_TITLE_OTP_REGISTER                            = "IDS_AUTHENTICATION_TITLE_OTP_REGISTER";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER                          = "IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER";
    public static final String IDS_AUTHENTICATION_PROMPT_OTP_REGISTER                           = "IDS_AUTHENTICATION_PROMPT_OTP_REGISTER";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER_ERR                      = "IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER_ERR";
    public static final String IDS_AUTHENTICATION_MESSAGE_TOTP_BCKP_PROMPT                      = "IDS_AUTHENTICATION_MESSAGE_TOTP_BCKP_PROMPT";
    public static final String IDS_AUTHENTICATION_MESSAGE_TOTP_PROMPT                           = "IDS_AUTHENTICATION_MESSAGE_TOTP_PROMPT";
    public static final String IDS_AUTHENTICATION_PROMPT_TOTP_BCKP                              = "IDS_AUTHENTICATION_PROMPT_TOTP_BCKP";
    public static final String IDS_AUTHENTICATION_PROMPT_TOTP                                   = "IDS_AUTHENTICATION_PROMPT_TOTP";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_ACCOUNT_LOCKED                    = "IDS_AUTHENTICATION_MESSAGE_OTP_ACCOUNT_LOCKED";
    public static final String IDS_AUTHENTICATION_TITLE_TOTP_LOCKED                             = "IDS_AUTHENTICATION_TITLE_TOTP_LOCKED";
    public static final String IDS_AUTHENTICATION_TITLE_OTP_REG_SUCC                            = "IDS_AUTHENTICATION_TITLE_OTP_REG_SUCC";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_REG_SUCC                          = "IDS_AUTHENTICATION_MESSAGE_OTP_REG_SUCC";
    public static final String IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_INFO                     = "IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_INFO";
    public static final String IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_LIST                     = "IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_LIST";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_ERR                               = "IDS_AUTHENTICATION_MESSAGE_OTP_ERR";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_ERR_ATTEMPTS                      = "IDS_AUTHENTICATION_MESSAGE_OTP_ERR_ATTEMPTS";
    public static final String IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_PHONE_ENTER_OTP         = "IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_PHONE_ENTER_OTP";
    public static final String IDS_AUTHENTICATION_MESSAGE_SEND_OTP_FAIL                         = "IDS_AUTHENTICATION_MESSAGE_SEND_OTP_FAIL";
    public static final String IDS_AUTHENTICATION_MESSAGE_OTP_REG_DENIED                        = "IDS_AUTHENTICATION_MESSAGE_OTP_REG_DENIED";
    /**
     * Enrolment, method selection, waiting, denial and result keys. All of them are listed in
     * TOKEN_IDS_STRINGS in this order.
     */
    public static final String IDS_AUTHENTICATION_TITLE_DUO_ENROLL                              = "IDS_AUTHENTICATION_TITLE_DUO_ENROLL";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL                            = "IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_STEPS                      = "IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_STEPS";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_URL                        = "IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_URL";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_CONFIRM                    = "IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_CONFIRM";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_SELECT_AUTH                       = "IDS_AUTHENTICATION_MESSAGE_DUO_SELECT_AUTH";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_PUSH_TXT                           = "IDS_AUTHENTICATION_PROMPT_DUO_PUSH_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_PHONE_TXT                          = "IDS_AUTHENTICATION_PROMPT_DUO_PHONE_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_SMS_TXT                            = "IDS_AUTHENTICATION_PROMPT_DUO_SMS_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_MOBILE_PASSCODE_TXT                = "IDS_AUTHENTICATION_PROMPT_DUO_MOBILE_PASSCODE_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_HW_TOKEN_TXT                       = "IDS_AUTHENTICATION_PROMPT_DUO_HW_TOKEN_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_SMS_BATCH_PASSCODE_TXT             = "IDS_AUTHENTICATION_PROMPT_DUO_SMS_BATCH_PASSCODE_TXT";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE_TXT                     = "IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE_TXT";
    public static final String IDS_AUTHENTICATION_ENROLL_WAITING                                = "IDS_AUTHENTICATION_ENROLL_WAITING";
    public static final String IDS_AUTHENTICATION_MESSAGE_APPROVE_WAITING                       = "IDS_AUTHENTICATION_MESSAGE_APPROVE_WAITING";
    public static final String IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED                           = "IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED";
    public static final String IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED_CONTACT                   = "IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED_CONTACT";
    public static final String IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED                        = "IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED";
    public static final String IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED_CONTACT                = "IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED_CONTACT";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED                            = "IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED_WITH_CODE                  = "IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED_WITH_CODE";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_PHONED                            = "IDS_AUTHENTICATION_MESSAGE_DUO_PHONED";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_SMS                               = "IDS_AUTHENTICATION_MESSAGE_DUO_SMS";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_MOB_PASSCODE                      = "IDS_AUTHENTICATION_MESSAGE_DUO_MOB_PASSCODE";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_HW_TOKEN                          = "IDS_AUTHENTICATION_MESSAGE_DUO_HW_TOKEN";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_BATCH_SMS                         = "IDS_AUTHENTICATION_MESSAGE_DUO_BATCH_SMS";
    public static final String IDS_AUTHENTICATION_MESSAGE_DUO_BYPASSCODE                        = "IDS_AUTHENTICATION_MESSAGE_DUO_BYPASSCODE";
    public static final String IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE                         = "IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE";
    /**
     * IDS_AUTHENTICATION_PROMPT_PASSWORD_CHANGE is not listed in TOKEN_IDS_STRINGS. The array goes
     * from PROMPT_DUO_BYPASSCODE directly to the proxy auth keys.
     */
    public static final String IDS_AUTHENTICATION_PROMPT_PASSWORD_CHANGE                        = "IDS_AUTHENTICATION_PROMPT_PASSWORD_CHANGE";
    
    /**
     * These four proxy auth keys are the last four entries of TOKEN_IDS_STRINGS.
     */
    public static final String IDS_PROXY_AUTH_DIALOG_TITLE                      = "IDS_PROXY_AUTH_DIALOG_TITLE";
    public static final String IDS_PROXY_AUTH_MESSAGE                           = "IDS_PROXY_AUTH_MESSAGE";
    public static final String IDS_PROXY_AUTH_PROMPT_USERNAME                   = "IDS_PROXY_AUTH_PROMPT_USERNAME";
    public static final String IDS_PROXY_AUTH_PROMPT_PASSWORD                   = "IDS_PROXY_AUTH_PROMPT_PASSWORD";


    /**
     * Holds 112 of the 119 IDS_ constants, in declaration order: index 0 is
     * IDS_AUTHENTICATION_DIALOG_TITLE, and indexes 108 to 111 are the four IDS_PROXY_AUTH_ keys.
     * The seven omitted are the captcha prompt, BADCAPTCHA, the four SAML and web agent keys, and
     * PROMPT_PASSWORD_CHANGE. Unlike the String fields, the array is not a compile-time constant.
     * final fixes only the reference, so any code holding it can overwrite the slots.
     */
    public static final String [] TOKEN_IDS_STRINGS = {
        IDS_AUTHENTICATION_DIALOG_TITLE,
        IDS_AUTHENTICATION_DIALOG_MESSAGE,
        IDS_AUTHENTICATION_PROMPT_USERNAME,
        IDS_AUTHENTICATION_PROMPT_DOMAIN,
        IDS_AUTHENTICATION_PROMPT_PASSWORD,
        IDS_AUTHENTICATION_PROMPT_ENTER_PASSWORD,
        IDS_AUTHENTICATION_PROMPT_NEW_PASSWORD,
        IDS_AUTHENTICATION_PROMPT_OLD_PASSWORD,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRED,
        IDS_AUTHENTICATION_TITLE_PASSWORD_NOTIFICATION,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_DAYS,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_HOURS_MINS,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_EXPIRY_WARNING_MINS_SEC,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_GRACE_LOGINS,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_ERROR,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_LDAP_ERROR,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_ACCOUNT_LOCKED,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_WARNING_CHANGE_AFTER_RESET,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NOT_ALLOWED,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_SUPPLY_OLD_PASSWORD,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_INVALID_SYNTAX,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_SHORT,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_LONG,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_LOWERCASE,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_UPPERCASE,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_DIGITS,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_NEED_SYMBOLS,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_TOO_YOUNG,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_IN_HISTORY,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_UNKNOWN_ERROR,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_CONFIRM,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_NOT_ALLOWED,
        IDS_AUTHENTICATION_PROMPT_VERIFY_PASSWORD,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_CHANGE_POSTFIX,
        IDS_AUTHENTICATION_MESSAGE_BADCREDENTIALS,
        IDS_AUTHENTICATION_USER_INIT_CHANGE_PWD,
        IDS_AUTHENTICATION_MESSAGE_ACCESS_DENIED,
        IDS_AUTHENTICATION_MESSAGE_NEXT_PASSCODE,
        IDS_AUTHENTICATION_MESSAGE_NEXT_TOKENCODE,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_CHOICE,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_SYSTEM,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_ALPHA,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_USER_NUMERIC,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_PASSCODE,
        IDS_AUTHENTICATION_MESSAGE_PASSCODE_ACCEPTED,
        IDS_AUTHENTICATION_MESSAGE_PIN_REJECTED,
        IDS_AUTHENTICATION_PROMPT_ENTER_PASSCODE,
        IDS_AUTHENTICATION_PROMPT_NEXT_CODE,
        IDS_AUTHENTICATION_PROMPT_NEW_PIN,
        IDS_AUTHENTICATION_MESSAGE_NEW_PIN_DISPLAY,
        IDS_AUTHENTICATION_MESSAGE_MUST_SELECT,
        IDS_AUTHENTICATION_TITLE_SESSION_LIMIT_NOTIFICATION,
        IDS_AUTHENTICATION_MESSAGE_TERMINATE_SESSIONS_DIALOG,
        IDS_AUTHENTICATION_MESSAGE_ENTER_OTP,
        IDS_AUTHENTICATION_MESSAGE_ENTER_OTP_NO_MAIL,
        IDS_AUTHENTICATION_TITLE_OTP_NOTIFICATION,
        IDS_AUTHENTICATION_PROMPT_OTP,
        IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_ENTER_OTP,
        IDS_AUTHENTICATION_MESSAGE_PASSWORD_NEW_PASSWORD_MISMATCHED,
        IDS_AUTHENTICATION_MESSAGE_RESTORE_SESSION_DIALOG,
        IDS_AUTHENTICATION_TITLE_OTP_REGISTER,
        IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER,
        IDS_AUTHENTICATION_PROMPT_OTP_REGISTER,
        IDS_AUTHENTICATION_MESSAGE_OTP_REGISTER_ERR,
        IDS_AUTHENTICATION_MESSAGE_TOTP_BCKP_PROMPT,
        IDS_AUTHENTICATION_MESSAGE_TOTP_PROMPT,
        IDS_AUTHENTICATION_PROMPT_TOTP_BCKP,
        IDS_AUTHENTICATION_PROMPT_TOTP,
        IDS_AUTHENTICATION_MESSAGE_OTP_ACCOUNT_LOCKED,
        IDS_AUTHENTICATION_TITLE_TOTP_LOCKED,
        IDS_AUTHENTICATION_TITLE_OTP_REG_SUCC,
        IDS_AUTHENTICATION_MESSAGE_OTP_REG_SUCC,
        IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_INFO,
        IDS_AUTHENTICATION_MESSAGE_BACKUP_CODES_LIST,
        IDS_AUTHENTICATION_MESSAGE_OTP_ERR,
        IDS_AUTHENTICATION_MESSAGE_OTP_ERR_ATTEMPTS,
        IDS_AUTHENTICATION_MESSAGE_MULTIPLE_MAIL_PHONE_ENTER_OTP,
        IDS_AUTHENTICATION_MESSAGE_SEND_OTP_FAIL,
        IDS_AUTHENTICATION_MESSAGE_OTP_REG_DENIED,
        IDS_AUTHENTICATION_TITLE_DUO_ENROLL,
        IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL,
        IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_STEPS,
        IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_URL,
        IDS_AUTHENTICATION_MESSAGE_DUO_ENROLL_CONFIRM,
        IDS_AUTHENTICATION_MESSAGE_DUO_SELECT_AUTH,
        IDS_AUTHENTICATION_PROMPT_DUO_PUSH_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_PHONE_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_SMS_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_MOBILE_PASSCODE_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_HW_TOKEN_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_SMS_BATCH_PASSCODE_TXT,
        IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE_TXT,
        IDS_AUTHENTICATION_ENROLL_WAITING,
        IDS_AUTHENTICATION_MESSAGE_APPROVE_WAITING,
        IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED,
        IDS_AUTHENTICATION_PROMPT_LOGIN_DENIED_CONTACT,        
        IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED,
        IDS_AUTHENTICATION_PROMPT_ENROLL_DISABLED_CONTACT,
        IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED,
        IDS_AUTHENTICATION_MESSAGE_DUO_PUSHED_WITH_CODE,
        IDS_AUTHENTICATION_MESSAGE_DUO_PHONED,
        IDS_AUTHENTICATION_MESSAGE_DUO_SMS,
        IDS_AUTHENTICATION_MESSAGE_DUO_MOB_PASSCODE,
        IDS_AUTHENTICATION_MESSAGE_DUO_HW_TOKEN,
        IDS_AUTHENTICATION_MESSAGE_DUO_BATCH_SMS,
        IDS_AUTHENTICATION_MESSAGE_DUO_BYPASSCODE,        
        IDS_AUTHENTICATION_PROMPT_DUO_BYPASSCODE,
        IDS_PROXY_AUTH_DIALOG_TITLE,
        IDS_PROXY_AUTH_MESSAGE,
        IDS_PROXY_AUTH_PROMPT_USERNAME,
        IDS_PROXY_AUTH_PROMPT_PASSWORD
    };
}
