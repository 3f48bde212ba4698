import javax.microedition.lcdui.Form;

/**
 * Shown when a level file is missing, just before the MIDlet ends.
 */
final class ErrorScreen extends Form {
    /**
     * The message is the form's only item, read at index 0.
     */
    ErrorScreen() {
        super("Error");
        append("Level not found. The game will close.");
    }
}
