/*
 * Entry point that parses the arguments, picks GUI, console or on-demand mode, and then starts the
 * client through onCreate. onCreate builds one Context and sets up logging and system properties.
 * It then runs the duplicate-instance check, stores the options and mode in the Context's app
 * state, and prepares the VPN layer and trust store. Finally it hands control to HomeActivity or
 * ConsoleAgent. The splash screen exists only in GUI mode, so every splash call is guarded by the
 * same console test, and failures in the main stage are reported through a GUI dialog or the
 * console.
 */
package com.dalvivik.nixconnect;

import com.dalvivik.connect.cli.CLIUtil;
import com.dalvivik.nixconnect.dao.AppState.Mode;
import com.dalvivik.nixconnect.dao.Options;
import com.dalvivik.nixconnect.dao.Options.Action;
import com.dalvivik.nixconnect.exception.AppException;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.ConsoleAgent;
import com.dalvivik.nixconnect.ui.HomeActivity;
import com.dalvivik.nixconnect.ui.SplashScreen;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.ShutdownHandler;
import com.dalvivik.nixconnect.util.Util;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class ConnectApplication
{
	private static final String TAG = "ConnectApplication";
	
	/**
	 * Static so that the static printAppInfo and printDeviceInfo can use it; it stays null until
	 * initLogging runs, so those methods must not be called before that.
	 */
	private static Logger mLogger = null;
	
	/**
	 * Created only in GUI mode by showSplashScreen; stopSplashScreen and updateSplashScreen
	 * dereference it without a null check.
	 */
	private SplashScreen mSplashScreen = null;
	
	private I18NResourceManager mI18NMgr = null;
	
    /*------------------------------------------------------------
     * Application Initialization 
     *------------------------------------------------------------ 
     *  Stage 1: Init logging
     *  Stage 2: Launch splash screen
     *  Stage 3: Verify pre-flight checks
     *  Stage 4: Load Application State
     *  Stage 5: Launch UI / Console
     *------------------------------------------------------------*/
	public void onCreate(Options options, Mode mode)
	{	
		// Built before logging is configured because initLogging reads the level through
		// Util.getLogLevel(context); the constructor already reads, and may write, profiles and
		// preferences.
		Context context = new Context();
		
		/*------------------------------------------------------------
         * Stage 1: Enable logging
         *------------------------------------------------------------*/
		initLogging(context);

        mI18NMgr = I18NResourceManager.getInstance();
    
        /*------------------------------------------------------------
         * Stage 2: Launch splash screen (GUI only)
         *------------------------------------------------------------*/
		setSystemProperties();
	    
	    mLogger.logInfo(TAG, "================ init() START ================================");

        // ONDEMAND behaves like CONSOLE for every UI decision: no splash screen, console error
        // reporting, and ConsoleAgent instead of HomeActivity.
        boolean console = (mode == Mode.CONSOLE || mode == Mode.ONDEMAND);
        
        if(!console)
	    {
		    showSplashScreen();
	    }

		// The setup steps above this try sit outside its handlers, so an exception thrown there
		// propagates out of onCreate.
		try
		{
			if(!console)
			{
				updateSplashScreen(mI18NMgr.getString("MainWindow.APPSTATUS_VERIFY") + " ...");
			}
			
		    /*------------------------------------------------------------
		     * Stage 3: Verify Pre-flight checks
		     *------------------------------------------------------------*/
	        verifyPreFlightChecks(mode);
	           
	        printAppInfo();
	        
	        printDeviceInfo();

            if(!console)
            {
                updateSplashScreen(mI18NMgr.getString("MainWindow.APPSTATUS_LOADPREFS") + " ...");
            }
            
            /*------------------------------------------------------------
             * Stage 4: Load application state 
             *------------------------------------------------------------*/
            context.getAppState().setOptions(options);
            // Options and mode are stored before the reset and before the UI or console is built,
            // so everything created afterwards from this context sees them.
            context.getAppState().setMode(mode);
	        
	        mLogger.logInfo(TAG, options.toString());
	        mLogger.logInfo(TAG, "App Mode: ["+mode+"]");
	        
	        /*------------------------------------------------------------
             * Reset: Reset application
             *------------------------------------------------------------*/
            if(options.getAction() == Action.Reset)
            {
                // The reset runs before the VPN engine and trust store are prepared, so those
                // steps work with the state Util.reset leaves behind.
                Util.reset(context);
            }
	        
	        /*------------------------------------------------------------
             * Prepare VPN engine 
             *------------------------------------------------------------*/       
            Util.initVpnConnection(context);
            
            // The service manager singleton gets this same Context object, so it shares its app
            // state and trust store with the UI or console.
            AvVpnServiceManager.getInstance().setAppContext(context);
	        
	        // Entries go into the Context's existing KeyStore object, so anything already holding
	        // this context sees them.
	        initTrustStore(context);
	        
	        /*------------------------------------------------------------
             * Stage 5: Launch user interface 
             *------------------------------------------------------------*/
	        if(!console)
	        {
	            updateSplashScreen(mI18NMgr.getString("MainWindow.APPSTATUS_INITUI") + " ...");
	            
	            HomeActivity mWindow = new HomeActivity(context);
	            
	            updateSplashScreen(mI18NMgr.getString("MainWindow.APPSTATUS_READYSTART") + " ...");
	            
	            /* Close splash screen */
	            stopSplashScreen();
	            
	            mWindow.showWindow(true);
	        }
	        else
	        {
	            ConsoleAgent mConsole = new ConsoleAgent(context);
	            
	            // run() is called on this thread, so its exceptions reach the handlers below.
	            mConsole.run();
	        }
		}
		catch(AppException appEx)
		{
			if(!console)
			{
				stopSplashScreen();
			}
			 
			// An AppException carries a user-facing message that is shown as it is; any other
			// exception gets the generic ERROR_FATAL text, and only the exception itself is
			// logged.
			String displayMessage = appEx.getDisplayMessage();
			 
			mLogger.logError(TAG, displayMessage);
			mLogger.logError(TAG, appEx);
			 
			if(!console)
			{
				GUIUtil.showErrorDialog(null, displayMessage);
			}
			else
			{
				CLIUtil.showErrorDialog(displayMessage);
                
                if(mode == Mode.ONDEMAND)
                {
                    /* In on-demand mode, report the failed connection status */
                    System.out.println("{\"odtConnectionStatus\":\"0\"}");
                }
			}
		}
		catch(Exception ex)
		{
		    if(!console)
		    {
		        stopSplashScreen();
		    }
		    
			mLogger.logError(TAG, ex);
		    
            if(!console)
			{
		        GUIUtil.showErrorDialog(null, mI18NMgr.getString("ERROR_FATAL"));
			}
			else
			{
				CLIUtil.showErrorDialog(mI18NMgr.getString("ERROR_FATAL"));
                
                if(mode == Mode.ONDEMAND)
                {
                    /* In on-demand mode, report the failed connection status */
                    System.out.println("{\"odtConnectionStatus\":\"0\"}");
                }
            }
		}
	}
	
	private void setSystemProperties()
	{    
	    /* Set the application name for the Apple menu */
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Connect Tunnel");
        
        /* Allow Basic authentication when tunneling through a proxy */
        if (Util.enableBasicProxy())
        {
            System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        }
	    
	}
	
	private void showSplashScreen()
	{
	    mSplashScreen = new SplashScreen();
	    mSplashScreen.showDialog();
	}
	 
	private void stopSplashScreen()
	{
	    mSplashScreen.closeDialog();
	}
	
	private void updateSplashScreen(String message)
	{
	    mSplashScreen.setText(message);
	}
	
	private void initLogging(Context context)
	{
		mLogger = Logger.getInstance();
	    /* Get the configured log level */
        byte logLevel = Util.getLogLevel(context);
		
		/* Set the configured log level */	
		if (logLevel > 0)
		{
			// Only positive levels are applied; 0 or a negative value leaves the Logger at its
			// existing level.
			mLogger.setRequiredLogLevel(logLevel);
		}
	}
	
	private void initTrustStore(Context context)
	{
		mLogger.logDebug(TAG, "initTrustStore() ...");
		
		KeyStore trustStore = context.getTrustStore();
		
		File tsDir = new File(Util.getTrustStoreFolder());
		// listFiles returns null when the folder is missing or is not a directory, and then no
		// certificate is loaded.
		File[] listOfFiles = tsDir.listFiles(); 
		
		if(listOfFiles != null)
		{
			for(File file : listOfFiles)
			{
				// Subdirectories are skipped. Each regular file is read as one X.509 certificate
				// and stored with its file name as the alias. A file that cannot be opened or
				// parsed is logged and skipped, so one bad file does not stop the rest.
				if(file.isFile())
				{
					mLogger.logDebug(TAG, "Loading trusted CA: "+file.getName());
					 
					try
					{
						CertificateFactory cf = CertificateFactory.getInstance("X509");
						
						InputStream is = new BufferedInputStream(new FileInputStream(file));

						X509Certificate cert = (X509Certificate)cf.generateCertificate(is);
						trustStore.setCertificateEntry(file.getName(), cert);
					}
					catch(FileNotFoundException | KeyStoreException | CertificateException ex)
					{
						mLogger.logError(TAG, ex);
					}
				}
			}
		}
	}

	private void verifyPreFlightChecks(Mode mode) throws AppException
	{
		mLogger.logInfo(TAG, "================ verifyPreFlightChecks() START ===============");
	    
		/* Check for a Duplicate running instance */
	    boolean mRes = (mode == Mode.ONDEMAND) ? false : GUIUtil.isUIAppRunning();
		// On-demand mode skips the running-UI check entirely, so it can start while the GUI client
		// is up. In the other modes a running UI aborts startup with a localized AppException
		// before the shutdown hook is added.
		if(mRes)
		{
			String mErrMsg = mI18NMgr.getString("ERROR_DUPINSTANCE");
            throw new AppException(mErrMsg);
		}
		
		/* Add shutdown hook */
		Runtime.getRuntime().addShutdownHook(new ShutdownHandler());
	}
	 
	public static void printAppInfo()
	{
	    mLogger.logInfo(TAG, "================ DalviVik SMA Connect Tunnel ================");
	    mLogger.logInfo(TAG, "App Version:     ["+Util.getAppVersion()+"]");
	}
	 
	public static void printDeviceInfo()
	{
	    mLogger.logInfo(TAG, "================ Device Information ==========================");
	    mLogger.logInfo(TAG, "OS Name:         ["+SystemUtils.OS_NAME+"]");
	    mLogger.logInfo(TAG, "OS Version:      ["+SystemUtils.OS_VERSION+"]");
	    mLogger.logInfo(TAG, "OS Architecture: ["+SystemUtils.OS_ARCH+"]");
	    mLogger.logInfo(TAG, "OS Language:     ["+SystemUtils.USER_LANGUAGE+"]");
	    mLogger.logInfo(TAG, "Logged in User:  ["+SystemUtils.USER_NAME+"]");
	    mLogger.logInfo(TAG, "User Home Directory: ["+SystemUtils.USER_HOME+"]");
	    mLogger.logInfo(TAG, "Total Memory:    ["+Runtime.getRuntime().totalMemory()+" bytes]");
	    mLogger.logInfo(TAG, "Free Memory:     ["+Runtime.getRuntime().freeMemory()+" bytes]");
	    mLogger.logInfo(TAG, "Java Vendor:     ["+SystemUtils.JAVA_VENDOR+"]");
	    mLogger.logInfo(TAG, "Java Version:    ["+SystemUtils.JAVA_VERSION+"]");
	    mLogger.logInfo(TAG, "Java Home Directory: ["+SystemUtils.JAVA_HOME+"]");
	    mLogger.logInfo(TAG, "Java Classpath:      ["+SystemUtils.JAVA_CLASS_PATH+"]");
	    mLogger.logInfo(TAG, "Java TMP directory:  ["+SystemUtils.JAVA_IO_TMPDIR+"]");
	}
	
	/**
	 * @param args - the command line arguments
	 */
	public static void main(String args[])
	{
	    // Arrays.asList wraps args without copying, and the parser only reads from it.
	    List<String> arguments = Arrays.asList(args);
	    
	    CommandLineParser parser = new CommandLineParser();
	    Options options = parser.parseArguments(arguments);
	    	    
		// Help is checked before version, so with both flags only the help text is printed. Both
		// return before onCreate, so no Context is built and no profile files are read.
		if(options.isHelp())
		{
			parser.showHelp();
			return;
		}
		
		if(options.isVersion())
		{
			parser.showVersion();
			return;
		}

	   /* 
	    * Default to GUI mode, or console mode when headless
	    */
	    Mode appMode = GraphicsEnvironment.isHeadless() ? Mode.CONSOLE : Mode.GUI;
	    
	   /*
        * If forceful, force the mode  
        */        
        if(!(options.getMode() == null || options.getMode().isBlank() ))
        {

        	// Mode names match case-insensitively, and only "ondemand" and "console" change the
        	// default. So "gui" or "auto" on a headless system still gives CONSOLE, and any other
        	// value on a system with a display gives GUI.
        	if(options.getMode().equalsIgnoreCase("ondemand"))
        	{
        		appMode = Mode.ONDEMAND;
        	}
        	else if (options.getMode().equalsIgnoreCase("console"))
            {
                appMode = Mode.CONSOLE;
            }
            
        }
        
        ConnectApplication app = new ConnectApplication();
        
        app.onCreate(options, appMode);  
	}
}
