/*
 * Round-trip tests of stored state. Values committed through a SharedPreferences editor are read
 * back by a new instance, which also returns the default for an absent key. Profiles added to one
 * SimpleProvider and written are read by another SimpleProvider. That second provider finds a
 * profile by name regardless of case, keeps its login group and user name, and does not store its
 * password.
 */
package com.dalvivik.nixconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;

import java.util.List;

import org.junit.jupiter.api.Test;

class PersistenceTest {

    @Test
    void preferencesAreReadBackByANewInstance() {
        SharedPreferences.Editor editor = new SharedPreferences().edit();
        // The byte 4 is widened to an int, so getInt must return 4.
        editor.putInt("LogLevel", (byte) 4);
        editor.putBoolean("ESP", false);
        editor.putString("UserRules", "10.1.0.0/255.255.0.0,host.example");
        editor.commit();

        // A separate instance, so the values must come from what commit stored, not from the
        // editor's memory.
        SharedPreferences read = new SharedPreferences();
        assertEquals(4, read.getInt("LogLevel", 3));
        assertFalse(read.getBoolean("ESP", true));
        assertEquals("10.1.0.0/255.255.0.0,host.example", read.getString("UserRules", ""));
        assertEquals(7, read.getInt("missing", 7));
    }

    @Test
    void profilesAreWrittenAndReadBack() {
        // Deleting the profile file first keeps profiles from earlier runs out of the count of 2
        // below.
        new File(Util.getProfileFileLocation()).delete();
        SimpleProvider writer = new SimpleProvider();
        writer.readVpnProfiles();
        for (String name : List.of("office", "lab")) {
            VPNConfiguration cfg = new VPNConfiguration();
            cfg.setType(VPNConfiguration.AppType.SMA1000);
            cfg.setConfigType(VPNConfiguration.ConfigType.USER);
            cfg.setDisplayName(name);
            cfg.setHostAddress(name + ".example:8443");
            cfg.setLoginGroup(name.equals("lab") ? "Engineers" : null);
            cfg.setUsername("alice");
            cfg.setPassword("not-stored");
            writer.addVpnProfile(cfg);
        }
        writer.writeVpnProfiles();

        SimpleProvider reader = new SimpleProvider();
        reader.readVpnProfiles();
        assertEquals(2, reader.getVpnProfiles().size());
        // The profile was saved as "lab", so this lookup by "LAB" shows that names match without
        // regard to case.
        VPNConfiguration lab = reader.getVpnProfileByName("LAB");
        assertEquals("lab.example:8443", lab.getHostAddress());
        assertEquals("Engineers", lab.getLoginGroup());
        assertEquals("alice", lab.getUsername());
        // "lab" was the second profile added to an empty store, so an ID of 2 means IDs follow
        // insertion order starting at 1.
        assertEquals(2, lab.getID());
        assertNull(reader.getVpnProfileByName("office").getPassword(), "passwords are not written");
    }
}
