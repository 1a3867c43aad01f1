/*
 * Turns glyphs of a rendered PDF into check boxes: extractTextPositions collects the glyphs of one
 * page, and the caller passes chosen ones to createCheckBoxAtPosition. Each box is a new form
 * field with one widget that carries an off and an on appearance from createAppearance. It is
 * registered both on the page and in the form.
 */
package de.daltalix.webclient.documents;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Finds glyph positions in a rendered PDF and places check box fields over them.
 */
public class PDFFormHelper
{
  /**
   * Name of the checked appearance state, set next to the standard Off.
   */
  private static final String ON_STATE = "Yes";

  /**
   * Returns the positions of every glyph on the page with the given 1-based index, in reading
   * order.
   */
  public static Set<TextPosition> extractTextPositions(PDDocument document, int pageIndex) throws IOException
  {
    // Insertion order keeps the stripper's reading order.
    final Set<TextPosition> positions = new LinkedHashSet<>();
    PDFTextStripper stripper = new PDFTextStripper()
    {
      @Override
      protected void writeString(String text, List<TextPosition> textPositions) throws IOException
      {
        positions.addAll(textPositions);
      }
    };
    // Sorting by position gives reading order rather than content-stream order.
    stripper.setSortByPosition(true);
    // Pages count from 1 here; equal start and end pages restrict the run to that page.
    stripper.setStartPage(pageIndex);
    stripper.setEndPage(pageIndex);
    // The returned text is discarded; the call only drives writeString.
    stripper.getText(document);
    return positions;
  }

  /**
   * Adds an unchecked check box field to the form whose square widget covers the glyph, from its
   * baseline up by the font size.
   */
  public static void createCheckBoxAtPosition(PDDocument document, PDAcroForm acroForm, PDPage page, TextPosition textPosition) throws IOException
  {
    float size = textPosition.getFontSizeInPt();
    PDRectangle mediaBox = page.getMediaBox();
    // PDF y grows upward while YDirAdj is measured from the top, so it is subtracted from the top
    // edge: on an 842-high box, YDirAdj 100 and size 10 give a rectangle from y 742 to 752.
    PDRectangle rect = new PDRectangle(mediaBox.getLowerLeftX() + textPosition.getXDirAdj(),
        mediaBox.getUpperRightY() - textPosition.getYDirAdj(), size, size);

    PDCheckBox checkBox = new PDCheckBox(acroForm);
    // Named by the current field count, so the first box on an empty form is checkbox1.
    checkBox.setPartialName("checkbox" + (acroForm.getFields().size() + 1));

    PDAnnotationWidget widget = checkBox.getWidgets().get(0);
    widget.setRectangle(rect);
    widget.setPage(page);
    // The printed flag makes the box appear on paper too.
    widget.setPrinted(true);

    COSDictionary normal = new COSDictionary();
    normal.setItem(COSName.Off, createAppearance(document, size, false));
    normal.setItem(COSName.getPDFName(ON_STATE), createAppearance(document, size, true));
    PDAppearanceDictionary appearance = new PDAppearanceDictionary();
    appearance.setNormalAppearance(new PDAppearanceEntry(normal));
    widget.setAppearance(appearance);

    // The widget shows only as a page annotation and acts as a field only in the form's list, so
    // both entries are needed.
    page.getAnnotations().add(widget);
    acroForm.getFields().add(checkBox);
    // Unchecking last sets the Off state once both appearances exist.
    checkBox.unCheck();
  }

  /**
   * A square frame; checked, with a cross inside.
   */
  private static PDAppearanceStream createAppearance(PDDocument document, float size, boolean checked) throws IOException
  {
    PDAppearanceStream stream = new PDAppearanceStream(document);
    stream.setBBox(new PDRectangle(size, size));
    stream.setResources(new PDResources());
    try(PDAppearanceContentStream content = new PDAppearanceContentStream(stream))
    {
      content.setLineWidth(0.5f);
      // Inset by 0.5, so with size 10 the frame runs from 0.5 to 9.5 and the 0.5-wide stroke stays
      // inside the box.
      content.addRect(0.5f, 0.5f, size - 1, size - 1);
      if(checked)
      {
        // Two diagonals with a 2-point margin form the cross.
        content.moveTo(2, 2);
        content.lineTo(size - 2, size - 2);
        content.moveTo(2, size - 2);
        content.lineTo(size - 2, 2);
      }
      // One stroke draws the frame and, when checked, the cross.
      content.stroke();
    }
    return stream;
  }
}
