// Stand-in for the LDAP directory of VerifyPasswordAD: UnboundID's in-memory server on the localhost ldap.server.url of security.properties.
package com.torravio.standin.ad;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.torravio.common.properties.PropertiesHandler;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.RDN;

/**
 * The base DN of the URL holds one inetOrgPerson entry per user, {@code uid=<user>}, whose
 * userPassword a simple bind checks. The entries live in memory until the JVM ends.
 */
public final class LdapDirectoryStandIn {

    private static InMemoryDirectoryServer server;

    private static DN base;

    private LdapDirectoryStandIn() {
    }

    /** Arguments {@code USUARIO=clave} add users after the start. */
    public static void main(String[] args) {
        start();
        for (String arg : args) {
            int i = arg.indexOf('=');
            addUser(arg.substring(0, i), arg.substring(i + 1));
        }
        System.out.println("LDAP directory stand-in: " + PropertiesHandler.getConfig("security").getString("ldap.server.url"));
    }

    public static synchronized void start() {
        try {
            LDAPURL url = new LDAPURL(PropertiesHandler.getConfig("security").getString("ldap.server.url").substring("jdbc:".length()));
            base = url.getBaseDN();
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                    InetAddress.getByName(url.getHost()), url.getPort(), null));
            server = new InMemoryDirectoryServer(config);
            RDN rdn = base.getRDN();
            server.add(new Entry(base, new Attribute("objectClass", "top", "domain"),
                    new Attribute(rdn.getAttributeNames()[0], rdn.getAttributeValues()[0])));
            server.startListening();
        } catch (LDAPException | UnknownHostException e) {
            throw new IllegalStateException("No se pudo iniciar el directorio LDAP", e);
        }
    }

    public static synchronized void stop() {
        server.shutDown(true);
    }

    /** Adds the user with that password, or replaces its password. */
    public static synchronized void addUser(String user, String password) {
        try {
            DN dn = new DN(new RDN("uid", user), base);
            server.deleteSubtree(dn.toString());
            server.add(new Entry(dn, new Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson"),
                    new Attribute("uid", user), new Attribute("cn", user), new Attribute("sn", user),
                    new Attribute("userPassword", password)));
        } catch (LDAPException e) {
            throw new IllegalStateException("No se pudo agregar el usuario " + user, e);
        }
    }
}
