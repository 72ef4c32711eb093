/*
 * Abstraction for opening a Pdfium PdfDocument from a context, core and password.
 */
package app.pdf;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

public interface DocumentFactory {
    public PdfDocument open(Context context, PdfiumCore core, String password) throws IOException;
}
