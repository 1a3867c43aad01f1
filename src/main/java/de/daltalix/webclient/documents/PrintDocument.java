/*
 * A printable document with its own replacements and subject plus pages of a second subject type;
 * DocumentGenerator renders it once per page, or once when it has no pages.
 */
package de.daltalix.webclient.documents;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PrintDocument<T, U> extends PrintPage<T>
{
  /**
   * Starts empty; the page index passed to templates is a position in this list.
   */
  private List<PrintPage<U>> pages = new ArrayList<>();

  public PrintDocument(Properties replacements, T subject)
  {
    super(replacements, subject);
  }

  public List<PrintPage<U>> getPages()
  {
    return pages;
  }

  public void addPage(PrintPage<U> page)
  {
    this.pages.add(page);
  }
}
