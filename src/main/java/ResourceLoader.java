/*
 * The start splash shown on screen 0. It shows the logo while loading, then (stage 2) asks whether
 * music should play; GameCanvas.keyPressed answers, sets finished and stage 1. After the answer the
 * splash stays a short while so the jingle can play, then loading is cleared and run() opens the
 * title.
 */
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ResourceLoader {
    static boolean loading;
    static int stage;
    static boolean finished;
    private final int width;
    private final int height;
    private Image logo;
    private int ticks;

    ResourceLoader(int width, int height, GameCanvas canvas) {
        this.width = width;
        this.height = height;
        loading = true;
        stage = 0;
        finished = false;
        try {
            logo = Image.createImage("/logo/logo.png");
        } catch (IOException e) {
            System.out.println("create Image error:/logo/logo.png");
        }
    }

    void update() {
        ticks++;
        if (!finished) {
            if (ticks >= 30) {
                stage = 2;
                ticks = 0;
            }
        } else if (ticks >= 60) {
            loading = false;
        }
    }

    void draw(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        if (stage == 2 && !finished) {
            g.drawString("是否开启音乐?", width >> 1, 80, Graphics.TOP | Graphics.HCENTER);
            g.drawString("是", 0, height, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", width, height, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (logo != null) {
            g.drawImage(logo, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    void release() {
        logo = null;
    }
}
