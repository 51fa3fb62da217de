/*
 * Opens a JDBC connection to an LDAP server through a JDBC-LDAP driver, using the security
 * property ldap.server.url and the given credentials. The constructor opens the connection and it
 * stays open until close is called.
 */
package com.torravio.security.ad;

import com.torravio.common.properties.PropertiesHandler;

import java.sql.Connection;
import java.sql.DriverManager;

public class LDAPClient {
	private String user;
	private String password;
	private Connection con;

	public LDAPClient(String pUser, String pPassword) throws Exception {
		this.user = pUser;
		this.password = pPassword;
		prepareConnection();
	}

	private void prepareConnection() throws Exception {
		Class.forName("com.octetstring.jdbcLdap.sql.JdbcLdapDriver");
		PropertiesHandler properties = new PropertiesHandler("security");
		String ldapConnectString = properties.getStringValue("ldap.server.url");
		con = DriverManager.getConnection(ldapConnectString, user, password);
	}

	public void close() throws Exception {
		con.close();
	}
}
