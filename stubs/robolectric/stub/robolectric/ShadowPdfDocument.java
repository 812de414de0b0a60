// Stand-in for the PDF back end of android.graphics.pdf.PdfDocument, which Robolectric, the app's
// host here, doesn't have: each page is drawn by the host's own Canvas on a bitmap, and writeTo
// writes a PDF file that shows each page as one image.
package stub.robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument document;
    private final List<Bitmap> pages = new ArrayList<>();

    /**
     * Unlike Android's PdfDocument, which throws IllegalStateException when the document is closed
     * or the previous page is not yet finished, this stub checks neither and just adds another
     * white ARGB_8888 bitmap for the page.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Empty in this stub. Android's finishPage commits the page, releases its canvas and throws
     * IllegalStateException for a page that is not the current one. Here the page's canvas stays
     * usable, and writeTo renders whatever its bitmap holds at that time.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void close() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(document, "mCloseGuard"), "close");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        objects.add(text("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(text("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int content = 4 + 3 * i;
            objects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /Page "
                    + (content + 1) + " 0 R >> >> /Contents " + content + " 0 R >>"));
            objects.add(stream("", text("q " + width + " 0 0 " + height + " 0 0 cm /Page Do Q")));
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = bitmap.getPixel(x, y);
                        deflater.write(new byte[] {(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)});
                    }
                }
            }
            objects.add(stream("/Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ", pixels.toByteArray()));
        }

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(text("%PDF-1.4\n"));
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = file.size();
            file.write(text((i + 1) + " 0 obj\n"));
            file.write(objects.get(i));
            file.write(text("\nendobj\n"));
        }
        int xref = file.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        file.write(text(table.toString()));
        file.writeTo(out);
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text("<< " + dictionary + "/Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(text("\nendstream"));
        return out.toByteArray();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
