package com.novell.service.session.xplat;

/**
 * Forms of tree, server and object names.
 */
public class DomainName
{
    /**
     * Removes the trailing '_' padding and blanks that the requester puts on tree names.
     */
    public static String strip(String tree)
    {
        // Only trailing padding goes, and inner underscores stay: "MY_TREE__ " becomes "MY_TREE".
        return tree == null ? null : tree.replaceAll("[_ ]+$", "");
    }

    /**
     * "CN=S1.O=ACME" becomes "S1.ACME"; a leading '.' goes.
     */
    public static String stripTypes(String name)
    {
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        // Each run up to an '=' that holds no dot is dropped, so a name with no '=' comes back
        // unchanged. A null name throws.
        return name.replaceAll("[^.=]*=", "");
    }

    /**
     * "CN=S1.O=ACME" becomes "S1"; a leading '.' goes.
     */
    public static String stripQualifiers(String name)
    {
        String typeless = stripTypes(name);
        int dot = typeless.indexOf('.');
        // With no dot, the whole typeless name is returned.
        return dot == -1 ? typeless : typeless.substring(0, dot);
    }
}
