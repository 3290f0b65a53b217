import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs Karta in MicroEmulator, headless and in-process, with the SMS stand-in in a
 * fresh folder for each start.
 */
class Phone {

    static File sms;
    static Karta phone;
    /** What the display showed while the last start waited for the purchase gate, in order. */
    static List<Displayable> shown = new ArrayList<Displayable>();

    /** Starts Karta and waits for the purchase gate that follows the splash and the map. */
    static Karta start() throws Exception {
        sms = Files.createTempDirectory("karta-sms").toFile();
        System.setProperty("karta.sms.dir", sms.getPath());
        Headless.main(new String[] {"--appclassloader", "system", "Karta"});
        return gate();
    }

    /** Starts Karta again in the same emulator, with the same record stores. */
    static Karta restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return gate();
    }

    private static Karta gate() throws Exception {
        final Karta k = (Karta) MIDletBridge.getCurrentMIDlet();
        phone = k;
        shown.clear();
        waitFor(() -> {
            Displayable d = k.display.getCurrent();
            if (d != null && (shown.isEmpty() || shown.get(shown.size() - 1) != d)) {
                shown.add(d);
            }
            return d == k.content && "KARTA".equals(k.content.getTitle());
        });
        return k;
    }

    /** Starts Karta and begins behind the purchase gate, on the map. */
    static Karta map() throws Exception {
        Karta k = start();
        k.back();
        settle();
        return k;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Puts the map at the world point (x, y) as a finished scroll leaves it: pointer at the centre. */
    static void goTo(final Karta k, final int x, final int y) throws Exception {
        serially(() -> {
            k.maploc.zoom = 0;
            k.maploc.pointerx = AllVar.width / 2;
            k.maploc.pointery = AllVar.height / 2;
            k.setmap(x - AllVar.width / 2, y - AllVar.height / 2);
            return null;
        });
    }

    /** Waits for a scroll started by the program to leave the map at the world point (x, y). */
    static void scrolledTo(final Karta k, int x, int y) throws Exception {
        waitFor(() -> k.display.getCurrent() == k.maploc && k.maploc.x + k.maploc.pointerx == x
                && k.maploc.y + k.maploc.pointery == y);
        Thread.sleep(200);
    }

    /** Picks a row of the main menu by its label, as Select does. */
    static void menu(Karta k, String row) throws Exception {
        settle();
        pick(k.findform.mmenu, row);
        k.findform.commandAction(k.findform.fSelect, k.findform.mmenu);
    }

    /** A command to the map, given on the display's event thread as a phone gives it. */
    static void act(final Command c) throws Exception {
        serially(() -> {
            phone.maploc.commandAction(c, phone.maploc);
            return null;
        });
    }

    /** Selects the row of the list with this label. */
    static void pick(javax.microedition.lcdui.List list, String row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
            }
        }
    }

    /** An SMS to this phone on Karta's port, as the network delivers it. */
    static void receive(String payload) throws IOException {
        File port = new File(sms, "52782");
        port.mkdirs();
        File part = new File(port, ".part");
        Files.write(part.toPath(), payload.getBytes(StandardCharsets.UTF_8));
        Assert.assertTrue(part.renameTo(new File(port, System.nanoTime() + ".txt")));
    }

    /**
     * Runs the call on the display's event thread, between its paints, as a phone runs commands:
     * the map changes its commands, its title and the shared ids under the pointer while it
     * paints, and MicroEmulator's command menu is not safe to change from two threads.
     */
    static <T> T serially(final Callable<T> call) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        phone.display.callSerially(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                result[1] = e;
            }
            done.countDown();
        });
        Assert.assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        return (T) result[0];
    }

    /** Waits for the screens already asked for to be shown: an Alert shows at once, others queue. */
    static void settle() throws Exception {
        serially(() -> null);
    }

    static Vector commands(final Object o) throws Exception {
        return serially(() -> {
            if (o instanceof Item) {
                Field f = Item.class.getDeclaredField("commands");
                f.setAccessible(true);
                return (Vector) f.get(o);
            }
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(o);
        });
    }

    /** Paints the map once and returns the text of its title bar, "" when it shows none. */
    static String title(final MapG map) throws Exception {
        return serially(() -> paint(map));
    }

    /** Paints the map once into an image of its size, as the screen shows it. */
    static Image shot(final MapG map) throws Exception {
        final Image shot = Image.createImage(map.w, map.h);
        serially(() -> {
            map.paint(shot.getGraphics());
            return null;
        });
        return shot;
    }

    /** The colour of the image's top-left pixel. */
    static int corner(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    private static String paint(MapG map) {
        final Graphics real = Image.createImage(map.w, map.h).getGraphics();
        final String[] bar = {""};
        map.paint(new Graphics() {
            public void drawImage(Image img, int x, int y, int anchor) {
                real.drawImage(img, x, y, anchor);
            }

            public void drawString(String s, int x, int y, int anchor) {
                if (y == 0) {
                    bar[0] = s;
                }
            }

            public void setColor(int r, int g, int b) {
            }

            public void setGrayScale(int value) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int w, int h) {
            }

            public void fillArc(int x, int y, int w, int h, int start, int arc) {
            }

            public void drawArc(int x, int y, int w, int h, int start, int arc) {
            }
        });
        return bar[0];
    }
}
