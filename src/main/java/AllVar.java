/*
 * Keeps the program's shared state in static fields: screen and pointer values, the current,
 * my-location and destination coordinates, parallel arrays for nearest, saved and shared places,
 * and strings for place ids and names. Other classes write these through the setters or directly
 * and read them back, and Info splits placeid, place and sharedid with split. Until a reset method
 * or setloc runs, every array except arrlocname is null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class AllVar {
    public static int width;
    public static int height;
    public static int smax;
    public static int sdel;
    //pointer location variables
    public static int pointerx;
    public static int pointery;
    public static int trial;
    //shared & saved vars
    public static int[] savedx;
    public static int[] savedy;
    public static int[] savedid;
    public static String[] savedname;
    public static int[] sharex;
    public static int[] sharey;
    public static int[] shareid;
    public static int[] sharecat;
    public static String[] sharename;
    public static int messx = 0;
    public static int messy = 0;

    //array of nearest places
    public static int[] arrlocx;
    public static int[] arrlocy;
    public static int[] arrlocid;
    //current users location
    public static int curlocx = 0;
    public static int curlocy = 0;
    //current my location
    public static int mylocx = 0;
    public static int mylocy = 0;
    //current my destination
    public static int mydesx = 0;
    public static int mydesy = 0;
    public static String[] arrlocname = new String[1000];
    public static String placeid; //id of nearest places
    public static String place; //names of nearest places
    public static String cellid;
    public static String lac;
    public static String imsi;
    public static String mcc;
    public static String mnc;
    public static String imei;
    public static String sharedid;
    public static String messc;
    public static String email = "";
    public static String passcode;
    public static String buy = "try";
    public Command back = new Command("Back", Command.BACK, 0);

    /**
     * Each construction overwrites the static my-location and destination with the defaults
     * (130,200) and (136,220), discarding earlier setmyloc or setmydes values.
     */
    AllVar() {
        mylocx = 130;
        mylocy = 200;

        mydesx = 136;
        mydesy = 220;
    }

    static void reset() //reset arrays and variables
    {
        // Fresh arrays zero every coordinate and id and null every name, and they cap one search
        // at 3000 places.
        arrlocx = new int[3000];
        arrlocy = new int[3000];
        arrlocid = new int[3000];
        arrlocname = new String[3000];
    }

    static void resetsaved() //reset arrays and variables
    {
        // Capacity 100. Find lists from slot 1 and stops at the first null name, so slot 0 is
        // never listed.
        savedid = new int[100];
        savedx = new int[100];
        savedy = new int[100];
        savedname = new String[100];
    }

    static void resetshared() //reset arrays and variables
    {
        sharex = new int[1000];
        sharey = new int[1000];
        shareid = new int[1000];
        sharename = new String[1000];
        sharecat = new int[1000];
    }

    /**
     * Splits on each literal occurrence of separator, with no regex. Adjacent or trailing
     * separators give empty strings: split("a||b|", "|") yields "a", "", "b", "". The result
     * always has at least one element, "" for empty input. Each piece is also printed to standard
     * output.
     */
    static String[] split(String original, String separator) {
        Vector nodes = new Vector();
        // Parse nodes into vector
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        // Get the last node
        nodes.addElement(original);

        // Create splitted string array
        String[] result = new String[nodes.size()];


        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);

                System.out.println(result[loop]);
            }
        }

        return result;
    }

    /**
     * Replaces only space, carriage return and line feed with %20. Every other character is copied
     * unchanged, so "a b\n" becomes "a%20b%20".
     */
    public static String urlencode(String sUrl)
    {
        StringBuffer urlOK = new StringBuffer();
        final int SIZE = sUrl.length();

        for (int i = 0; i < SIZE; i++) {
            char ch = sUrl.charAt(i);

            switch (ch) {
                case ' ':
                    urlOK.append("%20");
                    break;
                case '\r':
                    urlOK.append("%20");
                    break;
                case '\n':
                    urlOK.append("%20");
                    break;
                default:
                    urlOK.append(ch);
                    break;
            }
        }
        return (urlOK.toString());
    }

    /**
     * Stores the caller's array references, so the caller's later writes to those arrays show
     * through here.
     */
    static void setloc(int[] arrx, int[] arry, int[] arrid, String[] arrname) {
        arrlocx = arrx;
        arrlocy = arry;
        arrlocid = arrid;
        arrlocname = arrname;
    }

    static void setcur(int x, int y) {
        curlocx = x;
        curlocy = y;
    }

    static void setmyloc(int x, int y) {
        mylocx = x;
        mylocy = y;
    }

    static void setmydes(int x, int y) {
        mydesx = x;
        mydesy = y;
    }
}
