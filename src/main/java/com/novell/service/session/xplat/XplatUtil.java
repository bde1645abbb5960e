package com.novell.service.session.xplat;

import com.novell.service.security.NdsIdentity;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;

/**
 * The state handling of connections and contexts, and the calls that they make of the requester
 * (Natives). Connection bookkeeping works on the Connection's own fields.
 */
public class XplatUtil
{
    /** connection attribute names, by connection information key less one */
    private static final String[] CONN_ATTRS = { "CONN_AUTHENTICATION_STATE",
        "CONN_SERVER_NAME", "CONN_REFERENCE", "CONN_TREE_NAME", "CONN_USER_NAME",
        "CONN_SERVER_ADDRESS", "CONN_SERVER_VERSION" };

    // ------------------------------------------ connection bookkeeping

    public void setServer(Connection conn, String server)
    {
        conn.server = server;
    }

    public void setTree(Connection conn, String tree)
    {
        // Stripped the same way as in getTree, so names set here and names asked of the requester
        // compare equal.
        conn.tree = DomainName.strip(tree);
    }

    public void setOwner(Connection conn, int owner)
    {
        conn.owner = owner;
    }

    public int getOwner(Connection conn)
    {
        return conn.owner;
    }

    public void checkOwner(Connection conn, int owner) throws SessionException
    {
        // Owner values are compared as plain ints: 1 for bindery and 2 for directory, as the
        // openers set them.
        if (conn.owner != owner) {
            throw new SessionException("Connection owned by " + conn.owner + ", not " + owner);
        }
    }

    /**
     * @return the server name, asked of the requester and kept when not yet known
     */
    public String getServer(Connection conn) throws SessionException
    {
        if (conn.server == null) {
            // Key 2 is CONN_SERVER_NAME in the table. A null answer is not kept, so the next call
            // asks again.
            conn.server = getInfoString(conn, 2);
        }
        return conn.server;
    }

    /**
     * @return the tree name, asked of the requester and kept when not yet known
     */
    public String getTree(Connection conn) throws SessionException
    {
        if (conn.tree == null) {
            // Key 4 is CONN_TREE_NAME; strip passes null through, so a missing tree is asked again
            // later.
            conn.tree = DomainName.strip(getInfoString(conn, 4));
        }
        return conn.tree;
    }

    public String toString(Connection conn)
    {
        // Reads the fields directly, so it also works once the connection is invalid, e.g.
        // "Connection$12:34:invalid".
        return "Connection$" + conn.reference + ":" + conn.handle
            + (conn.isValid ? "" : ":invalid");
    }

    public int getReference(Connection conn) throws SessionException
    {
        // Once the connection is invalid, this and every call through getHandle throws, carrying
        // the stored reason.
        checkValid(conn);
        return conn.reference;
    }

    public int getHandle(Connection conn) throws SessionException
    {
        checkValid(conn);
        return conn.handle;
    }

    public void setReason(Connection conn, Throwable reason)
    {
        conn.reason = reason;
    }

    public Throwable getReason(Connection conn)
    {
        return conn.reason;
    }

    public boolean isValid(Connection conn)
    {
        return conn.isValid;
    }

    /**
     * @return true when both stand for the same requester connection
     */
    public boolean equals(Connection conn, Connection other)
    {
        // Compares references, not handles: two Connections opened separately on one requester
        // connection have different handles but are equal.
        return other != null && conn.reference == other.reference;
    }

    // ------------------------------------------------ connection calls

    public Object getInfo(Connection conn, int key) throws SessionException
    {
        return Natives.getConnInfo(getHandle(conn), key);
    }

    public int getInfoValue(Connection conn, int key) throws SessionException
    {
        // The requester's answer must be an Integer for this key; otherwise the cast fails.
        return ((Integer)getInfo(conn, key)).intValue();
    }

    public String getInfoString(Connection conn, int key) throws SessionException
    {
        return (String)getInfo(conn, key);
    }

    public Address getInfoAddress(Connection conn) throws SessionException
    {
        return getInfoAddress(conn, 0);
    }

    public Address getInfoAddress(Connection conn, int key) throws SessionException
    {
        // The last argument is always 0 here.
        return Natives.getConnInfoAddress(getHandle(conn), key, 0);
    }

    public Version getInfoVersion(Connection conn, int key) throws SessionException
    {
        return (Version)getInfo(conn, key);
    }

    /**
     * Keeps the requester connection when its last handle is closed.
     */
    public void keep(Connection conn) throws SessionException
    {
        Natives.keepConnection(getHandle(conn));
    }

    /**
     * Closes the connection's own handle; a second close does nothing.
     */
    public void close(Connection conn) throws SessionException
    {
        synchronized (conn) {
            // The flag is tested and cleared under the connection's lock, so of several concurrent
            // callers only one reaches the requester close.
            if (!conn.isValid) {
                return;
            }
            invalidate(conn, "Connection closed");
        }
        // Reads the field, because getHandle would now throw; other threads already fail at
        // getHandle by this point.
        Natives.closeConnection(conn.handle);
    }

    /**
     * Drops the connection in the requester, for every handle on it.
     */
    public void closeRef(Connection conn) throws SessionException
    {
        // Goes through getReference, so an invalid connection throws before anything is dropped.
        // If the requester call throws, the Connection stays valid.
        Natives.closeConnectionRef(getReference(conn));
        invalidate(conn, "Connection reference closed");
    }

    public void login(Connection conn, String name, String password) throws SessionException
    {
        Natives.loginConnection(getHandle(conn), name, password);
    }

    public void logout(Connection conn) throws SessionException
    {
        Natives.logoutConnection(getHandle(conn));
    }

    public String getUserName(Connection conn) throws SessionException
    {
        return getInfoString(conn, 5);
    }

    public SessionAttrs getAttributes(Connection conn) throws SessionException
    {
        return getAttributes(conn, CONN_ATTRS);
    }

    /**
     * @return the connection attributes among the names; other names are passed over
     */
    public SessionAttrs getAttributes(Connection conn, String[] attrNames)
        throws SessionException
    {
        SessionAttrs attrs = new SessionAttrs();
        for (int i = 0; i < attrNames.length; i++) {
            // Keys run from 1 to 7, matching CONN_ATTRS at index key less one. Each match asks the
            // requester anew, and a name given twice is asked twice.
            for (int key = 1; key <= CONN_ATTRS.length; key++) {
                if (CONN_ATTRS[key - 1].equals(attrNames[i])) {
                    attrs.add(attrNames[i], getInfo(conn, key));
                }
            }
        }
        return attrs;
    }

    public void changePassword(Connection conn, String userName, String oldPassword,
        String newPassword) throws SessionException
    {
        Natives.changeBinderyPassword(getHandle(conn), userName, oldPassword, newPassword);
    }

    /**
     * @param type the bindery object type; the requester here keeps users only
     */
    public void setPassword(Connection conn, String userName, int type, String newPassword)
        throws SessionException
    {
        Natives.setBinderyPassword(getHandle(conn), userName, newPassword);
    }

    public void verifyPassword(Connection conn, String userName, int type, String password)
        throws SessionException
    {
        Natives.verifyBinderyPassword(getHandle(conn), userName, password);
    }

    // ------------------------------------------------ opening connections

    /**
     * Opens a connection to the named server, bindery (owner 1) or directory (owner 2).
     */
    public Connection getConnectionByName(SessionEnv env, String server, int owner)
        throws SessionException
    {
        // The environment is not used. With a null tree, getTree asks the requester later.
        return open(Natives.openConnectionByName(null, server), null, owner);
    }

    /**
     * Opens a connection to the named server of the tree.
     */
    public Connection getConnectionByName(SessionEnv env, String tree, String server, int owner)
        throws SessionException
    {
        return open(Natives.openConnectionByName(tree, server), tree, owner);
    }

    /**
     * Opens a connection, through the context, to the server of its tree named by its name or DN.
     */
    public Connection getConnectionByName(String tree, NDSContext context, String server,
        int owner) throws SessionException
    {
        return open(Natives.openConnection(context.getNativeHandle(), server), tree, owner);
    }

    /**
     * Opens a connection to a server of the tree.
     */
    public Connection getConnectionByTreeName(SessionEnv env, String tree, int owner)
        throws SessionException
    {
        return open(Natives.openConnectionByTree(tree), tree, owner);
    }

    /**
     * @return a Connection for each requester connection to a server of the tree
     */
    public Connections getTreeConnections(String tree) throws SessionException
    {
        Connections conns = new Connections();
        // No references gives an empty set. Every connection is opened with owner 2, directory.
        int[] refs = Natives.getTreeConnections(tree);
        for (int i = 0; i < refs.length; i++) {
            conns.add(open(Natives.openConnection(refs[i]), tree, 2));
        }
        return conns;
    }

    // ----------------------------------------------------------- contexts

    /**
     * Creates a context for the tree; an unknown tree is refused.
     */
    public NDSContext createContext(SessionEnv env, String tree) throws SessionException
    {
        return new NDSContext(new NativeContext(Natives.createContext(tree)), env, this);
    }

    public NDSContext duplicateContext(NDSContext context) throws SessionException
    {
        // The copy keeps the original's environment, and its tree name when one is set.
        return new NDSContext(new NativeContext(Natives.duplicateContext(context.getHandle())),
            context.getEnvironment(), context.getTreeNameIfSet(), this);
    }

    /**
     * Duplicates the context onto the connection: the duplicate holds its own handle on it under
     * key 8, and its flags (key 1) get 0x80 so that it never opens another tree connection.
     */
    public NDSContext duplicateContext(NDSContext context, SessionEnv env, Connection conn)
        throws SessionException
    {
        int handle = Natives.duplicateContext(context.getHandle());
        // getReference fails on an invalid connection before the duplicate's key 8 is set. A new
        // handle is opened from the reference, so closing conn leaves the duplicate's handle open.
        Natives.setContextInfo(handle, 8, new Integer(Natives.openConnection(getReference(conn))));
        // Read, then written back, so the other flag bits are kept.
        int flags = ((Integer)Natives.getContextInfo(handle, 1)).intValue();
        Natives.setContextInfo(handle, 1, new Integer(flags | 0x80));
        return new NDSContext(new NativeContextDuplicate(handle), env,
            context.getTreeNameIfSet(), this);
    }

    public Object getContextInfo(NDSContext context, int key) throws SessionException
    {
        return Natives.getContextInfo(context.getHandle(), key);
    }

    public void setContextInfo(NDSContext context, int key, Object value)
        throws SessionException
    {
        Natives.setContextInfo(context.getHandle(), key, value);
    }

    /**
     * @return a Connection on its own handle to the connection under key 8, or null
     */
    public Connection getConnectionIfAvail(NDSContext context) throws SessionException
    {
        // Key 8 holds a requester handle, not a reference.
        Integer last = (Integer)getContextInfo(context, 8);
        if (last == null) {
            return null;
        }
        // Key 3 is CONN_REFERENCE; reopening it gives the caller a handle of its own, apart from
        // the context's.
        int ref = ((Integer)Natives.getConnInfo(last.intValue(), 3)).intValue();
        return open(Natives.openConnection(ref), context.getTreeNameIfSet(), 2);
    }

    /**
     * Records the error as the context's reason.
     * @return a SessionException for it
     */
    public SessionException generateContextFailure(NDSContext context, Throwable t)
    {
        context.setReason(t);
        // A SessionException is handed back as it is; any other error is wrapped. The reason is
        // recorded in both cases.
        if (t instanceof SessionException) {
            return (SessionException)t;
        }
        return new SessionException("Context failure", t);
    }

    public void loginContext(NDSContext context, String name, String password, boolean set)
        throws SessionException
    {
        Natives.loginContext(context.getHandle(), name, password);
    }

    public void loginContextNAS(NDSContext context, NdsIdentity nds, String name,
        String password, boolean set) throws SessionException
    {
        // The identity is not used; this is a plain context login.
        loginContext(context, name, password, set);
    }

    public void loginAsServiceContext(NDSContext context, String serviceName)
        throws SessionException
    {
        Natives.loginServiceContext(context.getHandle(), serviceName);
    }

    public void logoutContext(NDSContext context) throws SessionException
    {
        Natives.logoutContext(context.getHandle());
    }

    public void logoutContextNAS(NDSContext context, NdsIdentity nds) throws SessionException
    {
        // The identity is not used; this is a plain context logout.
        logoutContext(context);
    }

    /**
     * @return true while the context is logged in
     */
    public boolean specialIsDSAuthenticated(NDSContext context) throws SessionException
    {
        return Natives.isContextAuthenticated(context.getHandle());
    }

    /**
     * @return true when the context can authenticate connections: while it is logged in
     */
    public boolean canDSAuthenticate(NDSContext context) throws SessionException
    {
        return specialIsDSAuthenticated(context);
    }

    /**
     * Authenticates the connection as the object that the context is logged in as.
     */
    public void authenticateConn(NDSContext context, Connection conn) throws SessionException
    {
        Natives.authenticateConnection(context.getHandle(), getHandle(conn));
    }

    /**
     * @return the object that the context is logged in as, or null
     */
    public String getContextName(NDSContext context) throws SessionException
    {
        return Natives.getContextUser(context.getHandle());
    }

    public void changePasswordContext(NDSContext context, String name, String oldPassword,
        String newPassword, boolean bulk) throws SessionException
    {
        Natives.changeObjectPassword(context.getHandle(), name, oldPassword, newPassword);
    }

    public void setPasswordContext(NDSContext context, String name, String password,
        boolean bulk) throws SessionException
    {
        Natives.setObjectPassword(context.getHandle(), name, password);
    }

    public void verifyPasswordContext(NDSContext context, String name, String password,
        boolean bulk) throws SessionException
    {
        Natives.verifyObjectPassword(context.getHandle(), name, password);
    }

    public void contextPing(NDSContext context) throws SessionException
    {
        Natives.pingContext(context.getHandle());
    }

    /*
     * Directory facts of the server on the context's key 8 connection.
     */

    public Integer getDSNLMBuild(NDSContext context) throws SessionException
    {
        return (Integer)Natives.getDSInfo(context.getHandle(), 1);
    }

    public Integer getDSServerRootDepth(NDSContext context) throws SessionException
    {
        return (Integer)Natives.getDSInfo(context.getHandle(), 2);
    }

    public Boolean isMasterReplica(NDSContext context) throws SessionException
    {
        return (Boolean)Natives.getDSInfo(context.getHandle(), 3);
    }

    public String getServerDN(NDSContext context) throws SessionException
    {
        return (String)Natives.getDSInfo(context.getHandle(), 4);
    }

    // ------------------------------------------------------------ private

    /**
     * @return a Connection owning the handle
     */
    private Connection open(int handle, String tree, int owner) throws SessionException
    {
        // Key 3 is CONN_REFERENCE, asked on the fresh handle. The server is left null, so
        // getServer asks for it when first needed.
        int ref = ((Integer)Natives.getConnInfo(handle, 3)).intValue();
        return new Connection(ref, handle, null, tree, owner, this);
    }

    private void checkValid(Connection conn) throws SessionException
    {
        if (!conn.isValid) {
            throw new InvalidStateException("Connection no longer valid", conn.reason);
        }
    }

    private void invalidate(Connection conn, String reason)
    {
        conn.isValid = false;
        // Replaces any earlier reason, including one stored through setReason.
        conn.reason = new SessionException(reason);
    }
}
