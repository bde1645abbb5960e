package com.novell.service.session.xplat;

import com.novell.service.jncp.NSIException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * STAND-IN for the native client library (the requester) and for the servers and the tree that it
 * reaches, none of which can be had here. It keeps its connections, handles, contexts and logins in
 * memory and reads its servers, trees, bindery users and passwords from a properties file: the
 * resource requester.properties (stubs/), or the file named by the system property
 * "requester.data". Every answer comes from that data and from the calls made; refusals are
 * NSIExceptions with a completion code.
 */
public class Natives
{
    public static final int INVALID_CONNECTION = 0x8801;
    public static final int NO_SUCH_SERVER = 0x8802;
    public static final int INVALID_CONTEXT = -1;
    public static final int NOT_AUTHENTICATED = -2;
    public static final int NO_SUCH_ENTRY = -601;
    public static final int BAD_PASSWORD = -669;

    /** context keys, by the names of the DCK_ attributes */
    private static final String[] CONTEXT_KEYS = { "DCK_FLAGS", "DCK_CONFIDENCE",
        "DCK_NAME_CONTEXT", "DCK_TRANSPORT_TYPE", "DCK_REFERRAL_SCOPE", null, null,
        "DCK_LAST_CONNECTION", null, null, "DCK_TREE_NAME" };

    private static Properties data = new Properties();
    /** reference -> Conn */
    private static Hashtable connections = new Hashtable();
    /** connection handle -> Conn */
    private static Hashtable handles = new Hashtable();
    /** context handle -> Ctx */
    private static Hashtable contexts = new Hashtable();
    /** references and handles are never reused */
    private static int next = 1;

    static {
        String path = System.getProperty("requester.data");
        try {
            InputStream in = path != null ? new FileInputStream(path)
                : Natives.class.getResourceAsStream("/requester.properties");
            data.load(in);
            in.close();
        }
        catch (IOException e) {
            throw new RuntimeException("Requester data not readable: " + e);
        }
    }

    /** a connection to a server */
    private static class Conn
    {
        int ref;
        String server;
        /** 0 none, 1 bindery, 2 directory */
        int state;
        String user;
        int handles;
        boolean permanent;
    }

    /** the login that a context and its duplicates share */
    private static class Login
    {
        String user;
        /** connections authenticated from this login */
        Vector conns = new Vector();
    }

    private static class Ctx
    {
        String tree;
        Hashtable keys = new Hashtable();
        Login login;
    }

    public static boolean isNetWareNLM()
    {
        return false;
    }

    // ------------------------------------------------------ connections

    /**
     * Opens a new handle on the connection with the given reference.
     */
    public static synchronized int openConnection(int ref) throws NSIException
    {
        Conn c = (Conn)connections.get(new Integer(ref));
        if (c == null) {
            throw new NSIException("No connection " + ref, INVALID_CONNECTION);
        }
        return newHandle(c);
    }

    /**
     * Opens a handle to the server of the context's tree named by its name or its DN, typed or not.
     */
    public static synchronized int openConnection(NativeContext context, String server)
        throws NSIException
    {
        Ctx ctx = ctx(context.contextHandle);
        String[] names = servers(ctx.tree);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(server) || DomainName.stripTypes(
                property(names[i], "dn")).equalsIgnoreCase(DomainName.stripTypes(server))) {
                return connect(names[i]);
            }
        }
        throw new NSIException("No server " + server + " in tree " + ctx.tree, NO_SUCH_SERVER);
    }

    /**
     * Opens a handle to the named server; with a tree, the server must belong to it.
     */
    public static synchronized int openConnectionByName(String tree, String server)
        throws NSIException
    {
        String[] names = servers(tree);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(server)) {
                return connect(names[i]);
            }
        }
        throw new NSIException("No server " + server, NO_SUCH_SERVER);
    }

    /**
     * Opens a handle to a server of the tree, on an existing connection to one where there is one.
     */
    public static synchronized int openConnectionByTree(String tree) throws NSIException
    {
        String[] names = servers(tree);
        if (names.length == 0) {
            throw new NSIException("No tree " + tree, NO_SUCH_SERVER);
        }
        for (int i = 0; i < names.length; i++) {
            Conn c = find(names[i]);
            if (c != null) {
                return newHandle(c);
            }
        }
        return connect(names[0]);
    }

    /**
     * @return the references of the connections to servers of the tree
     */
    public static synchronized int[] getTreeConnections(String tree)
    {
        Vector refs = new Vector();
        for (Enumeration e = connections.elements(); e.hasMoreElements(); ) {
            Conn c = (Conn)e.nextElement();
            if (inTree(c.server, tree)) {
                refs.addElement(new Integer(c.ref));
            }
        }
        int[] result = new int[refs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer)refs.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * Connection information: 1 authentication state, 2 server name, 3 reference, 4 tree name
     * (padded), 5 user name, 6 server address, 7 server version.
     */
    public static synchronized Object getConnInfo(int handle, int key) throws NSIException
    {
        Conn c = conn(handle);
        switch (key) {
            case 1: return new Integer(c.state);
            case 2: return c.server;
            case 3: return new Integer(c.ref);
            case 4: return property(c.server, "tree").equals("none") ? null
                        : pad(property(c.server, "tree"));
            case 5: return c.user;
            case 6: return getConnInfoAddress(handle, 0, 0);
            case 7:
                StringTokenizer st = new StringTokenizer(property(c.server, "version"), ".");
                return new Version(Integer.parseInt(st.nextToken()),
                    Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
        }
        throw new NSIException("No connection information " + key, INVALID_CONNECTION);
    }

    /**
     * @return the address of the connection's server (a server here has one address of one type)
     */
    public static synchronized Address getConnInfoAddress(int handle, int index, int type)
        throws NSIException
    {
        String hex = property(conn(handle).server, "address");
        byte[] address = new byte[hex.length() / 2];
        for (int i = 0; i < address.length; i++) {
            address[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Address(address);
    }

    /**
     * Keeps the connection when its last handle is closed.
     */
    public static synchronized void keepConnection(int handle) throws NSIException
    {
        conn(handle).permanent = true;
    }

    /**
     * Closes a handle; a connection with no handle left that is not kept is dropped. A handle
     * already closed, or of a dropped connection, is passed over.
     */
    public static synchronized void closeConnection(int handle) throws NSIException
    {
        Conn c = (Conn)handles.remove(new Integer(handle));
        if (c != null && --c.handles == 0 && !c.permanent) {
            connections.remove(new Integer(c.ref));
        }
    }

    /**
     * Drops the connection with the given reference and all of its handles.
     */
    public static synchronized void closeConnectionRef(int ref) throws NSIException
    {
        Conn c = (Conn)connections.remove(new Integer(ref));
        if (c == null) {
            throw new NSIException("No connection " + ref, INVALID_CONNECTION);
        }
        for (Enumeration e = handles.keys(); e.hasMoreElements(); ) {
            Object handle = e.nextElement();
            if (handles.get(handle) == c) {
                handles.remove(handle);
            }
        }
    }

    /**
     * Bindery login: checks the user's password on the connection's server.
     */
    public static synchronized void loginConnection(int handle, String user, String password)
        throws NSIException
    {
        checkPassword(userKey(handle, user), password);
        Conn c = conn(handle);
        c.state = 1;
        c.user = user.toUpperCase();
    }

    public static synchronized void logoutConnection(int handle) throws NSIException
    {
        Conn c = conn(handle);
        c.state = 0;
        c.user = null;
    }

    public static synchronized void changeBinderyPassword(int handle, String user,
        String oldPassword, String newPassword) throws NSIException
    {
        changePassword(userKey(handle, user), oldPassword, newPassword);
    }

    public static synchronized void setBinderyPassword(int handle, String user, String password)
        throws NSIException
    {
        setPassword(userKey(handle, user), password);
    }

    public static synchronized void verifyBinderyPassword(int handle, String user,
        String password) throws NSIException
    {
        checkPassword(userKey(handle, user), password);
    }

    // --------------------------------------------------------- contexts

    public static int contextIntForAttr(String attr)
    {
        for (int i = 0; i < CONTEXT_KEYS.length; i++) {
            if (attr.equals(CONTEXT_KEYS[i])) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Creates a context for a tree that a server of the data belongs to.
     */
    public static synchronized int createContext(String tree) throws NSIException
    {
        if (servers(tree).length == 0) {
            throw new NSIException("No tree " + tree, NO_SUCH_ENTRY);
        }
        Ctx ctx = new Ctx();
        ctx.tree = property(servers(tree)[0], "tree");
        ctx.login = new Login();
        ctx.keys.put(new Integer(1), new Integer(0));
        ctx.keys.put(new Integer(2), new Integer(0));
        ctx.keys.put(new Integer(3), "[Root]");
        ctx.keys.put(new Integer(4), new Integer(0));
        ctx.keys.put(new Integer(5), new Integer(0));
        ctx.keys.put(new Integer(11), pad(ctx.tree));
        return newContext(ctx);
    }

    /**
     * A duplicate shares the login and has its own handle on the connection under key 8.
     */
    public static synchronized int duplicateContext(int context) throws NSIException
    {
        Ctx ctx = ctx(context);
        Ctx dup = new Ctx();
        dup.tree = ctx.tree;
        dup.login = ctx.login;
        dup.keys = (Hashtable)ctx.keys.clone();
        Integer last = (Integer)ctx.keys.get(new Integer(8));
        if (last != null) {
            dup.keys.put(new Integer(8), new Integer(newHandle(conn(last.intValue()))));
        }
        return newContext(dup);
    }

    /**
     * Frees a context and closes the connection handle under its key 8.
     */
    public static synchronized void freeContext(int context) throws NSIException
    {
        Integer last = (Integer)ctx(context).keys.get(new Integer(8));
        contexts.remove(new Integer(context));
        if (last != null) {
            closeConnection(last.intValue());
        }
    }

    /**
     * @return the value under the key, or null when none is set
     */
    public static synchronized Object getContextInfo(int context, int key) throws NSIException
    {
        return ctx(context).keys.get(new Integer(key));
    }

    /**
     * Sets a key; a connection handle replaced under key 8 is closed.
     */
    public static synchronized void setContextInfo(int context, int key, Object value)
        throws NSIException
    {
        Object old = ctx(context).keys.put(new Integer(key), value);
        if (key == 8 && old != null && !old.equals(value)) {
            closeConnection(((Integer)old).intValue());
        }
    }

    /**
     * Logs the context, and the duplicates that share its login, in as a tree object.
     */
    public static synchronized void loginContext(int context, String name, String password)
        throws NSIException
    {
        Ctx ctx = ctx(context);
        checkPassword(objectKey(ctx, name), password);
        ctx.login.user = DomainName.stripTypes(name).toUpperCase();
    }

    /**
     * Logs the context in as a service object, which must exist.
     */
    public static synchronized void loginServiceContext(int context, String name)
        throws NSIException
    {
        Ctx ctx = ctx(context);
        password(objectKey(ctx, name));
        ctx.login.user = DomainName.stripTypes(name).toUpperCase();
    }

    /**
     * Logs the context out; the connections authenticated from its login lose that.
     */
    public static synchronized void logoutContext(int context) throws NSIException
    {
        Login login = ctx(context).login;
        for (Enumeration e = login.conns.elements(); e.hasMoreElements(); ) {
            Conn c = (Conn)e.nextElement();
            c.state = 0;
            c.user = null;
        }
        login.conns.removeAllElements();
        login.user = null;
    }

    public static synchronized boolean isContextAuthenticated(int context) throws NSIException
    {
        return ctx(context).login.user != null;
    }

    /**
     * Authenticates a connection as the user that the context is logged in as.
     */
    public static synchronized void authenticateConnection(int context, int handle)
        throws NSIException
    {
        Login login = ctx(context).login;
        if (login.user == null) {
            throw new NSIException("Context not logged in", NOT_AUTHENTICATED);
        }
        Conn c = conn(handle);
        c.state = 2;
        c.user = login.user;
        login.conns.addElement(c);
    }

    /**
     * @return the object that the context is logged in as, or null
     */
    public static synchronized String getContextUser(int context) throws NSIException
    {
        return ctx(context).login.user;
    }

    public static synchronized void changeObjectPassword(int context, String name,
        String oldPassword, String newPassword) throws NSIException
    {
        changePassword(objectKey(ctx(context), name), oldPassword, newPassword);
    }

    public static synchronized void setObjectPassword(int context, String name, String password)
        throws NSIException
    {
        setPassword(objectKey(ctx(context), name), password);
    }

    public static synchronized void verifyObjectPassword(int context, String name,
        String password) throws NSIException
    {
        checkPassword(objectKey(ctx(context), name), password);
    }

    public static synchronized void pingContext(int context) throws NSIException
    {
        ctx(context);
    }

    /**
     * Directory facts of the server on the context's key 8 connection: 1 build, 2 root depth,
     * 3 master replica, 4 server DN.
     */
    public static synchronized Object getDSInfo(int context, int key) throws NSIException
    {
        Integer last = (Integer)ctx(context).keys.get(new Integer(8));
        if (last == null) {
            throw new NSIException("Context has no connection", INVALID_CONNECTION);
        }
        String server = conn(last.intValue()).server;
        switch (key) {
            case 1: return Integer.valueOf(property(server, "build"));
            case 2: return Integer.valueOf(property(server, "depth"));
            case 3: return Boolean.valueOf(property(server, "master"));
            default: return property(server, "dn");
        }
    }

    // ---------------------------------------------------------- private

    private static String property(String server, String name)
    {
        return data.getProperty(server + "." + name);
    }

    /**
     * @return the servers of the tree (padding stripped), or all servers for a null tree
     */
    private static String[] servers(String tree)
    {
        Vector result = new Vector();
        StringTokenizer st = new StringTokenizer(data.getProperty("servers"), ",");
        while (st.hasMoreTokens()) {
            String server = st.nextToken().trim();
            if (tree == null || inTree(server, tree)) {
                result.addElement(server);
            }
        }
        String[] names = new String[result.size()];
        result.copyInto(names);
        return names;
    }

    /**
     * @return true when the server belongs to the tree (padding stripped)
     */
    private static boolean inTree(String server, String tree)
    {
        return property(server, "tree").equalsIgnoreCase(DomainName.strip(tree));
    }

    private static String pad(String tree)
    {
        StringBuffer sb = new StringBuffer(tree);
        while (sb.length() < 32) {
            sb.append('_');
        }
        return sb.toString();
    }

    private static Conn find(String server)
    {
        for (Enumeration e = connections.elements(); e.hasMoreElements(); ) {
            Conn c = (Conn)e.nextElement();
            if (c.server.equals(server)) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return a handle on a new connection to the server
     */
    private static int connect(String server)
    {
        Conn c = new Conn();
        c.ref = next++;
        c.server = server;
        connections.put(new Integer(c.ref), c);
        return newHandle(c);
    }

    private static int newHandle(Conn c)
    {
        int handle = next++;
        handles.put(new Integer(handle), c);
        c.handles++;
        return handle;
    }

    private static int newContext(Ctx ctx)
    {
        int handle = next++;
        contexts.put(new Integer(handle), ctx);
        return handle;
    }

    private static Conn conn(int handle) throws NSIException
    {
        Conn c = (Conn)handles.get(new Integer(handle));
        if (c == null) {
            throw new NSIException("Invalid connection handle " + handle, INVALID_CONNECTION);
        }
        return c;
    }

    private static Ctx ctx(int context) throws NSIException
    {
        Ctx ctx = (Ctx)contexts.get(new Integer(context));
        if (ctx == null) {
            throw new NSIException("Invalid context handle " + context, INVALID_CONTEXT);
        }
        return ctx;
    }

    /**
     * @return the data key of a bindery user's password on the connection's server
     */
    private static String userKey(int handle, String user) throws NSIException
    {
        return conn(handle).server + ".user." + user.toUpperCase();
    }

    /**
     * @return the data key of a tree object's password
     */
    private static String objectKey(Ctx ctx, String name)
    {
        return ctx.tree + ".object." + DomainName.stripTypes(name).toUpperCase();
    }

    private static String password(String key) throws NSIException
    {
        String password = data.getProperty(key);
        if (password == null) {
            throw new NSIException("No such object " + key, NO_SUCH_ENTRY);
        }
        return password;
    }

    private static void checkPassword(String key, String password) throws NSIException
    {
        if (!password(key).equals(password)) {
            throw new NSIException("Bad password", BAD_PASSWORD);
        }
    }

    private static void changePassword(String key, String oldPassword, String newPassword)
        throws NSIException
    {
        checkPassword(key, oldPassword);
        data.setProperty(key, newPassword);
    }

    private static void setPassword(String key, String password) throws NSIException
    {
        password(key);
        data.setProperty(key, password);
    }
}
