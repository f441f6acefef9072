/*
 * Gives the tests processors built around a given SQL string and helpers that send a processor a
 * command for test.xml, returning either the command or its response.
 */
package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

import java.util.HashMap;
import java.util.Map;

/**
 * Processors over a given script, and a caller that sends them a command for test.xml.
 */
class Sql
{
	static class Query extends SimpleQueryProcessor
	{
		private String sql;

		Query(String sql) { this.sql = sql; }

		protected String getSQLScript() { return sql; }
	}

	static class Update extends SimpleUpdateProcessor
	{
		private String sql;

		/**
		 * An update inside a transaction leaves auto-commit off; outside one, it commits on its
		 * own.
		 */
		Update(String sql, boolean inTransaction)
		{
			this.sql = sql;
			bAutoCommit = !inTransaction;
		}

		protected String getSQLScript() { return sql; }
	}

	/**
	 * No target is set; the processor is called directly with the given verb.
	 */
	static Command run(IService service, String verb, DataAccessRequest request) throws Throwable
	{
		Command cmd = new Command();
		cmd.setConfig("test.xml");
		cmd.setVerb(verb);
		cmd.setRequest(request);
		return service.processCommand(cmd);
	}

	/**
	 * Every call goes out under the verb "Orders", and an exception left on the command is
	 * rethrown.
	 */
	static DataAccessResponse result(IService service, DataAccessRequest request) throws Throwable
	{
		Command out = run(service, "Orders", request);
		if (out.getException() != null) throw out.getException();
		return (DataAccessResponse) out.getResponse();
	}

	static DataAccessRequest noParameters()
	{
		return new DataAccessRequest(new HashMap());
	}
}
