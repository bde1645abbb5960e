/*
 * Wraps a native directory context together with a session environment, an optional tree name and
 * an XplatUtil that performs the directory operations. Validity is tracked by hasHandle, which
 * setNativeHandle sets and close clears. Once a context is invalid, most accessors throw
 * InvalidStateException carrying the stored reason. getConnection either returns the context's
 * existing connection or, when context flag bit 0x80 is clear, opens a connection to the tree and
 * records a native handle for it in the context info. Login and password-change names are
 * normalized first by stripping a leading dot or mapping an empty name to "[root]".
 */
package com.novell.service.session.xplat;

import com.novell.service.jncp.NSIException;
import com.novell.service.security.NdsIdentity;
import com.novell.service.session.InvalidStateException;
import com.novell.service.session.SessionAttrs;
import com.novell.service.session.SessionEnv;
import com.novell.service.session.SessionException;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * Context is a client NDS context - currently a plain java object.
 */

public class NDSContext implements Serializable
{
    // -------------------------------------------------- field variables
    private static final boolean DEBUG = false;
    private static final boolean FINALIZER_DEBUG = false;
    private static final boolean I_DEBUG = false;
    private static final boolean S_DEBUG = false;
    private static final boolean JVMUID_DEBUG = false;
    private static final boolean PASSWORD_DEBUG = false;
    private static final boolean ERROR_ON_DEPRECATED = false;
    /** selects the authentication check used by isAuthenticated() */
    private boolean NLM_KLUDGE_CAN_AUTH = true;

    /** reference to the native context */
    public NativeContext nativeContext;
    /** true while the native handle is valid */
    protected boolean hasHandle = false;
    protected UID uid;

    /**
     * Describes why the context is or became unusable; InvalidStateException carries it once the
     * context is invalid.
     */
    private Throwable reason;

    private XplatUtil xplatUtil;

    /**
     * Passed to getConnectionByTreeName when getConnection has to open a new tree connection.
     */
    private SessionEnv environment;
    /**
     * Null until given to the constructor or fetched once by getTreeName; after that the cached
     * value is reused.
     */
    private String treeName;


    // ------------------------------------------------------- finalizer


    protected void finalize()
    throws Throwable
    {
        super.finalize();
        // Safe to reach after an explicit close, because close checks isValid before closing the
        // native context again.
        close();
    }


    // ------------------------------------------------------ constructor


    public NDSContext(NativeContext nativeContext, SessionEnv environment, XplatUtil xplatUtil)
    throws SessionException
    {
        // With no tree name, getTreeName fetches it from the context info on first use.
        this(nativeContext, environment, null, xplatUtil);
    }

    public NDSContext(NativeContext nativeContext, SessionEnv environment,
        String treeName, XplatUtil xplatUtil)
    throws SessionException
    {
        this.xplatUtil = xplatUtil;
        // hasHandle starts false, so this cannot throw here; it stores the handle and makes the
        // context valid.
        setNativeHandle(nativeContext);
        this.environment = environment;
        this.treeName = treeName;
        // Set although the context is now valid; the reason only surfaces once the context becomes
        // invalid.
        setReason(new SessionException("Context not fully initialized"));
    }


    // ------------------------------------------------------- interface


    public SessionEnv getEnvironment()
    {
        return environment;
    }

    /**
     * Unlike getTreeName, this never queries the context and may return null.
     */
    public String getTreeNameIfSet()
    {
        return treeName;
    }

    public String getTreeName()
    throws SessionException
    {
        // Fetches and strips the tree name only on the first call; later calls return the cached
        // value.
        if (treeName == null) {
            /* 11 = tree name context key */
            treeName = DomainName.strip((String)getInfo(11));
        }
        return treeName;
    }


    /**
     * @return String summarizing this class
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Context$");
        if (isValid()) {
            sb.append(nativeContext);
        }
        else {
            sb.append(":C=invalid");
        }

        // Only duplicate native contexts append their connection; lookup errors are swallowed so
        // the summary still prints.
        if (nativeContext instanceof NativeContextDuplicate) {
            try {
                Connection conn = getConnectionIfAvail();
                if (conn != null)
                    sb.append(":").append(conn.toString());
            }
            catch (SessionException e) { }
        }

        return sb.toString();
    }


    public NativeContext getNativeHandle()
    throws SessionException
    {
        if (!isValid()) {
            throw new InvalidStateException("Context invalid", getReason());
        }
        return nativeContext;
    }


    public void setNativeHandle(NativeContext nativeContext)
    throws SessionException {
        // A live handle cannot be replaced; the context must be closed first, which clears
        // hasHandle.
        if (isValid()) {
            throw new InvalidStateException("Has handle");
        }

        this.nativeContext = nativeContext;
        this.hasHandle = true;
    }

    public int getHandle()
    throws SessionException
    {
        if (!isValid()) {
            throw new InvalidStateException("Context invalid", getReason());
        }
        return nativeContext.contextHandle;
    }


    /**
     * Returns a connection for this context.  Unless the context flags
     * have bit 0x80 set, a new connection to the tree is opened when none
     * is available.
     */
    public Connection getConnection()
    throws SessionException
    {
        if (!isValid()) {
            throw new InvalidStateException("Context invalid", getReason());
        }

        Connection conn = null;
        boolean useTree = false;
        // Flags are read from context info key 1; for example, flags 0x80 skip the tree fallback,
        // while 0x00 or 0x40 allow it.
        int contextAttributes = ((Integer)(xplatUtil.getContextInfo(this,
            1))).intValue();

        if ((contextAttributes & 0x80) == 0) {
            useTree = true;
        }

        if (useTree) {
            try {
                // A failed lookup is ignored so that a new tree connection is tried instead.
                conn = getConnectionIfAvail();
            }
            catch (Exception e) { }

            Exception cause = null;
            if (conn == null) {
                try {
                    conn = xplatUtil.getConnectionByTreeName(environment,
                        getTreeName(), 2);
                    // The int read with key 3 is opened natively, and the returned handle is
                    // stored in context info key 8.
                    int connHandle = xplatUtil.getInfoValue(conn,
                        3);
                    try {
                        int cacheHandle = Natives.openConnection(connHandle);
                        xplatUtil.setContextInfo(this, 8, new Integer(cacheHandle));
                    }
                    catch (NSIException e) {
                        // If that handle cannot be opened, the tree connection is closed, given
                        // the error as its reason, and not returned.
                        xplatUtil.close(conn);
                        xplatUtil.setReason(conn, e);
                        conn = null;
                        cause = e;
                    }
                }
                catch (Exception e) {
                    // Any failure here, including from getTreeName, becomes the cause in the
                    // context failure thrown below.
                    cause = e;
                }
            }

            // Having no connection at all is reported as a context failure through xplatUtil,
            // with the error that lost it as the cause.
            if (conn == null)
                throw xplatUtil.generateContextFailure(this,
                    new SessionException("Lost all connections to tree", cause));
        }
        else {
            try {
                // Without the tree fallback, a null result is returned as is; only an exception
                // becomes a context failure.
                conn = getConnectionIfAvail();
            }
            catch (Exception e) {
                throw xplatUtil.generateContextFailure(this, e);
            }
        }

        return conn;
    }


    /**
     * Returns the context's connection without creating one.
     */
    public Connection getConnectionIfAvail()
    throws SessionException
    {
        if (!isValid()) {
            throw new InvalidStateException("Context invalid", getReason());
        }

        return xplatUtil.getConnectionIfAvail(this);
    }


    /**
     * @return `true` from when the handle is set until close
     */
    public boolean isValid()
    {
        // Depends only on the handle flag, not on the reason or on the native context's own state.
        return hasHandle;
    }


    public Object getInfo(int key)
    throws SessionException
    {
        return xplatUtil.getContextInfo(this, key);
    }


    public void setInfo(int key, Object v)
    throws SessionException {
        xplatUtil.setContextInfo(this, key, v);
    }

    /**
     * Closes the native context and marks this context invalid.
     */
    public void close()
    throws SessionException
    {
        try {
            // The lock keeps two concurrent closers from both closing the native context.
            synchronized (this) {
                if (isValid()) {
                    // Cleared before the native close, so the context stays invalid even if
                    // nativeContext.close throws.
                    hasHandle=false;
                    nativeContext.close();
                }
            }
        }
        finally {
            // Runs on every call, even on an already closed context or when the native close
            // fails.
            setReason(new SessionException("Context closed"));
        }
    }


    public void login(String name, String password, boolean set)
    throws SessionException
    {
        // The name is normalized before login; the password is passed unchanged.
        xplatUtil.loginContext(this, manipulateNDSName(name), password, set);
    }


    public void loginNAS(NdsIdentity nds, String name, String password, boolean set)
    throws SessionException
    {
        xplatUtil.loginContextNAS(this, nds, manipulateNDSName(name), password, set);
    }


    public void loginAsService(String serviceName)
    throws SessionException
    {
        xplatUtil.loginAsServiceContext(this, manipulateNDSName(serviceName));
    }


    public void logout()
    throws SessionException {
        xplatUtil.logoutContext(this);
    }


    public void logoutNAS(NdsIdentity nds)
    throws SessionException
    {
        xplatUtil.logoutContextNAS(this, nds);
    }


    /**
     * @return boolean
     */
    public boolean isAuthenticated()
    throws SessionException
    {
        boolean authenticated = false;
        if (NLM_KLUDGE_CAN_AUTH) {
            authenticated = xplatUtil.specialIsDSAuthenticated(this);
        }
        else {
            authenticated = xplatUtil.canDSAuthenticate(this);
        }
        return authenticated;
    }


    /**
     * @return SessionAttrs with the default context attributes
     */
    public SessionAttrs getAttributes()
    throws SessionException
    {
        int i=0;
        // The array size must match the six names added below, or the next index goes out of
        // bounds.
        String[] attrNames = new String[6];
        attrNames[i++] = "DCK_CONFIDENCE";
        attrNames[i++] = "DCK_NAME_CONTEXT";
        attrNames[i++] = "DCK_TRANSPORT_TYPE";
        attrNames[i++] = "DCK_REFERRAL_SCOPE";
        attrNames[i++] = "DCK_LAST_CONNECTION";
        attrNames[i++] = "DCK_TREE_NAME";
        return getAttributes(attrNames);
    }


    public SessionAttrs getAttributes(String[] attrNames)
    throws SessionException
    {
        SessionAttrs sessionAttrs = new SessionAttrs();
        for (int i = 0; i < attrNames.length; i++) {
            // Each name is mapped to a context key; only keys 2, 3, 4, 5, 8 and 11 are added to
            // the result.
            int key = Natives.contextIntForAttr(attrNames[i]);
            try {
                /* only these context keys are reported as attributes */
                switch (key) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                    case 11:
                        sessionAttrs.add(attrNames[i], getInfo(key));
                        break;
                }
            }
            catch (NSIException e) { }
        }

        return sessionAttrs;
    }


    /**
     * Authenticates the context on its connection.
     */
    public void authenticate()
    throws SessionException
    {
        // May open a new tree connection through getConnection before authenticating.
        authenticate(getConnection());
    }


    /**
     * Authenticates the context on the given connection.
     */
    public void authenticate(Connection conn)
    throws SessionException
    {
        xplatUtil.authenticateConn(this, conn);
    }


    /**
     * @return new Context based on this one
     */
    public NDSContext duplicate()
    throws SessionException {
        return xplatUtil.duplicateContext(this);
    }


    /**
     * @return new Context based on this one, for the given environment
     * and connection
     */
    public NDSContext duplicate(SessionEnv env, Connection conn)
    throws SessionException {
        return xplatUtil.duplicateContext(this, env, conn);
    }


    /**
     * @return the name associated to Context
     */
    public String getName()
    throws SessionException {
        return xplatUtil.getContextName(this);
    }


    public void changePassword(
        String userName, String oldPassword, String newPassword, boolean bulk
    ) throws
        SessionException
    {
        xplatUtil.changePasswordContext(this,
            manipulateNDSName(userName), oldPassword, newPassword, bulk);
    }


    public void setPassword(
        String objectName, String password, boolean bulk)
    throws SessionException {
        // Unlike changePassword, the object name is passed unchanged, without normalization.
        xplatUtil.setPasswordContext(this, objectName, password, bulk);
    }


    public void verifyPassword(String dn, String password, boolean bulk)
    throws SessionException {
        xplatUtil.verifyPasswordContext(this, dn, password, bulk);
    }


    public void ping()
    throws SessionException {
        xplatUtil.contextPing(this);
    }


    /**
     * Maps an empty name to the root and strips a leading dot.
     */
    private String manipulateNDSName(String name)
    {
        // For example, "" becomes "[root]" and ".admin.org" becomes "admin.org"; only one leading
        // dot is removed.
        if (name.length() == 0) {
            name = "[root]";
        }
        else if (name.charAt(0) == '.') {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * Sets the exception that describes why the context is invalid.
     */
    protected void setReason(Throwable throwable)
    {
        this.reason = throwable;
    }

    protected Throwable getReason()
    {
        return reason;
    }

    public Integer getDSNLMBuild()
    throws SessionException {
        return xplatUtil.getDSNLMBuild(this);
    }

    public Integer getDSServerRootDepth()
    throws SessionException {
        return xplatUtil.getDSServerRootDepth(this);
    }

    public Boolean isMasterReplica()
    throws SessionException
    {
        return xplatUtil.isMasterReplica(this);
    }

    public String getServerDN()
    throws SessionException {
        return xplatUtil.getServerDN(this);
    }

}
