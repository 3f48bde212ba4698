import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A list of downloads. Choosing one asks the phone to send the download SMS: the text is the
 * message, a space and the chosen key, sent to the given number. Back returns to the menu.
 */
final class GameListScreen extends List implements CommandListener {
    private final String message;
    private final String number;
    private final String[] keys;
    private final MainMenuCanvas menu;
    private final BattleTankMIDlet midlet;
    private final Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * names and keys are parallel arrays: choosing the item at index i sends keys[i], so keys
     * needs at least as many entries as names.
     */
    GameListScreen(String message, String number, String[] names, String[] keys, MainMenuCanvas menu,
            BattleTankMIDlet midlet) {
        // IMPLICIT makes a selection fire SELECT_COMMAND at the listener, so no OK command is
        // added.
        super(null, List.IMPLICIT, names, null);
        this.message = message;
        this.number = number;
        this.keys = keys;
        this.menu = menu;
        this.midlet = midlet;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            midlet.getDisplay().setCurrent(menu);
        } else if (cmd == List.SELECT_COMMAND) {
            try {
                // For example, number 189, message "TAI GDT2917" and key "Love" give
                // "sms:189?body=TAI GDT2917 Love".
                midlet.platformRequest("sms:" + number + "?body=" + message + " " + keys[getSelectedIndex()]);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
