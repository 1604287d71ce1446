/*
 * Fetches text over HTTPS, downloads files into a directory and unpacks jar archives into a
 * directory, optionally after checking the entries' signatures. fetchURL and downloadFile each ask
 * Util for a proxy for the target host, set the Util user agent, and may call
 * Util.authenticateProxy before opening the response stream. installJar either streams the source
 * jar straight into unjarToDir, or copies it into the destination, passes the copy to
 * verifyJarFile, unpacks from the copy and then deletes it. Apart from the shared logger, all
 * state is local to each call.
 */
package com.dalvivik.connect.util;

import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.util.AvSSLSocketFactory;
import com.dalvivik.nixconnect.util.AvX509TrustManager;
import com.dalvivik.nixconnect.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class JarInstaller {
    private static final String TAG = "JarInstaller";
    private static final Logger mLogger = Logger.getInstance();

    /**
     * Prefix test, so any entry name that begins with these letters is skipped when unpacking and
     * ignored when checking signatures.
     */
    private static final String META_INF = "META-INF";

    /**
     * Gives the connection a TLS context whose only trust manager is an AvX509TrustManager built
     * from the app context's trust store. The same object is also the hostname verifier, so
     * certificate and host checks both go through it. This has to run before the connection sends
     * its request.
     */
    private static void initSsl(HttpsURLConnection urlCon) throws NoSuchAlgorithmException, KeyManagementException
    {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        AvX509TrustManager trustMgr = new AvX509TrustManager(AvVpnServiceManager.getInstance().getAppContext().getTrustStore());
        TrustManager[] tms = { trustMgr };

        sslContext.init(null, tms, new SecureRandom());

        urlCon.setSSLSocketFactory(new AvSSLSocketFactory(sslContext));
        urlCon.setHostnameVerifier(trustMgr);
    }

    /**
     * Returns the body of a GET request as a string. The cast requires an https URL; a connection
     * for any other scheme fails with ClassCastException. Proxy, TLS and headers are all set
     * before getInputStream, which is where the request actually goes out.
     */
    public static String fetchURL(URL url) throws Exception
    {
        mLogger.logDebug(TAG, "fetchURL() url<" + url + ">");

        HttpsURLConnection urlCon = null;

        Proxy pproxy = Util.getProxy(url.getHost());

        mLogger.logDebug(TAG, "Using Proxy: " + pproxy.toString());

        // Identity comparison with the shared NO_PROXY constant decides whether to open the
        // connection without a proxy argument.
        if(pproxy == Proxy.NO_PROXY) {
            urlCon = (HttpsURLConnection)url.openConnection();
        } else {
            urlCon = (HttpsURLConnection)url.openConnection(pproxy);
        }

        initSsl(urlCon);

        // Five seconds for connecting and for each read.
        urlCon.setConnectTimeout(5000);
        urlCon.setReadTimeout(5000);
        urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());

        String username = Util.getProxyAuthUsername();
        String password = Util.getProxyAuthPassword();

        if(username != null && username.length() > 0 && password != null && password.length() > 0) {
            Util.authenticateProxy(username, password);
        }

        StringBuffer buf = new StringBuffer();
        byte[] readbuf = new byte[1024];
        InputStream is = urlCon.getInputStream();

        try {
            int len = -1;
            while((len = is.read(readbuf)) > 0) {
                buf.append(new String(readbuf, 0, len, "UTF-8"));
            }
        } finally {
            is.close();
        }

        return buf.toString();
    }

    /**
     * Saves the resource at fileUrl into destDir under the last path segment of the URL, sending
     * teamID as the EXTRAWEB_ID cookie. Unlike fetchURL, it neither casts to HTTPS nor applies
     * initSsl, so it uses whatever connection the URL's scheme produces. Exceptions are logged and
     * rethrown, and both streams are closed either way.
     */
    public static void downloadFile(String teamID, URL fileUrl, String destDir) throws Exception
    {
        mLogger.logDebug(TAG, "downloadFile() ...");

        File downFile = null;

        mLogger.logDebug(TAG, "File [" + fileUrl.getFile() + "] DestDir:[" + destDir + "]");

        // A null teamID still sends the cookie, but with an empty value: EXTRAWEB_ID=.
        String ewCookie = "EXTRAWEB_ID=" + ( teamID == null ? "" : teamID );

        InputStream inStream = null;
        FileOutputStream fileOutStream = null;

        try
        {
            URLConnection urlCon = null;

            Proxy pproxy = Util.getProxy(fileUrl.getHost());

            mLogger.logDebug(TAG, "Using Proxy: " + pproxy.toString());

            if(pproxy == Proxy.NO_PROXY) {
                urlCon = fileUrl.openConnection();
            } else {
                urlCon = fileUrl.openConnection(pproxy);
            }

            urlCon.setRequestProperty("Cookie", ewCookie);
            urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());

            String username = Util.getProxyAuthUsername();
            String password = Util.getProxyAuthPassword();

            if(username != null && username.length() > 0 && password != null && password.length() > 0) {
                Util.authenticateProxy(username, password);
            }

            File fdir = new File(destDir);
            // The directory is created before the response is read so the output file can be
            // opened next to it. A failed mkdirs is not checked here; it shows up as an exception
            // from FileOutputStream instead.
            fdir.mkdirs();

            inStream = urlCon.getInputStream();

            String fileName = fileUrl.getFile();

            int slIndx = fileName.lastIndexOf("/");

            if(slIndx != -1) {
                fileName = fileName.substring(slIndx + 1, fileName.length());
            }

            downFile = new File(fdir, fileName);
            fileOutStream = new FileOutputStream(downFile);

            int len = 0;
            byte[] buff = new byte[4096];

            while((len = inStream.read(buff)) != -1) {
                fileOutStream.write(buff, 0, len);
            }
        }
        catch(Exception ex)
        {
            mLogger.logError(TAG, ex);

            // Rethrown after logging so the caller still sees the failure; the finally block
            // closes the streams in either case.
            throw ex;
        }
        finally
        {
            if(inStream != null)
            {
                try { inStream.close(); } catch(Exception ex) {}
                inStream = null;
            }

            if(fileOutStream != null)
            {
                try { fileOutStream.close(); } catch(Exception ex) {}
                fileOutStream = null;
            }
        }
    }

    /**
     * Unpacks the jar at srcJarFilePath into destDir, creating destDir first if it is missing. Any
     * exception from copying, verifying or unpacking reaches the caller.
     */
    public static void installJar(String srcJarFilePath, String destDir, boolean verify) throws Exception
    {
        mLogger.logDebug(TAG, "installJar() ...");

        File jarFile = null;

        try
        {
            mLogger.logDebug(TAG, "Source Jar Path:[" + srcJarFilePath + "] Destination Dir:[" + destDir + "]" +
                    " Verify:[" + verify + "]");

            File destDirFile = new File(destDir);
            boolean mkDir = false;

            if(!destDirFile.exists()) {
                mkDir = destDirFile.mkdirs();
            }

            InputStream in = new FileInputStream(srcJarFilePath);

            // With verify, the source is first copied into destDir under its own file name. Both
            // the check and the unpacking then read that same copy, and the finally block deletes
            // it whether verification passes or throws.
            if(verify)
            {
                String fileName = new File(srcJarFilePath).getAbsolutePath();

                int slIndx = fileName.lastIndexOf("/");

                if(slIndx != -1) {
                    fileName = fileName.substring(slIndx + 1, fileName.length());
                }

                jarFile = new File(destDirFile, fileName);

                FileOutputStream fout = new FileOutputStream(jarFile);

                int len = 0;
                byte[] buff = new byte[4096];

                while((len = in.read(buff)) != -1) {
                    fout.write(buff, 0, len);
                }

                fout.close();
                // The source stream is closed here because in is reassigned below to read from the
                // copy.
                in.close();

                JarFile tempHandle = null;

                // verifyJarFile closes the JarFile itself, so the close that follows is wrapped to
                // keep a second close from failing the install.
                verifyJarFile(tempHandle = new JarFile(jarFile));

                try {
                    tempHandle.close();
                } catch(Exception ex) { }

                mLogger.logDebug(TAG, "Jar file verified!!!");

                in = new FileInputStream(jarFile);
            }

            // Without verify, the original source stream is unpacked directly; closing the
            // ZipInputStream in unjarToDir also closes this stream.
            unjarToDir(destDirFile, in);
        }
        finally
        {
            if(jarFile != null) {
                jarFile.delete();
            }
        }
    }

    /**
     * Copies in to file until in reports end of data, then closes only the file. in stays open
     * because callers pass the ZipInputStream, which is needed for later entries. ZipInputStream
     * returns -1 at the end of the current entry, so the copy stops at the entry boundary.
     */
    private static final void writeToFile(File file, InputStream in) throws Exception
    {
        mLogger.logDebug(TAG, "writeToFile() file<" + file + "> in<" + in + ">");

        BufferedInputStream bin = new BufferedInputStream(in);

        FileOutputStream fout = new FileOutputStream(file);

        int len = 0;
        byte[] buff = new byte[2048];

        while((len = bin.read(buff)) != -1) {
            fout.write(buff, 0, len);
        }

        fout.close();
    }

    /**
     * Walks the archive entries in order and writes each regular file under destDir. It skips
     * META-INF entries, directory entries and any entry whose resolved path falls outside destDir,
     * and closes the stream at the end.
     */
    private static final void unjarToDir(File destDir, InputStream in) throws Exception
    {
        mLogger.logDebug(TAG, "unjarToDir() ...");

        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));

        // The trailing separator makes the prefix test match only paths inside the directory: with
        // destDir /opt/app, the path /opt/app2/x does not start with /opt/app/.
        String destRoot = destDir.getCanonicalPath() + File.separator;

        ZipEntry ze = null;

        while((ze = zin.getNextEntry()) != null)
        {
            if(ze.getName().startsWith(META_INF)) {
                continue;
            }

            // Zip entry names always use '/', so they are converted to the platform separator
            // before being joined to the destination path.
            File destFile = new File(destDir.getAbsolutePath() + File.separator +
                    ze.getName().replace('/', File.separatorChar));

            // skip entries that would land outside the destination directory
            if(!destFile.getCanonicalPath().startsWith(destRoot))
            {
                // For example, entry ../x.txt under /opt/app resolves to /opt/x.txt, fails the
                // prefix test and is skipped.
                zin.closeEntry();
                continue;
            }

            // Directory entries create nothing here. Folders are made on demand from each file's
            // parent, so empty directories in the archive are not reproduced.
            if(ze.isDirectory())
            {
                zin.closeEntry();
                continue;
            }

            if(destFile.getParent() != null)
            {
                File destParent = new File(destFile.getParent());

                destParent.mkdirs();
            }	

            writeToFile(destFile, zin);
            zin.closeEntry();
        }

        zin.close();
    }

    /**
     * Throws unless the jar has a manifest and every entry that is neither a directory nor under
     * META-INF carries a certificate equal to avCert. Each entry is read in full first, because
     * JarFile checks an entry's digest and exposes its certificates only after its data has been
     * read to the end. A tampered entry makes that read throw SecurityException.
     */
    private static void verifyJarFile(JarFile jf) throws Exception
    {
        mLogger.logDebug(TAG, "verifyJarFile() ...");

        X509Certificate avCert = null;

        // check that the signing certificate was loaded
        if(avCert == null) {
            throw new Exception("AV_CERT_MISSING");
        }

        // check to make sure that the plugin is signed
        Manifest man = jf.getManifest();

        // A signed jar keeps its signature data with the manifest, so a jar without one is
        // reported as unsigned.
        if(man == null) {
            throw new Exception("JAR_NOT_SIGNED");
        }

        // vector to hold the entries
        Vector entriesVec = new Vector();
        byte[] buffer = new byte[8192];
        int n;

        // check to see if every entry is signed
        Enumeration entries = jf.entries();

        while(entries.hasMoreElements())
        {
            JarEntry je = (JarEntry)entries.nextElement();

            // add to entries vector
            entriesVec.addElement(je);

            InputStream is = jf.getInputStream(je);

            while((n = is.read(buffer, 0, buffer.length)) != -1) {
                // read the whole entry so its signature gets checked
            }

            // close the input stream
            is.close();
        }

        // close the jar file
        jf.close();

        // The saved JarEntry objects keep their certificates after the JarFile is closed, so this
        // second pass needs only the vector.
        Enumeration e = entriesVec.elements();

        while(e.hasMoreElements())
        {
            JarEntry je = (JarEntry)e.nextElement();

            // ignore directories and META-INF/* files
            if(je.isDirectory() || je.getName().startsWith(META_INF)) {
                continue;
            }

            Certificate[] certs = je.getCertificates();

            // A single entry with no certificates fails the whole jar.
            if(certs == null || certs.length == 0) {
                throw new Exception("JAR_ENTRY_NOT_SIGNED");
            }

            boolean signedByAv = false;

            for(int i = 0; i < certs.length; i++)
            {
                X509Certificate cert = (X509Certificate)certs[i];

                // The subject DN is compared first as a quick filter. Only full certificate
                // equality sets the flag, so a different certificate with the same subject does
                // not pass.
                if(cert.getSubjectDN().equals(avCert.getSubjectDN())) {
                    if(certs[i].equals(avCert)) {
                        signedByAv = true;
                    }
                }
            }

            if(!signedByAv) {
                throw new Exception("JAR_NOT_SIGNED_BY_AV");
            }
        }
    }
}
