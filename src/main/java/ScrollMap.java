/*
 * A GameCanvas animates the map from offset (x0,y0) to (x1,y1), which Karta sets before calling
 * start(). The started thread steps one pixel at a time along a Bresenham line, repaints every 25
 * steps, and at the end passes the final offset to Karta.setmap. render draws the visible area
 * from 398-pixel PNG tiles named by row and column index, then a small cross at the screen centre.
 * The Skip command stops the walk and jumps straight to the target.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class ScrollMap extends GameCanvas implements Runnable,CommandListener
{
    /**
     * Cleared by stop(). The walk checks it once per step, so stopping takes effect at the next
     * step.
     */
    boolean status;
    int x0, y0; 
    int x1, y1;
    
    int w = getWidth();
    int h = getHeight();

    double xcor=38.753, ycor=9.0118;
    int x = (int)((xcor-38.7448)/0.000085571)+1357;
    int y = (int)((ycor-9.0125)/-0.00008604)+1313;

    private Karta midlet;
    public Command skip;

    public ScrollMap(Karta midlet)
    {
        super(true);
        this.midlet = midlet;
        // Shifting by half the screen makes the fixed start point the screen centre instead of the
        // top-left corner.
        x-=(w/2);
        y-=(h/2);
        skip = new Command("Skip", Command.OK, 0);
        addCommand(skip);
        setCommandListener(this);
    }

    
    public void start()
    {
        status = true;
        Thread t = new Thread(this);
        t.start();
    }
    
    public void stop() { status = false; } 
    
    /**
     * The offset is first clamped to 0..3570 minus the screen size. Tile index and offset come
     * from repeated subtraction capped at 30 tiles: x 900 becomes 502 and then 104, giving column
     * 2 drawn at -104. The file name joins row then column with no separator, so row 2 column 3 is
     * "/addis_ababa_23.png".
     */
    public void render(Graphics g)
    {
        if (x < 0) {x = 0;}
        if (x > 3570 - w) {x = 3570 - w;}
        if (y < 0) {y = 0;}
        if (y > 3570 - h) {y = 3570 - h;}

        // map is split into 398px tiles; find the tile index and offset
        int xcur=x;int xt=0;
        for(xt=0;xt<30&&xcur>=398;xt++){xcur-=398;}
        int xlef = -xcur;
        int xind = xt;

        int ycur=y;int yt=0;
        for(yt=0;yt<30&&ycur>=398;yt++){ycur-=398;}
        int ylef = -ycur;
        int yind = yt;

        Image xx=null;
        String str="";

        str = "/" + "addis_ababa_" + yind + xind +".png";
        try
        {
            xx = Image.createImage(str);
        }catch(IOException ex) {ex.printStackTrace();}
        g.drawImage(xx, xlef, ylef, Graphics.LEFT | Graphics.TOP);

        // More rows are drawn downward while the next tile's top edge is still within the screen
        // height.
        if((h-(398+ylef))>0)
        {
            int tyclef;
            int tyind = yind;
            int tycount;
            for(tyclef=398+ylef,tycount=0;tycount<30&&(h-tyclef)>=0;tyclef+=398,tycount++)
            {
                tyind++;
                str = "/" + "addis_ababa_" + tyind + xind +".png";
                try
                {
                    xx = Image.createImage(str);
                }catch(IOException ex) {ex.printStackTrace();}
                g.drawImage(xx, xlef, tyclef, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Each further column also draws its rows below. xind is advanced in place, which is
        // harmless because it is recomputed on every call.
        if((w-(398+xlef))>0)
        {
            int clef;
            int ccount;
            for(clef=398+xlef,ccount=0;ccount<30&&(w-clef)>=0;clef+=398,ccount++)
            {
                xind++;
                str = "/" + "addis_ababa_" + yind + xind +".png";
                try
                {
                    xx = Image.createImage(str);
                }catch(IOException ex) {ex.printStackTrace();}
                g.drawImage(xx, clef, ylef, Graphics.LEFT | Graphics.TOP);

                if((h-(398+ylef))>0)
                {
                    int tyind = yind;
                    int tyclef;
                    int tycount;
                    for(tyclef=398+ylef,tycount=0;tycount<30&&(h-tyclef)>=0;tyclef+=398,tycount++)
                    {
                        tyind++;
                        str = "/" + "addis_ababa_" + tyind + xind +".png";
                        try
                        {
                            xx = Image.createImage(str);
                        }catch(IOException ex) {ex.printStackTrace();}
                        g.drawImage(xx, clef, tyclef, Graphics.LEFT | Graphics.TOP);
                    }
                }
                
            }
        }

        g.setGrayScale(0);
        g.drawLine(w/2,(h/2)-3, w/2, (h/2)+3);
        g.drawLine((w/2)-3,h/2, (w/2)+3, h/2);

    }

    
    /**
     * x0,y0 move in place, so when the walk ends they equal the target, and x,y follow them for
     * render. On arrival the zoom and pointer are reset to the centre before setmap. If status is
     * cleared first, the loop ends without calling setmap.
     */
    public void run()
    {
        Graphics g = getGraphics();
        int i=0;
        // Bresenham line walk from (x0,y0) to (x1,y1), redrawing every 25 steps
        int dx =  Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy =  Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1; 
        int err = dx-dy, e2;  
               
       while (status)
       {
           x = x0; y=y0;
           if(i==25){render(g);flushGraphics();i=0;}
           i++;
           if (x0==x1 && y0==y1) 
           {
               midlet.maploc.zoom = 0;midlet.maploc.pointerx=(AllVar.width)/2;
               midlet.maploc.pointery=(AllVar.height)/2;
               midlet.setmap(x0,y0);
               break;
           }
           // Example with dx 3, dy 1: err starts at 2, the first step moves only x (err 1), and
           // the second moves x and y (err 3).
           e2 = 2*err;
           if (e2 > -dy) { err -= dy; x0 += sx; }
           if (e2 <  dx) { err += dx; y0 += sy; }
        }
    } 
    
    /**
     * Stops the walk and goes straight to the target with the same zoom and pointer reset as a
     * completed scroll.
     */
    public void commandAction(Command c, Displayable d)
    {
        if(c==skip)
        {
            stop();
            midlet.maploc.zoom = 0;midlet.maploc.pointerx=(AllVar.width)/2;
            midlet.maploc.pointery=(AllVar.height)/2;
            midlet.setmap(x1,y1);
        }
    }   
   
}
