/*
 * Replaces libcore's numeric-address parsing under Robolectric. Only strings shaped like IPv4 or
 * IPv6 literals reach InetAddress.getByName; anything else gives null without a name lookup.
 */
package com.velravik.oss;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host's part: as on a device, only IPv4 and IPv6 literals are numeric addresses (the JVM under Robolectric
 * would resolve host names too), so the OSS SDK takes https://localhost:PORT as a host name.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
