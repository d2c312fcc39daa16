/*
 * Tests the Data Matrix writer by checking where a small symbol lands in a larger bitmap, its
 * solid and alternating edge patterns, and that zxing's reader decodes it back. A second test
 * covers rejected arguments.
 */
package barcode.datamatrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;

import org.junit.Test;

import java.util.Map;

/** The Data Matrix writer, read back by zxing's own reader. */
public class DataMatrixWriterTest {

    @Test
    public void writesSymbolScaledAndCentredThatZxingReads() throws Exception {
        // The example of scaleMatrix's comment: a 10x10 symbol at 35x25 -> factor 2, padding 7 and 2.
        BitMatrix symbol = new DataMatrixWriter().encode("123456", BarcodeFormat.DATA_MATRIX, 35, 25);
        // The rectangle is left, top, width, height. The 10x10 symbol scaled by 2 fills 20x20
        // pixels, leaving 35 - 20 = 15 spare columns with 7 on the left and 25 - 20 = 5 spare rows
        // with 2 on top.
        assertArrayEquals(new int[] {7, 2, 20, 20}, symbol.getEnclosingRectangle());
        for (int i = 0; i < 10; i++) { // module (x, y) at pixel (7 + 2x, 2 + 2y)
            assertTrue(symbol.get(7, 2 + 2 * i) && symbol.get(7 + 2 * i, 20)); // solid L: left, bottom
            assertEquals(i % 2 == 0, symbol.get(7 + 2 * i, 2)); // timing pattern: top
            // Module 9 sits at pixel 7 + 18 = 25 across and 2 + 18 = 20 down, so x 25 is the right
            // column and y 20 the bottom row.
            assertEquals(i % 2 == 1, symbol.get(25, 2 + 2 * i)); // timing pattern: right
        }

        // The matrix is copied row by row into opaque black and white ARGB pixels, so the reader
        // sees exactly the written modules.
        int[] pixels = new int[symbol.getWidth() * symbol.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = symbol.get(i % symbol.getWidth(), i / symbol.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(symbol.getWidth(), symbol.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only an unrotated symbol, so it need not
        // search for one.
        assertEquals("123456", new DataMatrixReader()
                .decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    @Test
    public void rejectsWrongFormatEmptyContentsAndNegativeSize() {
        DataMatrixWriter writer = new DataMatrixWriter();
        // Each call breaks one rule alone: a format other than DATA_MATRIX, empty contents, or a
        // negative width.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("1", BarcodeFormat.QR_CODE, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.DATA_MATRIX, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("1", BarcodeFormat.DATA_MATRIX, -1, 0));
    }
}
