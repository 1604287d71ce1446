/*
 * Checks helpers that need no helper process or appliance: AES-128 round trips under byte-array
 * and long keys, JSON decoding of an authentication form into Authenticator, and parsing of
 * addresses, server URLs, distinguished names and hex strings. Each test stands alone and shares
 * no state.
 */
package com.dalvivik.connect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.connect.api.Authenticator;
import com.dalvivik.connect.util.Address;
import com.dalvivik.connect.util.AvEncryption;
import com.dalvivik.nixconnect.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SessionDataTest {

    @Test
    void encryptionRoundTripsAndRefusesAWrongKey() {
        byte[] key = "alice".getBytes(StandardCharsets.UTF_8);
        byte[] data = "credentials".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AvEncryption.encryptAES128(data, key);
        // ISO-8859-1 maps each byte to one char, so the search runs over the raw ciphertext and
        // shows the plaintext does not appear in it.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("credentials"));
        assertArrayEquals(data, AvEncryption.decryptAES128(encrypted, key));
        // A wrong key must give null rather than an exception or garbage bytes.
        assertNull(AvEncryption.decryptAES128(encrypted, "mallory".getBytes(StandardCharsets.UTF_8)));

        // The long-key overloads take strings and char arrays; the keys 0x1234 and 0x1235 differ
        // by one, and even that key must fail, returning null.
        String teamId = AvEncryption.encryptAES128("team-id", 0x1234L);
        assertEquals("team-id", AvEncryption.decryptAES128(teamId, 0x1234L));
        assertEquals("pw", AvEncryption.decryptAES128(AvEncryption.encryptAES128(new char[] { 'p', 'w' }, 7L), 7L));
        assertNull(AvEncryption.decryptAES128(teamId, 0x1235L));
    }

    @Test
    void anAuthenticationFormIsReadAsLogonAgentReadsIt() throws Exception {
        // The unknown field must be skipped while reading, and the username field's type holds two
        // words, so is-username is matched with contains.
        String body = "{\"title\":\"IDS_AUTHENTICATION_DIALOG_TITLE\",\"authenticated\":false,"
                + "\"messages\":[{\"type\":\"error\",\"prompt\":\"IDS_AUTHENTICATION_MESSAGE_BADCREDENTIALS\"}],"
                + "\"fields\":[{\"type\":\"text is-username\",\"prompt\":\"IDS_AUTHENTICATION_PROMPT_USERNAME\",\"text\":\"bob\"},"
                + "{\"type\":\"password is-password\",\"prompt\":\"IDS_AUTHENTICATION_PROMPT_PASSWORD\"}],"
                + "\"buttons\":[\"ok\",\"cancel\"],\"unknown\":1}";
        Authenticator auth = new ObjectMapper().readValue(body, Authenticator.class);
        assertFalse(auth.isAuthenticated());
        assertEquals(2, auth.getFields().size());
        assertTrue(auth.getFields().get(0).getType().contains("is-username"));
        assertEquals("bob", auth.getFields().get(0).getText());
        assertEquals("error", auth.getMessages().get(0).getType());
        assertEquals(2, auth.getButtons().size());

        // With only authenticated set, the message and field lists must still be empty and not
        // null, since size is called on both.
        Authenticator done = new ObjectMapper().readValue("{\"authenticated\":true}", Authenticator.class);
        assertTrue(done.isAuthenticated());
        assertEquals(0, done.getMessages().size() + done.getFields().size());

        String secret = "{\"title\":\"IDS_AUTHENTICATION_TITLE_OTP_REGISTER\",\"messages\":[{\"type\":\"text\",\"prompt\":\"KEY-SECRET\"}]}";
        Authenticator register = new ObjectMapper().readValue(secret, Authenticator.class);
        // maskPrompts changes only what toString prints: the secret vanishes from that text while
        // getPrompt still returns it.
        register.maskPrompts();
        assertFalse(register.toString().contains("KEY-SECRET"));
        assertEquals("KEY-SECRET", register.getMessages().get(0).getPrompt());
    }

    @Test
    void addressesAndNamesParse() {
        assertEquals("10.1.0.0/255.255.0.0", Address.parseAddrSlashSubnetString("10.1.0.0/16").toStringWithSubnetMask());
        assertEquals("10.1.0.0/255.255.0.0", Address.parseAddrSlashSubnetString("10.1.0.0/255.255.0.0").toStringWithSubnetMask());
        assertThrows(IllegalArgumentException.class, () -> Address.parseAddrSlashSubnetString("10.1.0.0/255.0.255.0"));
        assertThrows(IllegalArgumentException.class, () -> new Address("host.example"));

        // Scheme, port and path are all dropped, leaving only the host.
        assertEquals("vpn.example", Util.serverWithoutPort("https://vpn.example:8443/path"));
        // Every value of the named attribute is joined in order with the separator: the two CN
        // values give Eng/Ops and the two DC values give example.com.
        assertEquals("Eng/Ops", Util.ParseDN("CN=Eng, OU=x, CN=Ops, O=Org", "CN", "/"));
        assertEquals("example.com", Util.ParseDN("CN=host,DC=example,DC=com", "DC", "."));
        // Two hex digits make one byte: 0a is 10 and ff is -1 as a signed byte.
        assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, Util.hexStringToByteArray("0aff"));
    }
}
