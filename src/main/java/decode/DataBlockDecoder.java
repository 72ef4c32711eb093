package decode;

import com.google.zxing.common.DecoderResult;

import java.text.DecimalFormat;

/**
 * Turns the corrected data codewords of a MaxiCode symbol into text. Modes 2 and 3 carry a
 * structured carrier message: postcode, country and service class come from the primary
 * message, and are put in front of the secondary message, or after its first nine characters
 * when it starts with the "[)>" RS "01" GS header (which the two-digit year follows). Modes 4
 * and 5 are a plain message. Each codeword picks a character from the current code set; some
 * switch the set for one or more characters, latch it, or start a 9-digit number.
 */
public final class DataBlockDecoder {

    public static final char SHIFTA = '\uFFF0';
    public static final char SHIFTB = '\uFFF1';
    public static final char SHIFTC = '\uFFF2';
    public static final char SHIFTD = '\uFFF3';
    public static final char SHIFTE = '\uFFF4';
    public static final char TWOSHIFTA = '\uFFF5';
    public static final char THREESHIFTA = '\uFFF6';
    public static final char LATCHA = '\uFFF7';
    public static final char LATCHB = '\uFFF8';
    public static final char LOCK = '\uFFF9';
    public static final char ECI = '\uFFFA';
    public static final char NS = '\uFFFB';
    public static final char PAD = '\uFFFC';
    public static final char FS = '\u001C';
    public static final char GS = '\u001D';
    public static final char RS = '\u001E';

    public static final String[] SETS = {
      "\nABCDEFGHIJKLMNOPQRSTUVWXYZ" + ECI + FS + GS + RS + NS + ' ' + PAD +
          "\"#$%&'()*+,-./0123456789:" + SHIFTB + SHIFTC + SHIFTD + SHIFTE + LATCHB,
      "`abcdefghijklmnopqrstuvwxyz" + ECI + FS + GS + RS + NS + '{' + PAD +
          "}~\u007F;<=>?[\\]^_ ,./:@!|" + PAD + TWOSHIFTA + THREESHIFTA + PAD +
          SHIFTA + SHIFTC + SHIFTD + SHIFTE + LATCHA,
      "\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5\u00C6\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D0\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D7\u00D8\u00D9\u00DA" +
          ECI + FS + GS + RS + NS +
          "\u00DB\u00DC\u00DD\u00DE\u00DF\u00AA\u00AC\u00B1\u00B2\u00B3\u00B5\u00B9\u00BA\u00BC\u00BD\u00BE\u0080\u0081\u0082\u0083\u0084\u0085\u0086\u0087\u0088\u0089" +
          LATCHA + ' ' + LOCK + SHIFTD + SHIFTE + LATCHB,
      "\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5\u00E6\u00E7\u00E8\u00E9\u00EA\u00EB\u00EC\u00ED\u00EE\u00EF\u00F0\u00F1\u00F2\u00F3\u00F4\u00F5\u00F6\u00F7\u00F8\u00F9\u00FA" +
          ECI + FS + GS + RS + NS +
          "\u00FB\u00FC\u00FD\u00FE\u00FF\u00A1\u00A8\u00AB\u00AF\u00B0\u00B4\u00B7\u00B8\u00BB\u00BF\u008A\u008B\u008C\u008D\u008E\u008F\u0090\u0091\u0092\u0093\u0094" +
          LATCHA + ' ' + SHIFTC + LOCK + SHIFTE + LATCHB,
      "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000B\u000C\r\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A" +
          ECI + PAD + PAD + '\u001B' + NS + FS + GS + RS +
          "\u001F\u009F\u00A0\u00A2\u00A3\u00A4\u00A5\u00A6\u00A7\u00A9\u00AD\u00AE\u00B6\u0095\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D\u009E" +
          LATCHA + ' ' + SHIFTC + SHIFTD + LOCK + LATCHB,
      "\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000B\u000C\r\u000E\u000F\u0010\u0011\u0012\u0013\u0014\u0015\u0016\u0017\u0018\u0019\u001A\u001B\u001C\u001D\u001E\u001F\u0020\u0021\"\u0023\u0024\u0025\u0026\u0027\u0028\u0029\u002A\u002B\u002C\u002D\u002E\u002F\u0030\u0031\u0032\u0033\u0034\u0035\u0036\u0037\u0038\u0039\u003A\u003B\u003C\u003D\u003E\u003F"
    };

    private DataBlockDecoder() {
    }

    public static DecoderResult decodeBlocks(byte[] bytes, int mode) {
        StringBuilder result = new StringBuilder(144);
        switch (mode) {
            case 2:
            case 3:
                String postcode;
                if (mode == 2) {
                    // A number whose digit count is stored beside it, zero-padded to that count.
                    int digits = readBits(bytes, new byte[] {39, 40, 41, 42, 31, 32});
                    postcode = new DecimalFormat("0000000000".substring(0, digits)).format(readBits(bytes,
                            new byte[] {33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24,
                                    13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2}));
                } else {
                    // Six characters of code set A.
                    byte[][] characters = {{39, 40, 41, 42, 31, 32}, {33, 34, 35, 36, 25, 26},
                            {27, 28, 29, 30, 19, 20}, {21, 22, 23, 24, 13, 14}, {15, 16, 17, 18, 7, 8},
                            {9, 10, 11, 12, 1, 2}};
                    StringBuilder code = new StringBuilder();
                    for (byte[] character : characters) {
                        code.append(SETS[0].charAt(readBits(bytes, character)));
                    }
                    postcode = code.toString();
                }
                DecimalFormat threeDigits = new DecimalFormat("000");
                String country = threeDigits.format(readBits(bytes, new byte[] {53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
                String service = threeDigits.format(readBits(bytes, new byte[] {55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
                result.append(readMessage(bytes, 10, 84));
                String structured = postcode + GS + country + GS + service + GS;
                result.insert(result.toString().startsWith("[)>" + RS + "01" + GS) ? 9 : 0, structured);
                break;
            case 4:
                result.append(readMessage(bytes, 1, 93));
                break;
            case 5:
                result.append(readMessage(bytes, 1, 77));
                break;
        }
        return new DecoderResult(bytes, result.toString(), null, String.valueOf(mode));
    }

    /**
     * The bits at the given 1-based positions of the codeword stream, most significant first.
     */
    public static int readBits(byte[] bytes, byte[] positions) {
        int value = 0;
        for (byte position : positions) {
            int bit = position - 1;
            value = (value << 1) | ((bytes[bit / 6] >> (5 - bit % 6)) & 1);
        }
        return value;
    }

    public static String readMessage(byte[] bytes, int start, int length) {
        StringBuilder message = new StringBuilder();
        int shift = -1;
        int set = 0;
        int lastSet = 0;
        for (int i = start; i < start + length; i++) {
            char c = SETS[set].charAt(bytes[i]);
            switch (c) {
                case LATCHA:
                    set = 0;
                    shift = -1;
                    break;
                case LATCHB:
                    set = 1;
                    shift = -1;
                    break;
                case SHIFTA:
                case SHIFTB:
                case SHIFTC:
                case SHIFTD:
                case SHIFTE:
                    lastSet = set;
                    set = c - SHIFTA;
                    shift = 1;
                    break;
                case TWOSHIFTA:
                    lastSet = set;
                    set = 0;
                    shift = 2;
                    break;
                case THREESHIFTA:
                    lastSet = set;
                    set = 0;
                    shift = 3;
                    break;
                case NS:
                    // The next five codewords are a 30-bit number, written as nine digits.
                    int number = 0;
                    for (int k = 0; k < 5; k++) {
                        number = (number << 6) + bytes[++i];
                    }
                    message.append(new DecimalFormat("000000000").format(number));
                    break;
                case LOCK:
                    shift = -1;
                    break;
                default:
                    message.append(c);
            }
            // A shift ends after its count of characters and the previous set comes back.
            if (shift-- == 0) {
                set = lastSet;
            }
        }
        while (message.length() > 0 && message.charAt(message.length() - 1) == PAD) {
            message.setLength(message.length() - 1);
        }
        return message.toString();
    }
}
