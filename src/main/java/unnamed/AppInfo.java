package unnamed;

/**
 * The application's name, version and maker, and its ad settings.
 */
final class AppInfo {

    static final String gameName = "Reversi";
    static final String gameVersion = "Version 1.0";
    static final String developer = "The Reversi developers";
    static final String adAppId = "reversi";
    static final String adType = "banner";
}
