/*
 * Static helpers for the agents: turning version strings into integer arrays, comparing those
 * arrays position by position, and reading version text from files. parseVersionString normalises
 * a string and hands it to convertstrTointArr, whose result feeds compareVersion.
 * getFirstLineFromFile and readVersion return null when the file is absent.
 */
package com.dalvivik.connect.agent.util;

import com.dalvivik.nixconnect.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentUtil {

    private static final String TAG = "AgentUtil";

    private static final Logger logger = Logger.getInstance();

    /**
     * Matches three dot-separated numbers with an optional fourth part after a dot or hyphen, such
     * as 4.1.0-17.
     */
    private static final String VERSION_REGEX = "\\d+\\.\\d+\\.\\d+(?:[.-]\\d+)?";

    public static int[] parseVersionString(String version) {
        if(version == null) return null;

        version = version.trim();

        // Commas and hyphens count as separators here, but convertstrTointArr splits only on dots.
        // With exactly three segments the trimmed string goes through unchanged. Otherwise the
        // segments are rejoined with dots, except that the third is glued to the second, so
        // 10.1.2-5 becomes 10.12.5 and parses to [10, 12, 5].
        String[] segments = version.split("[.,-]");
        if (segments.length == 3) {
            return convertstrTointArr(version);
        }
        else {
            StringBuffer nver = new StringBuffer();
            for (int i = 0; i < segments.length; i++) {
                if (i == 0 || i == 2) {
                }
                else {
                    nver.append(".");
                }

                nver.append(segments[i]);
            }

            version = nver.toString();
            return convertstrTointArr(version);
        }
    }

    /**
     * Returns null when there are no dot-separated tokens, such as for an empty string. Any token
     * that is not an integer is logged and stored as 0, so 1.x.3 yields [1, 0, 3].
     */
    private static int[] convertstrTointArr(String version) {
        ArrayList<String> tokenList = new ArrayList<String>();
        StringTokenizer dotTokenizer = new StringTokenizer(version, ".", false);
        if(dotTokenizer != null) {
            while (dotTokenizer.hasMoreElements()) {
                tokenList.add(dotTokenizer.nextToken());
            }
        }
        if(tokenList.size() > 0) {
            String[] valueStrArr = tokenList.toArray(new String[tokenList.size()]);
            if (valueStrArr != null) {
                int[] valueIntArr = new int[valueStrArr.length];
                for(int i=0; i<valueStrArr.length; i++) {
                    try {
                        valueIntArr[i] = Integer.parseInt(valueStrArr[i]);
                    } catch (Exception ex) {
                        logger.logError(TAG, ex);
                        valueIntArr[i] = 0;
                    }
                }
                return valueIntArr;
            }
        }
        return null;
    }

    /**
     * Returns 1 or -1 at the first differing position and 0 otherwise. Only the shorter array's
     * length is compared, and a null argument also yields 0.
     */
    public static int compareVersion(int[] firstVer, int[] secVer) {
        if (firstVer != null && secVer != null) {
            for (int i = 0; i < Math.min(firstVer.length, secVer.length); i++) {
                if (firstVer[i] > secVer[i]) {
                    return 1;
                } else if (firstVer[i] < secVer[i]) {
                    return -1;
                } else if (firstVer[i] == secVer[i]) {
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when the file is missing, empty or unreadable. The line is read as UTF-8 and
     * returned untrimmed.
     */
    public static String getFirstLineFromFile(String fileName) {
        File verFile = new File(fileName);
        if (!verFile.exists()) {
            return null;
        }

        String version = null;
        BufferedReader verFileReader = null;

        try {
            verFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(verFile), "UTF-8"));
            version = verFileReader.readLine();
        } catch (Exception ex) {
            logger.logError(TAG, ex);
        } finally {
            try {
                if (verFileReader != null)
                    verFileReader.close();
            } catch (Exception e) {
            }
        }

        return version;
    }

    /**
     * Reads with the platform default charset and scans line by line until VERSION_REGEX matches.
     * Returning from inside the loop still runs the finally block that closes both streams.
     */
    public static synchronized String  readVersion(String verFileStr) {
        File verFile = new File(verFileStr);
        if(!verFile.exists())
            return null;

        FileInputStream fin = null;
        BufferedReader isr = null;
        String line = null;
        try {
            fin = new FileInputStream(verFile);
            isr =  new BufferedReader(new InputStreamReader(fin));
            Pattern verp = Pattern.compile(VERSION_REGEX);
            while ((line = isr.readLine()) != null) {
                Matcher m = verp.matcher(line);
                if(m.find()) {
                    return  m.group();
                }
            }

        } catch (Exception ex) {
            Logger.getInstance().logError(TAG, ex);
        } finally {
            try {
                if (isr != null)
                    isr.close();
            } catch (Exception e) {
            }
            try {
                if (fin != null)
                    fin.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

}
