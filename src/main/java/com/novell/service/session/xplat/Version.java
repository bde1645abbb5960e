/*
 * A server version of three public ints; XplatUtil.getInfoVersion casts requester info to it.
 * toString joins them: 4, 11, 2 gives "4.11.2".
 */
package com.novell.service.session.xplat;

import java.io.Serializable;

/**
 * A server version: major, minor and revision.
 */
public class Version implements Serializable
{
    public int major;
    public int minor;
    public int revision;

    public Version(int major, int minor, int revision)
    {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    public String toString()
    {
        return major + "." + minor + "." + revision;
    }
}
