package pi;

/** One item of the getSignedUrl answer: where to upload a file, its media id and its stored path. */
public class SignedUrl {

    private String signedUrl;
    private int mediaId;
    private String filePath;

    public String getSignedUrl() {
        return signedUrl;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getFilePath() {
        return filePath;
    }

    private String size;

    public String getSize() {
        return size;
    }
}
