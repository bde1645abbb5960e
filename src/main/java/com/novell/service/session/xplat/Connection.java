/*
 * Represents one server connection, identified by a reference number and a native handle. Nearly
 * every accessor and operation forwards to the XplatUtil given at construction and passes the
 * connection itself, so XplatUtil reads and changes the connection's state. The constructor stores
 * the reference and handle and, on a NetWare NLM, decides from the handle range whether a license
 * must be forced. It then registers the owner through XplatUtil and stores the server and a
 * stripped tree name. The hash code is the reference, and finalization closes the connection
 * through the same helper.
 */
package com.novell.service.session.xplat;

import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionException;
import com.novell.service.session.util.Debug;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * A server connection.  All state handling is delegated to the
 * XplatUtil the connection was created with.
 */

public class Connection implements Serializable {

    // -------------------------------------------------- field variables
    private static final boolean DEBUG =               false;
    /** print license forcing details - NLM only */
    public static boolean DEBUG_FORCE_LOGIN =          false;

    private static final boolean FINALIZER_DEBUG =     false;
    private static final boolean I_DEBUG =             false;
    private static final boolean S_DEBUG =             false;
    private static final boolean JVMUID_DEBUG =        false;
    private static final boolean OTHER_DEBUG =         false;
    private static final boolean CACHE_DEBUG =         false;
    private static final boolean ERROR_ON_DEPRECATED = false;

    private static final String INVALID =
        "Connection no longer valid";

    /**
     * Reference given at construction; the constructor also copies it into hashCode.
     */
    protected int reference;

    /** Server connection handle, native */
    protected int handle;

    protected boolean isValid =                 false;

    protected UID uid;

    /** server name */
    protected String server;

    /** tree name */
    protected String tree;

    /**
     * The constructor does not assign this directly; it passes the owner to xplatUtil.setOwner, so
     * this field changes only if XplatUtil writes it.
     */
    protected int owner =                       0;

    /**
     * Stays -1 only after the private no-arg constructor; the public path overwrites it with the
     * reference.
     */
    protected int hashCode =                    -1;

    protected Throwable reason;

    protected Throwable ownerTrace;

    /**
     * Helper that every delegating method forwards to; it must be set before setOwner runs in the
     * constructor.
     */
    private XplatUtil xplatUtil;

    /**
     * Set only in the constructor, and only on a NetWare NLM; otherwise it stays false.
     */
    private boolean forceLicense =              false;

    /**
     * When the object is collected, the connection is released through the same close path that
     * close() uses.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        xplatUtil.close(this);
    }

    /**
     * Leaves every field at its declared initial value, including a null xplatUtil.
     */
    private Connection() throws SessionException {
        super();
    }

    // ------------------------------------------------------ constructor
    protected Connection(
        int reference, int handle, int owner, XplatUtil xplatUtil)
    throws SessionException {
        // Passes null server and tree, so DomainName.strip receives null in the full constructor.
        this(reference, handle, null, null, owner, xplatUtil);
    }

    protected Connection(
        int reference, int handle,
        String server, String tree, int owner, XplatUtil xplatUtil)
    throws SessionException {
        // Assigned first because setOwner below, and toString in the debug print, both delegate to
        // xplatUtil.
        this.xplatUtil = xplatUtil;
        this.hashCode = reference;
        this.reference = reference;
        this.handle = handle;

        if (Natives.isNetWareNLM()){
            if (DEBUG_FORCE_LOGIN) {
                // Prints through xplatUtil.toString before owner, server, tree and validity are
                // set, so it shows a partly built connection.
                Debug.println ("Connection: " + this);
            }

            /* handles in the 64K..128K range need a forced license */
            if (handle <= 128 * 1024 && handle >= 64 * 1024) {
                // Both bounds are inclusive: 64*1024 = 65536 and 128*1024 = 131072, so a handle of
                // 70000 forces a license and 131073 does not.
                forceLicense = true;
            }

            if (DEBUG_FORCE_LOGIN) {
                Debug.println ("Force = " + forceLicense);
            }
        }

        // Ownership is recorded through XplatUtil rather than by writing the owner field here.
        setOwner(owner);

        /* set server and tree - may be set with null */
        this.server = server;
        this.tree = DomainName.strip(tree);
        // The connection counts as valid only from here, with no reason for invalidity recorded.
        this.isValid = true;
        this.reason = null;
    }


    // ------------------------------------------------------- interface

    public boolean equals(Object conn) {
        // Equality is decided entirely by XplatUtil, with the argument cast to Connection.
        return xplatUtil.equals(this, (Connection)conn);
    }


    /**
     * @return  hashCode
     */
    public int hashCode() {
        // Returns the value stored at construction, which is the reference, so it does not depend
        // on XplatUtil.
        return hashCode;
    }


    /**
     * Read from the field, not from XplatUtil; true only for NLM handles in the 64K..128K range.
     */
    public boolean forceLicense()
    {
      return forceLicense;
    }

    public void setServer(String server) {
        xplatUtil.setServer(this,server);
    }

    public void setTree(String tree) {
        xplatUtil.setTree(this,tree);
    }

    public void checkOwner(int owner) throws SessionException {
        xplatUtil.checkOwner(this, owner);
    }

    public void setOwner( int owner ) {
        xplatUtil.setOwner(this, owner);
    }

    public int getOwner() {
        return xplatUtil.getOwner(this);
    }

    public String getServer() throws SessionException {
        return xplatUtil.getServer(this);
    }

    public String getTree() throws SessionException {
        return xplatUtil.getTree(this);
    }

    public String toString() {
        return xplatUtil.toString(this);
    }


    public int getReference() throws SessionException {
        return xplatUtil.getReference(this);
    }


    public int getHandle() throws SessionException {
        return xplatUtil.getHandle(this);
    }


    /**
     * Sets the exception that describes why the connection is invalid.
     */
    public void setReason(Throwable throwable) {
        xplatUtil.setReason(this, throwable);
    }
    public Throwable getReason() {
        return xplatUtil.getReason(this);
    }


    public void keep() throws SessionException {
        xplatUtil.keep(this);
    }


    public boolean isValid() {
        return xplatUtil.isValid(this);
    }


    public Object getInfo(int key) throws SessionException {
        return xplatUtil.getInfo(this, key);
    }


    public int getInfoValue(int key) throws SessionException {
        return xplatUtil.getInfoValue(this, key);
    }


    public String getInfoString(int key) throws SessionException {
        return xplatUtil.getInfoString(this, key);
    }


    public Address getInfoAddress() throws SessionException {
        return xplatUtil.getInfoAddress(this);
    }


    public Address getInfoAddress(int key) throws SessionException {
        return xplatUtil.getInfoAddress(this, key);
    }


    public Version getInfoVersion(int key) throws SessionException {
        return xplatUtil.getInfoVersion(this, key);
    }


    public void close() throws SessionException {
        xplatUtil.close(this);
    }


    public void closeRef() throws SessionException {
        xplatUtil.closeRef(this);
    }


    public void login(String name, String password)
    throws SessionException {
        xplatUtil.login(this, name, password);
    }


    public void logout() throws SessionException {
        xplatUtil.logout(this);
    }

    public String getUserName() throws SessionException{
        return xplatUtil.getUserName(this);
    }

    public SessionAttrs getAttributes() throws SessionException {
        return xplatUtil.getAttributes(this);
    }

    public SessionAttrs getAttributes(String[] attrNames)
    throws SessionException {
        return xplatUtil.getAttributes(this, attrNames);
    }


    public void changePassword(
        String userName, String oldPassword, String newPassword
    ) throws SessionException {
        xplatUtil.changePassword(this, userName, oldPassword, newPassword);
    }


    public void setPassword(
        String userName, int type, String newPassword
    ) throws SessionException {
        xplatUtil.setPassword(this, userName, type, newPassword);
    }


    public void verifyPassword(
        String userName, int type, String password
    ) throws SessionException {
        xplatUtil.verifyPassword(this, userName, type, password);
    }


    /**
     * Returns the same XplatUtil instance that all delegating calls use.
     */
    public XplatUtil getUtil() {
        return xplatUtil;
    }

}
