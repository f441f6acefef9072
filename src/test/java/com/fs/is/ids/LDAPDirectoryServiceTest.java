/*
 * Tests LDAPDirectoryService against one in-memory directory server, started before all tests and
 * shut down after all of them. One service connects, adds a person, changes its attributes and
 * releases the connection; a second service opened with connectForDelete then removes the person.
 * The directory errors raised on a duplicate entry or attribute value are expected to reach the
 * caller unchanged.
 */
package com.fs.is.ids;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.ids.exceptions.LDAPServiceException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ldap.DirectoryServer;

class LDAPDirectoryServiceTest
{
	static InMemoryDirectoryServer directory;

	/**
	 * The directory's settings come from test.xml, the same config the services read.
	 */
	@BeforeAll
	static void startDirectory() throws Exception
	{
		directory = DirectoryServer.start("test.xml");
	}

	@AfterAll
	static void stopDirectory()
	{
		directory.shutDown(true);
	}

	@Test
	void personIsAddedChangedAndRemoved() throws Exception
	{
		LDAPDirectoryService ldap = new LDAPDirectoryService("test.xml");
		ldap.connect();
		BasicAttributes person = new BasicAttributes("objectClass", "inetOrgPerson", true);
		person.put("cn", "John Doe");
		person.put("sn", "Doe");
		ldap.addPerson("jdoe", person);
		// A second add under the same uid must fail with NameAlreadyBoundException.
		assertThrows(NameAlreadyBoundException.class, () -> ldap.addPerson("jdoe", person));

		ldap.addAttribute("mail", "jdoe@example.com", "uid=jdoe");
		// mail takes several values: a second, different value is added alongside the first, but
		// repeating a value fails with AttributeInUseException.
		ldap.addAttribute("mail", "john.doe@example.com", "uid=jdoe");
		assertThrows(AttributeInUseException.class, () -> ldap.addAttribute("mail", "jdoe@example.com", "uid=jdoe"));
		// Each pair sets one attribute: sn is replaced and title, which the entry lacked, is
		// added.
		ldap.updateAttributes("uid=jdoe", new String[][] {{"sn", "Smith"}, {"title", "Clerk"}});
		// Only the named value is removed, so mail keeps its other value, as the checks below
		// require.
		ldap.removeAttribute("mail", "jdoe@example.com", "uid=jdoe");
		Attributes read = ldap.getInitialDirContext().getAttributes("uid=jdoe");
		assertEquals("Smith", read.get("sn").get());
		assertEquals("Clerk", read.get("title").get());
		assertEquals(1, read.get("mail").size());
		assertEquals("john.doe@example.com", read.get("mail").get());
		ldap.releaseConnection();

		LDAPDirectoryService remover = new LDAPDirectoryService("test.xml");
		remover.connectForDelete();
		remover.removePerson("jdoe");
		// Reading the removed entry must fail with NameNotFoundException.
		assertThrows(NameNotFoundException.class, () -> remover.getInitialDirContext().getAttributes("uid=jdoe"));
		remover.releaseConnection();
	}

	@Test
	void configWithoutHostUrlFailsConnect() throws Exception
	{
		// connect with a named host that has no URL in test.xml must fail with
		// LDAPServiceException.
		assertThrows(LDAPServiceException.class, () -> new LDAPDirectoryService("test.xml").connect("NoHost"));
	}
}
