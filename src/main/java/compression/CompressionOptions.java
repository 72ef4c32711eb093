package compression;

import java.io.File;

/**
 * How Compressor shrinks images: the folder the smaller copies go to (null: beside each source
 * file), the longest edge they keep and their JPEG quality.
 */
public class CompressionOptions {

    public final File outputDir;
    public int maxEdge = 1920;
    public int quality = 80;

    public CompressionOptions(File outputDir) {
        this.outputDir = outputDir;
    }
}
