/*
 * Data for one template run: a Properties set of replacement values and a subject of type T, both
 * fixed at construction.
 */
package de.daltalix.webclient.documents;

import java.util.Properties;

public class PrintPage<T>
{
  private Properties replacements;

  private T subject;

  public PrintPage(Properties replacements, T subject)
  {
    this.replacements = replacements;
    this.subject = subject;
  }

  public Properties getReplacements()
  {
    return replacements;
  }

  public T getSubject()
  {
    return subject;
  }
}
