/*
 * Tests DataProcessor and its subclasses against an ORDERS table that is created and filled with
 * three orders once, before all tests. Commands go to processors directly through Sql's helpers
 * for test.xml. The tests cover query limits, update counts, a custom processor that nests rows,
 * growth of a mutable response, parameter binding, the PDF link service and connection-pool
 * errors. The tests share the table, so a test that changes rows (updateReturnsRowCount raises
 * QTY) must not touch what another test reads.
 */
package com.fs.is.ids;

import static com.fs.is.ids.Sql.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.cmd.Command;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.dataaccess.NoMoreConnectionException;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.UnsupportedType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProcessorTest
{
	/** Inserts one order a batch, binding ORDERED as a DATE. */
	static class InsertOrders extends DataProcessor
	{
		protected String getSQLScript() { return "INSERT INTO ORDERS (ID, CUSTOMER, ORDERED, QTY) VALUES (?, ?, ?, ?)"; }

		/**
		 * Rows are counted locally and set once; ORDERED is bound as a DATE from a string in
		 * MM/dd/yyyy form.
		 */
		protected void processSQL() throws SQLException, DataServiceException
		{
			_ps = _con.prepareStatement(getSQLScript());
			int rows = 0;
			for (int batch = 1; batch <= getNumberOfBatches(); batch++)
			{
				setParameter(_ps, 1, getParameter("ID", batch), Types.INTEGER);
				setParameter(_ps, 2, getParameter("CUSTOMER", batch), Types.VARCHAR);
				setParameter(_ps, 3, getParameter("ORDERED", batch), Types.DATE);
				setParameter(_ps, 4, getParameter("QTY", batch), Types.INTEGER);
				rows += _ps.executeUpdate();
			}
			_response.setRowCount(rows);
		}
	}

	/** One record a customer, holding its orders under ORDERS. */
	static class OrdersByCustomer extends DataProcessor
	{
		protected String getSQLScript() { return "SELECT ID, CUSTOMER FROM ORDERS"; }

		/**
		 * The query runs twice because the first result set is used up. Column 2 first gives the
		 * customers (2 of them from 3 rows, as the test expects). The second run fills a response
		 * holding one record per order row.
		 */
		protected void processSQL() throws SQLException, DataServiceException
		{
			_ps = _con.prepareStatement(getSQLScript());
			_rs = _ps.executeQuery();
			Object[] customers = getObjectFromRS(_rs, 2);
			_rs = _ps.executeQuery();
			MutableDataAccessResponse orders = new MutableDataAccessResponse();
			populateResponse(orders, _rs);
			// A new response replaces _response, so each customer becomes a record numbered from
			// 1. addMapsToID then attaches under ORDERS the order records whose CUSTOMER equals
			// that record's.
			_response = new MutableDataAccessResponse();
			for (int i = 0; i < customers.length; i++) _response.setValue(i + 1, "CUSTOMER", customers[i]);
			addMapsToID(_response.getRecords(), "CUSTOMER", orders.getRecords(), "ORDERS");
		}
	}

	/**
	 * ID and QTY are boxed to Integer to match the INT columns; ORDERED stays a string for
	 * setParameter to convert.
	 */
	static Map order(int id, String customer, String ordered, int qty)
	{
		Map order = new HashMap();
		order.put("ID", id);
		order.put("CUSTOMER", customer);
		order.put("ORDERED", ordered);
		order.put("QTY", qty);
		return order;
	}

	@BeforeAll
	static void createOrders() throws Throwable
	{
		// false keeps the CREATE outside a transaction, so the table exists for every later
		// command.
		result(new Update("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER VARCHAR(20), ORDERED DATE, QTY INT)", false), noParameters());
		Map[] batches = { order(1, "ACME", "01/15/2024", 5), order(2, "GLOBEX", "02/01/2024", 3), order(3, "ACME", "03/10/2024", 7) };
		assertEquals(3, result(new InsertOrders(), new DataAccessRequest(batches)).getRowCount());
	}

	@Test
	void queryReturnsRowsAsRecordsUpToMaxRows() throws Throwable
	{
		DataAccessRequest request = noParameters();
		// The limit keeps 2 of the 3 rows, so asking for record 3 must throw DataServiceException.
		request.setMaxRows(2);
		DataAccessResponse response = result(new Query("SELECT ID, CUSTOMER, ORDERED FROM ORDERS ORDER BY ID"), request);
		assertEquals(2, response.getNumberOfRecords());
		assertEquals("ACME", response.getRecord(1).get("CUSTOMER"));
		// ORDERED comes back as a date whose toString is year-month-day, so "01/15/2024" reads as
		// January 15.
		assertEquals("2024-01-15", response.getRecord(1).get("ORDERED").toString());
		assertEquals(2, response.getRecord(2).get("ID"));
		assertThrows(DataServiceException.class, () -> response.getRecord(3));
	}

	@Test
	void verbWithoutDatasourceEndsWithExceptionOnCommand() throws Throwable
	{
		// test.xml names no datasource for the verb "Unknown", so the failure must arrive on the
		// command, not be thrown.
		Command out = run(new Query("SELECT ID FROM ORDERS"), "Unknown", noParameters());
		assertInstanceOf(DataServiceException.class, out.getException());
	}

	@Test
	void updateReturnsRowCount() throws Throwable
	{
		// Of the QTY values 5, 3 and 7, only 5 and 7 exceed 4, so 2 rows change.
		assertEquals(2, result(new Update("UPDATE ORDERS SET QTY = QTY + 1 WHERE QTY > 4", false), noParameters()).getRowCount());
	}

	@Test
	void customProcessorGroupsRowsByCustomer() throws Throwable
	{
		DataAccessResponse response = result(new OrdersByCustomer(), noParameters());
		assertEquals(2, response.getNumberOfRecords());
		for (int i = 1; i <= 2; i++)
		{
			Map customer = response.getRecord(i);
			Map[] orders = (Map[]) customer.get("ORDERS");
			// ACME has orders 1 and 3, and GLOBEX has order 2.
			assertEquals(customer.get("CUSTOMER").equals("ACME") ? 2 : 1, orders.length);
			assertEquals(customer.get("CUSTOMER"), orders[0].get("CUSTOMER"));
		}
	}

	@Test
	void responseGrowsToAnyRecordNumberWithEmptyRecordsBetween() throws Throwable
	{
		MutableDataAccessResponse response = new MutableDataAccessResponse();
		// Setting records 2 and 4 grows the response to 4 records, with 1 and 3 left empty.
		response.setValue(2, "CUSTOMER", "ACME");
		response.setValue(4, "CUSTOMER", "GLOBEX");
		assertEquals(4, response.getNumberOfRecords());
		assertEquals("ACME", response.getRecord(2).get("CUSTOMER"));
		assertTrue(response.getRecord(1).isEmpty());
		assertTrue(response.getRecord(3).isEmpty());
	}

	@Test
	void setParameterRefusesBadDatesAndArrays() throws Throwable
	{
		// "2024-01-15" is not in MM/dd/yyyy form, so binding ORDERED fails and the command carries
		// a DataServiceException.
		Command out = run(new InsertOrders(), "Orders", new DataAccessRequest(order(9, "INITECH", "2024-01-15", 1)));
		assertInstanceOf(DataServiceException.class, out.getException());

		DBConnectionMgr pool = new DBConnectionMgr("test.xml");
		// A pooled connection supplies a real PreparedStatement so that setParameter can be called
		// directly; the connection is released after the statement closes.
		Connection conn = pool.getConnection("MAIN");
		try (PreparedStatement ps = conn.prepareStatement("SELECT ?"))
		{
			assertThrows(UnsupportedType.class, () -> new InsertOrders().setParameter(ps, 1, "x", Types.ARRAY));
		}
		pool.releaseConnection(conn);
	}

	@Test
	void pdfLinkJoinsUrlIdAndSuffix() throws Throwable
	{
		Map pars = new HashMap();
		pars.put("ID", "C1001");
		Command cmd = new Command();
		cmd.setConfig("test.xml");
		cmd.setTarget("PDF");
		cmd.setVerb("GetLink");
		cmd.setRequest(new DataAccessRequest(pars));
		Command out = new getAssociatedPDF().processCommand(cmd);
		// The expected link is the configured prefix, followed by the ID and ".pdf".
		assertEquals("http://docs.example.com/pdf/C1001.pdf", ((DataAccessResponse) out.getResponse()).getRecord(1).get("URL"));

		// A request with null batches must leave an exception on the returned command.
		cmd.setRequest(new DataAccessRequest((Map[]) null));
		assertNotNull(new getAssociatedPDF().processCommand(cmd).getException());
	}

	@Test
	void badDatasourcesAndConfigsAreReported()
	{
		DBConnectionMgr pool = new DBConnectionMgr("test.xml");
		// NOWHERE has no url, which gives ConfigException. BROKEN has a url the driver cannot
		// open, which gives NoMoreConnectionException. A config missing from the classpath gives
		// ConfigException.
		assertThrows(ConfigException.class, () -> pool.getConnection("NOWHERE"));
		assertThrows(NoMoreConnectionException.class, () -> pool.getConnection("BROKEN"));
		assertThrows(ConfigException.class, () -> ConfigurationFactory.getConfiguration("missing.xml"));
	}
}
