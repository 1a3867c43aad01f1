/*
 * Output wrapper whose close only flushes, leaving the wrapped stream open for its owner.
 */
package de.daltalix.webclient.documents.helper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes everything on to the wrapped stream but only flushes it on close, so a writer that
 * closes its output (like the PDF renderer) leaves the wrapped stream, e.g. a zip, open for the
 * next entry.
 */
public class NonClosingStream extends FilterOutputStream
{
  public NonClosingStream(OutputStream out)
  {
    super(out);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    // Passes the block on at once instead of FilterOutputStream's byte-by-byte default.
    out.write(b, off, len);
  }

  @Override
  public void close() throws IOException
  {
    // Repeated close calls just flush again.
    out.flush();
  }
}
