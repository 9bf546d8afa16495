/*
 * Runs the startup logo screen as a three-state sequence that the caller drives once per frame
 * through getStatus, update and draw. In state 0 it shows the game title for ten getStatus calls,
 * and in state 1 it shows a sound prompt and waits in update for a soft key. In state 2 draw plays
 * rows of animationTable while getStatus advances stepIndex through them. After the last row
 * getStatus reports done together with the chosen volume, and release then drops the images and
 * the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen {
    
    // 状态
    private byte state;
    // logo界面用到的图片
    private Image gameLogo, background, logo51Image, logo52Image;
    /**
     * Holds logo0 to logo5, so a table image index from 0 to 5 is also the array index.
     */
    private Image[] logoImages;
    /**
     * Holds four frames: the prompt, an 8-pixel strip tile, and the left and right corner marks
     * drawn in state 1.
     */
    private Image[] soundChoiceImages;
    
    // 状态用到的帧数
    private short frameCounter;
    // 当前播放到动画数据的第几行
    private short stepIndex;
    // 三个位置的横向坐标
    private short[] xOffsets = new short[]{15, 86, 157};
    // 纵向偏移
    private short[] yOffsets = new short[]{16, 14, 5, 1, -3, -2, 2};
    // 图片5的帧标记
    private short[] stepOffsets = new short[]{18, 15, -2, 0};
    
    /**
     * 动画数据
     * 每行前6个值为三个位置各自的（图片索引，纵向值），-1代表不绘制
     * 图片索引5时，纵向值作为帧标记，决定绘制logo51、logo5或logo52
     * 第7个值为该行停留的帧数
     */
    private short[][] animationTable = new short[][]{{2, yOffsets[6], 0, yOffsets[6], 1, yOffsets[6], 5}, {2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2], 0},
            {2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1], 0}, {2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0], 0, 2},
            {-1, stepOffsets[0], -1, stepOffsets[0], -1, stepOffsets[0], 0}, {-1, stepOffsets[0], 5, stepOffsets[0], -1, stepOffsets[0], 0},
            {-1, stepOffsets[0], 5, stepOffsets[1], -1, stepOffsets[0], 0}, {-1, stepOffsets[0], 5, stepOffsets[2], -1, stepOffsets[0], 0},
            {-1, stepOffsets[0], 5, stepOffsets[3], -1, stepOffsets[0], 0}, {-1, stepOffsets[0], 5, stepOffsets[0], -1, stepOffsets[0], 0},
            {-1, stepOffsets[0], 5, stepOffsets[1], 5, stepOffsets[0], 0, 1}, {-1, stepOffsets[0], 5, stepOffsets[2], 5, stepOffsets[1], 0},
            {5, stepOffsets[0], 5, stepOffsets[3], 5, stepOffsets[2], 0}, {5, stepOffsets[1], 5, stepOffsets[0], 5, stepOffsets[3], 0},
            {5, stepOffsets[2], 5, stepOffsets[1], 5, stepOffsets[0], 0}, {5, stepOffsets[3], 5, stepOffsets[2], 5, stepOffsets[1], 0},
            {5, stepOffsets[0], 5, stepOffsets[3], 5, stepOffsets[2], 0}, {5, stepOffsets[1], 5, stepOffsets[0], 5, stepOffsets[3], 0},
            {5, stepOffsets[2], 2, yOffsets[0], 5, stepOffsets[0], 0}, {5, stepOffsets[3], 2, yOffsets[1], 5, stepOffsets[1], 0},
            {5, stepOffsets[0], 2, yOffsets[2], 5, stepOffsets[2], 0}, {5, stepOffsets[1], 2, yOffsets[3], 5, stepOffsets[3], 0},
            {5, stepOffsets[2], 2, yOffsets[4], 5, stepOffsets[0], 0}, {5, stepOffsets[3], 2, yOffsets[5], 5, stepOffsets[1], 0},
            {3, yOffsets[0], 2, yOffsets[6], 5, stepOffsets[2], 0}, {3, yOffsets[1], 2, yOffsets[6], 5, stepOffsets[3], 0},
            {3, yOffsets[2], 2, yOffsets[6], 5, stepOffsets[0], 0}, {3, yOffsets[3], 2, yOffsets[6], 5, stepOffsets[1], 0},
            {3, yOffsets[4], 2, yOffsets[6], 5, stepOffsets[2], 0}, {3, yOffsets[5], 2, yOffsets[6], 5, stepOffsets[3], 0},
            {4, yOffsets[0], 2, yOffsets[6], 3, yOffsets[6], 0}, {4, yOffsets[1], 2, yOffsets[6], 3, yOffsets[6], 0},
            {4, yOffsets[2], 2, yOffsets[6], 3, yOffsets[6], 0}, {4, yOffsets[6], 2, yOffsets[6], 3, yOffsets[6], 10}};
    
    /**
     * 音乐播放对象
     */
    private MusicPlayer sound = new MusicPlayer();
    
    /**
     * Resetting frameCounter on every change lets each state count its frames from zero.
     */
    private void setState(byte state) {
        this.state = state;
        frameCounter = 0;
    }
    
    /**
     * 加载图片
     */
    private void loadImages() {
        background = CollisionUtil.loadImage("/logo/bg.png");
        gameLogo = CollisionUtil.loadImage("/logo/gameLogo.png");
        logo51Image = CollisionUtil.loadImage("/logo/logo51.png");
        logo52Image = CollisionUtil.loadImage("/logo/logo52.png");
        logoImages = new Image[6];
        for (int i = 0; i < 6; i++) {
            // The image names are built from the index, so indices 0 to 5 line up with logo0 to
            // logo5.
            logoImages[i] = CollisionUtil.loadImage("/logo/logo" + i + ".png");
        }
        soundChoiceImages = CollisionUtil.loadImages("/logo/soundChoice", 4);
    }
    
    /**
     * 加载logo界面的音乐
     */
    private void loadSound() {
        // The music starts playing during construction, before the player has picked a volume.
        sound = new MusicPlayer();
        sound.playMusic("/logo/sound1.mid");
    }
    
    public LogoScreen() {
        // Images are loaded before the first draw call, which reads gameLogo and logoImages
        // straight away.
        setState((byte) 0);
        loadImages();
        loadSound();
    }
    
    public final void update() {
        // Only state 1 reacts to keys, and the screen advances to state 2 only after one of the
        // two soft keys is pressed.
        switch (state) {
            case 1:
                // 选择开启声音
                if (KeyInput.isPressed(KeyInput.SOFT_LEFT)) {
                    sound.volume = 4;
                    sound.applyVolume();
                    // 播放一次音效
                    sound.playOnce();
                    setState((byte) 2);
                }
                // 选择关闭声音
                else if (KeyInput.isPressed(KeyInput.SOFT_RIGHT)) {
                    sound.volume = 0;
                    sound.applyVolume();
                    setState((byte) 2);
                }
                break;
        }
    }
    
    /**
     * 返回状态
     * @return 第一个值 0:继续，1:进入下一状态；第二个值为音量
     */
    public final byte[] getStatus() {
        // This method advances the timers, so it must be called once per frame. The screen stays
        // in state 0 for ten calls; state 1 adds no frames here and waits on update.
        switch (state) {
            case 0:
                if ((++frameCounter) >= 10) {
                    setState((byte) 1);
                }
                break;
            case 2:
                // A row whose hold is h stays on screen for h + 1 calls, because the counter
                // climbs from 0 to h before the test passes. For example, the first row (hold 5)
                // lasts six calls and the final row (hold 10) lasts eleven.
                if (frameCounter >= animationTable[stepIndex][6]) {
                    frameCounter = 0;
                    if (stepIndex < animationTable.length - 1) {
                        stepIndex ++;
                    }
                    else {
                        // Reports completion with the volume chosen in state 1, either 4 or 0.
                        return new byte[]{1, (byte) sound.volume};
                    }
                }
                else {
                    frameCounter ++;
                }
                break;
        }
        return new byte[]{0, 0};
    }
    
    /**
     * Call this only after the last draw, since draw and getStatus would then meet null arrays.
     */
    public final void release() {
        background = null;
        gameLogo = null;
        logo51Image = null;
        logo52Image = null;
        for (int i = 0; i < logoImages.length; i++) {
            logoImages[i] = null;
        }
        logoImages = null;
        for (byte i = 0; i < soundChoiceImages.length; i ++) {
            soundChoiceImages[i] = null;
        }
        soundChoiceImages = null;
        if (sound != null) {
            sound.releasePlayer();
        }
        sound = null;
        System.gc();
    }
    
    public final void draw(Graphics g) {
        // Clears the whole 240 by 320 screen to black before each state draws.
        g.setColor(0x0000);
        g.fillRect(0, 0, 240, 320);
        switch (state) {
            case 0:
            case 1:
                // 获取场景logo高度
                int titleHeight = gameLogo.getHeight();
                // 获取第三个logo图的高度
                int logoHeight = logoImages[2].getHeight();
                // Places the title and logo block a tenth of the free height from the top. For
                // example, with heights of 100 and 60 the result is (320 - 165) / 10 = 15.
                int startY = (320 - (titleHeight + logoHeight + 5)) / 10;
                g.drawImage(gameLogo, 120, startY, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(logoImages[2], 120, startY + titleHeight + 5, Graphics.TOP | Graphics.HCENTER);
                if (state == 1) {
                    // 绘制声音选择提示
                    g.drawImage(soundChoiceImages[0], 120, 281, Graphics.BOTTOM | Graphics.HCENTER);
                    // 横向平铺绘制
                    for (byte i = 0; i < 31; i++) {
                        // Thirty-one tiles at 8-pixel steps start at x 0 to 240, so together they
                        // span the screen width.
                        g.drawImage(soundChoiceImages[1], i * 8, 293, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.drawImage(soundChoiceImages[2], 2, 317, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(soundChoiceImages[3], 238, 317, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            case 2:
                drawLogoFrames(g);
                break;
        }
    }
    
    /**
     * Draws up to three slots of the current row over the centred background. A slot whose image
     * index is -1 is skipped, and so is any vertical value that drawLogoFrames never tests.
     */
    private void drawLogoFrames(Graphics g) {
        g.drawImage(background, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        for (int i = 0; i < 3; i ++) {
            if (animationTable[stepIndex][i * 2] != -1) {
                short newXOffset = xOffsets[i];
                // Image 3 is always drawn at the left position (15) and image 4 at the right
                // position (157), whichever slot they come from.
                if (animationTable[stepIndex][i * 2] == 3) {
                    newXOffset = xOffsets[0];
                }
                else if (animationTable[stepIndex][i * 2] == 4) {
                    newXOffset = xOffsets[2];
                }
                // For image 5 the second value is a frame marker. A marker of 18 draws logo51, 15
                // draws logo5, -2 draws logo52, and 0 draws nothing.
                if (animationTable[stepIndex][i * 2] == 5) {
                    if (animationTable[stepIndex][i * 2 + 1] == stepOffsets[0]) {
                        g.drawImage(logo51Image, newXOffset + 35 , 111, Graphics.TOP | Graphics.HCENTER);
                    } else if (animationTable[stepIndex][i * 2 + 1] == stepOffsets[1]) {
                        g.drawImage(logoImages[animationTable[stepIndex][i * 2]], newXOffset + 35 , 156, Graphics.VCENTER | Graphics.HCENTER);
                    } else if (animationTable[stepIndex][i * 2 + 1] == stepOffsets[2]) {
                        g.drawImage(logo52Image, newXOffset + 35 , 111, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    // Other images are centred at y = 156 plus the value in the table. For
                    // example, yOffsets[0] = 16 gives y 172.
                    g.drawImage(logoImages[animationTable[stepIndex][i * 2]], newXOffset + 30, animationTable[stepIndex][i * 2 + 1] + 156, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }
}
