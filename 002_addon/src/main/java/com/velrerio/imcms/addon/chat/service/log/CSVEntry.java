/*
 * Base for the entries whose fields make up one comma-separated log row. Each subclass supplies a
 * type name, a field count and its raw field values, and the static toCSV joins several entries
 * left to right into a single line. An entry built as empty contributes only blank fields, so
 * every row keeps the same column count whatever kind of event it records.
 */
package com.velrerio.imcms.addon.chat.service.log;

import com.velrerio.imcms.addon.chat.util.Utils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.time.FastDateFormat;

public abstract class CSVEntry {

	/**
	 * FastDateFormat is thread-safe, so one shared instance serves every row. Dates come out with
	 * milliseconds and a colon-separated zone offset.
	 */
	private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

	public static final String LOG_TYPE_CSV_FIELD = "log_type";

	private boolean empty;

	public CSVEntry(boolean empty) {
		this.empty = empty;
	}

	public abstract String getLogType();
	public abstract int getFieldCount();
	public abstract Object[] toCSV();

	public static String toCSV(CSVEntry[] entries) {
		LinkedList<CharSequence> csvFields = new LinkedList<CharSequence>();

		for (CSVEntry entry : entries) {
			if (entry.empty) {
				// Add empty fields
				for (int j = 0; j < entry.getFieldCount(); j++) {
					csvFields.add(null);
				}
			} else {
				// Add the log type identifier as the first field
				csvFields.addFirst(entry.getLogType());

				// Add the other fields
				for (Object field : entry.toCSV()) {
					// A null field, like a blank from an empty entry, ends up as nothing between
					// two commas. Strings are escaped, dates are formatted, and everything else is
					// written through toString.
					if (field == null) {
						csvFields.add(null);
					} else {
						CharSequence csvField;

						if (field instanceof CharSequence) {
							csvField = Utils.escapeCsv((CharSequence) field);
						} else if (field instanceof Date) {
							csvField = DATE_FORMAT.format((Date) field);
						} else {
							csvField = field.toString();
						}

						csvFields.add(csvField);
					}
				}
			}
		}

		StringBuilder builder = new StringBuilder();

		for (Iterator<CharSequence> it = csvFields.iterator(); it.hasNext();) {
			CharSequence csvField = it.next();

			if (csvField != null) {
				builder.append(csvField);
			}

			// Commas go only between fields, so a row of 18 fields gets 17 commas and no trailing
			// comma.
			if (it.hasNext()) {
				builder.append(',');
			}
		}

		return builder.toString();
	}
}
