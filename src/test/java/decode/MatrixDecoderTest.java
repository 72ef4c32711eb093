package decode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import org.junit.Test;

public class MatrixDecoderTest {

    /**
     * Builds a symbol: the mode and message as code-set codewords, then the primary block (10 + 10
     * error correction) and the two interleaved secondary halves (42 + 20 each), laid out on the
     * 30 x 33 matrix through the reader's bit table.
     */
    private static int[] symbol(int mode, int start, int... message) {
        int[] data = new int[94];
        data[0] = mode;
        for (int i = 1; i < data.length; i++) {
            // 33 is the pad character of code set A.
            data[i] = i < start ? 0 : i - start < message.length ? message[i - start] : 33;
        }
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] codewords = new int[144];
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        encoder.encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        for (int half = 0; half < 2; half++) {
            int[] secondary = new int[62];
            for (int j = 0; j < 42; j++) {
                secondary[j] = data[10 + 2 * j + half];
            }
            encoder.encode(secondary, 20);
            for (int j = 0; j < 62; j++) {
                codewords[20 + 2 * j + half] = secondary[j];
            }
        }
        return codewords;
    }

    private static BitMatrix matrix(int[] codewords) {
        BitMatrix matrix = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = BitMatrixReader.BIT_NUMBERS[y][x];
                if (bit >= 0 && (codewords[bit / 6] & (1 << (5 - bit % 6))) != 0) {
                    matrix.set(x, y);
                }
            }
        }
        return matrix;
    }

    // "HELLO" in code set A.
    private static final int[] HELLO = {8, 5, 12, 12, 15};

    @Test
    public void decodesMode4MessageAndCorrectsErrors() throws Exception {
        int[] codewords = symbol(4, 1, HELLO);
        // Damage the primary block and both secondary halves within what error correction repairs.
        codewords[2] ^= 0x15;
        codewords[7] ^= 0x3F;
        codewords[21] ^= 0x01;
        codewords[40] ^= 0x22;
        assertEquals("HELLO", new MatrixDecoder().decode(matrix(codewords), null).getText());
    }

    @Test
    public void decodesCodeSetC() throws Exception {
        // Shift to C, then codeword 32: the first character after set C's NS, "\u00DB".
        assertEquals("\u00DB", new MatrixDecoder().decode(matrix(symbol(4, 1, 60, 32)), null).getText());
    }

    @Test
    public void rejectsUnsupportedModesAndUncorrectableBlocks() throws Exception {
        try {
            new MatrixDecoder().decode(matrix(symbol(6, 1, HELLO)), null);
            throw new AssertionError("mode 6 was decoded");
        } catch (FormatException expected) {
            // Only modes 2 to 5 are read.
        }
        int[] codewords = symbol(4, 1, HELLO);
        for (int i = 0; i < 8; i++) {
            codewords[i] ^= 0x2A;
        }
        try {
            new MatrixDecoder().decode(matrix(codewords), null);
            throw new AssertionError("a primary block with 8 errors was decoded");
        } catch (ChecksumException expected) {
            // 10 error correction codewords repair at most 5 errors.
        }
    }

    @Test
    public void structuredCarrierFieldsGoAfterTheMessageHeader() throws Exception {
        // Mode 3 with a zero primary message: postcode of six code set A zeros (newlines),
        // country 000 and service class 000, put after "[)>" RS "01" GS and the two-digit year
        // when the message starts with that header.
        String fields = "\n\n\n\n\n\n\u001D000\u001D000\u001D";
        // Shift to B "[", ")", shift to B ">", RS, "0", "1", GS, "9", "6", "A".
        int[] headed = {59, 42, 41, 59, 40, 30, 48, 49, 29, 57, 54, 1};
        assertEquals("[)>\u001E01\u001D96" + fields + "A",
                new MatrixDecoder().decode(matrix(symbol(3, 10, headed)), null).getText());
        assertEquals(fields + "A", new MatrixDecoder().decode(matrix(symbol(3, 10, 1)), null).getText());
    }

    @Test
    public void mode5UsesTheLongerErrorCorrectionAndCodeSetRules() throws Exception {
        // Mode 5 splits the secondary codewords 68 + 56; build it by hand with a shift to set B.
        int[] data = new int[78];
        data[0] = 5;
        int[] message = {1, 59, 1, 12, 15, 31, 0, 0, 0, 0, 1};
        // "A", shift to B + "a", "L", "O", then NS: five codewords holding the number 1.
        for (int i = 1; i < data.length; i++) {
            data[i] = i <= message.length ? message[i - 1] : 33;
        }
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] codewords = new int[144];
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        encoder.encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        for (int half = 0; half < 2; half++) {
            int[] secondary = new int[62];
            for (int j = 0; j < 34; j++) {
                secondary[j] = data[10 + 2 * j + half];
            }
            encoder.encode(secondary, 28);
            for (int j = 0; j < 62; j++) {
                codewords[20 + 2 * j + half] = secondary[j];
            }
        }
        assertEquals("AaLO000000001", new MatrixDecoder().decode(matrix(codewords), null).getText());
    }
}
