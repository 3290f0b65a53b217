/*
 * Shows a logo centred on a white full-screen canvas, then hands control to the main location
 * canvas. start runs run on a new thread, which paints the logo, waits three seconds, starts
 * midlet.maploc and makes it the current display, then waits one more second and calls
 * midlet.check.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Canvas implements Runnable {

    Image logo = null;
    boolean status;
    String slogo = "/logo.png";
    
    private Karta midlet;
    public Splash(Karta midlet){
        this.midlet = midlet;
        try {//static image
            // If the image cannot be loaded, logo stays null.
            logo = Image.createImage(slogo);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    public void start() {
        status=true;//thread start
        Thread t = new Thread(this);
        t.start();
        
    }
    public void paint(Graphics g){
       setFullScreenMode(true);//fullscreen

       // Gray level 255 is white.
       g.setGrayScale(255);
       g.fillRect(0,0,getWidth(),getHeight()); //basic bg

       g.drawImage(logo,getWidth()/2,getHeight()/2,Graphics.HCENTER | Graphics.VCENTER);//center
    }

    public void run(){
        repaint();//draw logo
        serviceRepaints();//paint now, before waiting

        try {//wait three seconds
            Thread.sleep(3000);
        }catch (InterruptedException ex) {
                ex.printStackTrace();
        }

        // maploc is started before it is shown.
        midlet.maploc.start();
        midlet.display.setCurrent(midlet.maploc);//show main location canvas

        try {//wait 
            Thread.sleep(1000);
        }catch (InterruptedException ex) {
                ex.printStackTrace();
        }

        midlet.check();
        
    }

}
