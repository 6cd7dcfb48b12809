// Stand-in for the support library's EmojiCompat (its emoji AARs are not served): it keeps the config
// and the system's own emoji font is used.
package android.support.text.emoji;

public class EmojiCompat {
    public abstract static class Config {
    }

    private static volatile EmojiCompat instance;
    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }
}
