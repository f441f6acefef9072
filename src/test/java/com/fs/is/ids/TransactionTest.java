/*
 * Tests one transaction shared by two updates. The same transaction is rolled back, then reused
 * and committed, and its connection goes back to the pool when the transaction ends. Counts are
 * read by queries sent without the transaction.
 */
package com.fs.is.ids;

import static com.fs.is.ids.Sql.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.dataaccess.DBConnectionMgr;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class TransactionTest
{
	/**
	 * Each insert adds one more than the largest N so far, or 1 on an empty table, so two inserts
	 * give rows 1 and 2.
	 */
	static final String ADD_ENTRY = "INSERT INTO LEDGER SELECT COALESCE(MAX(N), 0) + 1 FROM LEDGER";

	static int entries() throws Throwable
	{
		return result(new Query("SELECT N FROM LEDGER"), noParameters()).getNumberOfRecords();
	}

	static void addTwoEntries(DataAccessRequest request) throws Throwable
	{
		result(new Update(ADD_ENTRY, true), request);
		result(new Update(ADD_ENTRY, true), request);
	}

	@Test
	void rollbackUndoesAndCommitKeepsBothUpdates() throws Throwable
	{
		result(new Update("CREATE TABLE LEDGER (N INT)", false), noParameters());
		Transaction trans = TransactionFactory.createTransaction();
		assertInstanceOf(GenericTransaction.class, trans);
		DataAccessRequest request = noParameters();
		request.setTransaction(trans);

		addTwoEntries(request);
		// No entries are visible before commit to a query run without the transaction.
		assertEquals(0, entries());
		trans.rollBackTransaction();
		assertEquals(0, entries());

		addTwoEntries(request);
		trans.commitTransaction();
		assertEquals(2, entries());

		// The pool hands out its most recently released connection first, so once endTransaction
		// returns the transaction's MAIN connection, the next getConnection for MAIN returns that
		// same object.
		Connection conn = trans.getConnection("MAIN", "test.xml");
		trans.endTransaction();
		DBConnectionMgr pool = new DBConnectionMgr("test.xml");
		assertSame(conn, pool.getConnection("MAIN"));
		pool.releaseConnection(conn);
	}
}
