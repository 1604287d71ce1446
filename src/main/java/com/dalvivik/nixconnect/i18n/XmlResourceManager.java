/*
 * Reads every string element of the class-path strings file into a map once, when the shared
 * instance is first built, and answers lookups from that map. If the file is missing or cannot be
 * parsed, construction fails with an IllegalStateException, so getInstance throws instead of
 * returning a partial table.
 */
package com.dalvivik.nixconnect.i18n;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Texts of the lower-case key family, read from the strings file on the class path:
 * &lt;resources&gt;&lt;string name="key"&gt;text&lt;/string&gt;...&lt;/resources&gt;.
 */
public class XmlResourceManager {
    private static final String STRINGS_FILE = "resources/i18n/strings.xml";
    private static XmlResourceManager mInstance = null;

    /**
     * Filled only in the constructor and only read afterwards. A name that appears twice keeps the
     * text of its last element, because put replaces the earlier entry.
     */
    private final Map<String, String> mStrings = new HashMap<>();

    private XmlResourceManager() {
        try (InputStream in = XmlResourceManager.class.getClassLoader().getResourceAsStream(STRINGS_FILE)) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element string = (Element) nodes.item(i);
                mStrings.put(string.getAttribute("name"), string.getTextContent());
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read " + STRINGS_FILE, ex);
        }
    }

    public static synchronized XmlResourceManager getInstance() {
        if (mInstance == null) {
            mInstance = new XmlResourceManager();
        }
        return mInstance;
    }

    /**
     * A missing key returns the key itself, as I18NResourceManager does.
     */
    public String getString(String key) {
        return mStrings.getOrDefault(key, key);
    }
}
