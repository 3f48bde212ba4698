import javax.microedition.lcdui.Canvas;

/**
 * Turns the raw key codes of the device into the codes the canvases test: 221 up, 222 down,
 * 223 left, 224 right, 225 select, 200 plus the digit for the digit keys, -201 and -202 for the
 * left and right soft keys. Any other code passes through.
 */
final class KeyMapper {
    /**
     * The mapper keeps no state, so one shared instance serves every canvas.
     */
    private static final KeyMapper instance = new KeyMapper();

    static KeyMapper getInstance() {
        return instance;
    }

    final int getKeyAction(int keyCode) {
        // This relies on KEY_NUM0 to KEY_NUM9 being consecutive codes: '5' (53) maps to 205.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            // These negative codes are the arrows, select and soft keys of the device; a device
            // that sends other codes gets them back unmapped.
            case -1:
                return 221;
            case -2:
                return 222;
            case -3:
                return 223;
            case -4:
                return 224;
            case -5:
                return 225;
            case -6:
                return -201;
            case -7:
                return -202;
            default:
                return keyCode;
        }
    }
}
