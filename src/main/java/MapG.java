/*
 * Shows a scrollable map with three zoom levels on a MIDP Canvas. The map is built from 398-pixel
 * square tile images of a 3570-pixel world, and x and y hold the world origin of the view.
 * drawmap() puts the tiles under the current origin into an offscreen image: at zoom -1 it shrinks
 * four screen-sized renders, and at zoom 1 it doubles one quarter. paint() draws that image, then
 * the markers held in AllVar and in the static ref arrays, a title for whatever lies under the
 * pointer, and the pointer or pin. Key presses either move the origin or start a run() thread that
 * steps the pointer while a direction is held; keyReleased stops that thread through the shared
 * status flag and rebuilds the map. commandAction copies the origin and pointer into AllVar before
 * handing off to the midlet's other screens, and Select enters a pin mode with its own commands,
 * which resetcommands() undoes.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Runnable serves the threads that keyPressed starts on this canvas. CommandListener serves the
 * canvas itself and also the save and about screens, whose listener is set to this.
 */
public class MapG extends Canvas implements Runnable, CommandListener {

    /**
     * Marker icons, loaded once in the constructor from the matching path fields below. An icon
     * that can't be loaded leaves its field null.
     */
    Image xfav = null;
    Image xmyloc = null;
    Image xmydes = null;
    Image xmess = null;
    Image xhome = null;
    Image xwork = null;
    Image xschool = null;
    Image xother = null;
    Image xnow = null;
    Image xnew = null;
    /**
     * Resource paths for the icons above, read only by the constructor.
     */
    String sfav = "/fav.png";
    String smyloc = "/mylocation.png";
    String smydes = "/mydestination.png";
    String smess = "/message.png";
    String shome = "/home.png";
    String swork = "/work.png";
    String sschool = "/school.png";
    String sother = "/other.png";
    String snow = "/now.png";
    String snew = "/new.png";
    /**
     * Holds the text field used to name a saved place. commandAction shows it on Save and calls
     * its saveit() when the field's own Save command comes back here.
     */
    final Save saveform = new Save();
    /**
     * Pixels the pointer moves per run() pass while a direction is held; key 5 switches it between
     * 1 and 3.
     */
    int itrv = 1;
    int incri;
    /**
     * Zoom level, kept between -1 and 1 by keyReleased. At -1 two world pixels fit in one screen
     * pixel, at 0 one, and at 1 each world pixel becomes a 2×2 block.
     */
    int zoom = 0;
    /**
     * Last touch position, so that pointerDragged can move the origin by the distance since the
     * previous event.
     */
    int xp;
    int yp;
    /**
     * Direction flags: keyPressed sets them to 1 and keyReleased sets them back to 0 for the
     * matching game action, and run() polls them.
     */
    int up = 0;
    int right = 0;
    int down = 0;
    int left = 0;
    /**
     * True from a key press until its release. run() loops while it is set, and paint() skips all
     * markers and titles while it is set. It is volatile so the run() thread sees keyReleased
     * clear it.
     */
    volatile boolean status;
    /**
     * Requests a map rebuild. scroll() sets it when the origin moves, run() rebuilds and clears
     * it, and while it is set paint() covers the screen with the wait image.
     */
    boolean drawmap = false;
    /**
     * Names and ids of the search results under the pointer, joined with '|'. They are rebuilt on
     * each paint and copied into AllVar for the info screen.
     */
    String place;
    String placeid;
    /**
     * title is the text of the red top bar; the last marker hit in paint() sets it, and it is
     * cleared once drawn. titlex keeps the text of a saved place or message for the readm screen.
     * titlec is a one-shot status banner set by keys 5 and 0.
     */
    String title = "";
    String titlex = "";
    String titlec = "";
    /**
     * All commands are created in the constructor. find and select show in normal mode, and setmy
     * through submit show only in the pin mode entered by select. paint adds info, read and readm
     * on hover, and the save text field carries saveit and backhere.
     */
    public Command saveit;
    public Command backhere;
    public Command mMenu;
    public Command find;
    public Command select;
    public Command info;
    public Command read;
    public Command readm;
    public Command setmy;
    public Command setdest;
    public Command save;
    public Command send;
    public Command clear;
    public Command share;
    public Command submit;
    String id;
    String desc;
    /**
     * Reference locations in world pixels with their names, filled by loadref() from slot 0 up.
     * They are static, so every MapG shares them.
     */
    public static int[] reflocx;
    public static int[] reflocy;
    public static String[] reflocname;
    /**
     * World-pixel origin of the view's top-left corner, clamped by paint() and drawmap(). At zoom
     * -1 the view spans 2w×2h world pixels from it, and at zoom 1 it spans w/2×h/2.
     */
    int x;
    int y;
    /**
     * Canvas size, read once when the object is built. The layout below uses these values rather
     * than asking again.
     */
    int w = getWidth();
    int h = getHeight();
    /**
     * 1 in the pin mode entered by Select, where paint() shows only the map and the pin;
     * resetcommands() sets it back to 0.
     */
    int spin = 0;
    int spinx = 0;
    int stx;
    int sty;
    int bst = 0;
    /**
     * Layer switches cycled by key 0: red for search results, white for reference locations, blue
     * for saved and shared places.
     */
    public boolean red = true;
    public boolean white = true;
    public boolean blue = true;
    /**
     * Pointer position in screen pixels, starting at the screen centre. Its world point depends on
     * zoom: x + pointerx at zoom 0, and x + pointerx / 2 at zoom 1.
     */
    int pointerx = w / 2;
    int pointery = h / 2;
    /**
     * Offscreen image from drawmap() that paint() draws first. At zoom -1 and 1 it is replaced by
     * the resampled image.
     */
    private Image map;
    private Karta midlet;

    /**
     * Creates the commands, shows Menu and Select, and loads the marker icons. It doesn't build
     * the map, so setlocs() or another drawmap() call must run before the first paint draws map.
     */
    public MapG(Karta midlet) {
        this.midlet = midlet;

        //size set
        AllVar.width = getWidth();
        AllVar.height = getHeight();
        saveit = new Command("Save", Command.SCREEN, 0);
        backhere = new Command("Back", Command.BACK, 0);
        info = new Command("Read", Command.ITEM, -2);
        read = new Command("Read", Command.ITEM, -2);
        readm = new Command("Read", Command.ITEM, -2);
        find = new Command("Menu", Command.SCREEN, -1);
        select = new Command("Select", Command.SCREEN, 0);
        setmy = new Command("Set as My Location", Command.ITEM, 0);
        setdest = new Command("Set as My Destination", Command.ITEM, 0);
        save = new Command("Save", Command.ITEM, 0);
        send = new Command("Send", Command.ITEM, 0);
        share = new Command("Share", Command.ITEM, 0);
        submit = new Command("New", Command.ITEM, 0);
        clear = new Command("Clear", Command.ITEM, -1);
        addCommand(find);
        addCommand(select);

        setCommandListener(this);
        // x and y are still 0 here, so this puts the origin at minus half a screen. paint() and
        // drawmap() clamp it to 0 before it is used.
        x -= w / 2;
        y -= h / 2;
        // Each icon loads in its own try, so one missing image leaves only its own field null and
        // the remaining icons still load.
        try {
            xfav = Image.createImage(sfav);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xmyloc = Image.createImage(smyloc);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xmydes = Image.createImage(smydes);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xmess = Image.createImage(smess);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xhome = Image.createImage(shome);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xwork = Image.createImage(swork);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xschool = Image.createImage(sschool);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xother = Image.createImage(sother);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xnow = Image.createImage(snow);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            xnew = Image.createImage(snew);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the view to the origin stored in AllVar and rebuilds the map image, without
     * repainting.
     */
    public void setlocs() {
        x = AllVar.curlocx;
        y = AllVar.curlocy;
        drawmap();
    }

    /**
     * Restores the origin from AllVar, leaves pin mode and repaints at once. The map image is not
     * rebuilt here, so it still shows the origin of the last drawmap() call. commandAction stores
     * the current origin in AllVar before its handlers call this, so those calls keep the same
     * view.
     */
    public void start() {
        x = AllVar.curlocx;
        y = AllVar.curlocy;
        resetcommands();
        repaint();
        serviceRepaints();
    }

    /**
     * Builds map for the current origin and zoom, loading every tile that overlaps the view area.
     * Zoom 1 first renders exactly as zoom 0 does and then enlarges, while zoom -1 takes its own
     * four-pass path.
     */
    public void drawmap() {
        // The origin is clamped as paint clamps it, so the map is built for the origin that the
        // markers are drawn at; zoomed out, the view spans two screens of world each way.
        int span = zoom == -1 ? 2 : 1;
        x = Math.max(0, Math.min(x, 3570 - span * w));
        y = Math.max(0, Math.min(y, 3570 - span * h));

        // map receives the tiles. mapb is the target of the zoom -1 and zoom 1 resampling and
        // stays unread at zoom 0.
        map = Image.createImage(w, h);
        Graphics g = map.getGraphics();
        Image mapb = Image.createImage(w, h);
        Graphics gb = mapb.getGraphics();
        Image xx = null;
        String str = "";
        // Zoom 1 shares the zoom 0 tile pass, because its view is the top-left quarter of the same
        // w×h area.
        if (zoom == 0 || zoom == 1) {

            int xlef;
            int xcur = x;
            int xind;
            int xt = 0;
            // Divides the origin by the tile size through repeated subtraction: xind becomes the
            // tile column and xcur the offset inside it. E.g. x=1000 gives 602 and then 204, so
            // column 2, drawn at -204. The loop stops after 30 steps.
            for (xt = 0; xt < 30; xt++) {
                if (xcur < 398) {
                    break;
                } else {
                    xcur -= 398;
                }
            }
            xlef = -xcur;
            xind = xt;
            int ylef;
            int ycur = y;
            int yind;
            int yt = 0;

            // Same split for the row: yind becomes the tile row, and -ycur is the top edge of its
            // first tile on screen.
            for (yt = 0; yt < 30; yt++) {
                if (ycur < 398) {
                    break;
                } else {
                    ycur -= 398;
                }
            }
            ylef = -ycur;
            yind = yt;
            // Tile resources are named by row index and then column index with nothing between
            // them. E.g. row 2, column 5 gives "/addis_ababa_25.png". A tile that can't be loaded
            // is not drawn, so its area stays blank.
            str = "/addis_ababa_" + yind + "" + xind + ".png";
            try {
                xx = Image.createImage(str);
                g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // If the first tile ends above the bottom edge, the tiles below it in the same column
            // are drawn until the next top lies past h. E.g. with h=320 and ylef=-204, the first
            // tile ends at 194, so row yind+1 is drawn at 194, and the next top, 592, stops the
            // loop.
            if (h - (398 + ylef) > 0) {
                int tyind = yind;
                int tyclef = 398 + ylef;
                int infox = 0;
                for (infox = 0; infox < 30; infox++) {
                    if (h - tyclef < 0) {
                        break;
                    } else {
                        tyind++;


                        str = "/addis_ababa_" + tyind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        tyclef += 398;
                    }
                }
            }
            // Each further column to the right starts at the previous tile's right edge and gets
            // its top tile plus the tiles below it, until a column would start past w. Tile
            // indices grow with screen position, so the next column is xind+1.
            if (w - (398 + xlef) > 0) {
                int infs = 0;
                int clef = 398 + xlef;
                for (infs = 0; infs < 30; infs++) {
                    if (w - clef < 0) {
                        break;
                    } else {
                        xind++;
                        str = "/addis_ababa_" + yind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (h - (398 + ylef) > 0) {
                            int tyind = yind;
                            int tyclef = 398 + ylef;
                            int infox = 0;
                            for (infox = 0; infox < 30; infox++) {
                                if (h - tyclef < 0) {
                                    break;
                                } else {
                                    tyind++;


                                    str = "/addis_ababa_" + tyind + "" + xind + ".png";
                                    try {
                                        xx = Image.createImage(str);
                                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    tyclef += 398;
                                }
                            }
                        }
                        clef += 398;
                    }
                }
            }
        }
        // zoomed out: render four screen-sized areas and shrink each into one quadrant of mapb
        if (zoom == -1) {
            // The first pass renders the w×h world area from the origin into map, with the same
            // tile walk as zoom 0.
            int xlef;
            int xcur = x;
            int xind;
            int xt = 0;
            for (xt = 0; xt < 30; xt++) {
                if (xcur < 398) {
                    break;
                } else {
                    xcur -= 398;
                }
            }
            xlef = -xcur;
            xind = xt;
            int ylef;
            int ycur = y;
            int yind;
            int yt = 0;

            for (yt = 0; yt < 30; yt++) {
                if (ycur < 398) {
                    break;
                } else {
                    ycur -= 398;
                }
            }
            ylef = -ycur;
            yind = yt;
            str = "/addis_ababa_" + yind + "" + xind + ".png";
            try {
                xx = Image.createImage(str);
                g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (h - (398 + ylef) > 0) {
                int tyind = yind;
                int tyclef = 398 + ylef;
                int infox = 0;
                for (infox = 0; infox < 30; infox++) {
                    if (h - tyclef < 0) {
                        break;
                    } else {
                        tyind++;


                        str = "/addis_ababa_" + tyind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        tyclef += 398;
                    }
                }
            }
            if (w - (398 + xlef) > 0) {
                int infs = 0;
                int clef = 398 + xlef;
                for (infs = 0; infs < 30; infs++) {
                    if (w - clef < 0) {
                        break;
                    } else {
                        xind++;
                        str = "/addis_ababa_" + yind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (h - (398 + ylef) > 0) {
                            int tyind = yind;
                            int tyclef = 398 + ylef;
                            int infox = 0;
                            for (infox = 0; infox < 30; infox++) {
                                if (h - tyclef < 0) {
                                    break;
                                } else {
                                    tyind++;


                                    str = "/addis_ababa_" + tyind + "" + xind + ".png";
                                    try {
                                        xx = Image.createImage(str);
                                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    tyclef += 398;
                                }
                            }
                        }
                        clef += 398;
                    }
                }
            }
            // Takes every second pixel of the w×h render into the top-left w/2×h/2 quadrant of
            // mapb. Anchor 0 counts as TOP|LEFT.
            int xi = 0;
            int yi = 0;
            for (int ys = 0; ys < h; ys += 2) {
                xi = 0;
                for (int xs = 0; xs < w; xs += 2) {
                    // One drawRegion call per kept pixel. For w=240 and h=320 a pass is 120×160 =
                    // 19200 calls, and a zoom -1 rebuild makes four passes.
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi, yi, 0);
                    xi++;
                }
                yi++;
            }
            // Second pass: the area one screen to the right, from x + w. It is drawn over the same
            // map image and shrunk into the top-right quadrant, starting at column w/2.
            xcur = x + w;
            xt = 0;
            for (xt = 0; xt < 30; xt++) {
                if (xcur < 398) {
                    break;
                } else {
                    xcur -= 398;
                }
            }
            xlef = -xcur;
            xind = xt;
            ycur = y;
            yt = 0;

            for (yt = 0; yt < 30; yt++) {
                if (ycur < 398) {
                    break;
                } else {
                    ycur -= 398;
                }
            }
            ylef = -ycur;
            yind = yt;
            str = "/addis_ababa_" + yind + "" + xind + ".png";
            try {
                xx = Image.createImage(str);
                g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (h - (398 + ylef) > 0) {
                int tyind = yind;
                int tyclef = 398 + ylef;
                int infox = 0;
                for (infox = 0; infox < 30; infox++) {
                    if (h - tyclef < 0) {
                        break;
                    } else {
                        tyind++;


                        str = "/addis_ababa_" + tyind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        tyclef += 398;
                    }
                }
            }
            if (w - (398 + xlef) > 0) {
                int infs = 0;
                int clef = 398 + xlef;
                for (infs = 0; infs < 30; infs++) {
                    if (w - clef < 0) {
                        break;
                    } else {
                        xind++;
                        str = "/addis_ababa_" + yind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (h - (398 + ylef) > 0) {
                            int tyind = yind;
                            int tyclef = 398 + ylef;
                            int infox = 0;
                            for (infox = 0; infox < 30; infox++) {
                                if (h - tyclef < 0) {
                                    break;
                                } else {
                                    tyind++;


                                    str = "/addis_ababa_" + tyind + "" + xind + ".png";
                                    try {
                                        xx = Image.createImage(str);
                                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    tyclef += 398;
                                }
                            }
                        }
                        clef += 398;
                    }
                }
            }
            xi = w / 2;
            yi = 0;
            for (int ys = 0; ys < h; ys += 2) {
                xi = w / 2;
                for (int xs = 0; xs < w; xs += 2) {
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi, yi, 0);
                    xi++;
                }
                yi++;
            }
            // Third pass: the area one screen down, from y + h, shrunk into the bottom-left
            // quadrant starting at row h/2.
            xcur = x;
            xt = 0;
            for (xt = 0; xt < 30; xt++) {
                if (xcur < 398) {
                    break;
                } else {
                    xcur -= 398;
                }
            }
            xlef = -xcur;
            xind = xt;
            ycur = y + h;
            yt = 0;

            for (yt = 0; yt < 30; yt++) {
                if (ycur < 398) {
                    break;
                } else {
                    ycur -= 398;
                }
            }
            ylef = -ycur;
            yind = yt;
            str = "/addis_ababa_" + yind + "" + xind + ".png";
            try {
                xx = Image.createImage(str);
                g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (h - (398 + ylef) > 0) {
                int tyind = yind;
                int tyclef = 398 + ylef;
                int infox = 0;
                for (infox = 0; infox < 30; infox++) {
                    if (h - tyclef < 0) {
                        break;
                    } else {
                        tyind++;


                        str = "/addis_ababa_" + tyind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        tyclef += 398;
                    }
                }
            }
            if (w - (398 + xlef) > 0) {
                int infs = 0;
                int clef = 398 + xlef;
                for (infs = 0; infs < 30; infs++) {
                    if (w - clef < 0) {
                        break;
                    } else {
                        xind++;
                        str = "/addis_ababa_" + yind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (h - (398 + ylef) > 0) {
                            int tyind = yind;
                            int tyclef = 398 + ylef;
                            int infox = 0;
                            for (infox = 0; infox < 30; infox++) {
                                if (h - tyclef < 0) {
                                    break;
                                } else {
                                    tyind++;


                                    str = "/addis_ababa_" + tyind + "" + xind + ".png";
                                    try {
                                        xx = Image.createImage(str);
                                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    tyclef += 398;
                                }
                            }
                        }
                        clef += 398;
                    }
                }
            }
            xi = 0;
            yi = h / 2;
            for (int ys = 0; ys < h; ys += 2) {
                xi = 0;
                for (int xs = 0; xs < w; xs += 2) {
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi, yi, 0);
                    xi++;
                }
                yi++;
            }
            // Fourth pass: the area diagonally down and right, from (x + w, y + h), shrunk into
            // the bottom-right quadrant. Together the four quadrants show the 2w×2h world area
            // from the origin at half size.
            xcur = x + w;
            xt = 0;
            for (xt = 0; xt < 30; xt++) {
                if (xcur < 398) {
                    break;
                } else {
                    xcur -= 398;
                }
            }
            xlef = -xcur;
            xind = xt;
            ycur = y + h;
            yt = 0;

            for (yt = 0; yt < 30; yt++) {
                if (ycur < 398) {
                    break;
                } else {
                    ycur -= 398;
                }
            }
            ylef = -ycur;
            yind = yt;
            str = "/addis_ababa_" + yind + "" + xind + ".png";
            try {
                xx = Image.createImage(str);
                g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (h - (398 + ylef) > 0) {
                int tyind = yind;
                int tyclef = 398 + ylef;
                int infox = 0;
                for (infox = 0; infox < 30; infox++) {
                    if (h - tyclef < 0) {
                        break;
                    } else {
                        tyind++;


                        str = "/addis_ababa_" + tyind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        tyclef += 398;
                    }
                }
            }
            if (w - (398 + xlef) > 0) {
                int infs = 0;
                int clef = 398 + xlef;
                for (infs = 0; infs < 30; infs++) {
                    if (w - clef < 0) {
                        break;
                    } else {
                        xind++;
                        str = "/addis_ababa_" + yind + "" + xind + ".png";
                        try {
                            xx = Image.createImage(str);
                            g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (h - (398 + ylef) > 0) {
                            int tyind = yind;
                            int tyclef = 398 + ylef;
                            int infox = 0;
                            for (infox = 0; infox < 30; infox++) {
                                if (h - tyclef < 0) {
                                    break;
                                } else {
                                    tyind++;


                                    str = "/addis_ababa_" + tyind + "" + xind + ".png";
                                    try {
                                        xx = Image.createImage(str);
                                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    tyclef += 398;
                                }
                            }
                        }
                        clef += 398;
                    }
                }
            }
            xi = w / 2;
            yi = h / 2;
            for (int ys = 0; ys < h; ys += 2) {
                xi = w / 2;
                for (int xs = 0; xs < w; xs += 2) {
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi, yi, 0);
                    xi++;
                }
                yi++;
            }
            // The shrunk image replaces the render, so paint() draws the half-size view.
            map = mapb;
        }
        // zoomed in: double every pixel of the top-left quarter
        if (zoom == 1) {
            int xi = 0;
            int yi = 0;
            for (int ys = 0; ys < h / 2; ys++) {
                xi = 0;
                for (int xs = 0; xs < w / 2; xs++) {
                    // Each source pixel (xs, ys) fills the 2×2 block at (2xs, 2ys), so the w/2×h/2
                    // area from the origin covers the whole screen. E.g. source pixel (10, 5)
                    // lands on columns 20 and 21 of rows 10 and 11.
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi * 2, yi * 2, 0);
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi * 2 + 1, yi * 2, 0);
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi * 2, yi * 2 + 1, 0);
                    gb.drawRegion(map, xs, ys, 1, 1, Sprite.TRANS_NONE, xi * 2 + 1, yi * 2 + 1, 0);
                    xi++;
                }
                yi++;
            }
            // The enlarged image replaces the zoom 0 render.
            map = mapb;
        }
    }

    /**
     * Draws the map image first. Outside pin mode and while no key is held, it then draws the
     * marker layers with their pointer hit tests. Next comes the pointer or pin, and on top the
     * wait screen while a rebuild is pending. Because the hit tests run here, the read, info and
     * readm commands and the title follow whatever is under the pointer at each paint.
     */
    public void paint(Graphics g) {
        // The three read commands are removed here and re-added below only for a marker under the
        // pointer, so they vanish once the pointer leaves it.
        removeCommand(readm);
        removeCommand(info);
        removeCommand(read);

        Image xx = null;
        String str = "";

        // Clamps the origin to a 3570-pixel world. E.g. w=240 allows x from 0 to 3330, or to 3090
        // zoomed out, where the view spans two screens of world each way.
        if (x < 0) {
            x = 0;
        }
        if (x > 3570 - w) {
            x = 3570 - w;
        }

        if (y < 0) {
            y = 0;
        }
        if (y > 3570 - h) {
            y = 3570 - h;
        }
        if (zoom == -1 && x > 3570 - 2 * w) {
            x = 3570 - 2 * w;
        }
        if (zoom == -1 && y > 3570 - 2 * h) {
            y = 3570 - 2 * h;
        }
        g.drawImage(map, 0, 0, Graphics.LEFT | Graphics.TOP);
        // In pin mode (spin 1) only the map and the pin are drawn, so no marker, title or hit test
        // runs.
        if (spin == 0) {
            if (!status) {
                if (white) {
                    // reflocname must be allocated by loadref before the first paint with white
                    // set. The loop stops at the first unused slot.
                    for (int lp = 0; lp < reflocname.length && reflocname[lp] != null; lp++) {

                        int cordx = reflocx[lp];
                        int cordy = reflocy[lp];
                        // World to screen: at zoom -1 halve the point and subtract half the
                        // origin, at 0 subtract the origin, at 1 double the point and subtract
                        // twice the origin. E.g. a point at 1300 with x=1000 lands at 150, 300 or
                        // 600.
                        if (zoom == -1) {
                            cordx /= 2;
                            cordy /= 2;
                            cordx -= x / 2;
                            cordy -= y / 2;
                        }
                        if (zoom == 0) {
                            cordx -= x;
                            cordy -= y;
                        }
                        if (zoom == 1) {
                            cordx *= 2;
                            cordy *= 2;
                            cordx -= x * 2;
                            cordy -= y * 2;
                        }
                        g.setColor(255, 255, 255);
                        // Draws a 7-pixel white disc with a blue ring; the hit box reaches 4
                        // pixels each way from the point.
                        g.fillArc(cordx - 4, cordy - 4, 7, 7, 0, 360);
                        g.setColor(0, 162, 232);
                        g.drawArc(cordx - 4, cordy - 4, 7, 7, 0, 360);
                        if (cordx - 4 <= pointerx && cordx + 4 >= pointerx && cordy - 4 <= pointery &&
                                cordy + 4 >= pointery) {
                            title = reflocname[lp];
                        }
                    }
                }
                //saved and shared places
                if (blue) {
                    // Saved places start at slot 1, so slot 0 of AllVar.savedname is never drawn.
                    // The loop stops at the first empty name.
                    removeCommand(readm);
                    for (int lp = 1; lp < AllVar.savedname.length && AllVar.savedname[lp] != null; lp++) {
                        int cordx = AllVar.savedx[lp];
                        int cordy = AllVar.savedy[lp];
                        if (zoom == -1) {
                            cordx /= 2;
                            cordy /= 2;
                            cordx -= x / 2;
                            cordy -= y / 2;

                        }
                        if (zoom == 0) {
                            cordx -= x;
                            cordy -= y;
                        }
                        if (zoom == 1) {
                            cordx *= 2;
                            cordy *= 2;
                            cordx -= x * 2;
                            cordy -= y * 2;

                        }
                        // The icon is centred on the point.
                        g.drawImage(xfav, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        // The saved place's name becomes both the bar title and the text that the
                        // readm command shows.
                        if (cordx - 7 <= pointerx && cordx + 7 >= pointerx && cordy - 7 <= pointery &&
                                cordy + 7 >= pointery) {
                            title = AllVar.savedname[lp];
                            titlex = AllVar.savedname[lp];
                            addCommand(readm);
                        }
                    }

                    // sharedid collects, each led by '|', the ids of every shared post under the
                    // pointer during this paint. It is cleared here so it holds only this paint's
                    // hits.
                    AllVar.sharedid = "";
                    removeCommand(read);
                    // Shared posts also start at slot 1. The icon follows the category code: 1
                    // home, 2 work, 3 school, 4 now, 7 new, and any other value the other icon.
                    for (int lp = 1; lp < AllVar.sharename.length && AllVar.sharename[lp] != null; lp++) {
                        int cordx = AllVar.sharex[lp];
                        int cordy = AllVar.sharey[lp];
                        if (zoom == -1) {
                            cordx /= 2;
                            cordy /= 2;
                            cordx -= x / 2;
                            cordy -= y / 2;
                        }
                        if (zoom == 0) {
                            cordx -= x;
                            cordy -= y;
                        }
                        if (zoom == 1) {
                            cordx *= 2;
                            cordy *= 2;
                            cordx -= x * 2;
                            cordy -= y * 2;
                        }
                        if (AllVar.sharecat[lp] == 1) {
                            g.drawImage(xhome, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (AllVar.sharecat[lp] == 2) {
                            g.drawImage(xwork, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (AllVar.sharecat[lp] == 3) {
                            g.drawImage(xschool, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (AllVar.sharecat[lp] == 4) {
                            g.drawImage(xnow, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (AllVar.sharecat[lp] == 7) {
                            g.drawImage(xnew, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            g.drawImage(xother, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        // A post within 9 pixels of the pointer is drawn again with the large icon
                        // of its category. That resource is named with a 'b' before the small
                        // icon's file name, e.g. /bhome.png.
                        if (cordx - 9 <= pointerx && cordx + 9 >= pointerx && cordy - 9 <= pointery &&
                                cordy + 9 >= pointery) {
                            String bigicon = "";
                            if (AllVar.sharecat[lp] == 1) {
                                bigicon = "home.png";
                            } else if (AllVar.sharecat[lp] == 2) {
                                bigicon = "work.png";
                            } else if (AllVar.sharecat[lp] == 3) {
                                bigicon = "school.png";
                            } else if (AllVar.sharecat[lp] == 4) {
                                bigicon = "now.png";
                            } else if (AllVar.sharecat[lp] == 7) {
                                bigicon = "new.png";
                            } else {
                                bigicon = "other.png";
                            }
                            bigicon = "/b" + bigicon;
                            Image big = null;
                            try {
                                big = Image.createImage(bigicon);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            g.drawImage(big, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                            // Each hit appends '|' and its id, and the code takes ids.length - 1
                            // as the number of posts hit so far. Above one, the title reads e.g.
                            // "2 posts"; otherwise it shows this post's name.
                            AllVar.sharedid += "|" + AllVar.shareid[lp];
                            String[] ids = AllVar.split(AllVar.sharedid, "|");
                            if (ids.length - 1 > 1) {
                                title = (ids.length - 1) + " posts";
                            } else {
                                title = AllVar.sharename[lp];
                            }
                            // Removing before adding keeps read listed once, however many posts
                            // are hit.
                            removeCommand(read);
                            addCommand(read);
                        }
                    }
                }
                //message
                if (AllVar.messx != 0) {
                    int cordx = AllVar.messx;
                    int cordy = AllVar.messy;
                    if (zoom == -1) {
                        cordx /= 2;
                        cordy /= 2;
                        cordx -= x / 2;
                        cordy -= y / 2;

                    }
                    if (zoom == 0) {
                        cordx -= x;
                        cordy -= y;
                    }
                    if (zoom == 1) {
                        cordx *= 2;
                        cordy *= 2;
                        cordx -= x * 2;
                        cordy -= y * 2;

                    }
                    g.drawImage(xmess, cordx, cordy, Graphics.HCENTER | Graphics.VCENTER);
                    if (cordx - 4 <= pointerx && cordx + 4 >= pointerx && cordy - 4 <= pointery &&
                            cordy + 4 >= pointery) {
                        removeCommand(readm);
                        title = AllVar.messc;
                        titlex = AllVar.messc;
                        addCommand(readm);
                    }
                }

                //calculate places
                if (red) {
                    removeCommand(info);
                    place = "";
                    placeid = "";
                    bst = 0;
                    // Find and SearchName fill the slots from 0 up; the loop stops at the first
                    // unused one.
                    for (int lp = 0; lp < AllVar.arrlocid.length && AllVar.arrlocname[lp] != null; lp++) {
                        int cordx = AllVar.arrlocx[lp];
                        int cordy = AllVar.arrlocy[lp];

                        if (zoom == -1) {
                            cordx /= 2;
                            cordy /= 2;
                            cordx -= x / 2;
                            cordy -= y / 2;
                        }
                        if (zoom == 0) {
                            cordx -= x;
                            cordy -= y;
                        }
                        if (zoom == 1) {
                            cordx *= 2;
                            cordy *= 2;
                            cordx -= x * 2;
                            cordy -= y * 2;
                        }

                        g.setColor(255, 0, 78);
                        if (cordx - 6 <= pointerx && cordx + 6 >= pointerx && cordy - 6 <= pointery &&
                                cordy + 6 >= pointery) {
                            // place is set to the literal "" above, so this identity test holds
                            // until the first hit is stored; after that, names are joined with
                            // '|'.
                            if (place == "") {
                                place = AllVar.arrlocname[lp];
                            } else {
                                place += "|" + AllVar.arrlocname[lp];
                            }
                            if (placeid == "") {
                                placeid = String.valueOf(AllVar.arrlocid[lp]);
                            } else {
                                placeid += "|" + AllVar.arrlocid[lp];
                            }
                            // A result under the pointer is drawn as an 18-pixel square instead of
                            // 12 to mark it.
                            g.fillRect(cordx - 9, cordy - 9, 18, 18);
                        } else {
                            g.fillRect(cordx - 6, cordy - 6, 12, 12);
                        }

                    }

                    // AllVar.place and placeid are written only when a result is hit, so otherwise
                    // they keep the values of the previous hit for the info screen.
                    if (place != "") {
                        AllVar.placeid = placeid;
                        AllVar.place = place;
                        removeCommand(read);
                        addCommand(info);
                        String[] nms = AllVar.split(place, "|");
                        String nm = "";
                        // Several results under the pointer give a count title such as "3 places";
                        // a single one gives its name.
                        if (nms.length > 1) {
                            nm = nms.length + " places";
                        } else {
                            nm = nms[0];
                        }
                        title = nm;

                    }
                }


                // The bar is h/14 high at the top. title is cleared after drawing, so the next
                // paint shows a bar only if a marker is still under the pointer.
                if (title != "") {
                    g.setColor(255, 0, 0);
                    g.fillRect(0, 0, w, h / 14);
                    g.setColor(255, 255, 255);
                    Font fl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(fl);
                    g.drawString(title, 0, 0, Graphics.LEFT | Graphics.TOP);
                    title = "";
                }
            }

            // The pointer image is loaded on every paint and drawn with its top-left corner at the
            // pointer, so that corner is the point the hit tests use.
            str = "/pointer.png";
            try {
                xx = Image.createImage(str);

            } catch (IOException ex) {
                ex.printStackTrace();
            }


            g.drawImage(xx, pointerx, pointery, Graphics.LEFT | Graphics.TOP);
            // titlec is drawn at y 40 and then cleared, so the banner from key 5 or 0 lasts a
            // single paint. It is drawn even while a key is held.
            if (titlec != "") {
                g.setColor(51, 153, 255);
                g.fillRect(0, 40, w, h / 14);
                g.setColor(255, 255, 255);
                Font fl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(fl);
                g.drawString(titlec, 0, 40, Graphics.LEFT | Graphics.TOP);
                titlec = "";
            }
        } else {
            // In pin mode the pin is drawn with its bottom-left corner at the pointer, so it
            // stands on the chosen point.
            str = "/pin.png";
            try {
                xx = Image.createImage(str);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            g.drawImage(xx, pointerx, pointery, (Graphics.LEFT | Graphics.BOTTOM));
        }
        // While a rebuild is pending, a white screen with the wait image at its centre covers
        // everything.
        if (drawmap) {
            String strw = "/wait.png";

            Image xxw = null;

            g.setGrayScale(255);
            g.fillRect(0, 0, w, h);
            try {
                xxw = Image.createImage(strw);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            g.drawImage(xxw, getWidth() / 2, getHeight() / 2, (Graphics.HCENTER | Graphics.VCENTER));
        }
    }

    /**
     * Moves the pointer one itrv step. Axis 0 is horizontal and axis 1 vertical; com 1 means right
     * or up, and com 0 left or down. Past an edge the pointer jumps back instead, the origin
     * moves, and drawmap is set for run() to rebuild.
     */
    public void scroll(int axis, int com) {
        if (axis == 0) {
            if (com == 1) {

                // Horizontal scrolling starts only once the pointer is past the screen edge. The
                // pointer then jumps to 3w/4 and the origin moves w/4 right, plus a full w zoomed
                // out. E.g. with w=240, pointer 241 becomes 180 and x grows by 60.
                if (pointerx > w) {
                    pointerx = w - w / 4;

                    x += w / 4;
                    if (zoom == -1) {
                        x += w;
                    }
                    drawmap = true;
                } else {
                    pointerx += itrv;
                }

            }
            if (com == 0) {

                // Left works the same way: past 0 the pointer goes to w/4, and the origin moves
                // back w/4, plus w zoomed out.
                if (pointerx < 0) {
                    pointerx = w / 4;

                    x -= w / 4;
                    if (zoom == -1) {
                        x -= w;
                    }
                    drawmap = true;
                } else {
                    pointerx -= itrv;
                }
            }
        }

        if (axis == 1) {
            if (com == 1) {

                // Vertical scrolling uses a band h/8 from the edge instead. E.g. with h=320, a
                // pointer moving above 40 is put at 80, and y drops by 40.
                if (pointery < h / 8) {

                    pointery = h / 4;

                    y -= h / 8;


                    if (zoom == -1) {
                        y -= h;
                    }
                    drawmap = true;
                } else {
                    pointery -= itrv;
                }

            }
            if (com == 0) {

                // Below h - h/8 the pointer goes to h - h/4, and y grows by h/8, plus h zoomed
                // out.
                if (pointery > h - h / 8) {
                    pointery = h - h / 4;


                    y += h / 8;

                    if (zoom == -1) {
                        y += h;
                    }
                    drawmap = true;
                } else {
                    pointery += itrv;
                }
            }
        }
    }

    /**
     * Runs on a thread started by keyPressed until keyReleased clears status. Each pass steps the
     * pointer for every held direction and paints synchronously, then rebuilds the map if a scroll
     * moved the origin. The loop has no pause, so it repeats as fast as painting allows.
     */
    public void run() {
        while (status) {
            if (up == 1) {
                scroll(1, 1);
                repaint();
                serviceRepaints();
            }

            if (down == 1) {
                scroll(1, 0);
                repaint();
                serviceRepaints();
            }

            if (left == 1) {
                scroll(0, 0);
                repaint();
                serviceRepaints();
            }

            if (right == 1) {
                scroll(0, 1);
                repaint();
                serviceRepaints();
            }

            // drawmap() runs on this thread, and the flag stays set until it finishes, so any
            // paint in the meantime shows the wait screen.
            if (drawmap) {
                drawmap();
                drawmap = false;
                repaint();
            }
        }
    }

    /**
     * Ends the run() loop, rebuilds the map after origin moves and zoom changes, and clears the
     * direction of the released key.
     */
    protected void keyReleased(int keyCode) {
        // Clearing status also lets the next paint draw markers again.
        status = false;
        if (keyCode == KEY_NUM1 || keyCode == KEY_NUM2 || keyCode == KEY_NUM3 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM7 || keyCode == KEY_NUM8 || keyCode == KEY_NUM9) {
            // The keys '1' to '9' except '5' already moved the origin in keyPressed. The map is
            // rebuilt only on release.
            drawmap = true;
            // The paint runs with the flag set, so the wait screen is shown first. serviceRepaints
            // puts it on screen before the slow drawmap() blocks this thread.
            repaint();
            serviceRepaints();
            drawmap();
            drawmap = false;
        }
        if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
            if (keyCode == KEY_STAR) //zoom out
            {
                // Zooming out keeps the view centre. At zoom -1 the centre is x + w rather than x
                // + w/2, so the origin moves back w/2. From 1 to 0 the centre goes from x + w/4 to
                // x + w/2, so it moves back w/4.
                zoom--;
                if (zoom == -1) {
                    x -= w / 2;
                    y -= h / 2;
                    // Entering zoom -1 from pin mode leaves pin mode.
                    if (spin == 1) {
                        resetcommands();
                    }
                }
                if (zoom == 0) {
                    x -= w / 4;
                    y -= h / 4;
                }
                // At -1 already, the decrement is undone. Neither branch above ran, so the origin
                // and the map stay as they were.
                if (zoom < -1) {
                    zoom = -1;
                } else {
                    drawmap = true;
                    repaint();
                    serviceRepaints();
                    drawmap();
                    drawmap = false;
                }
            }
            if (keyCode == KEY_POUND)  //zoom in
            {
                zoom++;
                if (zoom == 0) {
                    // From -1, the world point under the pointer is x + 2·pointerx. The new origin
                    // centres that point, and the pointer moves to the centre. E.g. with w=240,
                    // x=1000 and pointerx=50, x becomes 1000 + 100 - 120 = 980, whose centre 980 +
                    // 120 is 1100.
                    x = x + pointerx * 2 - w / 2;
                    y = y + pointery * 2 - h / 2;
                    pointerx = w / 2;
                    pointery = h / 2;
                }
                if (zoom == 1) {
                    // From 0, the point under the pointer is x + pointerx, and the zoom 1 view
                    // centre is x + w/4. E.g. with w=240, x=1000 and pointerx=200, x becomes 1140,
                    // and 1140 + 60 is 1200.
                    x = x + pointerx - w / 4;
                    y = y + pointery - h / 4;
                    pointerx = w / 2;
                    pointery = h / 2;
                }
                // At 1 already, the increment is undone and nothing moves.
                if (zoom > 1) {
                    zoom = 1;
                } else {
                    drawmap = true;
                    repaint();
                    serviceRepaints();
                    drawmap();
                    drawmap = false;
                }
            }
        }

        repaint();
        // The released key's game action clears its direction flag, so a later run() thread won't
        // step that way.
        int gameAction = this.getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                up = 0;
                break;
            case DOWN:
                down = 0;
                break;
            case RIGHT:
                right = 0;
                break;
            case LEFT:
                left = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Starts a run() thread and sets a direction for every key except 2, 4, 6 and 8. It then moves
     * the origin for keys 1 to 9 and handles keys 5 and 0; the map itself is rebuilt in
     * keyReleased.
     */
    protected void keyPressed(int keycode) {

        // Keys 2, 4, 6 and 8 don't set status, so they start no thread, and paint keeps drawing
        // markers while they are held.
        if (!(keycode == KEY_NUM2 || keycode == KEY_NUM4 || keycode == KEY_NUM6 || keycode == KEY_NUM8)) {
            status = true;
            // A new thread starts on each such press, and it lives until the release clears
            // status.
            Thread t = new Thread(this);
            t.start();
            int gameAction = this.getGameAction(keycode);
            switch (gameAction) {
                case UP:
                    up = 1;
                    break;
                case DOWN:
                    down = 1;
                    break;
                case RIGHT:
                    right = 1;
                    break;
                case LEFT:
                    left = 1;
                    break;
                default:
                    break;
            }
        }
        // The step, in world pixels, is a quarter screen at zoom 0 and 1 and a full screen width
        // or height at zoom -1. E.g. with w=240, key 6 adds 60 to x: 60 screen pixels at zoom 0,
        // 120 at zoom 1, and at zoom -1 the step is 240 world pixels, shown as 120.
        int itrh = h / 4;
        int itrw = w / 4;
        if (zoom == -1) {
            itrh = h;
            itrw = w;
        }
        // Keys 1, 3, 7 and 9 move both axes at once.
        switch (keycode) {
            case KEY_NUM1:
                y -= itrh;
                x -= itrw;
                break;
            case KEY_NUM2:
                y -= itrh;
                break;
            case KEY_NUM3:
                y -= itrh;
                x += itrw;
                break;
            case KEY_NUM4:
                x -= itrw;
                break;
            case KEY_NUM6:
                x += itrw;
                break;
            case KEY_NUM7:
                y += itrh;
                x -= itrw;
                break;
            case KEY_NUM8:
                y += itrh;
                break;
            case KEY_NUM9:
                y += itrh;
                x += itrw;
                break;

            default:
                break;
        }
        // Key 5 switches the pointer step between 1 and 3 pixels and announces the change through
        // titlec.
        if (keycode == KEY_NUM5) {
            if (itrv == 1) {
                itrv = 3;
                titlec = "Pointer speed: Fast";
            } else {
                itrv = 1;
                titlec = "Pointer speed: Normal";
            }
        }
        // Key 0 steps through four views: all shown, then search results hidden, then saved and
        // shared places hidden too, then reference locations hidden too, then all again. With any
        // other combination of the three flags, no branch matches and the key does nothing.
        if (keycode == KEY_NUM0) {
            if (red && white && blue) {
                red = false;
                titlec = "View 1: Hide Point of Interest/POI";
            } else if (!red && white && blue) {
                blue = false;
                titlec = "View 2: Hide Shared/Saved places";
            } else if (!red && white && !blue) {
                white = false;
                titlec = "View 3: Hide All";
            } else if (!red && !white && !blue) {
                red = true;
                white = true;
                blue = true;
                titlec = "Show All";
            }
        }
    }

    /**
     * The parameters hide the origin fields, so this stores only where the touch began.
     */
    protected void pointerPressed(int x, int y) {
        xp = x;
        yp = y;
    }

    /**
     * Moves the origin against the drag so the map follows the finger, in world pixels at every
     * zoom; e.g. dragging from x 100 to 130 takes 30 off x. The map is rebuilt on each drag event,
     * and the stored position moves on.
     */
    protected void pointerDragged(int xd, int yd) {
        y -= (yd - yp);
        x -= (xd - xp);

        drawmap();
        repaint();
        xp = xd;
        yp = yd;
    }

    /**
     * Reads the reference locations into fresh 1000-slot arrays, replacing any earlier ones. The
     * stream is split into '|'-separated fields and '\n'-ended records, skipping '\r'. Field 2
     * gives y and field 3 gives x, both parsed as decimals and truncated, and field 4 gives the
     * name. Only records whose field 1 is one of the listed values are kept.
     */
    public void loadref() {
        reflocx = new int[1000];
        reflocy = new int[1000];
        reflocname = new String[1000];
        int field = 0;
        int tempx = 0;
        int tempy = 0;
        boolean found = false;

        // A name without a leading slash is resolved relative to this class's package.
        InputStream is = this.getClass().getResourceAsStream("locationsencr.txt");

        StringBuffer text = new StringBuffer();
        int lchars = 0;
        // Any error, such as a missing resource or a 1001st match, ends reading; the rows stored
        // so far stay, and the error is dropped.
        try {
            int i = 0;
            // Each byte becomes one char, so the text is taken byte for byte with no charset
            // decoding.
            while ((lchars = is.read()) != -1) {
                if (lchars != '\r') {
                    if (lchars != '|' && lchars != '\n') {
                        text.append((char) lchars);
                    } else {

                        // A field is handled when the separator that ends it is read, while field
                        // still holds its index. field moves on only afterwards.
                        if (field == 1) {
                            // found marks a record whose field 1 is in the list; storing field 4
                            // consumes it and resets it.
                            if (text.toString().equals("83") ||
                                    text.toString().equals("82") ||
                                    text.toString().equals("31") ||
                                    text.toString().equals("52") ||
                                    text.toString().equals("61") ||
                                    text.toString().equals("73") ||
                                    text.toString().equals("81")) {
                                found = true;
                            }
                        }

                        if (field == 2) {
                            // The cast drops the fraction, so e.g. 812.7 becomes 812.
                            tempy = (int) Double.parseDouble(text.toString());
                        }
                        if (field == 3) {
                            tempx = (int) Double.parseDouble(text.toString());
                        }
                        if (field == 4) {
                            if (found) {
                                reflocy[i] = tempy;
                                reflocx[i] = tempx;
                                reflocname[i] = text.toString();
                                i++;
                                found = false;
                            }
                        }
                        // A field is handled only on a separator, so a last field at the end of
                        // the stream, not followed by '|' or '\n', is never stored.
                        if (lchars == '|') {
                            field++;
                        }
                        if (lchars == '\n') {
                            field = 0;
                        }
                        text.delete(0, text.length());
                    }

                }
            }

        } catch (Exception ex) {
        } finally {
            // The close is guarded the same way, so a null stream fails silently here too.
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Leaves pin mode and swaps its seven commands back for Menu and Select. Adding a command that
     * is already shown has no effect, so calling this in normal mode changes nothing.
     */
    public void resetcommands() {
        spinx = 0;
        spin = 0;
        removeCommand(setmy);
        removeCommand(setdest);
        removeCommand(save);
        removeCommand(send);
        removeCommand(clear);
        removeCommand(share);
        removeCommand(submit);
        addCommand(find);
        addCommand(select);

    }

    /**
     * Handles commands from the canvas and from the save and about screens, whose listener is set
     * to this.
     */
    public void commandAction(Command c, Displayable d) {
        // The origin and pointer are stored in AllVar before any handler runs. This serves the
        // screens opened below and start(), which reads the origin back.
        AllVar.curlocx = x;
        AllVar.curlocy = y;
        AllVar.pointerx = pointerx;
        AllVar.pointery = pointery;

        // At zoom 1 the pointer is halved into world pixels from the origin; e.g. screen position
        // 200 becomes 100.
        if (zoom == 1) {
            AllVar.pointerx = pointerx / 2;
            AllVar.pointery = pointery / 2;
        }



        if (c == find) {
            midlet.tofind();
        }

        if (c == info) {
            midlet.toinfo();
        }
        if (c == read) {

            midlet.toread();
        }
        // Select first returns from zoom -1 to zoom 0 centred on the pointer, as the # key does.
        // It then enters pin mode, where markers are hidden and the place commands replace Menu,
        // Select and the read commands.
        if (c == select) {
            if (zoom == -1) {
                x = x + pointerx * 2 - w / 2;
                y = y + pointery * 2 - h / 2;
                pointerx = w / 2;
                pointery = h / 2;
                zoom = 0;
                drawmap();
                repaint();
            }
            spin = 1;
            spinx = 1;
            removeCommand(find);
            removeCommand(select);
            removeCommand(info);
            removeCommand(read);
            removeCommand(readm);
            addCommand(save);
            addCommand(send);
            addCommand(share);
            addCommand(submit);
            addCommand(clear);
            addCommand(setmy);
            addCommand(setdest);
            repaint();
        }
        // Clear leaves pin mode. start() reads back the origin stored above, so the view doesn't
        // move.
        if (c == clear) {
            start();
        }
        // The point passed is x + width/2, y + height/2: the world point at the screen centre at
        // zoom 0 scale, whatever the pointer position.
        if (c == setmy) {
            AllVar.setmyloc(x + AllVar.width / 2, y + AllVar.height / 2);
            start();
            resetcommands();

        }
        if (c == setdest) {
            AllVar.setmydes(x + AllVar.width / 2, y + AllVar.height / 2);
            start();
            resetcommands();
        }
        // Save shows a cleared text field whose Save and Back commands come back to this listener
        // as saveit and backhere.
        if (c == save) {
            saveform.txtfield.setString("");
            saveform.txtfield.addCommand(saveit);
            saveform.txtfield.addCommand(backhere);
            saveform.txtfield.setCommandListener(this);
            midlet.display.setCurrent(saveform.txtfield);
        }
        // saveform.saveit() handles the entered name, and the map then returns in normal mode.
        if (c == saveit) {
            saveform.saveit();
            start();
            resetcommands();
            midlet.display.setCurrent(this);
        }
        if (c == share) {
            midlet.share.share();
        }
        // Back from the save field or the about form returns to the map without saving.
        if (c == backhere) {
            start();
            resetcommands();
            midlet.display.setCurrent(this);
        }
        if (c == send) {
            midlet.sendform();

        }
        // readm shows titlex, the saved place's name or the message text, alone on the shared
        // about form. That form's Back commands from midlet.maploc and midlet.findform are
        // removed, this canvas's backhere is added, and its listener becomes this.
        if (c == readm) {
            midlet.about.formx.deleteAll();
            midlet.about.formx.removeCommand(midlet.maploc.backhere);
            midlet.about.formx.removeCommand(midlet.findform.backtofind);
            midlet.about.formx.setTitle("Karta");
            midlet.about.desc.setText(titlex);
            midlet.about.formx.append(midlet.about.desc);
            midlet.about.formx.addCommand(backhere);
            midlet.about.formx.setCommandListener(this);
            midlet.display.setCurrent(midlet.about.formx);
        }
        if (c == submit) {
            midlet.share.submit();
        }
    }
}
