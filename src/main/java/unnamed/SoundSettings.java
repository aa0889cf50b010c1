package unnamed;

/**
 * Device settings.
 */
final class SoundSettings {

    // Turns on the on-screen keypad and the touch "Pause" labels.
    static boolean enabled = true;
}
