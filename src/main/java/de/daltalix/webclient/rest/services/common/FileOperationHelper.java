package de.daltalix.webclient.rest.services.common;

import de.daltalix.junior.tools.DateTool;

import java.time.format.DateTimeFormatter;
import java.util.Date;

public class FileOperationHelper
{
	/**
	 * A year-month-day pattern makes the names sort chronologically.
	 */
	private static final DateTimeFormatter FILE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	/**
	 * Joins the prefix, the date and the competition name with "_", skipping a null date or
	 * competition name (a null prefix becomes "null"), then sanitises the result.
	 */
	public static String getFileDateEventString(String prefixName, Date date, String compName)
	{
		String name = prefixName;
		if(date != null)
		{
			name += '_' +DateTool.formatDate(date, FILE_DATE_FORMAT);
		}

		if(compName != null)
			name += '_' +compName;

		return FileOperationHelper.replaceSpecialCharsForFileName(name);
	}

	public static String replaceSpecialCharsForFileName(String name)
	{
		// Every character other than ASCII letters, digits, '.', '-' and German umlauts or ß
		// becomes "_". For example, "A/B C" gives "A_B_C".
		return  name.replaceAll("[^a-zA-Z0-9\\.\\-äöüÄÖÜß]", "_");
	}
	private FileOperationHelper()
	{
	}

}
