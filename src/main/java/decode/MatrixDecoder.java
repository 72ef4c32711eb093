package decode;

import java.util.Map;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * Runs error correction on the codeword blocks read from a bit matrix, then passes only the data
 * bytes on to DataBlockDecoder.
 */
public final class MatrixDecoder {

    public final ReedSolomonDecoder decoder;

    public MatrixDecoder() {
        this.decoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
    }

    /**
     * <p>
     * Corrects the errors of one block of codewords in place
     * </p>
     *
     * @param codewordBytes the array of codeword bytes
     * @param dataOffset the index of the first codeword of the block
     * @param numDataCodewords the number of data codewords in the block
     * @param numECCodewords the number of error correction codewords in the block
     * @param dataBlock 0 for every codeword, 1 for the even ones, 2 for the odd ones
     * @throws ChecksumException if error correction fails
     */
    public final void decodeInterleaved(byte[] codewordBytes,
                                         int dataOffset,
                                         int numDataCodewords,
                                         int numECCodewords,
                                         int dataBlock) throws ChecksumException {
        // For example, 84 data plus 40 EC codewords gives 124 codewords, starting at dataOffset.
        int totalCodewords = numDataCodewords + numECCodewords;
        // Interleaved blocks only take every other codeword
        int divisor;
        if (dataBlock == 0) {
            divisor = 1;
        } else {
            divisor = 2;
        }
        // The calls in decode pass totals of 20 and 124, so each interleaved half holds exactly 62
        // values.
        int[] codewordsInts = new int[totalCodewords / divisor];
        for (int i = 0; i < totalCodewords; i++) {
            // dataBlock 1 keeps even positions and dataBlock 2 keeps odd ones. Position i goes to
            // slot i / divisor, so odd position 5 lands in slot 2.
            if (dataBlock == 0 || (i % 2) == (dataBlock - 1)) {
                // Emulate this as unsigned bytes
                codewordsInts[i / divisor] = codewordBytes[i + dataOffset] & 0xFF;
            }
        }
        try {
            // The EC count is split the same way, so 40 EC codewords become 20 per half.
            decoder.decode(codewordsInts, numECCodewords / divisor);
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }
        // Copy back into array of bytes -- only need to worry about the bytes that were data
        for (int i = 0; i < numDataCodewords; i++) {
            if (dataBlock == 0 || (i % 2) == (dataBlock - 1)) {
                codewordBytes[i + dataOffset] = (byte) codewordsInts[i / divisor];
            }
        }
    }

    /**
     * <p>
     * Decode both the meta data and the actual content from the bit matrix
     * </p>
     *
     * @param bits the bit matrix to decode
     * @return the result of decoding the bit matrix
     * @throws FormatException if the mode is not supported
     * @throws ChecksumException if error correction fails
     */
    public DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {

        // Read the bits
        BitMatrixReader bitMatrixParser = new BitMatrixReader(bits);
        byte[] codewords = bitMatrixParser.readCodewords();
        // The first 20 codewords are 10 data and 10 EC. They are corrected first because the mode
        // nibble is read from codeword 0.
        decodeInterleaved(codewords, 0, 10, 10, 0);

        byte[] bytesAfterRs = null;
        // The low 4 bits of the corrected first codeword choose the layout of the rest.
        int mode = codewords[0] & 0x0F;
        switch (mode) {
            case 2:
            case 3:
            case 4:
                // Both layouts cover 124 codewords from offset 20, split into two interleaved
                // halves that are corrected separately.
                decodeInterleaved(codewords, 20, 84, 40, 1);
                decodeInterleaved(codewords, 20, 84, 40, 2);
                bytesAfterRs = new byte[94];
                break;
            case 5:
                decodeInterleaved(codewords, 20, 68, 56, 1);
                decodeInterleaved(codewords, 20, 68, 56, 2);
                bytesAfterRs = new byte[78];
                break;
            default:
                // Any mode other than 2 to 5 is rejected before any bytes are copied.
                throw FormatException.getFormatInstance();
        }
        // The result is the 10 primary data bytes followed by the secondary data bytes. The 10 EC
        // bytes at 10 to 19 and the trailing EC bytes are dropped. For modes 2 to 4 that is 10 +
        // 84 = 94 bytes.
        System.arraycopy(codewords, 0, bytesAfterRs, 0, 10);
        int length = bytesAfterRs.length;
        System.arraycopy(codewords, 20, bytesAfterRs, 10, length - 10);
        return DataBlockDecoder.decodeBlocks(bytesAfterRs, mode);
    }

}
