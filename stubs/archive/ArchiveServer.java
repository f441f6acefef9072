/*
 * Stand-in for the archive server, which can't be had here: the IService that a config names
 * for archive/GetResultsSQL. It keeps the documents of each folder in FOLDER.csv beside this
 * class (a row a document, the first line the field names) and returns, as a Vector of
 * Hashtable rows, every row of FOLDER that meets all the SEARCH criteria. It does not check ROLE.
 */
package archive;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.ids.ArchFieldInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class ArchiveServer implements IService
{
	public Command processCommand(Command command) throws Throwable
	{
		Hashtable request = (Hashtable) command.getRequest();
		Hashtable search = (Hashtable) request.get("SEARCH");
		Vector rows = new Vector();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
			ArchiveServer.class.getResourceAsStream(request.get("FOLDER") + ".csv"), "UTF-8")))
		{
			String[] names = in.readLine().split(",");
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				String[] values = line.split(",", -1);
				Hashtable row = new Hashtable();
				for (int i = 0; i < names.length; i++) row.put(names[i], values[i]);
				if (matches(row, search)) rows.add(row);
			}
		}
		command.setResponse(rows);
		return command;
	}

	/**
	 * Each criterion is {value, operator, type, further values...}, as ArchiveSimpleQuery builds it.
	 */
	private static boolean matches(Hashtable row, Hashtable search) throws ParseException
	{
		for (Enumeration e = search.keys(); e.hasMoreElements();)
		{
			String field = (String) e.nextElement();
			String[] criterion = (String[]) search.get(field);
			String value = (String) row.get(field);
			String operator = criterion[1];
			boolean date = ArchFieldInfo.ARCH_DATE.equals(criterion[2]);
			boolean match;
			if (value == null) match = false;
			else if (operator.equals(ArchFieldInfo.ARCH_BT))
				match = compare(value, criterion[0], date) >= 0 && compare(value, criterion[3], date) <= 0;
			else if (operator.equals(ArchFieldInfo.ARCH_IN))
			{
				match = false;
				for (String one : criterion[0].split(",")) match |= compare(value, one.trim(), date) == 0;
			}
			else if (operator.equals(ArchFieldInfo.ARCH_LIKE)) match = value.matches(likePattern(criterion[0]));
			else match = compare(value, criterion[0], date) == 0;
			if (!match) return false;
		}
		return true;
	}

	/**
	 * Dates are written MM/dd/yyyy, the form DataProcessor.setParameter reads.
	 */
	private static int compare(String value, String other, boolean date) throws ParseException
	{
		if (!date) return value.compareTo(other);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		return format.parse(value).compareTo(format.parse(other));
	}

	/**
	 * SQL's % (any run) and _ (any one character) as a regular expression.
	 */
	private static String likePattern(String like)
	{
		StringBuffer regex = new StringBuffer();
		for (char c : like.toCharArray())
		{
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return regex.toString();
	}
}
