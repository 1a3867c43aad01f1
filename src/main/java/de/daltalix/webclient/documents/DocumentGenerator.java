/*
 * Renders Thymeleaf HTML templates from the classpath folder "documents/" into PDFs with
 * openhtmltopdf, and merges many renderings into one PDF stream. printPDFPageStream walks every
 * document and page of a PrintContext and passes each pair to printPDFStream. That method builds
 * one worker thread and pipe per pair; a starter thread launches the workers, with a semaphore
 * capping how many run at once. Meanwhile the calling thread feeds the pipes, in order, into a
 * PDFBox merger. Worker failures are recorded on their pipe and rethrown after the merge, and
 * optional postprocessing turns marker characters into interactive checkboxes.
 */
package de.daltalix.webclient.documents;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.svgsupport.BatikSVGDrawer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.TextPosition;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templateresolver.AbstractConfigurableTemplateResolver;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

public class DocumentGenerator
{
  /**
   * When this character stands alone as extracted text on a page, postProcessDocument places an
   * interactive checkbox at its position.
   */
  public static final String INTERACTIVE_CHECKBOX_MARKER = "¶";

  /**
   * Called once for each PDF part to render, with the template, the context and the document and
   * page indexes that select what the template shows.
   */
  public interface IIteration
  {
    void iteration(String templateName, PrintContext<?, ?> printContext, int jobIndex, int pageIndex) throws IOException;
  }

  /**
   * Each iteration call made by the implementation becomes one part of the merged PDF, in call
   * order.
   */
  public interface PageDocumentIterator
  {
    void iterate(IIteration iteration) throws IOException;
  }

  /**
   * Read end of a worker's pipe that also keeps an exception from that worker, so the merging
   * thread can rethrow it after the merge.
   */
  private static class PipedInputStatusStream extends PipedInputStream
  {
    private Exception ex = null;

    /**
     * A null argument is replaced by a generic exception so hasFailed still turns true; a later
     * call overwrites an earlier exception.
     */
    public void fail(Exception e)
    {
      if(e == null)
      {
        ex = new Exception("Unknown Exception");
      }
      else
      {
        ex = e;
      }
    }

    public boolean hasFailed()
    {
      return ex != null;
    }

    public Exception getException()
    {
      return ex;
    }
  }

  /**
   * One resolver per generator instance, configured in the constructor and reused by every
   * generatePDF call.
   */
  private AbstractConfigurableTemplateResolver templateResolver = new ClassLoaderTemplateResolver();

  private static final String DOC_ROOT_PATH = "documents/";

  /**
   * Templates resolve to the classpath path "documents/<name>.html", read as UTF-8 HTML.
   */
  public DocumentGenerator()
  {
    templateResolver.setPrefix(DOC_ROOT_PATH);
    templateResolver.setSuffix(".html");
    templateResolver.setTemplateMode("HTML");
    templateResolver.setCharacterEncoding(StandardCharsets.UTF_8.name());
  }

  public void generatePDF(OutputStream outputStream, String templateName, PrintContext<?, ?> printContext) throws IOException
  {
    generatePDF(outputStream, templateName, printContext, 0, 0);
  }

  /**
   * A new TemplateEngine is built on each call. The template sees the header, the documents, the
   * print date and the two indexes, and uses the indexes to choose what to render. The base URI
   * "classpath:/documents/" lets relative resources in the HTML resolve next to the templates.
   */
  public void generatePDF(OutputStream outputStream, String templateName, PrintContext<?, ?> printContext, int documentIndex, int pageIndex) throws IOException
  {
    TemplateEngine templateEngine = new TemplateEngine();

    templateEngine.setTemplateResolver(templateResolver);

    final Context context = new Context();
    context.setVariable("header", printContext.getHeader());
    context.setVariable("documents", printContext.getDocuments());
    context.setVariable("printDate", printContext.getPrintDate());
    context.setVariable("documentIndex", documentIndex);
    context.setVariable("pageIndex", pageIndex);

    final String html = templateEngine.process(templateName, context);

    final PdfRendererBuilder renderer = new PdfRendererBuilder();
    renderer.withHtmlContent(html, "classpath:/" + DOC_ROOT_PATH);
    // Batik draws the SVG content in the HTML.
    renderer.useSVGDrawer(new BatikSVGDrawer());
    renderer.toStream(outputStream);
    renderer.run();
  }

  public static void printPDFPageStream(PrintContext<?, ?> printContext, OutputStream os, String template) throws Exception
  {
    printPDFPageStream(printContext, os, template, false);
  }

  /**
   * Prints a Document based on given the PrintContext to the OutputStream <code>os</code>. The <code>printContext</code> can hold multiple {@link PrintDocument}, and also
   * the template must support this. Each run will have access to an {@link PrintPage} variable.
   * The results for each page will be merged into a single document. If there are no {@link PrintPage} in a {@link PrintDocument}, the template will be called once. Otherwise,
   * the template will be iterated by the number of <code>pages</code> within each {@link PrintDocument}.
   *
   * @param printContext         Content for the pages inside the document
   * @param os                   OutputStream - is a target stream for the page content. Can be Byte- or Stdout / File or anything
   * @param template             The name of the Template to use
   * @param requiresPostprocessing Activates Postprocessing on each PDF prior to combine them
   * @throws Exception Any exception which is thrown in the used threads is forwarded to the caller.
   */
  public static void printPDFPageStream(PrintContext<?, ?> printContext, OutputStream os, String template, boolean requiresPostprocessing)
      throws Exception
  {
    // A document with no pages is rendered once with page index 0; otherwise it is rendered once
    // per page. For example, documents with 0 and 3 pages give four parts: (0,0), (1,0), (1,1) and
    // (1,2).
    printPDFStream(os, it -> {
      for(int jobIndex = 0; jobIndex < printContext.getDocuments().size(); jobIndex++)
      {
        int pages = printContext.getDocuments().get(jobIndex).getPages().size();
        if(pages == 0)
        {
          it.iteration(template, printContext, jobIndex, 0);
        }
        else
        {
          for(int pageIndex = 0; pageIndex < pages; pageIndex++)
          {
            it.iteration(template, printContext, jobIndex, pageIndex);
          }
        }
      }
    }, requiresPostprocessing);
  }

  public static void printPDFStream(OutputStream os, PageDocumentIterator iteration,
                                    boolean requiresPostprocessing) throws Exception
  {
    // The merger writes the combined PDF straight into os.
    PDFMergerUtility merger = new PDFMergerUtility();

    merger.setDestinationStream(os);

    List<Thread> threads = new ArrayList<>();
    // Caps concurrent workers at the processor count, but never below 2; on 8 processors, 8
    // workers may render at once.
    Semaphore semaphore = new Semaphore(Math.max(2, Runtime.getRuntime().availableProcessors()));
    List<PipedInputStatusStream> streams = new ArrayList<>();
    // This pass only creates the threads and pipes and starts none of them, so every pipe exists
    // before merging begins.
    iteration.iterate(new IIteration()
    {
      @Override
      public void iteration(String templateName, PrintContext<?, ?> printContext, int jobIndex,
                            int pageIndex) throws IOException
      {
        PipedInputStatusStream in = new PipedInputStatusStream();
        // The pipe is connected before the worker starts, so the merger can read whatever the
        // worker writes.
        PipedOutputStream out = new PipedOutputStream(in);

        Thread thread = new Thread(() -> {
          try
          {
            // Postprocessing loads a whole PDF, so the worker first renders into memory and then
            // writes the processed result into the pipe.
            if(requiresPostprocessing)
            {
              try(ByteArrayOutputStream intermediate_out = new ByteArrayOutputStream())
              {
                new DocumentGenerator().generatePDF(intermediate_out, templateName, printContext, jobIndex, pageIndex);
                try(ByteArrayInputStream intermediate_in = new ByteArrayInputStream(intermediate_out.toByteArray()))
                {
                  postProcessDocument(out, intermediate_in);
                }
              }
            }
            else
            {
              new DocumentGenerator().generatePDF(out, templateName, printContext, jobIndex, pageIndex);
            }
          }
          catch(Exception e)
          {
            // A worker thread cannot throw to the caller, so the failure is stored on the pipe;
            // closing out in the finally block still ends the pipe so the reader is not left
            // waiting.
            e.printStackTrace();
            in.fail(e);
          }
          finally
          {
            try
            {
              out.close();
            }
            catch(IOException e1)
            {
              e1.printStackTrace();
              in.fail(e1);
            }
            // The permit is released only after the pipe is closed, whether rendering succeeded or
            // failed, and frees a slot for the next worker.
            semaphore.release();
          }
        });
        threads.add(thread);
        streams.add(in);
      }
    });

    // Starts the workers in list order and blocks on the semaphore when the cap is reached. It
    // runs on its own thread so the caller can start reading pipes at the same time; an
    // interrupted acquire still starts the worker.
    new Thread(() -> {
      for(Thread thread : threads)
      {
        try
        {
          semaphore.acquire();
        }
        catch(InterruptedException e)
        {
        }
        thread.start();
      }
    }).start();
    // Each pipe is wrapped for the merger in list order, and this order matches the order in which
    // workers are started.
    streams.stream().forEach(pipe -> {
      try
      {
        merger.addSource(new RandomAccessReadBuffer(pipe));
      }
      catch(IOException e)
      {
        e.printStackTrace();
        pipe.fail(e);
      }
    });
    try
    {
      merger.mergeDocuments(null);
    }
    catch(Exception e)
    {
      // A recorded worker exception is thrown in place of the merge exception; the merge exception
      // propagates only when no pipe has failed.
      checkPipesForExceptions(streams);
      throw e;
    }
    // A worker can have failed even though the merge completed, so the pipes are checked again
    // here.
    checkPipesForExceptions(streams);
  }

  /**
   * Loads the PDF, attaches a new AcroForm in place of any existing one, adds a checkbox at each
   * text position whose trimmed Unicode equals the marker, and saves the result to out.
   */
  public static void postProcessDocument(OutputStream out, InputStream inputStream) throws IOException
  {
    try(PDDocument pdf = Loader.loadPDF(new RandomAccessReadBuffer(inputStream)))
    {
      PDAcroForm acroForm = new PDAcroForm(pdf);
      pdf.getDocumentCatalog().setAcroForm(acroForm);
      // Starts at 1 and rises with each page of the loop; this counter is what is passed to
      // extractTextPositions.
      int pageIndex = 1;
      for(PDPage page : pdf.getPages())
      {
        Set<TextPosition> textPositions = PDFFormHelper.extractTextPositions(pdf, pageIndex);
        for(TextPosition textPosition : textPositions)
        {
          String text = textPosition.getUnicode();
          if(INTERACTIVE_CHECKBOX_MARKER.equals(text.trim()))
          {
            PDFFormHelper.createCheckBoxAtPosition(pdf, acroForm, page, textPosition);
          }
        }
        pageIndex++;
      }
      pdf.save(out);
    }
  }

  /**
   * The first failed pipe in list order wins, so the reported exception belongs to the earliest
   * failing part.
   */
  private static void checkPipesForExceptions(List<PipedInputStatusStream> streams) throws Exception
  {
    Optional<PipedInputStatusStream> firstFailedPipe = streams.stream().filter(pipe -> pipe.hasFailed()).findFirst();
    if(firstFailedPipe.isPresent())
    {
      throw firstFailedPipe.get().getException();
    }
  }
}
