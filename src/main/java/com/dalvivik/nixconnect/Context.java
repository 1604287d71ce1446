/*
 * Application context built once in onCreate and passed to the UI, console and service code. Its
 * constructor creates the app state and an empty in-memory trust store, then reads the stored VPN
 * profiles and certificate configuration. It imports legacy settings on the first start only and
 * registers the current install configuration.
 */
package com.dalvivik.nixconnect;

import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.util.SharedPreferences;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class Context
{
    private AppState mAppState = null;
    private KeyStore mTrustStore = null;
    private XmlResourceManager mI18NMgr = null;
    private SharedPreferences mPreferences = null;
    private SimpleProvider mProvider = null;
    
    public Context()
    {
        mAppState = new AppState();
        
        try
        {
            mTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty keystore; if KeyStore.getInstance throws, the
            // exception is ignored and mTrustStore stays null.
            mTrustStore.load(null, null);
        }
        catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e)
        {
        }
        
        mI18NMgr = XmlResourceManager.getInstance();
        
        mPreferences = new SharedPreferences();
        
        mProvider = new SimpleProvider();
        
        /* Initialize the VPN profiles and connection configuration */
        mProvider.readVpnProfiles();
        mProvider.readCertConfig();
        
        /* Import the very first configuration */
        boolean configImported = mPreferences.getBoolean("configImported", false);
        // The import runs only while the configImported preference is not true; once the flag is
        // committed, later starts skip it.
        if (!configImported)
        {
            mProvider.importLegacyConfigurations();
            
            /* Save the imported configuration */
            mProvider.writeVpnProfiles();
                        
             /* Update the preferences */
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("configImported", true);
    
            /* Commit the edits! */
            editor.commit();
            
        }
     
        /* Add/update the current configuration */
        int vpnId = mProvider.addInstallConfiguration();
        // On -1 nothing is written or stored; any other id causes the profiles to be saved and the
        // id to be kept under vpnProfileId.
        if (vpnId != -1)
        {
            /* Save it */
            mProvider.writeVpnProfiles();
            
            /* Update the preferences */
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("vpnProfileId", vpnId);
    
            /* Commit the edits! */
            editor.commit();
            
        }
        
    }
    
    public AppState getAppState()
    {
        return mAppState;
    }
    
    public KeyStore getTrustStore()
    {
        return mTrustStore;
    }
    
    public String getString(String key)
    {
        return mI18NMgr.getString(key);
    }
    
    public SharedPreferences getDefaultSharedPreferences()
    {
        return mPreferences;
    }
    
    public SimpleProvider getContentResolver()
    {
        return mProvider;
    }

    public Context getApplicationContext()
    {
        return this;
    }
    

}
