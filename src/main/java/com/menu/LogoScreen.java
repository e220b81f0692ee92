/*
 * Runs the startup sequence: a sound prompt over the game logo, then an animated developer logo,
 * and finally a switch to a new Menu. logic advances the phases from the showGameLogo,
 * showSoundAsk and showLogoEffect flags plus the time stamp, and paint draws whichever phase is
 * active. keyPressedItem answers the prompt by setting MainCanvas.isOpenMusic and, on key 17,
 * playing the music. The constructor loads every resource through initLogo; destroy and clear
 * release the images afterwards.
 */
package com.menu;

import com.IScreen;
import com.MainCanvas;
import com.game.util.CSSoundPlayer;
import com.game.util.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen implements IScreen {

    Image gamelogo;
    Image bg1;
    Image bg;
    private Image[] logo;
    private Image Logo1 = null;
    private Image Logo2 = null;
    private boolean musicOpen;
    Image soundask;
    /**
     * Millisecond stamp for the timed waits; 0 means the end wait has not started, which is why
     * the key handlers reset it.
     */
    private long time;
    public boolean showLogoEffect;
    public boolean showGameLogo = false;
    public boolean showSoundAsk = true;
    /**
     * Default frame delay in milliseconds, and the minimum gap logic keeps between frame advances.
     */
    public static int sleeptime = 40;
    private CSSoundPlayer music_mp3;
    long lastTime = 0;
    public boolean End;
    /**
     * Current logoInfo row; it is static, so every instance shares it.
     */
    public static int index = 0;
    /**
     * Horizontal centres of the left, middle and right logo slots in the shifted view.
     */
    int[] widoff = {
        35,
        88,
        140
    };
    /**
     * Offset tables; drawLogo adds most of these values to y 100, but for image 5 it compares the
     * value against heioff1 to pick a variant.
     */
    int[] heioff0 = {
        16,
        14,
        5,
        1,
        -3,
        -2,
        2
    };
    int[] heioff2 = {
        16,
        12,
        2,
        -8,
        -12
    };
    int[] heioff1 = {
        18,
        15,
        -2,
        0
    };
    int hei5 = 72;
    /**
     * One row per animation frame. Columns 0/1, 2/3 and 4/5 hold the image number and offset for
     * the left, middle and right slots, and column 6 is the delay in ms. Image -1 leaves a slot
     * empty, so row 4 draws no logo at all. The first row holds for 500 ms and the last for 1000
     * ms.
     */
    int[][] logoInfo = new int[][]{   // 0       1       2          3       4           5    6  
        {2, heioff0[6], 0, heioff0[6], 1, heioff0[6], 500},
        {2, heioff0[2], 0, heioff0[2], 1, heioff0[2], sleeptime},
        {2, heioff0[1], 0, heioff0[1], 1, heioff0[1], sleeptime},
        {2, heioff0[0], 0, heioff0[0], 1, heioff0[0], sleeptime, 2},
        {-1, heioff1[0], -1, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[1], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[2], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[3], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[0], -1, heioff1[0], sleeptime},
        {-1, heioff1[0], 5, heioff1[1], 5, heioff1[0], sleeptime, 1},
        {-1, heioff1[0], 5, heioff1[2], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 5, heioff1[1], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 5, heioff1[2], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 5, heioff1[3], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 5, heioff1[0], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 2, heioff0[0], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 2, heioff0[1], 5, heioff1[1], sleeptime},
        {5, heioff1[0], 2, heioff0[2], 5, heioff1[2], sleeptime},
        {5, heioff1[1], 2, heioff0[3], 5, heioff1[3], sleeptime},
        {5, heioff1[2], 2, heioff0[4], 5, heioff1[0], sleeptime},
        {5, heioff1[3], 2, heioff0[5], 5, heioff1[1], sleeptime},
        {3, heioff0[0], 2, heioff0[6], 5, heioff1[2], sleeptime},
        {3, heioff0[1], 2, heioff0[6], 5, heioff1[3], sleeptime},
        {3, heioff0[2], 2, heioff0[6], 5, heioff1[0], sleeptime},
        {3, heioff0[3], 2, heioff0[6], 5, heioff1[1], sleeptime},
        {3, heioff0[4], 2, heioff0[6], 5, heioff1[2], sleeptime},
        {3, heioff0[5], 2, heioff0[6], 5, heioff1[3], sleeptime},
        {4, heioff0[0], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[1], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[2], 2, heioff0[6], 3, heioff0[6], sleeptime},
        {4, heioff0[6], 2, heioff0[6], 3, heioff0[6], 1000},};
    private int state = 1;

    public LogoScreen() {
        initLogo(0);
    }
    
    public void paint(Graphics2D g) {

        switch (state) {
            case 1:
                g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
                // 绘制游戏标志
                if (showGameLogo) {
                    g.setColor(0);
                    g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
                    g.drawImage(gamelogo, (MainCanvas.SCREEN_WIDTH - gamelogo.getWidth()) / 2,
                            (MainCanvas.SCREEN_HEIGHT - gamelogo.getHeight()) / 2, 0);
                    return;
                }
                // 绘制是否配置声音选框
                if (showSoundAsk) {
                    g.setColor(0);
                    g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
                    g.drawImage(gamelogo, (MainCanvas.SCREEN_WIDTH - gamelogo.getWidth()) / 2,
                            (MainCanvas.SCREEN_HEIGHT - gamelogo.getHeight()) / 2, 0);
                    g.drawImage(soundask, 0, MainCanvas.SCREEN_HEIGHT - soundask.getHeight(), 0);
                    return;
                }
                // 绘制开发商标志动画
                if (showLogoEffect) {
                    drawLogo(g);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the image references; clear also drops the game logo and the sound prompt.
     */
    public void destroy() {
        Logo1 = null;
        Logo2 = null;
        bg = null;
        logo = null;
        bg1 = null;
        clear();
    }

    public boolean initLogo(int num) {

        // If one load throws, the remaining loads are skipped and those fields stay null, yet the
        // method still returns true.
        time = System.currentTimeMillis();
        try {
            music_mp3 = new CSSoundPlayer("/bin/s.mp3", "audio/mpeg", 1);

            soundask = Image.createImage("/bin/soundAsk.png");
            gamelogo = Image.createImage("/bin/gameLogo.png");
            bg = Image.createImage("/bin/bg.png");
            bg1 = Image.createImage("/bin/bg1.png");
            logo = new Image[6];
            for (int i = 0; i < logo.length; i++) {
                logo[i] = Image.createImage("/bin/logo" + i + ".png");
            }
            Logo1 = Image.createImage("/bin/logo51.png");
            Logo2 = Image.createImage("/bin/logo52.png");
        } catch (Exception ex) {
            System.out.println("there is a error when init");
            ex.printStackTrace();
        }
        System.gc();

        return true;
    }

    public void clear() {
        gamelogo = null;
        soundask = null;
        bg = null;
        logo = null;
        Logo1 = null;
        Logo2 = null;
    }

    public boolean keyPressedItem(int key) {

        switch (state) {
            case 0:
                if (key == 17 || key == 19) {
                    state = 1;
                }
                break;
            case 1:
                // Key 17 only starts the music, and the next logic call moves on to the animation;
                // key 18 switches to the animation directly.
                if (key == 17) {
                    MainCanvas.isOpenMusic = true;
                    music_mp3.play();
                    time = 0;
                } else {
                    if (key == 18) {
                        MainCanvas.isOpenMusic = false;
                        showLogoEffect = true;
                        showSoundAsk = false;
                        time = 0;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public boolean keyRepeatedItem(int key) {
        return true;
    }

    public void drawLogo(Graphics2D g) {

        g.setViewPosition(0, 0);
        g.setClip(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        g.setColor(0x1b1b1b);
        g.fillRect(0, 0, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
        // One tile more than the quotient covers a partial tile at the right edge; a 240-wide
        // screen with 100-wide tiles draws 3.
        for (int i = 0; i < MainCanvas.SCREEN_WIDTH / bg1.getWidth() + 1; i++) {
            g.drawImage(bg1, i * bg1.getWidth(), 30,
                    0);
        }
        // The background and the logo slots are drawn with the view shifted by (-32, -30), and the
        // view returns to (0, 0) at the end.
        g.setViewPosition(-32, -30);
        g.drawImage(bg, 0, 0, 0);

        for (int i = 0; i < 3; i++) {
            int logoX = widoff[i];
            if (logoInfo[index][i * 2] != -1) {
                // Image 3 always takes the left slot's x and image 4 the right slot's x, whichever
                // column names them.
                if (logoInfo[index][i * 2] == 3) {
                    logoX = widoff[0];
                } else if (logoInfo[index][i * 2] == 4) {
                    logoX = widoff[2];
                }
                // For image 5 the offset selects a variant: heioff1[0] draws Logo1, heioff1[1]
                // draws logo[5] at y 100, heioff1[2] draws Logo2, and heioff1[3] draws nothing.
                // The middle and right slots move one pixel left.
                if (logoInfo[index][i * 2] == 5) {
                    int[] jiaozhengx = {0, -1, -1};
                    if (logoInfo[index][i * 2 + 1] == heioff1[0]) {
                        g.drawImage(Logo1, logoX + jiaozhengx[i], 73,
                                Graphics.TOP | Graphics.HCENTER);
                    } else if (logoInfo[index][i * 2 + 1] == heioff1[1]) {
                        g.drawImage(logo[logoInfo[index][i * 2]], logoX, 100,
                                Graphics.HCENTER | Graphics.VCENTER);
                    } else if (logoInfo[index][i * 2 + 1] == heioff1[2]) {
                        g.drawImage(Logo2, logoX + jiaozhengx[i], 72,
                                Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // Other images are centred on y 100 plus the offset, so heioff0[0] gives a
                    // centre of 116.
                    g.drawImage(logo[logoInfo[index][i * 2]], logoX, 100 + logoInfo[index][i * 2 + 1],
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

        g.setViewPosition(0, 0);
    }

    public boolean pointerPressedItem(int x, int y) {
        return false;
    }

    public void logic() {

        // If music was chosen at the prompt, the next tick starts the animation.
        if (showSoundAsk && MainCanvas.isOpenMusic) {
            showLogoEffect = true;
            showSoundAsk = false;
            return;
        }
        // The game-logo phase lasts 2000 ms from time, then hands over to the sound prompt.
        if (showGameLogo) {
            if (System.currentTimeMillis() - time >= 2000) {
                showGameLogo = false;
                showSoundAsk = true;
                time = 0;
            }
            return;
        }
        if (showLogoEffect) {
            try {
                // Each tick sleeps the current row's delay and then advances; if less than
                // sleeptime has passed since the previous tick, it also sleeps the difference.
                Thread.sleep(logoInfo[index][6]);
                index++;

                if (lastTime == 0) {
                    lastTime = System.currentTimeMillis();
                } else {
                    long waitTime = System.currentTimeMillis() - lastTime;
                    if (waitTime < sleeptime) {
                        try {
                            Thread.sleep(sleeptime - waitTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    lastTime = System.currentTimeMillis();
                }
                // Past the last row the index is clamped, so the final frame stays on screen. The
                // first such tick stamps time, and a later tick more than 2000 ms after it
                // releases the music, sets End and switches to a new Menu. With 1000 ms of sleep
                // per tick, this takes about three ticks.
                if (index >= logoInfo.length) {
                    index = logoInfo.length - 1;
                    if (time == 0) {
                        time = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - time > 2000) {
                            showLogoEffect = false;
                            music_mp3.destroy();
                            music_mp3 = null;
                            End = true;
                            MainCanvas.changeScreen(new Menu());
                        }
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean init(int num) {
        return true;
    }
}
