/*
 * Runs each kind of job against example.xml, printing what comes back: it creates, fills, lists
 * and prunes a STOCK table, runs restocks inside one transaction, searches the archive, asks for a
 * PDF link, and adds, changes and removes a directory entry. Each job builds a Command with
 * command(), and send() hands it straight to the processor's processCommand, so the config's class
 * attribute plays no part. An exception that a processor leaves on the returned command is
 * rethrown, so the first failing step ends main. The directory server is started first and shut
 * down last, even when a step fails.
 */
package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.ids.exceptions.DataServiceException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import ldap.DirectoryServer;

/**
 * Does a command server's part for each job of the library, with example.xml, an in-memory H2
 * database and the archive and directory stand-ins from stubs/, and prints what comes back.
 */
public class Example
{
	/**
	 * The same config name serves every command, the directory server and both LDAP services.
	 */
	static final String CONFIG = "example.xml";

	static class CreateStock extends SimpleUpdateProcessor
	{
		protected String getSQLScript() { return "CREATE TABLE STOCK (ITEM VARCHAR(20) PRIMARY KEY, QTY INT)"; }
	}

	/** Adds one item a batch of the request. */
	static class AddStock extends DataProcessor
	{
		protected String getSQLScript() { return "INSERT INTO STOCK (ITEM, QTY) VALUES (?, ?)"; }

		/**
		 * Batches are counted from 1 through getNumberOfBatches(). Each batch's update count is
		 * added to the response's row count, so three one-row inserts give 3.
		 */
		protected void processSQL() throws SQLException, DataServiceException
		{
			_ps = _con.prepareStatement(getSQLScript());
			for (int batch = 1; batch <= getNumberOfBatches(); batch++)
			{
				setParameter(_ps, 1, getParameter("ITEM", batch), Types.VARCHAR);
				setParameter(_ps, 2, getParameter("QTY", batch), Types.INTEGER);
				_response.setRowCount(_response.getRowCount() + _ps.executeUpdate());
			}
		}
	}

	static class ListStock extends SimpleQueryProcessor
	{
		protected String getSQLScript() { return "SELECT ITEM, QTY FROM STOCK ORDER BY ITEM"; }
	}

	static class ClearEmpty extends SimpleUpdateProcessor
	{
		protected String getSQLScript() { return "DELETE FROM STOCK WHERE QTY = 0"; }
	}

	/** Inside a transaction it leaves the commit to the transaction. */
	static class Restock extends SimpleUpdateProcessor
	{
		/**
		 * The constructor needs the same request that is later sent, as main passes inTrans to
		 * both.
		 */
		Restock(DataAccessRequest request) { bAutoCommit = request.getTransaction() == null; }

		protected String getSQLScript() { return "UPDATE STOCK SET QTY = QTY + 10"; }
	}

	static class ConfirmsSearch extends ArchiveSimpleQuery
	{
		/**
		 * ARCH_IN makes ACCOUNT a comma-separated list of values; TYPE keeps whatever an
		 * ArchFieldInfo holds by default.
		 */
		public void AddtoLookupMap()
		{
			ArchFieldInfo account = new ArchFieldInfo();
			account.setOperator(ArchFieldInfo.ARCH_IN);
			FieldInfoMap.put("ACCOUNT", account);
			FieldInfoMap.put("TYPE", new ArchFieldInfo());
		}
	}

	/**
	 * Only the request side is filled; the service sets the response or the exception on the
	 * command it returns.
	 */
	static Command command(String target, String verb, DataAccessRequest request)
	{
		Command cmd = new Command();
		cmd.setConfig(CONFIG);
		cmd.setTarget(target);
		cmd.setVerb(verb);
		cmd.setRequest(request);
		return cmd;
	}

	/**
	 * The cast assumes every processor used here answers with a DataAccessResponse.
	 */
	static DataAccessResponse send(IService service, Command cmd) throws Throwable
	{
		Command out = service.processCommand(cmd);
		if (out.getException() != null) throw out.getException();
		return (DataAccessResponse) out.getResponse();
	}

	static DataAccessResponse stock(IService processor, DataAccessRequest request) throws Throwable
	{
		return send(processor, command("IDS", "Stock", request));
	}

	static DataAccessRequest request(String... namesAndValues)
	{
		return new DataAccessRequest(pars(namesAndValues));
	}

	/**
	 * Arguments are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * when the last name has no value.
	 */
	static Map pars(String... namesAndValues)
	{
		Map pars = new HashMap();
		for (int i = 0; i < namesAndValues.length; i += 2) pars.put(namesAndValues[i], namesAndValues[i + 1]);
		return pars;
	}

	static void show(String title, DataAccessResponse response) throws DataServiceException
	{
		System.out.println(title + ":");
		// Records are numbered from 1, so the loop runs 1 through getNumberOfRecords() inclusive.
		for (int i = 1; i <= response.getNumberOfRecords(); i++) System.out.println("  " + response.getRecord(i));
	}

	static void showPerson(LDAPDirectoryService ldap) throws Exception
	{
		// Only the four listed attributes are read; one the entry lacks comes back from get as
		// null and prints as "null".
		Attributes person = ldap.getInitialDirContext().getAttributes("uid=jdoe", new String[] {"cn", "sn", "title", "mail"});
		System.out.println("  " + person.get("cn") + ", " + person.get("sn") + ", " + person.get("title") + ", " + person.get("mail"));
	}

	public static void main(String[] args) throws Throwable
	{
		InMemoryDirectoryServer directory = DirectoryServer.start(CONFIG);
		try
		{
			stock(new CreateStock(), request());
			// Nut's QTY of 0 gives ClearEmpty one row to delete, leaving bolt at 120 and washer at
			// 40.
			Map[] items = { pars("ITEM", "bolt", "QTY", "120"), pars("ITEM", "nut", "QTY", "0"), pars("ITEM", "washer", "QTY", "40") };
			System.out.println("Items added: " + stock(new AddStock(), new DataAccessRequest(items)).getRowCount());
			show("Query", stock(new ListStock(), request()));
			System.out.println("Update, empty items removed: " + stock(new ClearEmpty(), request()).getRowCount());

			// Every Restock gets inTrans, while each ListStock gets a fresh request with no
			// transaction; the listings come between rollback and commit.
			Transaction trans = TransactionFactory.createTransaction();
			DataAccessRequest inTrans = request();
			inTrans.setTransaction(trans);
			stock(new Restock(inTrans), inTrans);
			stock(new Restock(inTrans), inTrans);
			// After the rollback the listing should still show bolt 120 and washer 40. After the
			// next two restocks are committed, each QTY has risen by 2 × 10, giving 140 and 60.
			trans.rollBackTransaction();
			show("Two restocks rolled back", stock(new ListStock(), request()));
			stock(new Restock(inTrans), inTrans);
			stock(new Restock(inTrans), inTrans);
			trans.commitTransaction();
			trans.endTransaction();
			show("Two restocks committed", stock(new ListStock(), request()));

			// "ACME,GLOBEX" is one value that ConfirmsSearch's ARCH_IN operator treats as a list.
			show("Archive search, ACCOUNT in ACME,GLOBEX and TYPE BUY", send(new ConfirmsSearch(),
				command("archive", "GetResultsSQL", request("ACCOUNT", "ACME,GLOBEX", "TYPE", "BUY"))));
			show("PDF link", send(new getAssociatedPDF(), command("PDF", "GetLink", request("ID", "C1001"))));

			LDAPDirectoryService ldap = new LDAPDirectoryService(CONFIG);
			ldap.connect();
			// The true argument makes attribute IDs match without regard to case.
			BasicAttributes person = new BasicAttributes("objectClass", "inetOrgPerson", true);
			person.put("cn", "John Doe");
			person.put("sn", "Doe");
			ldap.addPerson("jdoe", person);
			System.out.println("Person added:");
			showPerson(ldap);
			// Each inner array is a name and value pair; here it sets title on the entry.
			ldap.updateAttributes("uid=jdoe", new String[][] {{"title", "Clerk"}});
			ldap.addAttribute("mail", "jdoe@example.com", "uid=jdoe");
			System.out.println("Person changed:");
			showPerson(ldap);
			ldap.releaseConnection();

			// Removal uses a second service opened with connectForDelete, after the first has
			// released its connection.
			LDAPDirectoryService remover = new LDAPDirectoryService(CONFIG);
			remover.connectForDelete();
			remover.removePerson("jdoe");
			try
			{
				// After removal the read is expected to fail with NameNotFoundException, which is
				// caught and printed as proof; any other exception ends main.
				showPerson(remover);
			}
			catch (NameNotFoundException e)
			{
				System.out.println("Person removed: uid=jdoe is no longer in the directory");
			}
			remover.releaseConnection();
		}
		finally
		{
			directory.shutDown(true);
		}
	}
}
