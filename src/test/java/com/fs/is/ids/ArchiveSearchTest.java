/*
 * Tests ArchiveSimpleQuery by calling a subclass's processCommand directly with a request map. A
 * passing search must return only the matching documents, and a bad setup or bad parameter must
 * end with an exception placed on the returned command.
 */
package com.fs.is.ids;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.cmd.Command;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.ids.exceptions.InvalidSetupException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ArchiveSearchTest
{
	static class ConfirmsSearch extends ArchiveSimpleQuery
	{
		/**
		 * ACCOUNT uses the default field settings, and TRADEDATE is a date compared with between.
		 */
		public void AddtoLookupMap()
		{
			FieldInfoMap.put("ACCOUNT", new ArchFieldInfo());
			ArchFieldInfo tradeDate = new ArchFieldInfo();
			tradeDate.setOperator(ArchFieldInfo.ARCH_BT);
			tradeDate.setDatatype(ArchFieldInfo.ARCH_DATE);
			FieldInfoMap.put("TRADEDATE", tradeDate);
		}
	}

	static Command search(String config, Object tradeDate)
	{
		Map pars = new HashMap();
		pars.put("ACCOUNT", "ACME");
		pars.put("TRADEDATE", tradeDate);
		// COLOR has no entry in FieldInfoMap, so the search is expected to pass it over.
		pars.put("COLOR", "red");
		Command cmd = new Command();
		cmd.setConfig(config);
		cmd.setRequest(new DataAccessRequest(pars));
		// processCommand returns the command with an exception set rather than throwing, so the
		// tests inspect out.getException().
		return new ConfirmsSearch().processCommand(cmd);
	}

	@Test
	void searchReturnsJustTheMatchingRowsAndSkipsUnknownFields() throws Exception
	{
		// Two dates give the between operator its lower and upper bounds; only documents C1001 and
		// C1006 are expected to fall within them and match ACME.
		Command out = search("test.xml", new String[] {"01/01/2024", "02/29/2024"});
		assertNull(out.getException());
		Map[] rows = ((DataAccessResponse) out.getResponse()).getRecords();
		Set ids = new TreeSet();
		for (int i = 0; i < rows.length; i++) ids.add(rows[i].get("ID"));
		assertEquals(Set.of("C1001", "C1006"), ids);
	}

	@Test
	void configWithoutRoleOrFolderEndsWithInvalidSetup()
	{
		assertInstanceOf(InvalidSetupException.class, search("ids.xml", new String[] {"01/01/2024", "02/29/2024"}).getException());
	}

	@Test
	void betweenWithOneValueEndsWithInvalidParameter()
	{
		// A single string where between needs two values must fail with InvalidParameterException
		// and leave no response.
		Command out = search("test.xml", "01/01/2024");
		assertInstanceOf(InvalidParameterException.class, out.getException());
		assertNull(out.getResponse());
	}
}
