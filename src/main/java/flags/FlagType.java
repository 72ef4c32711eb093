package flags;

/** What a flag (report) is about. */
public enum FlagType {
    COMMENT,
    USER,
    CONTENT
}
