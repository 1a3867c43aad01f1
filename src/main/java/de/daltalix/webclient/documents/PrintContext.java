/*
 * Input for DocumentGenerator: the documents to render, an optional header and a print date fixed
 * when the context is created, so all parts of one print share the same timestamp.
 */
package de.daltalix.webclient.documents;

import java.util.Date;
import java.util.List;

public class PrintContext<T, U>
{
  private List<PrintDocument<T, U>> documents;

  private PrintHeader header;

  private Date printDate;

  /**
   * header stays null until setHeader is called.
   */
  public PrintContext(List<PrintDocument<T, U>> documents)
  {
    this.documents = documents;
    this.printDate = new Date();
  }

  public PrintHeader getHeader()
  {
    return header;
  }

  public void setHeader(PrintHeader header)
  {
    this.header = header;
  }

  public List<PrintDocument<T, U>> getDocuments()
  {
    return documents;
  }

  public Date getPrintDate()
  {
    return printDate;
  }
}
