package com.novell.service.session.xplat;

import java.io.Serializable;

/**
 * A server's network address, as the requester reports it.
 */
public class Address implements Serializable
{
    private byte[] address;

    public Address(byte[] address)
    {
        // The array is held as given; later changes to it show here.
        this.address = address;
    }

    public byte[] getAddress()
    {
        return address;
    }
}
