/*
 * Opens a PDF read-only from a stored File, handing the descriptor and password to
 * PdfiumCore.newDocument and returning its document.
 */
package app.pdf;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class FileDocumentFactory implements DocumentFactory {
    public File file;

    public FileDocumentFactory(File file) {
        this.file = file;
    }

    @Override
    public PdfDocument open(Context context, PdfiumCore core, String password) throws IOException {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            return core.newDocument(pfd, password);
        } catch (IOException | RuntimeException e) {
            // When newDocument fails, the descriptor opened above is closed here so it is not left
            // open. A failure while closing is ignored so that the original exception is the one
            // rethrown.
            try {
                pfd.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }
}
