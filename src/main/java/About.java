/*
 * Holds a Help Form and a small, plain, proportional StringItem that Find's Help handler fills
 * with text and shows.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class About {

    public Form formx = new Form("Help");
    StringItem desc = new StringItem("", "");

    public About() {

        Font fl = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        desc.setFont(fl);
    }
}
