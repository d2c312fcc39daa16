/*
 * Turns a text string into a Data Matrix barcode image as a BitMatrix. encode checks its arguments
 * and reads the shape and size hints, then hands the text to the high-level encoder. The encoded
 * length picks a symbol size, error correction codewords are appended, and DefaultPlacement lays
 * the bits into the data area. buildMatrix adds the border rows and columns around each data
 * region, and scaleMatrix enlarges the result by a whole-number factor and centres it. No state is
 * kept between calls.
 */
package barcode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer {

    /**
     * Copies the module grid into a BitMatrix, drawing each dark module as a multiple × multiple
     * square; the factor is the largest whole number that fits both dimensions, and the leftover
     * space is split evenly on each side.
     */
    private static BitMatrix scaleMatrix(ByteMatrix matrix, int reqWidth, int reqHeight) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int outputWidth = Math.max(reqWidth, matrixWidth);
        int outputHeight = Math.max(reqHeight, matrixHeight);
        // For a 10×10 symbol asked into 35×25, the factor is min(3, 2) = 2, the symbol covers
        // 20×20, and the paddings are (35 − 20) / 2 = 7 and (25 − 20) / 2 = 2.
        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding = (outputWidth - matrixWidth * multiple) / 2;
        int topPadding = (outputHeight - matrixHeight * multiple) / 2;
        BitMatrix output;
        // When either requested dimension is short, max above already made that ratio 1, so the
        // factor is 1; a request of 0×0 also lands in the else branch.
        if (reqHeight >= matrixHeight && reqWidth >= matrixWidth) {
            output = new BitMatrix(reqWidth, reqHeight);
        } else {
            // Requested size is too small: emit the matrix unscaled without padding
            output = new BitMatrix(matrixWidth, matrixHeight);
            leftPadding = 0;
            topPadding = 0;
        }
        output.clear();
        int inputY = 0;
        int outputY = topPadding;
        // Input module (x, y) lands at output (leftPadding + x·multiple, topPadding + y·multiple),
        // because both output positions advance by the factor per input step.
        while (inputY < matrixHeight) {
            int outputX = leftPadding;
            int inputX = 0;
            while (inputX < matrixWidth) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    /**
     * Interleaves the placed data bits with the border rows and columns that frame each data
     * region, then scales the finished grid to the requested size.
     */
    private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        int symbolDataWidth = symbolInfo.getSymbolDataWidth();
        int symbolDataHeight = symbolInfo.getSymbolDataHeight();
        // The symbol is larger than the data area by the borders: one region 10 data modules wide
        // becomes 1 + 10 + 1 = 12 modules across, and rows grow the same way.
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;
        for (int y = 0; y < symbolDataHeight; y++) {
            // Alternating timing pattern above each data region
            if (y % symbolInfo.matrixHeight == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int x = 0; x < symbolDataWidth; x++) {
                // Solid finder edge on the left of each data region
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                int regionWidth = symbolInfo.matrixWidth;
                // Alternating timing pattern on the right of each data region
                if (x % regionWidth == regionWidth - 1) {
                    matrix.set(matrixX, matrixY, y % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            int regionHeight = symbolInfo.matrixHeight;
            // Solid finder edge below each data region
            if (y % regionHeight == regionHeight - 1) {
                int edgeX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(edgeX, matrixY, true);
                    edgeX++;
                }
                matrixY++;
            }
        }
        return scaleMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    /**
     * Empty contents, any format other than DATA_MATRIX, and negative sizes are all rejected with
     * IllegalArgumentException before any encoding work.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got ".concat(String.valueOf(format)));
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + "x" + height);
        }
        // Without hints, the shape is FORCE_NONE and neither size limit is passed on.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize;
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
        } else {
            maxSize = null;
        }
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        // The symbol chosen must hold the encoded codeword count within the same shape and size
        // limits given to the encoder.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place fills the bit grid that buildMatrix reads through getBit, so it must run first.
        placement.place();
        return buildMatrix(placement, symbolInfo, width, height);
    }
}
