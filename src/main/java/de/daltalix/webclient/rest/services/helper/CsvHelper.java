/*
 * Static CSV utilities. getCsvEscaped prepares single values for export, and scanCSV turns an
 * uploaded stream into one label-to-value map per data line. scanCSV chooses the separator from
 * the raw first line and hands the whole text to parse. parse splits the text into records and
 * filters them through addRecord. scanCSV then checks the header against the mandatory labels
 * before mapping the remaining records. Header problems are collected in the caller's
 * CSVImportErrors instead of being thrown, while a file with no records throws.
 */
package de.daltalix.webclient.rest.services.helper;

import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.CSVImportErrors;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.LineError;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reading and writing of the CSV files exchanged with spreadsheet programs: UTF-8 with byte order
 * mark, fields separated by semicolons (commas are accepted on import), fields quoted with double
 * quotes where needed.
 */
public class CsvHelper {

    /**
     * Used by scanCSV to decode the entire stream.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static final byte[] BYTE_ORDER_MARK_UTF8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    private static final char QUOTE = '"';

    /**
     * Private constructor, so no instances can be created; all members are static.
     */
    private CsvHelper() {
    }

    /**
     * Quotes the value when it holds a separator, a quote or a line break; quotes inside are
     * doubled, e.g. {@code a;"b"} becomes {@code "a;""b"""}. Null gives an empty field.
     */
    public static String getCsvEscaped(String value) {
        if (value == null) {
            return "";
        }
        // Values without any of these four characters are returned unchanged. Commas are not
        // checked, because export always separates fields with semicolons.
        if (value.indexOf(';') < 0 && value.indexOf(QUOTE) < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
            return value;
        }
        return QUOTE + value.replace("\"", "\"\"") + QUOTE;
    }

    /**
     * Reads the whole stream. The first line holds the column labels; every further non-blank line
     * becomes one map from label to value, in file order. A line with fewer values than labels
     * lacks the missing columns in its map, so their values are null. The separator is a semicolon
     * unless the header line has none but a comma.
     * <p>
     * Each mandatory label missing from the header is recorded in importError as an error of line
     * 1, and no line is returned then. A file without any line fails with EMPTY_FILE.
     */
    public static List<Map<String, String>> scanCSV(InputStream csvStream, List<String> mandatoryColumns, CSVImportErrors importError)
            throws IOException, APJRestException {
        // The whole stream is read into memory at once before any parsing starts.
        String content = new String(csvStream.readAllBytes(), CHARSET);
        // Dropping a leading byte order mark keeps it out of the first header label, where it
        // would make the mandatory column check fail for that label.
        if (content.startsWith("\uFEFF")) {
            content = content.substring(1);
        }
        int firstLineEnd = content.indexOf('\n');
        String firstLine = firstLineEnd < 0 ? content : content.substring(0, firstLineEnd);
        // Example: a header "Name,Vorname" without a semicolon selects the comma, while
        // "Name;Vorname,X" keeps the semicolon. Only the text before the first line feed is
        // inspected.
        char separator = firstLine.indexOf(';') < 0 && firstLine.indexOf(',') >= 0 ? ',' : ';';

        List<List<String>> records = parse(content, separator);
        if (records.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.EMPTY_FILE);
        }

        // Labels are trimmed for matching and for use as map keys, while headerLine keeps the raw
        // text under each trimmed label for the error report. With duplicate labels, the later
        // column's value wins in each line map.
        List<String> header = new ArrayList<>();
        Map<String, String> headerLine = new LinkedHashMap<>();
        for (String label : records.get(0)) {
            header.add(label.trim());
            headerLine.put(label.trim(), label);
        }
        boolean headerComplete = true;
        for (String column : mandatoryColumns) {
            if (!header.contains(column)) {
                // Line number 1 is the header. Every missing label gets its own error, so all of
                // them are reported in one pass.
                importError.addLineError(new LineError(KnownWebClientExceptions.MANDATORY_HEADER_NOT_FOUND, 1, column, headerLine));
                headerComplete = false;
            }
        }

        List<Map<String, String>> result = new ArrayList<>();
        // Returning an empty list instead of throwing leaves the caller to read the recorded
        // errors from importError.
        if (!headerComplete) {
            return result;
        }
        for (List<String> record : records.subList(1, records.size())) {
            Map<String, String> line = new HashMap<>();
            for (int i = 0; i < record.size() && i < header.size(); i++) {
                line.put(header.get(i), record.get(i));
            }
            result.add(line);
        }
        return result;
    }

    /**
     * Splits the text into records of fields. A quoted field may hold separators, line breaks and
     * doubled quotes. Lines that are empty or hold only separators and blanks are dropped.
     */
    private static List<List<String>> parse(String content, char separator) {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        // quoted is true between an opening quote and its closing quote; separators and line
        // breaks seen in that span become field text.
        boolean quoted = false;
        int i = 0;
        while (i < content.length()) {
            char c = content.charAt(i);
            if (quoted) {
                if (c == QUOTE) {
                    // A doubled quote inside quotes is an escaped quote: one quote is kept and the
                    // second is skipped. Example: "a""b" yields a"b.
                    if (i + 1 < content.length() && content.charAt(i + 1) == QUOTE) {
                        field.append(QUOTE);
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == QUOTE) {
                // A quote outside quotes only switches the mode and is not kept. Example: x"y;z"w
                // reads as the single field xy;zw.
                quoted = true;
            } else if (c == separator) {
                record.add(field.toString());
                field.setLength(0);
            } else if (c == '\r' || c == '\n') {
                // CR LF counts as one line break; a lone CR or a lone LF also ends the record.
                if (c == '\r' && i + 1 < content.length() && content.charAt(i + 1) == '\n') {
                    i++;
                }
                record.add(field.toString());
                field.setLength(0);
                addRecord(records, record);
                record = new ArrayList<>();
            } else {
                field.append(c);
            }
            i++;
        }
        // The last field and record are flushed after the loop, because the text need not end with
        // a line break. A trailing break leaves an empty record here, which addRecord drops.
        record.add(field.toString());
        addRecord(records, record);
        return records;
    }

    /**
     * Because blank records are dropped here, records.get(0) in scanCSV is the first non-blank
     * line. The returned data lines therefore no longer match physical line numbers once blank
     * lines occur.
     */
    private static void addRecord(List<List<String>> records, List<String> record) {
        for (String value : record) {
            if (!value.isBlank()) {
                records.add(record);
                return;
            }
        }
    }
}
