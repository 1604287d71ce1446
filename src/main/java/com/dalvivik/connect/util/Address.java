/*
 * An IPv4 address with a prefix length of 0 to 32, both checked in the private constructor that
 * every other path reaches. Subnets come in as a prefix byte or as "addr/prefix" or "addr/mask"
 * text, and print back in either form.
 */
package com.dalvivik.connect.util;

import com.dalvivik.connect.net.util.NetUtil;

/**
 * An IPv4 address with an optional subnet, given as a prefix length.
 */
public class Address {
    private final String addr;
    private final int prefix;

    /**
     * A single host; throws IllegalArgumentException for anything but a dotted IPv4 address.
     */
    public Address(String addr) {
        this(addr, 32);
    }

    /**
     * An address with its prefix length, as the helper sends routes.
     */
    public Address(String addr, byte prefix) {
        this(addr, (int) prefix);
    }

    private Address(String addr, int prefix) {
        // Called only to validate; its value is dropped, and a malformed address throws.
        NetUtil.ipToInt(addr);
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("Invalid prefix length: " + prefix);
        }
        this.addr = addr.trim();
        this.prefix = prefix;
    }

    /**
     * "a.b.c.d/n" or "a.b.c.d/m.m.m.m".
     */
    public static Address parseAddrSlashSubnetString(String value) {
        String[] parts = value.trim().split("/", 2);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid subnet: " + value);
        }
        String subnet = parts[1].trim();
        int prefix;
        if (subnet.contains(".")) {
            int mask = NetUtil.ipToInt(subnet);
            prefix = Integer.bitCount(mask);
            if (mask != prefixToMask(prefix)) {
                throw new IllegalArgumentException("Invalid subnet mask: " + subnet);
            }
        } else {
            prefix = Integer.parseInt(subnet);
        }
        return new Address(parts[0], prefix);
    }

    private static int prefixToMask(int prefix) {
        // Zero needs its own case because Java uses only the low five bits of a shift count, so -1
        // << 32 would give all ones instead of 0.
        return prefix == 0 ? 0 : -1 << (32 - prefix);
    }

    public String getAddr() {
        return addr;
    }

    /**
     * "a.b.c.d/m.m.m.m".
     */
    public String toStringWithSubnetMask() {
        // Prefix 20 gives -1 << 12, printed as 255.255.240.0.
        int mask = prefixToMask(prefix);
        return addr + "/" + ((mask >>> 24) & 0xFF) + "." + ((mask >>> 16) & 0xFF) + "."
                + ((mask >>> 8) & 0xFF) + "." + (mask & 0xFF);
    }

    @Override
    public String toString() {
        return addr + "/" + prefix;
    }
}
