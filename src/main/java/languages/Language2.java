package languages;

/**
 * The languages the app offers before sign-in, with the code stored as the app language and the
 * name the picker shows.
 */
public enum Language2 {
    ENGLISH("en", "English"),
    SPANISH("es", "Español"),
    FRENCH("fr", "Français"),
    GERMAN("de", "Deutsch"),
    CHINESE_SIMPLIFIED("zh-Hans", "简体中文"),
    CHINESE_TRADITIONAL("zh-Hant", "繁體中文");

    private final String code;
    private final String displayName;

    Language2(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    /**
     * The language with this code, or English when none has it.
     */
    public static Language2 fromCode(String code) {
        for (Language2 language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return ENGLISH;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
