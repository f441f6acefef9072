/*
 * Stand-in for the directory host: starts UnboundID's in-memory directory server on the loopback
 * port that a config's LDAP hosturl names, holding the base entry of the URL's path and the admin
 * and delete users that the config names, each with its configured credentials as userPassword.
 */
package ldap;

import com.fs.is.ids.LDAPDirectoryService;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.RDN;

import java.net.InetAddress;

public class DirectoryServer
{
	public static InMemoryDirectoryServer start(String config) throws Exception
	{
		LDAPDirectoryService settings = new LDAPDirectoryService(config);
		LDAPURL url = new LDAPURL(settings.getHostURL());
		DN base = url.getBaseDN();
		InMemoryDirectoryServerConfig serverConfig = new InMemoryDirectoryServerConfig(base);
		serverConfig.setSchema(null);
		serverConfig.setListenerConfigs(
			InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), url.getPort(), null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(serverConfig);
		RDN rdn = base.getRDN();
		server.add("dn: " + base, "objectClass: top", rdn.getAttributeNames()[0] + ": " + rdn.getAttributeValues()[0]);
		addUser(server, settings.getPrincipal(), base.toString(), settings.getCredentials());
		addUser(server, settings.getDeletePrincipal(), settings.getDeleteBase(), settings.getDeleteCredentials());
		server.startListening();
		return server;
	}

	private static void addUser(InMemoryDirectoryServer server, String uid, String base, String password) throws Exception
	{
		String dn = "uid=" + uid + "," + base;
		if (server.getEntry(dn) == null)
		{
			server.add("dn: " + dn, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + uid, "sn: " + uid,
				"userPassword: " + password);
		}
	}
}
