/*
 * Pairs a print date and a content hash and converts them to and from one string. serialize writes
 * the date's epoch milliseconds, the separator and the hash. parse splits at the first separator
 * and turns empty parts back into null, so new PrintState(null, null) becomes "|" and parses back
 * to two nulls.
 */
package de.daltalix.webclient.rest.services.classes;

import java.util.Date;
import java.util.Objects;

/**
 * When a document was printed and the hash of its content at that time. It is stored as a UI info
 * value in the form "&lt;print date in ms&gt;|&lt;hash&gt;"; an unset part is left empty.
 */
public class PrintState {
    private static final String SEPARATOR = "|";

    private Date printDate;
    private String hash;

    public PrintState() {
    }

    public PrintState(Date printDate, String hash) {
        this.printDate = printDate;
        this.hash = hash;
    }

    public Date getPrintDate() {
        return printDate;
    }

    public void setPrintDate(Date printDate) {
        this.printDate = printDate;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String serialize() {
        // Example: a date whose getTime() is 5000 and the hash "x" give "5000|x"; a null date with
        // the same hash gives "|x".
        return (printDate == null ? "" : String.valueOf(printDate.getTime())) + SEPARATOR + (hash == null ? "" : hash);
    }

    /**
     * Reverses serialize, e.g. "1700000000000|ab12" gives that date and hash "ab12".
     */
    public static PrintState parse(String value) {
        // indexOf finds the first "|", so a hash that itself contains "|" stays whole in hashPart;
        // a null value throws NullPointerException here.
        int sep = value.indexOf(SEPARATOR);
        // Without a separator the whole value is read as the date, e.g. "5000" gives that date and
        // a null hash.
        String datePart = sep < 0 ? value : value.substring(0, sep);
        String hashPart = sep < 0 ? "" : value.substring(sep + 1);
        // A date part that is not a number makes Long.parseLong throw NumberFormatException. An
        // empty hash part becomes null, so an empty hash string and a null hash parse back the
        // same.
        return new PrintState(datePart.isEmpty() ? null : new Date(Long.parseLong(datePart)), hashPart.isEmpty() ? null : hashPart);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintState)) {
            return false;
        }
        PrintState other = (PrintState) o;
        return Objects.equals(printDate, other.printDate) && Objects.equals(hash, other.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(printDate, hash);
    }
}
