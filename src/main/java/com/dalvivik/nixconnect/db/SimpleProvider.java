/*
 * Keeps VPN profiles and certificate-alias associations in two in-memory lists, loaded from and
 * saved to two XML files through Apache Commons Configuration builders. readVpnProfiles and
 * readCertConfig append entries from the files, and the add, remove and lookup methods then work
 * only on the lists. Nothing reaches disk until writeVpnProfiles or writeCertConfig rewrites a
 * whole file from its list. New profiles get ids from the counter mLastProfileId, which
 * readVpnProfiles seeds, so reading should come before adding. A legacy property file, an install
 * properties file and tunnel connection lists are further sources that feed profiles into the same
 * list.
 */
package com.dalvivik.nixconnect.db;

import com.dalvivik.connect.api.TunnelConnection;
import com.dalvivik.nixconnect.dao.CertConfiguration;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.dao.VPNConfiguration.AppType;
import com.dalvivik.nixconnect.dao.VPNConfiguration.ConfigType;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.apache.commons.configuration2.XMLConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class SimpleProvider {

    private static final String TAG = "SimpleProvider";

    private static final Logger logger = Logger.getInstance();

    // The profile data
    private final ArrayList<VPNConfiguration> mVpnProfiles = new ArrayList<>();
    /**
     * Highest id handed out so far. addVpnProfile pre-increments it, so with no profiles read the
     * first new profile gets id 1, and removals never lower it, so ids are not reused within a
     * run.
     */
    private int mLastProfileId = 0;

    // The cert association data
    private final ArrayList<CertConfiguration> mCertConfig = new ArrayList<>();

    /**
     * Each builder is bound to a fixed file path: getConfiguration returns the configuration
     * loaded from that file, and save writes it back to the same file.
     */
    private final FileBasedConfigurationBuilder<XMLConfiguration> profileBuilder;
    private final FileBasedConfigurationBuilder<XMLConfiguration> certBuilder;

    public SimpleProvider() {
        Parameters params = new Parameters();
        profileBuilder = new FileBasedConfigurationBuilder<>(XMLConfiguration.class)
                            .configure(params.xml().setFileName(Util.getProfileFileLocation()));

        certBuilder = new FileBasedConfigurationBuilder<>(XMLConfiguration.class)
                            .configure(params.xml().setFileName(Util.getCertConfigFileLocation()));

        // Creates an empty XML document for each missing file so the builders have a file to load
        // on first use. Any failure here is swallowed and would only show up later as a logged
        // ConfigurationException in the read or write methods.
        try {
            File profileFile = new File(Util.getProfileFileLocation());
            if (!profileFile.exists()) {
                XMLConfiguration config = new XMLConfiguration();
                config.write(new FileWriter(profileFile));
            }

            File certFile = new File(Util.getCertConfigFileLocation());
            if (!certFile.exists()) {
                XMLConfiguration config = new XMLConfiguration();
                config.write(new FileWriter(certFile));
            }
        } catch (Exception ex) { // Ignore
        }
    }

    /**
     * Appends one VPNConfiguration per profiles.profile(n) element, walking n from 0 until an
     * index has no name. An element missing a required key is logged and skipped, but n still
     * advances, so later profiles are read. Entries are added to the current list rather than
     * replacing it.
     */
    public void readVpnProfiles() {
        // Read profiles.xml file and populate mVpnProfiles
        try {
            XMLConfiguration config = profileBuilder.getConfiguration();
            byte n = 0;
            while (config.getString("profiles.profile("+n+").name", null) != null) {
                try {
                    mVpnProfiles.add(VpnProfileTable.getVPNConfiguration(config, n));
                } catch (NoSuchElementException ex) {
                    logger.logError(TAG, ex);
                }

                n++;
            }

            // The last profile's id is taken as the highest id in use
            if (!mVpnProfiles.isEmpty()) {
                // addVpnProfile appends with ever larger ids and writeVpnProfiles keeps list
                // order, so in a file written here the last element carries the largest id.
                // Seeding the counter from it keeps new ids from colliding with loaded ones.
                mLastProfileId = mVpnProfiles.get(mVpnProfiles.size()-1).getID();
            }

        } catch (ConfigurationException ex) {
            logger.logError(TAG, ex);
        }
    }

    /**
     * Rebuilds the whole file from mVpnProfiles. Clearing first makes removed profiles disappear,
     * and each profile's keys go under its list index, so a later read returns them in the same
     * order. The password columns are not among the written keys, so they are dropped from the
     * file on each write.
     */
    public synchronized void writeVpnProfiles() {
        // Write the contents of mVpnProfiles into the profiles.xml file
        try {
            XMLConfiguration config = profileBuilder.getConfiguration();
            config.clear();
            for (int n = 0; n < mVpnProfiles.size(); ++n) {
                VPNConfiguration vpnCnfg = mVpnProfiles.get(n);
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable._ID, vpnCnfg.getID());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_TYPE, vpnCnfg.getType().value());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_CONFIGTYPE, vpnCnfg.getConfigType().value());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_PROFILENAME, vpnCnfg.getDisplayName());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_HOSTADDRESS, vpnCnfg.getHostAddress());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_LOGINGROUP, vpnCnfg.getLoginGroup());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_USERNAME, vpnCnfg.getUsername());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_DOMAIN, vpnCnfg.getDomain());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_LASTIPTYPE, vpnCnfg.getVPNLastIpType());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_LASTIP, vpnCnfg.getVPNLastIp());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_GUID, vpnCnfg.getVPNGuid());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_AMID, vpnCnfg.getVPNAmid());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_USERNAME2, vpnCnfg.getUsername2());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_DOMAIN2, vpnCnfg.getDomain2());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_AUTOCREDTYPE, vpnCnfg.getAutoCredType());
                config.addProperty("profiles.profile(" + n + ")." + VpnProfileTable.COLUMN_NOTIFICATION, vpnCnfg.isDisplayNotification());
            }
            // Nothing reaches disk until save; a ConfigurationException from loading or saving is
            // only logged, and the caller is not told.
            profileBuilder.save();

        } catch (ConfigurationException ex) {
            logger.logError(TAG, ex);
        }
    }

    /**
     * Returns the internal list itself, so callers that change it change what writeVpnProfiles
     * saves.
     */
    public ArrayList<VPNConfiguration> getVpnProfiles() {
        return mVpnProfiles;
    }

    /**
     * Out-of-range indexes, including negatives, give null instead of an exception.
     */
    public VPNConfiguration getVpnProfileAtIndex(int index) {
        if ((index < 0) || (index >= mVpnProfiles.size())) {
            return null;
        }

        return mVpnProfiles.get(index);
    }

    /**
     * Returns the first profile in list order with this id, or null when none has it.
     */
    public VPNConfiguration getVpnProfileById(int id) {
        // Loop through all known profiles
        for (VPNConfiguration vpnCnfg : mVpnProfiles) {
            if (vpnCnfg.getID() == id) {
                return vpnCnfg;
            }
        }
        return null;
    }

    /**
     * Name matching defaults to ignoring case, so addInstallConfiguration finds an existing
     * profile whose name differs only in case.
     */
    public VPNConfiguration getVpnProfileByName(String name) {
        return getVpnProfileByName(name, true);
    }

    public VPNConfiguration getVpnProfileByName(String name, boolean ignoreCase) {
        // Loop through all known profiles
        for (VPNConfiguration vpnCnfg : mVpnProfiles) {
            if (ignoreCase) {
                if (vpnCnfg.getDisplayName().equalsIgnoreCase(name)) {
                    return vpnCnfg;
                }
            } else {
                if (vpnCnfg.getDisplayName().equals(name)) {
                    return vpnCnfg;
                }
            }
        }
        return null;
    }

    /**
     * The host address always compares case-insensitively. A null or empty realm accepts the first
     * profile on that host whatever its login group; otherwise the realm must equal the login
     * group ignoring case. A profile with a null login group never matches a non-empty realm.
     */
    public VPNConfiguration getVpnProfileByHostAddress(String server, String realm) {
        // Loop through all known profiles
        for (VPNConfiguration vpnCnfg : mVpnProfiles) {
            if (vpnCnfg.getHostAddress().equalsIgnoreCase(server)) {
                if ((realm == null) || (realm.isEmpty())) {
                    return vpnCnfg;
                }
                else if (realm.equalsIgnoreCase(vpnCnfg.getLoginGroup())) {
                    return vpnCnfg;
                }
            }
        }
        return null;
    }

    /**
     * Assigns the next id before adding, overwriting any id the caller set; for example, with
     * mLastProfileId at 4 the profile gets id 5 and the counter stays at 5.
     */
    public void addVpnProfile(VPNConfiguration vpnCnfg) {
        vpnCnfg.setID(++mLastProfileId);
        mVpnProfiles.add(vpnCnfg);
    }

    public void removeVpnProfile(VPNConfiguration vpnCnfg) {
        // Removes the first element that equals vpnCnfg; with no match the list is unchanged.
        mVpnProfiles.remove(vpnCnfg);
    }

    /**
     * Returns everything after the first '=', untrimmed, so "REALM=a=b" gives "a=b". With no '=',
     * indexOf gives -1 and the whole line comes back, and a null line gives null.
     */
    private String getValue(String line) {
        String value = null;
        if (line != null) {
            int firstEqualToIndex = line.indexOf('=');
            value = line.substring(firstEqualToIndex + 1, line.length());
        }
        return value;
    }

    /**
     * Reads the legacy file as UTF-8 lines grouped into blocks, each started by a #CONFIGURATION#
     * line; lines before the first marker are ignored because no profile is open yet. Keys are
     * matched by prefix. Accepted profiles are only added to the list, so writeVpnProfiles is
     * still needed to persist them.
     */
    public void importLegacyConfigurations() {
        File configFile = new File(Util.getLegacyPropertyFileLocation());
        if (!configFile.exists()) {
            return;
        }

        logger.logInfo(TAG, "Importing Legacy Configurations.");

        BufferedReader configFileReader = null;
        try {
            configFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile), "UTF-8"));
            String lineText;
            VPNConfiguration vpnConfig = null;
            while ((lineText = configFileReader.readLine()) != null) {
                // A marker closes the previous block. That block is kept only when it has a
                // non-blank display name, a non-blank host address and a non-null login group,
                // which may be empty.
                if (lineText.equals("#CONFIGURATION#")) {
                    // End the old config and begin a new.
                    if(vpnConfig != null && vpnConfig.getDisplayName() != null && !vpnConfig.getDisplayName().trim().equals("") && vpnConfig.getHostAddress() != null && !vpnConfig.getHostAddress().trim().equals("") && vpnConfig.getLoginGroup() != null) {
                        // Only add configurations that have all required entries
                        vpnConfig.setType(AppType.SMA1000);
                        addVpnProfile(vpnConfig);
                    }
                    vpnConfig = new VPNConfiguration();
                } else if (lineText.startsWith("CNFG_MODE")) {
                    if (vpnConfig != null) {
                        String value = getValue(lineText);
                        // Only the value R marks an admin profile; any other or missing value
                        // gives a user profile.
                        if (value != null && value.trim().equals("R")) {
                            vpnConfig.setConfigType(ConfigType.ADMIN);
                        } else {
                            vpnConfig.setConfigType(ConfigType.USER);
                        }
                    }
                } else if (lineText.startsWith("DISPLAY_NAME")) {
                    if (vpnConfig != null) {
                        vpnConfig.setDisplayName(getValue(lineText));
                    }
                } else if (lineText.startsWith("HOST_NAME")) {
                    if (vpnConfig != null) {
                        vpnConfig.setHostAddress(getValue(lineText));
                    }
                } else if (lineText.startsWith("REALM")) {
                    if (vpnConfig != null) {
                        vpnConfig.setLoginGroup(getValue(lineText));
                    }
                }
            }
            // The last block has no marker after it, so it is checked and added here once reading
            // ends.
            if(vpnConfig != null && vpnConfig.getDisplayName() != null && !vpnConfig.getDisplayName().trim().equals("") && vpnConfig.getHostAddress() != null && !vpnConfig.getHostAddress().trim().equals("") && vpnConfig.getLoginGroup() != null) {
                // Only add configurations that have all required entries
                vpnConfig.setType(AppType.SMA1000);
                addVpnProfile(vpnConfig);
            }
        } catch (IOException ex) {
            logger.logError(TAG, ex);
        } finally {
            // Close failures are ignored; the profiles already added stay.
            try {
                if (configFileReader != null) {
                    configFileReader.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Returns the id of the profile matching the install file's server and realm, creating one if
     * needed. It returns -1 when the file is missing, either value is absent or blank, or reading
     * fails.
     */
    public int addInstallConfiguration() {
        File installConfFile = new File(Util.getConnectoidPath());
        if (!installConfFile.exists()) {
            return -1;
        }

        try {

            String vpnConfgName;
            Properties properties = new Properties();
            properties.load(new FileInputStream(installConfFile));

            String server = properties.getProperty("vpn.server");
            String realm = properties.getProperty("realm.name");
            // Both values are trimmed in place during the test, so the trimmed forms go into the
            // name and the new profile.
            if ((server == null) || (server = server.trim()).equals("")
                    || (realm == null) || (realm = realm.trim()).equals("")) {
                return -1;
            }

            // For realm corp and server host1 the name is corp@host1, which is also the lookup key
            // for an existing profile.
            vpnConfgName = realm + "@" + server;

            VPNConfiguration vpnCnfg = getVpnProfileByName(vpnConfgName);
            if (vpnCnfg != null) {
                return vpnCnfg.getID();
            }

            // Create a new configuration and add to mVpnProfiles
            logger.logInfo(TAG, "Creating Default Configuration [" + vpnConfgName + "] from install settings.");

            vpnCnfg = new VPNConfiguration();
            vpnCnfg.setType(AppType.SMA1000);
            vpnCnfg.setConfigType(ConfigType.USER);
            vpnCnfg.setDisplayName(vpnConfgName);
            vpnCnfg.setHostAddress(server);
            vpnCnfg.setLoginGroup(realm);

            addVpnProfile(vpnCnfg);
            return vpnCnfg.getID();

        } catch (IOException ex) {
            logger.logError(TAG, ex);
            return -1;
        } finally {
            // Runs on every path once the file exists, early returns included, scheduling the
            // install file for deletion when the JVM exits normally.
            installConfFile.deleteOnExit();
        }
    }

    /**
     * Matches only admin profiles on exact, case-sensitive title, appliance and realm. A match
     * only has its type set to SMA1000; otherwise a new admin profile with a fresh id is added.
     */
    public void addAdminConfiguration(TunnelConnection tunnelConnection) {
        // Does this admin configuration already exist?
        boolean isFound = false;
        for (int i = mVpnProfiles.size()-1; i >= 0; --i) {
            VPNConfiguration vpnCnfg = mVpnProfiles.get(i);
            if ((vpnCnfg.getConfigType() == ConfigType.ADMIN)
                && (vpnCnfg.getDisplayName().equals(tunnelConnection.getTitle()))
                && (vpnCnfg.getHostAddress().equals(tunnelConnection.getAppliance()))
                && (vpnCnfg.getLoginGroup().equals(tunnelConnection.getRealmName()))) {

                vpnCnfg.setType(AppType.SMA1000);
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            // Create a new configuration and add to mVpnProfiles
            VPNConfiguration vpnCnfg = new VPNConfiguration();
            vpnCnfg.setType(AppType.SMA1000);
            vpnCnfg.setConfigType(ConfigType.ADMIN);
            vpnCnfg.setDisplayName(tunnelConnection.getTitle());
            vpnCnfg.setHostAddress(tunnelConnection.getAppliance());
            vpnCnfg.setLoginGroup(tunnelConnection.getRealmName());
            addVpnProfile(vpnCnfg);
        }
    }

    public void addAdminConfigurations(List<TunnelConnection> tunnelConnections) {
        for (TunnelConnection tunnelConnection : tunnelConnections) {
            addAdminConfiguration(tunnelConnection);
        }
    }

    /**
     * Walks backward so removing index i does not shift elements not yet visited. The profile with
     * id cID and all non-admin profiles are kept.
     */
    public void removeAllAdminConfigurations(int cID) {
        // Del all admin configurations EXCEPT for cID
        for (int i = mVpnProfiles.size()-1; i >= 0; --i) {
            VPNConfiguration vpnCnfg = mVpnProfiles.get(i);
            if ((vpnCnfg.getConfigType() == ConfigType.ADMIN) && (vpnCnfg.getID() != cID)) {
                mVpnProfiles.remove(i);
            }
        }
    }

    /**
     * An admin profile other than cID survives only if some tunnel connection matches its name,
     * host and login group exactly, so an empty list removes them all. It walks backward for the
     * same index-removal reason as removeAllAdminConfigurations.
     */
    public void removeMissingAdminConfigurations(int cID, List<TunnelConnection> tunnelConnections) {
        // Remove all admin configurations EXCEPT for cID that are not listed in tunnelConnections (i.e. db cleanup)
        for (int i = mVpnProfiles.size()-1; i >= 0; --i) {
            VPNConfiguration vpnCnfg = mVpnProfiles.get(i);

            if ((vpnCnfg.getConfigType() == ConfigType.ADMIN) && (vpnCnfg.getID() != cID)) {
                boolean isFound = false;
                for (TunnelConnection tunnelConnection : tunnelConnections) {
                    if ((vpnCnfg.getDisplayName().equals(tunnelConnection.getTitle()))
                            && (vpnCnfg.getHostAddress().equals(tunnelConnection.getAppliance()))
                            && (vpnCnfg.getLoginGroup().equals(tunnelConnection.getRealmName()))) {
                        
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    mVpnProfiles.remove(i);
                }
            }
        }
    }

    /**
     * Appends one CertConfiguration per certconfig.cert(n) element until an index has no alias.
     * Entries missing a required key are logged and skipped while n still advances; the list is
     * appended to, not replaced.
     */
    public void readCertConfig() {
        try {
            XMLConfiguration config = certBuilder.getConfiguration();
            byte n = 0;
            while (config.getString("certconfig.cert(" + n + ").alias", null) != null) {
                try {
                    mCertConfig.add(CertificateTable.getCertConfig(config, n));
                } catch (NoSuchElementException ex) {
                    logger.logError(TAG, ex);
                }

                n++;
            }

        } catch (ConfigurationException ex) {
            logger.logError(TAG, ex);
        }
    }

    /**
     * Rebuilds the certificate file from mCertConfig in list order, clearing it first so removed
     * entries vanish, then saves through the builder.
     */
    public synchronized void writeCertConfig() {
        try {
            XMLConfiguration config = certBuilder.getConfiguration();
            config.clear();
            for (int n = 0; n < mCertConfig.size(); ++n) {
                CertConfiguration certCnfg = mCertConfig.get(n);
                config.addProperty("certconfig.cert(" + n + ")." + CertificateTable.COLUMN_VPNID, certCnfg.getVpnID());
                config.addProperty("certconfig.cert(" + n + ")." + CertificateTable.COLUMN_CALIST, certCnfg.getKey());
                config.addProperty("certconfig.cert(" + n + ")." + CertificateTable.COLUMN_ALIAS, certCnfg.getAlias());
                config.addProperty("certconfig.cert(" + n + ")." + CertificateTable.COLUMN_EPC, certCnfg.isEpc());
                config.addProperty("certconfig.cert(" + n + ")." + CertificateTable.COLUMN_CERTTYPE, certCnfg.getCertType());
            }
            certBuilder.save();

        } catch (ConfigurationException ex) {
            logger.logError(TAG, ex);
        }
    }

    /**
     * Returns the alias of the first entry in list order whose vpnId, certType and epc all match
     * and whose key is compatible, else null. For example, a stored null key matches a request for
     * key K, and a request with a null key matches a stored key K.
     */
    public String getCertificateAlias(int vpnId, String key, boolean epc, int certType) {
        // For this vpnId, certType and epc. If key matches, return the alias
        // A null key on either side matches any key
        String alias = null;
        for (int i = 0; i < mCertConfig.size(); ++i) {
            CertConfiguration certCnfg = mCertConfig.get(i);
         
            // To match: vpnId AND certType AND epc are required
            if ((certCnfg.getVpnID() == vpnId) && (certCnfg.getCertType() == certType) && (certCnfg.isEpc() == epc)) {
                String lKey = certCnfg.getKey();
                if (lKey != null && key != null && !lKey.equals(key)) {
                    continue;
                }
                 alias = certCnfg.getAlias();
                break;
            }
        }

        return alias;
    }

    /**
     * Uses the same matching as getCertificateAlias, so the entry updated is the one a later
     * lookup with the same arguments finds first; with no match a new entry is appended.
     */
    public void addCertificateAlias(int vpnId, String key, String alias, boolean epc, int certType) {
        // Add or Update
        for (int i = 0; i < mCertConfig.size(); ++i) {
            CertConfiguration certCnfg = mCertConfig.get(i);
         
            // To match: vpnId AND certType AND epc are required
            if ((certCnfg.getVpnID() == vpnId) && (certCnfg.getCertType() == certType) && (certCnfg.isEpc() == epc)) {
                String lKey = certCnfg.getKey();
                if (lKey != null && key != null && !lKey.equals(key)) {
                    continue;
                }
                // Update
                certCnfg.setKey(key);
                certCnfg.setAlias(alias);
                return;
            }
        }

        // No Match so add
        CertConfiguration certCnfg = new CertConfiguration();
        certCnfg.setVpnID(vpnId);
        certCnfg.setKey(key);
        certCnfg.setAlias(alias);
        certCnfg.setEpc(epc);
        certCnfg.setCertType(certType);
        mCertConfig.add(certCnfg);
    }

    /**
     * Walks backward so index removal skips nothing; every entry for vpnId goes, whatever its
     * type, epc or key.
     */
    public void removeCertificateAlias(int vpnId) {
        // Remove all certificate aliases with vpnId.
        for (int i = mCertConfig.size()-1; i >= 0; --i) {
            CertConfiguration certCnfg = mCertConfig.get(i);
            if (certCnfg.getVpnID() == vpnId) {
                mCertConfig.remove(i);
            }
        }
    }
}
