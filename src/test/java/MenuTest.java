import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's entries. Each test leaves the menu in Vietnamese.
 */
public class MenuTest {
    /**
     * Shared by all tests; the Back checks assert that exactly this object comes back.
     */
    private static MainMenuCanvas menu;

    @BeforeClass
    public static void startAtMenu() {
        menu = Phone.startAtMenu();
    }

    @Test
    public void upAndDownMoveTheHighlightFiveRowsAtATimeAndWrap() {
        Phone.highlight("Tiếp tục");
        // From Continue, the first of twelve entries, up wraps to Exit, and the window shows the
        // last five entries.
        Phone.press(-1);
        assertEquals(Arrays.asList("Cấp đô: 1", "Hướng dẫn", "Điểm cao", "Bản Quyền", "Thoát"), Phone.paint());
        assertEquals("Thoát", Phone.red);
        Phone.press(-2);
        assertEquals(Arrays.asList("Tiếp tục", "Ván mới", "Tải Game khác", "Tải Theme", "Nhạc chuông"), Phone.paint());
        assertEquals("Tiếp tục", Phone.red);
        // Five downs from Continue reach Sound, index 5; the window has moved just far enough to
        // show it as its last row, so row 1 is the entry at index 2.
        for (int i = 0; i < 5; i++) {
            Phone.press(-2);
        }
        assertEquals("Tải Game khác", Phone.paint().get(1));
        assertEquals("Âm thanh: Bật", Phone.red);
        // Four ups bring the highlight to New Game, index 1, which is now the window's top row.
        for (int i = 0; i < 4; i++) {
            Phone.press(-1);
        }
        assertEquals("Ván mới", Phone.paint().get(0));
        assertEquals("Ván mới", Phone.red);
        Phone.press(-1);
        assertEquals("Tiếp tục", Phone.paint().get(0));
        Set<Integer> border = new HashSet<Integer>();
        // tickA must take more than one value over these five samples 100 ms apart, so the menu
        // keeps changing it while shown.
        for (int i = 0; i < 5; i++, Phone.pause(100)) {
            border.add(menu.tickA);
        }
        assertTrue(border.size() > 1);
    }

    @Test
    public void levelCyclesOneToSevenInBothLanguages() {
        Phone.highlight("Cấp đô: 1");
        // Each select raises the level by one; the select after 7 wraps to 1.
        for (int level = 2; level <= 7; level++) {
            Phone.press(-5);
            Phone.paint();
            assertEquals("Cấp độ: " + level, Phone.red);
        }
        Phone.press(-5);
        Phone.paint();
        assertEquals("Cấp độ: 1", Phone.red);
        // The English label keeps the same level value, 1, and one select makes it 2.
        Phone.choose("English");
        assertSelecting("Level: 1", "Level: 2");
        Phone.choose("Tiếng Việt");
    }

    @Test
    public void soundTogglesItsLabelInBothLanguages() {
        // Sound starts on; the English check starts from Off because the Vietnamese toggle just
        // turned it off.
        assertSelecting("Âm thanh: Bật", "Âm thanh: Tắt");
        Phone.choose("English");
        assertSelecting("Sound: Off", "Sound: On");
        Phone.choose("Tiếng Việt");
    }

    @Test
    public void languageSwitchesEveryLabel() {
        Phone.choose("English");
        Phone.highlight("Continue");
        List<String> labels = new ArrayList<String>();
        // The update also runs after the last pass, so twelve downs return to Continue; the regex
        // strips the value after a colon, leaving only the Sound and Level names.
        for (int i = 0; i < 12; i++, Phone.press(-2)) {
            Phone.paint();
            labels.add(Phone.red.replaceAll(": .*", ""));
        }
        assertEquals(Arrays.asList("Continue", "New Game", "Other Game", "Download Theme", "Ringtone", "Sound",
                "Tiếng Việt", "Level", "Help", "High Score", "Copyright", "Exit"), labels);
        Phone.choose("Tiếng Việt");
        // choose moved the highlight down to the language entry, index 6, so the window shows
        // indices 2 to 6, with that entry now reading English.
        assertEquals(Arrays.asList("Tải Game khác", "Tải Theme", "Nhạc chuông", "Âm thanh: Bật", "English"),
                Phone.paint());
    }

    @Test
    public void downloadListsAskThePhoneToSendTheSmsAndBackReturns() throws Exception {
        // Each row holds a menu label, the list's expected size and its first item.
        String[][] lists = {{"Tải Game khác", "32", "1. Audition"}, {"Nhạc chuông", "15", "1. Nhạc chế 5"},
                {"Tải Theme", "16", "1. Cute"}};
        javax.microedition.lcdui.List list = null;
        for (String[] entry : lists) {
            Phone.choose(entry[0]);
            list = Phone.await(javax.microedition.lcdui.List.class);
            assertEquals(Integer.parseInt(entry[1]), list.size());
            assertEquals(entry[2], list.getString(0));
            // The last list, the themes, stays open so that one of its rows can be sent.
            if (entry != lists[2]) {
                Phone.command("Back");
                assertSame(menu, Phone.await(MainMenuCanvas.class));
            }
        }
        // Down then select picks the second theme; GameListScreen builds the sms: URL, and Phone's
        // host records it as the only request, since the other lists were left with Back.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(Arrays.asList("sms:189?body=TAI GDT2917 Love"), Phone.requests);
        Phone.command("Back");
        assertSame(menu, Phone.await(MainMenuCanvas.class));
    }

    @Test
    public void helpShowsTheKeysAndAnyKeyReturns() {
        Phone.choose("Hướng dẫn");
        Phone.await(BattleCanvas.class);
        List<String> help = Phone.paint();
        assertTrue(help.toString(), help.contains("Select or 5: fire") && help.contains("Select: back to battle"));
        // 48 is the raw code of the 0 key, showing that a key other than select also leaves help.
        Phone.press(48);
        assertSame(menu, Phone.await(MainMenuCanvas.class));
    }

    @Test
    public void highScoreShowsTheTwoBestScoresOrEmpty() throws Exception {
        // With nothing stored, the form holds a single Empty item.
        assertEquals(Arrays.asList("Empty"), showForm("Điểm cao"));
        // 80 beats the best score, 30, so addScore moves 30 to record 1 and puts 80 in record 2;
        // the form shows the best first.
        Phone.midlet.rc.addScore("30");
        Phone.midlet.rc.addScore("80");
        assertEquals(Arrays.asList("High Score1: 80\n", "High Score2: 30\n"), showForm("Điểm cao"));
    }

    @Test
    public void copyrightShowsTheTextInTheCurrentLanguage() throws Exception {
        // Each item's text ends in a newline, and the text follows the language currently chosen.
        assertEquals("Game thuộc bản quyền công ty GAMESTUDIO\n", showForm("Bản Quyền").get(0));
        Phone.choose("English");
        assertEquals("Copyright GAMESTUDIO http://www.gamestudio.example\n", showForm("Copyright").get(0));
        Phone.choose("Tiếng Việt");
    }

    /**
     * Selecting keeps the highlight on the same entry, so red afterwards is that entry's new
     * label.
     */
    private static void assertSelecting(String label, String becomes) {
        Phone.choose(label);
        Phone.paint();
        assertEquals(becomes, Phone.red);
    }

    /** Opens the menu entry's form, reads it and goes back with its Back command. */
    private static List<String> showForm(String label) throws Exception {
        Phone.choose(label);
        Form form = Phone.await(Form.class);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < form.size(); i++) {
            // Each item is cast to StringItem, so every form checked here must hold only text
            // items.
            texts.add(((StringItem) form.get(i)).getText());
        }
        Phone.command("Back");
        assertSame(menu, Phone.await(MainMenuCanvas.class));
        return texts;
    }
}
