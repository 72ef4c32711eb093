package vf;

import java.util.List;

/**
 * Body of POST getSignedUrl: the names of the files to upload, the module they belong to (type)
 * and the kind of media (category).
 */
public class SignedUrlRequest {

    private List<String> fileNames;
    private String type;
    private String category;

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The caption sent with the files, if any. */
    private String caption;

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
