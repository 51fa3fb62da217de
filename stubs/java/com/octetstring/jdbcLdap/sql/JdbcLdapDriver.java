// Stand-in for the JDBC-LDAP driver: a connection is an LDAP simple bind of the user and password (UnboundID SDK).
package com.octetstring.jdbcLdap.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.RDN;

/**
 * URLs {@code jdbc:ldap://host:port/baseDN}. The user is a bind DN, or else the uid of an entry
 * right under the base DN. The connection only binds: close() ends it, anything else is not
 * supported.
 */
public class JdbcLdapDriver implements Driver {

    private static final String PREFIX = "jdbc:ldap:";

    static {
        try {
            DriverManager.registerDriver(new JdbcLdapDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        try {
            LDAPURL ldapUrl = new LDAPURL(url.substring("jdbc:".length()));
            String user = info.getProperty("user");
            String bindDn = DN.isValidDN(user) ? user : new DN(new RDN("uid", user), ldapUrl.getBaseDN()).toString();
            LDAPConnection ldap = new LDAPConnection(ldapUrl.getHost(), ldapUrl.getPort());
            try {
                ldap.bind(bindDn, info.getProperty("password"));
            } catch (LDAPException e) {
                ldap.close();
                throw e;
            }
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class<?>[] { Connection.class }, new BoundConnection(ldap));
        } catch (LDAPException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** The Connection of one bound LDAP connection. */
    private static final class BoundConnection implements InvocationHandler {

        private final LDAPConnection ldap;

        BoundConnection(LDAPConnection ldap) {
            this.ldap = ldap;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
            switch (method.getName()) {
            case "close":
                ldap.close();
                return null;
            case "isClosed":
                return !ldap.isConnected();
            case "toString":
                return "LDAP " + ldap.getConnectedAddress() + ":" + ldap.getConnectedPort();
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                // Every other Connection method throws in this stub, unlike the JDBC-LDAP bridge,
                // whose connections run SQL statements as LDAP searches and updates.
                throw new SQLFeatureNotSupportedException(method.getName());
            }
        }
    }
}
