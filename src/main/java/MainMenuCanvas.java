/*
 * Draws and drives the start menu. A timer task repaints every 100 ms and ticks two counters that
 * slide highlight segments around a gradient frame. paint shows five of the twelve labels around
 * the selection, and keyPressed moves the selection or hands it to activateSelection. The chosen
 * item starts or resumes play through the midlet, opens a list or form screen, or changes the
 * language, sound label or level in place. The label arrays are read by paint and rewritten by
 * activateSelection, so an edit to one language's labels must be mirrored in the other.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class MainMenuCanvas extends Canvas implements CommandListener {

    /**
     * Repeating timer that runs RefreshTask. Once it is cancelled by item 0, item 1 or stopTimer
     * it cannot schedule again, so the frame animation stops for good on this instance.
     */
    private Timer timer;
    private TimerTask refreshTask;
    /**
     * When false, paint draws the loading bar instead of the menu, and activateSelection ignores
     * every selection.
     */
    private boolean menuActive = true; // Menu mặc định bật, loading dùng riêng
    private boolean soundOn = true;
    private int level = 1;
    private int selectedIndex = 0;
    private int languageIndex = 1; // 0: Eng, 1: Vn
    /**
     * Index of the first visible row. keyPressed keeps scrollOffset <= selectedIndex <=
     * scrollOffset + 4, which gives a range of 0 to 7 for twelve items.
     */
    private int scrollOffset = 0;
    /**
     * Animation counters cycling 0..10, advanced by RefreshTask. tickA places the sliding segments
     * on the top and bottom edges, and tickB places those on the left and right edges.
     */
    int tickA = 0;
    int tickB = 0;
    private static final int MAX_VISIBLE_ITEMS = 5;
    /**
     * Points at mainMenuEn or mainMenuVi. It is set by paint on every frame and by the language
     * toggle, and keyPressed reads its length for the wrap-around bounds.
     */
    private String[] currentItems;
    /**
     * Labels are indexed by position. activateSelection rewrites entries 5 and 7 in both arrays,
     * and the level text here is built from the initial level of 1.
     */
    private String[] mainMenuVi = {
        "Tiếp tục", "Ván mới", "Tải Game khác", "Tải Theme", "Nhạc chuông",
        "Âm thanh: Bật", "English", "Cấp đô: " + level, "Hướng dẫn", "Điểm cao",
        "Bản Quyền", "Thoát"
    };
    private String[] mainMenuEn = {
        "Continue", "New Game", "Other Game", "Download Theme", "Ringtone",
        "Sound: On", "Tiếng Việt", "Level: " + level, "Help", "High Score",
        "Copyright", "Exit"
    };
    /**
     * Display names and keys are paired by position and passed together to GameListScreen; each
     * pair of arrays has the same length.
     */
    private String[] gameNamesVi = {
        "1. Audition", "2. Pikachu", "3. Kim Cương", "4. Contra", "5. Fifa",
        "6. Mario", "7. Pacman", "8. Dò mìn", "9. Cờ vua", "10. Cờ tướng",
        "12. Harry", "13. Xếp hình", "14. Xếp bài", "15. Sudoku", "16. Đào vàng",
        "17. Line 98", "18. Không chiến", "19. Gấu trúc", "20. Nông trại",
        "21. Trồng hoa", "22. Nuôi thú", "23. Giải cứu", "24. Ninja", "25. Tẩu thoát",
        "26. Doremon", "27. Gunbound", "28. Hugo", "29. Boom", "30. RobinHood",
        "31. Khi con", "32. Alibaba", "33. Cướp biển"
    };
    private String[] gameKeysEn = {
        "Audition", "Pikachu", "KimCuong", "Contra", "Fifa", "Mario", "Pacman",
        "Domin", "Covua", "Cotuong", "Harry", "Xephinh", "Xepbai", "Sudoku",
        "Daovang", "Line9", "Khongchien", "Gautruc", "Nongtrai", "Tronghoa",
        "Nuoithu", "Giaicuu", "Ninja", "Tauthoat", "Doremon", "Gunbound", "Hugo",
        "Boom", "Robinhood", "Khicon", "Alibaba", "Cuonbien"
    };
    private String[] themeNamesVi = {
        "1. Cute", "2. Love", "e. Sexy", "4. Sport", "5. Film", "6. Thiên Nhiên",
        "7. Tết Ngày lễ", "8. Người đẹp", "9. Phim hoạt hình", "10. Vũ khí",
        "11. Bigbang", "12. YouAreHandSome", "13. BOF", "14. Logo", "15. Kinh dị",
        "16. Game"
    };
    private String[] themeKeys = {
        "Cute", "Love", "Sexy", "Sport", "Film", "Nature", "TAI GDT2917", "Woman",
        "Cartoon", "Weapon", "Bigbang", "YouAreHandSome", "BOF", "Logo", "Kinhdi", "Game"
    };
    private String[] ringtoneNamesVi = {
        "1. Nhạc chế 5", "2. Nhạc chế 1", "3. Nhạc chế 2 ", "4. Nhạc chế 3",
        "5. Nhạc chế 4", "6. Top 1", "7. Top 2", "8. Top 3", "9. Top 4",
        "10. Top 5", "11. Quảng cáo 1", "12. Quảng cáo 2", "13. Quảng cáo 3",
        "14. Quảng cáo 4", "15. Quảng cáo 5"
    };
    private String[] ringtoneKeys = {
        "nhacdoc5", "nhacdoc1", "nhacdoc2", "nhacdoc3", "Nhacdoc4", "top1",
        "top2", "top3", "top4", "top5", "quangcao1", "quangcao2", "quangcao3",
        "quangcao4", "quangcao5"
    };
    /**
     * mediumFont only sizes the layout (the frame, the first row and the line spacing); the labels
     * themselves are drawn in boldFont.
     */
    private Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Command backCommand;
    private BattleTankMIDlet midlet; // Tham chiếu đến midlet
    public boolean resumeGame = false;
    public boolean running = true;
    /**
     * draw mode: vertical or horizontal
     */
    private static int vertical = 1;

    public MainMenuCanvas(BattleTankMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet; // Lưu tham chiếu

        timer = new Timer();
        backCommand = new Command("Back", Command.BACK, 1);
        refreshTask = new RefreshTask(this);
        timer.schedule(refreshTask, 0, 100);
    }

    protected final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (menuActive) {
            // yStart centres a block of five medium-font rows. lineHeight adds 1/56 of a line: a
            // height of 16 gives 912/56 = 16, and a height of 56 gives 57.
            int xStart = getWidth() / 2;
            int yStart = (getHeight() - 5 * mediumFont.getHeight()) / 2;
            int lineHeight = mediumFont.getHeight() * 57 / 56;
            // packColor drops its first argument, so these are plain 0xRRGGBB values; the first is
            // 250<<16 | 60<<8 | 0.
            int color1 = packColor(0, 250, 60, 0);
            int color2 = packColor(0, 255, 255, 255);
            int color3 = packColor(0, 255, 255, 0);
            vertical = 1;
            // The frame spans x from width/8 to 7*width/8 and y from the centre minus 3.5 font
            // heights to the centre plus 3.5. Each horizontal edge is drawn as two 2-pixel-high
            // halves, color1 to color2 and then color2 back to color1, so it reaches color2 at the
            // middle.
            drawGradientBar(g, color1, color2, getWidth() / 8, (getHeight() - 7 * this.mediumFont.getHeight()) / 2, 3 * getWidth() / 8 + 1, 2, 0);
            drawGradientBar(g, color2, color1, 4 * (getWidth()) / 8, (getHeight() - 7 * this.mediumFont.getHeight()) / 2, 3 * getWidth() / 8 + 1, 2, 0);
            drawGradientBar(g, color1, color2, getWidth() / 8, (getHeight() + 7 * this.mediumFont.getHeight()) / 2, 3 * getWidth() / 8 + 1, 2, 0);
            drawGradientBar(g, color2, color1, 4 * (getWidth()) / 8, (getHeight() + 7 * this.mediumFont.getHeight()) / 2, 3 * getWidth() / 8 + 2, 2, 0);
            // Sliding 8-pixel segments. The top one starts at the left edge and moves right by
            // width/16 per tickA step, and the bottom one mirrors it from the right edge. At 240
            // px wide, tickA 10 puts the top segment at x = 30 + 150 = 180.
            drawGradientBar(g, color3, color2, getWidth() / 8 + tickA * getWidth() / 16, (getHeight() - 7 * this.mediumFont.getHeight()) / 2, 8, 2, 0);
            drawGradientBar(g, color3, color2, 7 * getWidth() / 8 - tickA * getWidth() / 16 - 8, (getHeight() + 7 * this.mediumFont.getHeight()) / 2, 8, 2, 0);
            vertical = 0;
            // With vertical = 0 the loop runs over the height, so these four calls draw the left
            // and right edges as 2-pixel columns in two halves meeting at the vertical centre.
            drawGradientBar(g, color1, color2, getWidth() / 8, (getHeight() - 7 * this.mediumFont.getHeight()) / 2, 2, 7 * this.mediumFont.getHeight() / 2 + 1, 0);
            drawGradientBar(g, color2, color1, getWidth() / 8, (getHeight()) / 2, 2, 7 * this.mediumFont.getHeight() / 2 + 1, 0);
            drawGradientBar(g, color1, color2, 7 * getWidth() / 8, (getHeight() - 7 * this.mediumFont.getHeight()) / 2, 2, 7 * this.mediumFont.getHeight() / 2 + 1, 0);
            drawGradientBar(g, color2, color1, 7 * getWidth() / 8, (getHeight()) / 2, 2, 7 * this.mediumFont.getHeight() / 2 + 1, 0);
            // The left segment starts at the bottom corner: tickB 0 gives (height - 12 +
            // 7*fontHeight)/2, six pixels above the bottom edge, so its 6-pixel height ends on it.
            // It climbs half a font height per step. The right segment starts at the top edge and
            // descends, so the two move in opposite directions.
            drawGradientBar(g, color3, color2, getWidth() / 8, (getHeight() - 12 + (7 - tickB) * this.mediumFont.getHeight()) / 2, 2, 6, 0);
            drawGradientBar(g, color3, color2, 7 * getWidth() / 8, (getHeight() + (tickB - 7) * this.mediumFont.getHeight()) / 2, 2, 6, 0);
            if (this.languageIndex == 0) {
                this.currentItems = this.mainMenuEn;
            } else {
                this.currentItems = this.mainMenuVi;
            }
            g.setFont(this.boldFont);
            // Draws exactly five rows from scrollOffset. keyPressed never raises scrollOffset
            // above 7, so index 11 is the last row reached.
            for (int i = this.scrollOffset; i < this.scrollOffset + 5; i++) {
                if (this.selectedIndex == i) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xffffff);
                }
                // Anchor 0 means top-left, so each label's x is shifted left by half its width to
                // centre it on xStart.
                g.drawString(currentItems[i], xStart - this.boldFont.stringWidth(currentItems[i]) / 2, yStart + (i - this.scrollOffset) * lineHeight, 0);
            }
        } else {
            // Loading screen
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffff66);
            g.drawString("Loading.........", getWidth() / 2, getHeight() / 2 - 20, Graphics.BASELINE | Graphics.HCENTER);
            // The bar is filled and then outlined across the full width, 10 pixels tall around the
            // vertical centre.
            g.fillRect(0, getHeight() / 2 - 5, getWidth(), 10);
            g.setColor(0xcc3333);
            g.drawRect(0, getHeight() / 2 - 5, getWidth(), 10);
        }
    }

    /**
     * Draws a width x height bar one line at a time along the axis chosen by vertical, each line a
     * blend of the two colours.
     */
    private static void drawGradientBar(Graphics g, int startColor, int endColor, int x, int y, int width, int height, int axis) {
        int i;
        int loop = 0 == vertical ? height : width;
        for (i = 0; i < loop; i++) {
            // Weights for linear interpolation. With loop 8, step 0 weighs the start colour by
            // 8*7/7 = 8 and the end colour by 0, and step 7 weighs the start by 0 and the end by
            // 8. The bar therefore runs exactly from startColor to endColor.
            int deltaStartEnd = loop * (loop - 1 - i) / (loop - 1);
            int deltaEndStart = loop - deltaStartEnd;
            // Each channel is pulled out with a shift and mask, blended with weights that sum to
            // loop, divided by loop and repacked. The integer division truncates, so middle steps
            // can lose up to one unit per channel.
            int color = (((startColor >> 16) & 255) * (deltaStartEnd) + ((endColor >> 16) & 255) * deltaEndStart) / loop << 16 |
                    (((startColor >> 8) & 255) * (deltaStartEnd) + ((endColor >> 8) & 255) * deltaEndStart) / loop << 8 |
                    (((startColor >> 0) & 255) * (deltaStartEnd) + ((endColor >> 0) & 255) * deltaEndStart) / loop << 0;
            g.setColor(color);
            if (0 == vertical) {
                g.drawLine(x, y + i, x + width - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + height - 1);
            }
        }
    }

    // alpha is ignored
    private static int packColor(int alpha, int red, int green, int blue) {
        return 0 | red << 16 | green << 8 | blue;
    }

    protected final void keyPressed(int keyCode) {

        System.out.println(keyCode);
        // KeyMapper turns the raw key code into an action code. Only the listed action codes
        // react; any other code falls through without a repaint.
        int gameAction = KeyMapper.getInstance().getKeyAction(keyCode);
        switch (gameAction) {
            case 221:
                // move selection up
                if (selectedIndex > 0) {
                    if (scrollOffset == selectedIndex) {
                        scrollOffset--;
                    }
                    selectedIndex--;
                } else {
                    selectedIndex = currentItems.length - 1;
                    scrollOffset = currentItems.length - MAX_VISIBLE_ITEMS;
                }
                // Every handled action repaints and then requests a garbage collection.
                repaint();
                Runtime.getRuntime().gc();
                break;
            case 222:
                // move selection down
                if (selectedIndex < currentItems.length - 1) {
                    if (selectedIndex == scrollOffset + MAX_VISIBLE_ITEMS - 1) {
                        scrollOffset++;
                    }
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                repaint();
                Runtime.getRuntime().gc();
                break;
            // Two different action codes both activate the current item; the remaining listed
            // codes only repaint.
            case -203:
                activateSelection();
                repaint();
                Runtime.getRuntime().gc();
                break;
            case -202:
                repaint();
                Runtime.getRuntime().gc();
                break;
            case -201:
                repaint();
                Runtime.getRuntime().gc();
                break;
            case 225:
                activateSelection();
                repaint();
                Runtime.getRuntime().gc();
                break;
            case 223:
                repaint();
                Runtime.getRuntime().gc();
                break;
            case 224:
                repaint();
                Runtime.getRuntime().gc();
                break;
        }
    }

    /**
     * Acts on selectedIndex, which names the same position in both label arrays, so the switch
     * cases follow the label order.
     */
    private void activateSelection() {
        if (menuActive) {
            switch (selectedIndex) {
                case 0:
                    // Stopping the timer and clearing running halt the menu animation before
                    // leaving. Record 3 is read as the saved level in decimal text, and only the
                    // non-resume path uses it.
                    timer.cancel();
                    running = false;
                    String savedLevel = SplashCanvas.midlet.rc.readRecord(3);
                    // A paused game is shown again and restarted as it was, without loading a
                    // level. resumeGame is cleared, so the next Continue loads the saved level
                    // unless the flag is set again.
                    if (resumeGame) {
                        System.out.println();
                        midlet.getDisplay().setCurrent(BattleTankMIDlet.battleground);
                        resumeGame = false;
                        BattleTankMIDlet.battleground.start();
                        break;
                    }
                    if (savedLevel == null) {
                        midlet.setLevel(1);
                    } else {
                        midlet.setLevel(Integer.parseInt(savedLevel));
                    }
                    midlet.splashScreenDone();
                    break;
                case 1:
                    running = false;
                    timer.cancel();
                    // New Game uses the level chosen with item 7, not the saved one.
                    midlet.setLevel(level);
                    midlet.splashScreenDone();
                    break;
                case 2:
                    // The three list screens get the same two leading strings and differ only in
                    // the name and key arrays; the menu timer is not cancelled here.
                    Display.getDisplay(midlet).setCurrent(
                            new GameListScreen("TAI GDT2917", "189", gameNamesVi, gameKeysEn, this, midlet));
                    break;
                case 3:
                    Display.getDisplay(midlet).setCurrent(
                            new GameListScreen("TAI GDT2917", "189", themeNamesVi, themeKeys, this, midlet));
                    break;
                case 4:
                    Display.getDisplay(midlet).setCurrent(
                            new GameListScreen("TAI GDT2917", "189", ringtoneNamesVi, ringtoneKeys, this, midlet));
                    break;
                case 5:
                    // Both label arrays are rewritten, so the sound state shows in either
                    // language.
                    if (soundOn) {
                        mainMenuVi[5] = "Âm thanh: Tắt";
                        mainMenuEn[5] = "Sound: Off";
                        soundOn = false;
                    } else {
                        mainMenuVi[5] = "Âm thanh: Bật";
                        mainMenuEn[5] = "Sound: On";
                        soundOn = true;
                    }
                    break;
                case 6:
                    // paint also derives currentItems from languageIndex, so the two must stay in
                    // agreement.
                    if (languageIndex == 1) {
                        languageIndex = 0;
                        currentItems = mainMenuEn;
                    } else {
                        languageIndex = 1;
                        currentItems = mainMenuVi;
                    }
                    break;
                case 7:
                    // The level cycles 1 to 7 and wraps back to 1, and both labels are rebuilt to
                    // match.
                    if (level < 7) {
                        level++;
                    } else {
                        level = 1;
                    }
                    mainMenuVi[7] = "Cấp độ: " + level;
                    mainMenuEn[7] = "Level: " + level;
                    break;
                case 8:
                    BattleCanvas.show(midlet.getDisplay());
                    Runtime.getRuntime().gc();
                    break;
                case 9:
                    // Record 2 is listed first and record 1 second. "Empty" is appended only when
                    // record 1 is missing, whatever record 2 holds.
                    Form scoreForm = new Form("www.gameportal.example");
                    String r1 = SplashCanvas.midlet.rc.readRecord(2);
                    String r2 = SplashCanvas.midlet.rc.readRecord(1);
                    if (r1 != null) {
                        scoreForm.append("High Score1: " + r1 + "\n");
                    }
                    if (r2 != null) {
                        scoreForm.append("High Score2: " + r2 + "\n");
                    } else {
                        scoreForm.append("Empty");
                    }
                    // Both forms carry backCommand with this canvas as listener, which lets
                    // commandAction bring the menu back.
                    scoreForm.setCommandListener(this);
                    scoreForm.addCommand(backCommand);
                    SplashCanvas.midlet.getDisplay().setCurrent(scoreForm);
                    break;
                case 10:
                    Form copyrightForm = new Form("www.gameportal.example");
                    if (languageIndex == 0) {
                        copyrightForm.append("Copyright GAMESTUDIO http://www.gamestudio.example\n");
                        copyrightForm.append("Team Leader: LeadDev \n");
                        copyrightForm.append("Team Developer: Team mobile");
                    } else {
                        copyrightForm.append("Game thuộc bản quyền công ty GAMESTUDIO\n");
                        copyrightForm.append("Quản lí: LeadDev \n");
                        copyrightForm.append("Nhóm phát triển: Team mobile");
                    }
                    copyrightForm.setCommandListener(this);
                    copyrightForm.addCommand(backCommand);
                    SplashCanvas.midlet.getDisplay().setCurrent(copyrightForm);
                    break;
                case 11:
                    SplashCanvas.midlet.shutdown(); // Thoát game
                    break;
            }
        }
    }

    /**
     * Only backCommand is handled. It redisplays this canvas with its selection, scroll position
     * and language unchanged.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            SplashCanvas.midlet.getDisplay().setCurrent(this);
        }
    }

    /**
     * Cancels the refresh timer. RefreshTask then stops running, so tickA and tickB freeze.
     */
    public final void stopTimer() {
        timer.cancel();
    }
}
