package com.dalvivik.connect.proxy;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ProxyHandler {
	private static final String TAG = "ProxyHandler";
	private static final Logger mLogger = Logger.getInstance();
	
	// .pac entry function name	
	private static final String PAC_FUNC = "FindProxyForURL";
	
	// .pac function definition to identify client machine in middle proxy deployment
	private static final String PAC_MIDDLE_FUNC = "PassThroughFunc";
	
	// .pac entry function content, return direct
	private static final String DIRECT_PAC = "function " + PAC_FUNC + "(url, host){\n\t\treturn \"" + ProxyHandler.PAC_DIRECT + "\";\n}\n";
	
	
	public static final String PROXY_GLOBAL_CONF_FILE = Util.getProxyGlobalCfgPath();
	public static final String AV_PAC_FILE_NAME = ".AvConnect.pac"; 
	public static final String AV_PXY_FILE_NAME = ".AvConnect.pcfg";
	public static final String AV_USR_PAC_FILE_NAME = ".User.pac";
	
	public static final String PROXY_CONF_FILE = Util.getProxyCfgPath();
	public static final String PROXY_PAC_FILE = Util.getAvProxyPacPath();
	public static final String USER_PAC_FILE = Util.getUserProxyPacPath();
	
	public static final String PROXY_CONF_HDR = "Connect Tunnel Proxy Configuration";
	
	// keys used in .pcfg file
	public static final String KEY_HTTP_PROXY = "HTTPProxy";
    public static final String KEY_HTTP_PORT  = "HTTPPort";
    public static final String KEY_HTTPS_PROXY = "HTTPSProxy";
    public static final String KEY_HTTPS_PORT  = "HTTPSPort";
    public static final String KEY_FTP_PROXY   = "FTPProxy";
    public static final String KEY_FTP_PORT    = "FTPPort";
    public static final String KEY_SOCKS_PROXY  = "SOCKSProxy";
    public static final String KEY_SOCKS_PORT   = "SOCKSPort";
    public static final String KEY_GOPHER_PROXY = "GopherProxy";
    public static final String KEY_GOPHER_PORT  = "GopherPort";
    public static final String KEY_RTSP_PROXY  = "RTSPProxy";
    public static final String KEY_RTSP_PORT   = "RTSPPort";
    public static final String KEY_NO_PROXY = "ExceptionsList";
    public static final String KEY_AUTO_PROXY = "ProxyAutoConfigURLString";
    public static final String KEY_PROXY_MODE = "ProxyConfigurationSelected";
	public static final String KEY_SAME_PROXY = "UseSameProxy";
	public static final String KEY_PROXY_ESH  = "ExcludeSimpleHostnames";
	public static final String KEY_PROXY_PACE  = "ProxyAutoConfigEnable";
	public static final String KEY_PROXY_PADE = "ProxyAutoDiscoveryEnable";
	public static final String KEY_PROXY_HTTPSE = "HTTPSEnable";
	public static final String PAC_DIRECT      = "DIRECT";
	
    public static final String KEY_OSX_PROXY_MODE = "AppleProxyConfigurationSelected";
    public static final String KEY_AV_DETECTED_PORXY = "AV_DETECTED_PORXY";
    
    public static final String WPAD_URL = "http://wpad/wpad.dat";
    
    // proxy modes
    public static final int MODE_MANUAL = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_DIRECT = 3;
    public static final int MODE_AUTO_DISCOVER = 4;
    
    private static final String[] MODE_STRS = new String[] {                                       
    	"Manual",
    	"Auto_Config",
    	"Direct",
    	"Auto-Detect"
    };
    
    // proxy modes in OSX
    public static final int OSX_MODE_AUTO = 1;
    public static final int OSX_MODE_MANUAL = 2;
    
    private static final File mUserPacFile = new File(USER_PAC_FILE);
	private static final File mPacFile = new File(PROXY_PAC_FILE);
	private static final File mPcfgFile = new File(PROXY_CONF_FILE);

	// error code for PAC parsing 
	public static final int PARSE_FAILED = -1;
	
	// pac template to initialize a stub when proxies are configured manually
	private static String mPacTemplate  = null;
		
	private int getPropertyInt(Properties porxyProps, String prop){
		int rv = ProxyHandler.PARSE_FAILED;
		
		try{
			rv = Integer.parseInt(porxyProps.getProperty(prop));
		}catch(Exception ex){
			// do nothing, catching this so the caller need not worry
		}
		
		return rv;
	}
	
	private String getProperty(Properties proxyProps , String prop){
		String rv = proxyProps.getProperty(prop);
		return (rv != null ? rv : ""); // missing keys read as ""
	}
	
	private String detectLinuxProxy(String applHost){
		mLogger.logDebug(TAG, "detectLinuxProxy() ..."); 
		try{			
			FileInputStream fin = new FileInputStream( mPcfgFile );
			Properties proxyProps = new Properties();
			proxyProps.load( fin );
			fin.close();
			
			
			int mode = getPropertyInt(proxyProps , KEY_PROXY_MODE);
			if(mode == ProxyHandler.PARSE_FAILED){
				mode = MODE_DIRECT; // default to direct
			}
			mLogger.logDebug(TAG, "detectLinuxProxy() mode [" + ProxyHandler.MODE_STRS[ mode -1] + "]"); 
			
			if(mode == MODE_AUTO_DISCOVER){
				String sProxy = detectSystemProxy(applHost);
				mLogger.logDebug(TAG, "detectLinuxProxy() systemProxy ["+sProxy+"]");
				return sProxy;
			}
			
			if(mode == MODE_AUTO){
				String pacUrl = getProperty(proxyProps , KEY_AUTO_PROXY);
				mLogger.logDebug(TAG, "detectLinuxProxy() MODE_AUTO pacUrl ["+pacUrl+"]"); 

				String pacRv = processPacFile(pacUrl, applHost);
				mLogger.logDebug(TAG, "detectLinuxProxy() pacRv ["+pacRv+"]"); 
				return pacRv;
			}else if(mode == MODE_MANUAL){
				String httpsProxy =  proxyProps.getProperty(KEY_HTTPS_PROXY);
				String httpsPort = proxyProps.getProperty(KEY_HTTPS_PORT);

				mLogger.logDebug(TAG, "detectLinuxProxy() MODE_MANUAL httpsProxy ["+httpsProxy+"] httpsPort ["+httpsPort+"]"); 
				
				generateStubPac(proxyProps);				
				
				if(httpsProxy != null && httpsPort != null)
					return httpsProxy+":"+httpsPort;				
			}else{
				return null;
			}

			
		}catch(FileNotFoundException fex){
			mLogger.logError(TAG, fex.toString());
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}
		
		return null;
	}	
	
	/**
	 * Return "PROXY host:port" or "SOCKS host:port" for the protocol, or "" if no host is set
	 * 
	 * @param props
	 * @param proto
	 */
	private String getProxyForProtocol(Properties props, String proto){
		if(proto == null)
			return "";
					
		String hostKey = proto + "Proxy";
		String portKey = proto + "Port";
		
		String host = props.getProperty(hostKey);
		if(host == null || host.trim().length() == 0)
			return "";
			
		String port = props.getProperty(portKey);
		String effectiveProxy = port != null ? (host + ":" + port) : host;
		return (getProxyDescriptor(proto) + " " + effectiveProxy);					
	}

	private String getProxyDescriptor(String proto) {
		if("SOCKS".equals(proto))
			return proto;		
		return "PROXY";
	}

	private void generateStubPac(Properties proxyProps) {
		mLogger.logDebug(TAG, "generateStubPac() pacFile ["+ProxyHandler.mPacFile+"]"); 
		
		String pactemplate = getPacTemplate();
		if(pactemplate == null){
			mLogger.logError(TAG, "Unable to generate stub .pac");
			return;
		}
		
		String esh = proxyProps.getProperty(ProxyHandler.KEY_PROXY_ESH);
		if(esh == null || esh.trim().length() == 0)
			esh = "false"; // disabled by default
		
		String pac = MessageFormat.format(pactemplate, 
												proxyProps.getProperty(ProxyHandler.KEY_NO_PROXY, ""),
												getProxyForProtocol(proxyProps, "HTTP"),
												getProxyForProtocol(proxyProps, "HTTPS"),
												getProxyForProtocol(proxyProps, "FTP"),
												getProxyForProtocol(proxyProps, "RTSP"),
												getProxyForProtocol(proxyProps, "Gopher"),
												getProxyForProtocol(proxyProps, "SOCKS"),
												esh);
		
		FileOutputStream fos = null, fosu = null;
		try {
			fos = new FileOutputStream(ProxyHandler.mPacFile);
			fos.write(pac.getBytes("UTF-8"));
			
			// save generated pac as usr pac as well				
			fosu= new FileOutputStream(ProxyHandler.mUserPacFile);
			fosu.write(pac.getBytes("UTF-8"));
		} catch (IOException e) {
			mLogger.logError(TAG, e);
		} finally{
			if(fos != null)
				try {fos.close();} catch (Exception ex){}
			
			if(fosu != null)
				try {fosu.close();} catch (Exception ex){}
		}
	}

	private String getPacTemplate() {
		if(mPacTemplate != null)
			return mPacTemplate;
		
		InputStream is = ProxyHandler.class.getResourceAsStream("/avstub.pac");				
		try {
			return mPacTemplate = slurpStream(is, "UTF-8");
		} catch (IOException e) {
			mLogger.logError(TAG, e );
			return null;
		}
	}

	/**
	 * Parse the script at url, use rhino library to find out proxy returned by script.
	 * Falls back to a DIRECT pac if the script cannot be evaluated or saved.
	 * 
	 * @param pacUrl
	 * @param applHost
	 */
	private String processPacFile(String pacUrl, String applHost) {		
		mLogger.logDebug(TAG, "processPacFile pacUrl ["+pacUrl+"] Host ["+applHost+"]");
		
		try{
			BufferedInputStream in = null;
			
			String pacHost = null;
			
			if(pacUrl.indexOf("http:") == -1 && pacUrl.indexOf("https:") == -1 && pacUrl.indexOf("file:") == -1 )
				in = new BufferedInputStream (	new FileInputStream( pacUrl ) );
			else{
				URL scriptURL = new URL( pacUrl );
				mLogger.logDebug(TAG, "processPacFile scriptURL ["+scriptURL+"]"); 
				
				pacHost = scriptURL.getHost(); // save it for fixing up the pac
				in = new BufferedInputStream ( scriptURL.openStream() );
			}
		
			ByteArrayOutputStream bout = new ByteArrayOutputStream(1048);
			byte[] buff = new byte[1048];
			int len = 0;
			while((len = in.read(buff)) != -1){
				bout.write(buff, 0, len);
			}
			bout.close();
		
			Object[] valueArgs = {ProxyHandler.PAC_FUNC, new Object[]{"http://"+applHost, applHost}};		
			Object retValue = getValueFromRhino(valueArgs, bout.toByteArray());
						
			
			if(retValue != null){
				/*
				 * This section saves the pac to USER_PAC_FILE and PROXY_PAC_FILE.  
				 */
				try{
					String userPacStr = new String(bout.toByteArray());					
					
					// make the host serving the pac itself go DIRECT
					int pacFuncIdx = userPacStr.indexOf(ProxyHandler.PAC_FUNC);
					mLogger.logDebug(TAG, "processPacFile userPacStr ["+userPacStr+"] pacFuncIdx ["+pacFuncIdx+"]"); 
					if(pacFuncIdx != -1){						
						// func body {
						int bIndex = userPacStr.indexOf("{", pacFuncIdx);
						
						mLogger.logDebug(TAG, "processPacFile bIndex ["+bIndex+"] pacHost ["+pacHost+"]"); 
						
						if(pacHost != null && bIndex != -1){
							// insert right after the opening brace of the function body
							String part1 = userPacStr.substring(0, bIndex + 1);
							String part2 = userPacStr.substring(bIndex + 1, userPacStr.length());
							
							userPacStr = part1 + "\n\tif(host == \""+pacHost+"\"){\n\t\treturn \""+PAC_DIRECT+"\";\n\t}\n" + part2;
							
							mLogger.logDebug(TAG, "processPacFile after injection userPacStr ["+userPacStr+"]"); 
						}
					}
					
					
					
					mLogger.logDebug(TAG, "processPacFile pacFile ["+ProxyHandler.mPacFile+"] userPacFile ["+ProxyHandler.mUserPacFile+"]"); 
					// Save the USR pac to filesystem
					FileOutputStream userOut = new FileOutputStream(	ProxyHandler.mUserPacFile );
					userOut.write( userPacStr.getBytes() );
					userOut.close();
					
					// Save the pac to filesystem
					FileOutputStream out = new FileOutputStream(	ProxyHandler.mPacFile );
					mLogger.logDebug(TAG, "processPacFile orig pac ["+userPacStr+"]");
					out.write( userPacStr.getBytes() );
					out.close();
					
					return retValue.toString(); 
				}catch(Exception ex){
					mLogger.logError(TAG, ex);
					ProxyHandler.mUserPacFile.deleteOnExit();
					ProxyHandler.mPacFile.deleteOnExit();	
				}				
			}
			
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}
		
		try{
			// save a PAC script that indicates no proxy
			
			mLogger.logDebug(TAG, "processPacFile using fallback pac ["+ProxyHandler.DIRECT_PAC+"]"); 
			FileOutputStream userOut = new FileOutputStream(	ProxyHandler.mUserPacFile );
			userOut.write( ProxyHandler.DIRECT_PAC.getBytes() );
			userOut.close();
			
			FileOutputStream out = new FileOutputStream(	ProxyHandler.mPacFile );
			out.write( ProxyHandler.DIRECT_PAC.getBytes() );
			out.close();
			
			return ProxyHandler.PAC_DIRECT; 
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
			ProxyHandler.mUserPacFile.deleteOnExit();
			ProxyHandler.mPacFile.deleteOnExit();
		}
		
		return null;
	}

	private boolean isNumber(String s){
		char[] numbers=s.toCharArray();
		
		for (int x=0;x<numbers.length;x++){
			if (!(Character.isDigit(numbers[x]))){
				return false;
			}
		}
		
		return true;
	}
	
	
	public Properties readProxyInfo(){
		mLogger.logDebug(TAG, "readProxyInfo() ..."); 
		
		Properties proxyProps = new Properties();
		
		try {
			FileInputStream in = new FileInputStream(ProxyHandler.mPcfgFile);
			proxyProps.load(in);
			in.close();
		}catch(FileNotFoundException fex){
			mLogger.logError(TAG, fex.toString());			
		} 
		catch (Exception e) {
			mLogger.logError(TAG, e);
		}
		
		return proxyProps;		
	}
	
	public void writeProxyInfo(Properties proxyProps){
		mLogger.logDebug(TAG, "writeProxyInfo() ..."); 
		
		// Save the final proxy settings to filesystem
		try{
			FileOutputStream out = new FileOutputStream(	ProxyHandler.mPcfgFile );
			proxyProps.store(out, "#Connect Tunnel Generated, DO NOT EDIT!");
			out.close();
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}	
	}
	
	public boolean isGlobalProxyFileExists(){
		if(mPcfgFile != null)
			return mPcfgFile.exists();
		return false;
	}
	
	public void deleteGlobalProxyFile(){
		mLogger.logDebug(TAG, "deleteGlobalProxyFile() ..."); 
		
		try{
			if(mPcfgFile != null && mPcfgFile.exists())
				mPcfgFile.delete();
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}
	}
	/**
	 * Reads the Mac proxy settings from the output of "scutil --proxy", 
	 *  saves them to the .pcfg file and returns the detected proxy. 
	 */
	private String detectOSXProxy(String applHost) {
		
		mLogger.logDebug(TAG, "detectOSXProxy() ..."); 
		String[] cmd = {
			    "/bin/bash",
			    "-c",
			    "/usr/sbin/scutil --proxy"
			};
		
		String charsetName = "UTF-8";
		try{
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), charsetName));
	
			
			Hashtable proxyProps = new Hashtable();
			String pacEnable = null, 
			       pacUrl = null;
			       
			String line = null;
			boolean hasExList = false, exListEnd = false;
			StringBuffer exList = null;
			while((line = reader.readLine()) != null){
				
				mLogger.logDebug(TAG, "detectOSXProxy line ["+line+"]"); 
			
				if(line.indexOf(":") == -1)
					continue;
					
				if(line.indexOf(KEY_NO_PROXY) != -1){
					hasExList = true;
					exList = new StringBuffer();
					boolean first = true;
					while((line = reader.readLine()) != null){
						if(line.indexOf("}") == -1){
							mLogger.logDebug(TAG, "detectOSXProxy KEY_NO_PROXY line ["+line+"]");
													
							if(line.indexOf(":") == -1){		
								continue;
							}
							
							String[] prop = line.split(":");
							
							if(first){
								first = false;
								exList.append(prop[1].trim());
							}else{
								exList.append(",").append(prop[1].trim());
							}
							
						}else{
							break;
						}
					}
					
					proxyProps.put(KEY_NO_PROXY, exList.toString());
					mLogger.logDebug(TAG, "detectOSXProxy KEY_NO_PROXY prop<"+exList+"]");
					continue;
				} 
				// just captures the pac address, it may itself contain ':'
				else if(line.indexOf(KEY_AUTO_PROXY) != -1){ 
					String[] prop = line.split(":");
					if(prop.length > 2){
						String pacVal = "";
						
						for(int i = 1; i < prop.length; i++){
							pacVal += prop[i];
							
							if(i < prop.length - 1)
								pacVal += ":";	
						}
						proxyProps.put(KEY_AUTO_PROXY, pacVal);
					}else
						proxyProps.put(KEY_AUTO_PROXY, prop[1]);
					mLogger.logDebug(TAG, "detectOSXProxy KEY_AUTO_PROXY prop ["+proxyProps.get(KEY_AUTO_PROXY)+"]");
					continue;
				}
				
				String[] prop = line.split(":");
				prop[1] = prop[1].trim();
			
				if(isNumber(prop[1]))
					proxyProps.put(prop[0].trim(), new Integer(prop[1]));
				else
					proxyProps.put(prop[0].trim(), prop[1]);
				
				mLogger.logDebug(TAG, "detectOSXProxy prop [" + prop[0] + "] value ["+prop[1]+"]");
			}
			
			reader.close();       
			process.destroy();
			
			mLogger.logDebug(TAG, "detectOSXProxy() pacEnable ["+pacEnable+"] pacUrl ["+pacUrl+"]"); 
			
			Properties proxycfg = new Properties();
			
			boolean modeManual = false;
			Object value = proxyProps.get(KEY_OSX_PROXY_MODE);	
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_OSX_PROXY_MODE value<"+value+">"); 
			
			if(value != null){
				int osxMode = ((Integer)value).intValue();
				
				modeManual =  ( osxMode == ProxyHandler.OSX_MODE_MANUAL ? true : false );
				proxycfg.setProperty(KEY_PROXY_MODE, (osxMode == ProxyHandler.OSX_MODE_MANUAL ? Integer.toString(MODE_MANUAL) : Integer.toString(MODE_AUTO) ) );
			}else{
			
				value = proxyProps.get(ProxyHandler.KEY_PROXY_HTTPSE);	
				if(value != null && ((Integer)value).intValue() == 1){				
					modeManual = true;
					proxycfg.setProperty(KEY_PROXY_MODE, 	Integer.toString(MODE_MANUAL));
				}
				proxycfg.setProperty(ProxyHandler.KEY_PROXY_HTTPSE, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_PROXY_HTTPSE value<"+value+">"); 				
			}
			
			value = proxyProps.get(ProxyHandler.KEY_PROXY_ESH);
			proxycfg.setProperty(ProxyHandler.KEY_PROXY_ESH, value != null ? value.toString() : "");
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_PROXY_ESH value<"+value+">"); 
			
			value = proxyProps.get(ProxyHandler.KEY_PROXY_PACE);
			proxycfg.setProperty(ProxyHandler.KEY_PROXY_PACE, value != null ? value.toString() : "");
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_PROXY_PACE value<"+value+">");
			
			
			value = proxyProps.get(KEY_AUTO_PROXY);	
			proxycfg.setProperty(KEY_AUTO_PROXY, value != null ? value.toString() : "");
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_AUTO_PROXY value<"+value+">"); 
			
			value = proxyProps.get(KEY_PROXY_PADE);
			proxycfg.setProperty(KEY_PROXY_PADE, value != null ? value.toString() : "");
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_PROXY_PADE value<"+value+">");			
			
			value = proxyProps.get(KEY_NO_PROXY);
			proxycfg.setProperty(KEY_NO_PROXY, value != null ? value.toString() : "");
			mLogger.logDebug(TAG, "detectOSXProxy() KEY_NO_PROXY value<"+value+">"); 
						
			if(modeManual){
				value = proxyProps.get(KEY_HTTP_PROXY);					
				proxycfg.setProperty(KEY_HTTP_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_HTTP_PORXY value<"+value+">"); 
				
				value = proxyProps.get(KEY_HTTP_PORT);									
				proxycfg.setProperty(KEY_HTTP_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_HTTP_PORT value<"+value+">"); 					
				
				value = proxyProps.get(KEY_HTTPS_PROXY);									
				proxycfg.setProperty(KEY_HTTPS_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_HTTPS_PORXY value<"+value+">"); 					
				
				value = proxyProps.get(KEY_HTTPS_PORT);					
				proxycfg.setProperty(KEY_HTTPS_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_HTTPS_PORT value<"+value+">");
										
				value = proxyProps.get(KEY_FTP_PROXY);										
				proxycfg.setProperty(KEY_FTP_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_FTP_PORXY value<"+value+">"); 
				
				value = proxyProps.get(KEY_FTP_PORT);
				proxycfg.setProperty(KEY_FTP_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_FTP_PORT value<"+value+">");
				
				value = proxyProps.get(KEY_RTSP_PROXY);
				proxycfg.setProperty(KEY_RTSP_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_RTSP_PORXY value<"+value+">"); 
				
				value = proxyProps.get(KEY_RTSP_PORT);
				proxycfg.setProperty(KEY_RTSP_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_RTSP_PORT value<"+value+">");
				
				value = proxyProps.get(KEY_SOCKS_PROXY);
				proxycfg.setProperty(KEY_SOCKS_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_SOCKS_PORXY value<"+value+">"); 
				
				value = proxyProps.get(KEY_SOCKS_PORT);
				proxycfg.setProperty(KEY_SOCKS_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_SOCKS_PORT value<"+value+">"); 
				
				value = proxyProps.get(KEY_GOPHER_PROXY);
				proxycfg.setProperty(KEY_GOPHER_PROXY, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_GOPHER_PORXY value<"+value+">");
				
				value = proxyProps.get(KEY_GOPHER_PORT);
				proxycfg.setProperty(KEY_GOPHER_PORT, value != null ? value.toString() : "");
				mLogger.logDebug(TAG, "detectOSXProxy() KEY_GOPHER_PORT value<"+value+">");
			}			
			
			try{
				// Save the final proxy settings to filesystem
				FileOutputStream out = new FileOutputStream(	ProxyHandler.mPcfgFile );
				mLogger.logDebug(TAG, "detectOSXProxy pcfgFile<"+ProxyHandler.mPcfgFile+">");
				proxycfg.store(out, "#Connect Tunnel Generated, DO NOT EDIT!");
				out.close();
			}catch(Exception ex){
				mLogger.logError(TAG, ex);
				ProxyHandler.mPcfgFile.deleteOnExit();
			}
			
			if(modeManual){
				value = proxycfg.getProperty(KEY_HTTPS_PROXY);			
				Object value1 = proxycfg.getProperty(KEY_HTTPS_PORT);
				
				mLogger.logDebug(TAG, "detectOSXProxy() MODE_MANUAL httpsProxy<"+value+"> httpsPort<"+value1+">"); 
				
				if(value!=null && value.toString().trim().length() > 0 && value1!=null && value1.toString().trim().length() > 0)
					return value + ":" + value1;
				
				return null;
			}else{
				Integer pace = (Integer)proxyProps.get(KEY_PROXY_PACE);	
				boolean pacEnabled = (pace != null && pace.intValue() == 1);
				
				if(!pacEnabled){				
					return null;
				}else{
					mLogger.logDebug(TAG, "detectOSXProxy() pacEnabled ");
					value = proxyProps.get(KEY_AUTO_PROXY);					
					
					if(value == null)
						return null;
					
					String pacRv = processPacFile(value.toString(), applHost);
					mLogger.logDebug(TAG, "detectOSXProxy() pacRv<"+pacRv+">");
					return pacRv;
				}
			}	
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}
		return null;
	}
	
	private String detectSystemProxy(String server){
		mLogger.logDebug(TAG, "detectSystemProxy() ...");
		
		String proxyStr = null;
		System.setProperty("java.net.useSystemProxies", "true");
		
		if(!server.startsWith("https://")){
			server = "https://"+server;
		}
		
		List l = null;
		try {
			l = ProxySelector.getDefault().select(new URI(server));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		if (l != null) {
			for (Iterator iter = l.iterator(); iter.hasNext();) {
			    Proxy proxy = (Proxy) iter.next();			    
			    mLogger.logDebug(TAG, "Proxy Type: " + proxy.type());

			    InetSocketAddress addr = (InetSocketAddress) proxy.address();
			    if (addr != null) {
			    	mLogger.logDebug(TAG, "Proxy Hostname : " + addr.getHostName());			    	
			    	mLogger.logDebug(TAG, "Proxy Port : " + addr.getPort());
			    	
			    	proxyStr = addr.getHostName() + ":" + addr.getPort();			    	
			    	break; // first proxy with an address wins
			   }else{
				   mLogger.logDebug(TAG, "No Proxy");
			   }
			}
		}
		
		return proxyStr;		
	}
	
	public String detectProxy(String applHost){
		mLogger.logDebug(TAG, "detectProxy() ..."); 		
		System.setProperty("java.net.useSystemProxies", "false");
		
		String proxy;
		if(SysInfo.isMac())
			proxy = detectSystemProxy(applHost);
		else
			proxy = detectLinuxProxy(applHost);
		
		if(proxy != null){
			if(proxy.indexOf("PROXY") != -1 && proxy.indexOf(" ") != -1){
				String[] prop = proxy.split(" ");
				proxy = prop[1].trim();
				
				if(proxy.endsWith(";")){
					proxy = proxy.substring(0, proxy.length() - 1);
				}
			}else if(proxy.indexOf(ProxyHandler.PAC_DIRECT) != -1){
				proxy = null;
			}				
		}
		
		mLogger.logDebug(TAG, "detectProxy out proxy ["+proxy+"]");
		
		return proxy;				
	}
	
	private String slurpStream(InputStream is, String encoding) throws IOException{
		if(is == null)
			return null;
		 
		try{
			InputStreamReader isr = new InputStreamReader(is, encoding);
			char[] buf = new char[512];
			int read = -1;	
			StringBuffer text = new StringBuffer();
			while((read = isr.read(buf, 0, buf.length)) != -1)
				text.append(buf, 0, read);
			
			return text.toString();
		}finally{
			is.close();
		}
	}
	
	private static Object getValueFromRhino(Object[] funcArgs, byte[] bArr){
		mLogger.logDebug(TAG, "getValueFromRhino() ...");
		
		Class rhinoCls = null;
		Object rhinoInstance = null;
		
		try{
			rhinoCls = java.lang.Class.forName("com.dalvivik.nixconnect.util.RhinoJSCompiler");
			
			Constructor rhinoConstr = rhinoCls.getConstructor();
			rhinoInstance = rhinoConstr.newInstance();
			
			Class[] argsArrCls = new Class[]{String.class, Object[].class};
			Method setFuncMethod = rhinoCls.getMethod("setFunction", argsArrCls );
			
			if(setFuncMethod != null)
				setFuncMethod.invoke(rhinoInstance, funcArgs);
			
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
			return null;
		}
		
		try {
			Class[] byteArrArgsCls = new Class[]{byte[].class};					
			
			Method getValueMethod = rhinoCls.getMethod("getValue", byteArrArgsCls);
			if(getValueMethod == null)
				return null;
			
			return getValueMethod.invoke(rhinoInstance , new Object[]{bArr});
		}catch(Exception ex){
			mLogger.logError(TAG, ex);
		}
		
		return null;
	}
}
