/*
 * Reads one indexed fallback entry from an XML configuration and copies its primary server,
 * fallback server and login group into a new FBConfiguration. Every member is static, and the
 * private constructor stops instances from being made.
 */
package com.dalvivik.nixconnect.db;

import com.dalvivik.nixconnect.dao.FBConfiguration;

import java.util.NoSuchElementException;

import org.apache.commons.configuration2.XMLConfiguration;

public class FallbackTable {
  public static final String TABLE_NAME = "fallback_config.xml";

  public static final String COLUMN_PRIMARY_SERVER = "primary_server";
  public static final String COLUMN_FALLBACK_SERVER = "fallback_server";
  public static final String COLUMN_FALLBACK_LOGINGROUP = "fallback_logingroup";

  private FallbackTable() {
    
  }

  /**
   * Each key is built as fbconfig.fbserver(index).<column>, so index 2 reads
   * fbconfig.fbserver(2).primary_server, the third fbserver element under fbconfig.
   */
  public static FBConfiguration getFbConfig(XMLConfiguration config, byte index) throws NoSuchElementException {
	  FBConfiguration fbCnfg = new FBConfiguration();
	  
	  fbCnfg.setPrimaryServer(config.getString(new StringBuilder()
      .append("fbconfig.fbserver(").append(index).append(").")
      .append(COLUMN_PRIMARY_SERVER).toString()));
	  // Unlike the login group, this read passes no default, so a missing value follows the
	  // configuration's own missing-key handling.
	  fbCnfg.setFallbackServer(config.getString(new StringBuilder()
      .append("fbconfig.fbserver(").append(index).append(").")
      .append(COLUMN_FALLBACK_SERVER).toString()));
	  // The login group is optional and defaults to null when absent
	  fbCnfg.setLoginGroup(config.getString(new StringBuilder()
	      .append("fbconfig.fbserver(").append(index).append(").")
	      .append(COLUMN_FALLBACK_LOGINGROUP).toString(), null));
	  return fbCnfg;
  }
}
