// Stand-in for com.baidu.location.Address of the Baidu Location SDK (not served, JNI-backed):
// the address part of a location result.
package com.baidu.location;

public class Address {
    public final String city;

    Address(String city) {
        this.city = city;
    }
}
