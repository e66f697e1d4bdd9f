package com.fenlenor.tjej;

import com.google.common.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The host's part (named in robolectric.properties): a device takes only numeric literals for IP
 * addresses. Robolectric's own shadow resolves any name, so the OSS SDK would take the stand-in's
 * endpoint host name for an IP, and an IP endpoint needs a Host header setting the app does not make.
 */
@Implements(className = "libcore.net.InetAddressUtils", minSdk = 29, isInAndroidSdk = false)
public class NumericAddresses {
    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        return InetAddresses.isInetAddress(address) ? InetAddresses.forString(address) : null;
    }
}
