/*
 * The MIDlet ties the app's screens together: it holds one instance of each and switches the
 * Display among them. On start it clears the shared AllVar state, loads the shared entries, saved
 * points and profile, shows the splash, and opens a server SMS connection on port 52782 whose
 * listener hands each incoming message to a reader thread. check() chooses between the map and the
 * try/buy alert from the stored trial state. buy() and send() both close the listening connection,
 * open a client connection to send, then reopen the listener. Incoming "kartasms" payloads offer a
 * jump to the sent point, and "kartaads" payloads store a shared entry and scroll to it.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Karta extends MIDlet implements CommandListener,Runnable,MessageListener
{
    public Display display;
    MapG maploc;
    Splash splash;
    ScrollMap scroll;
    Find findform;
    Info infoform;
    SearchName nameform;
    Share share;
    final AllVar var = new AllVar();
    final Save saveform = new Save();
    final About about = new About();

    /**
     * Reader thread slot: notifyIncomingMessage starts a reader only while this is null, and run,
     * buy, send and destroyApp set it back to null.
     */
    Thread thread;
    String[] connections;
    /**
     * The one message connection field, which at different times holds the server listener on port
     * 52782 or a short-lived client connection used for sending.
     */
    MessageConnection smsconn;
    Message msg;
    String senderAddress;
    /**
     * A single Alert reused for the try/buy offer, send results and received messages, so its
     * title, text and commands are rewritten before each showing.
     */
    Alert content = new Alert("SMS Receive");
    Form formx = new Form("Send");   

    TextField txtfield = new TextField("Phone Number:", "", 20, TextField.PHONENUMBER);
    TextField txtbox = new TextField("Attach Message:", "", 100, TextField.ANY);

    Command backtomap = new Command("Cancel", Command.BACK, 0);
    Command sendb = new Command("Send", Command.OK, 0);
    Command read = new Command("Show", Command.OK, 0);
    Command exit = new Command("Exit",Command.BACK, 0);
    Command tryit = new Command("Try",Command.OK, 0);
    Command buy = new Command("Buy",Command.OK, 0);

    /**
     * Each screen receives this midlet so it can call back into it; Save and About are already
     * built by their field initialisers before this body runs.
     */
    public Karta()
    {
        display = Display.getDisplay(this);
        findform = new Find(this);
        infoform = new Info(this);
        share = new Share(this);
        maploc = new MapG(this);
        nameform = new SearchName(this);
        scroll = new ScrollMap(this);
        splash = new Splash(this);
    }


    /**
     * The resets come before the loads so stored data lands in cleared state. startApp can run
     * again after a pause, and the null check on smsconn stops a second call from opening another
     * listener.
     */
    public void startApp() {

        AllVar.reset();
        AllVar.resetsaved();
        
        share.loadshare();
        saveform.load();
        saveform.loadprof();
        maploc.loadref();
        maploc.setlocs();

        splash.start();
        display.setCurrent(splash);
        
        // With an infinite timeout the alert stays up until one of its commands is chosen.
        content.setTimeout(Alert.FOREVER);
        // listen for incoming location messages
        String smsConnection = "sms://:52782";
        if (smsconn == null)
        {
            try
            {
                smsconn = (MessageConnection)Connector.open(smsConnection);
                smsconn.setMessageListener(this);
            }catch (IOException ioe) {ioe.printStackTrace();}
        }
        
    }

    /**
     * No registered push connection is treated as a first run, which sets the state to "try" with
     * zero trials and saves it. In "try" mode each call with trials left spends one and opens the
     * map, and at zero the offer alert appears. Example: after buy("try") sets 5, the next five
     * calls open the map and the sixth shows the alert. Any other buy value opens the map
     * directly.
     */
    public void check()
    {
        connections = PushRegistry.listConnections(false);
         if(connections==null || connections.length<=0)
         {
             AllVar.buy="try";
             AllVar.trial=0;
             saveform.saveprof();
         }
        if(AllVar.buy.equals("try"))
        {
            if(AllVar.trial<1)
            {
                content.setString("Try : 2.00 birr        Buy : 8.00 birr     Please, Select yes to the next dialogs. Thankyou");
                content.addCommand(exit);
                content.addCommand(tryit);
                content.addCommand(buy);
                content.setTitle("KARTA");
                content.setCommandListener(this);
                display.setCurrent(content);
            }else
            {
                AllVar.trial--;
                saveform.saveprof();
                maploc.start();
                display.setCurrent(maploc);
            }
        }else
        {
            maploc.start();
            display.setCurrent(maploc);
        }
    }

    public void pauseApp() {
    }

    /**
     * Saving the profile here keeps the map offset and trial count for the next start.
     */
    public void destroyApp(boolean unconditional) 
    {
	saveform.saveprof();
	thread = null;
	if (smsconn != null) {
            try {smsconn.close();} catch (IOException ioe) {}
        }
    }

    public void back()
    {
        maploc.start();
        display.setCurrent(maploc);
    }

    /**
     * Turns the target point into the top-left offset that centres it on screen: with width 240
     * and x 1000, x1 becomes 880. The scroll starts from the current offset, and ScrollMap calls
     * setmap when it arrives.
     */
    public void taketo(int x, int y)
    {
        scroll.x1 = x - AllVar.width/2;
        scroll.y1 = y - AllVar.height/2;
        scroll.x0 = AllVar.curlocx;
        scroll.y0 = AllVar.curlocy;
        scroll.start();
        display.setCurrent(scroll);
    }

    public void setmap(int x, int y)
    {
        AllVar.curlocx = x;
        AllVar.curlocy = y;
        maploc.start();
        maploc.drawmap();
        display.setCurrent(maploc);
        maploc.start();
    }

    /**
     * Resets the menu to its first entry each time it is opened.
     */
    public void tofind()
    {
        findform.mmenu.setSelectedIndex(0,true);
        display.setCurrent(findform.mmenu);
    }

    public void toinfo()
    {
        infoform.showinfo();
        display.setCurrent(infoform.formx);
    }

    public void toread()
    {
        infoform.showread();
        display.setCurrent(infoform.formx);
    }


    /**
     * First makes sure the listening port is registered with PushRegistry for this class, with
     * filter "*" accepting any sender. It then sends the try or buy text to the fixed address.
     * "try" sends once and grants 5 trials, and "buy" sends the same message four times and
     * records the purchase. Any other cmd sends nothing, so sent stays false and the app saves and
     * exits.
     */
    public void buy(String cmd)
    {
        boolean sent = false;
        String smsConnection = "sms://:52782";
        String midletClassName = getClass().getName();
        String filter = "*";
        connections = PushRegistry.listConnections(false);
        if(connections==null || connections.length<=0)
        {
            connections = PushRegistry.listConnections(true);
            try
            {
                PushRegistry.registerConnection(smsConnection, midletClassName, filter);
            }
            catch (IOException ex) {ex.printStackTrace();}
            catch (ClassNotFoundException ex) {ex.printStackTrace();}
            catch (SecurityException ex) {ex.printStackTrace();}
        }
        // The listener must be closed because smsconn is reused for the client connection.
        if (smsconn != null)
        {
            try {smsconn.close();}
            catch (IOException ioe) {}
        }
        String address="sms://8804:0";

        try
        {
            smsconn = (MessageConnection)Connector.open(address);
            TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
            if(cmd.equals("try"))
            {
                String xx = "karta try";
                txtmessage.setPayloadText(xx);
                smsconn.send(txtmessage);
                sent=true;
                AllVar.buy="try";
                AllVar.trial = 5;
                saveform.saveprof();
            }
            if(cmd.equals("buy"))
            {
                String xx = "karta buy";
                txtmessage.setPayloadText(xx);
                smsconn.send(txtmessage);
                smsconn.send(txtmessage);
                smsconn.send(txtmessage);
                smsconn.send(txtmessage);
                sent=true;
                AllVar.buy="buy";
                saveform.saveprof();
            }
        }
	catch (IOException ex)
        {sent=false;ex.printStackTrace();}
	catch(SecurityException ex)
        {sent=false;ex.printStackTrace();}

        // On failure the profile is saved and the MIDlet asks to end, yet the reconnect code below
        // still runs.
        if(sent)
        {
            maploc.start();
            display.setCurrent(maploc);
        }else
        {
            saveform.saveprof();
            notifyDestroyed();
        }

        // Setting the field to null after closing means a failed reopen below leaves null rather
        // than a closed connection.
        if (smsconn != null) {
            try {
                smsconn.close();smsconn = null;
            } catch (IOException ioe) {}
        }

        // reopen the receiving connection
        smsConnection = "sms://:52782";
        try
        {
            smsconn = (MessageConnection)Connector.open(smsConnection);
            smsconn.setMessageListener(this);
        }catch (IOException ioe) {ioe.printStackTrace();}

        thread = null;
    }
    
   
    /**
     * Sends the pointer's point as "kartasms|x|y|text" to port 52782 of the entered number, the
     * same port every copy listens on, so run() on the receiving side can parse it. Afterwards it
     * reopens the listener and shows the result alert before returning to the map.
     */
    public void send()
    {
        boolean send = false;

        if (smsconn != null) {
            try {
                smsconn.close();
            } catch (IOException ioe) {}
        }
       String address="sms://" + txtfield.getString() + ":52782";

        try
        {
            smsconn = (MessageConnection)Connector.open(address);
            TextMessage txtmessage = (TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
            // Map offset plus the pointer's on-screen position gives the absolute map point, e.g.
            // curlocx 880 + pointerx 120 = 1000. Only the text's part before its first '|' reaches
            // the receiver's fourth field.
            String xx = "kartasms|" + (AllVar.curlocx+AllVar.pointerx) + "|" + (AllVar.curlocy+AllVar.pointery) + "|"+ txtbox.getString();
            txtmessage.setPayloadText(xx);

            smsconn.send(txtmessage);
            send = true;
        }
	catch (IOException ex)
	{
            ex.printStackTrace();
        }
	catch(SecurityException ex) { ex.printStackTrace();}

        if (smsconn != null)
        {
            try {smsconn.close();smsconn = null;}
            catch (IOException ioe) {}
        }

        String smsConnection = "sms://:52782";
        try
        {
            smsconn = (MessageConnection)Connector.open(smsConnection);
            smsconn.setMessageListener(this);
        }catch (IOException ioe) {ioe.printStackTrace();}

        thread = null;

        content.setTitle("Message");
        if(send)
        {
            content.setString("Location Sent!");
        }else
        {
            content.setString("Sending Failed.");
        }

        // "Show" applies only to a received location, so it is removed from this result alert.
        content.removeCommand(read);
        maploc.start();
        // The two-argument form shows maploc once the alert is dismissed.
        display.setCurrent(content,maploc);
        
        

    }
   
    /**
     * Deleting all items first keeps repeated calls from stacking duplicate fields. Adding
     * commands that are already present has no effect in MIDP.
     */
    public void sendform()
    {
        formx.deleteAll();
        txtfield.setString("");
        txtbox.setString("");
        formx.append(txtfield);
        formx.append(txtbox);
        StringItem tip = new StringItem("Send location via SMS (free).\nNote: Receiver needs Karta application installed to receive this message.", "");
        formx.append(tip);
        txtbox.setPreferredSize(20, 60);
        txtbox.setLayout(Item.LAYOUT_EXPAND);
        formx.addCommand(backtomap);
        formx.addCommand(sendb);
        formx.setCommandListener(this);
        display.setCurrent(formx);
    }


    /**
     * Commands are matched by identity. DISMISS_COMMAND arrives here only while the alert has this
     * listener set.
     */
    public void commandAction(Command c, Displayable d)
    {

        if(c==Alert.DISMISS_COMMAND)
        {
            maploc.start();
            display.setCurrent(maploc);
        }
        if(c==tryit)
        {
            content.removeCommand(tryit);content.removeCommand(buy);content.removeCommand(exit);
           buy("try");
        }
        if(c==buy)
        {
            content.removeCommand(tryit);content.removeCommand(buy);content.removeCommand(exit);
           buy("buy");
        }
        if(c==exit)
        {
            notifyDestroyed();
        }
        if(c==sendb)
        {
            send();
        }
        if(c==backtomap)
        {
            maploc.start();
            display.setCurrent(maploc);
        }
        if(c==read)
        {
            // The pointer commands are reset before scrolling to the point stored by run().
            maploc.resetcommands();
            taketo(AllVar.messx, AllVar.messy);
        }

    }


    /**
     * Reads the message that triggered notifyIncomingMessage. A binary payload is shown as
     * two-digit hex bytes separated by spaces, e.g. byte 10 becomes "0a ". The alert text, not the
     * raw message, is then split, so a binary payload never matches either format.
     */
    public void run()
    {
        try
        {

            msg = smsconn.receive();
            if (msg != null)
            {

                senderAddress = msg.getAddress();
                content.setTitle("From: " + senderAddress);
               
                if (msg instanceof TextMessage)
                {
                    content.setString(((TextMessage)msg).getPayloadText());
                } else
                {
                    StringBuffer buf = new StringBuffer();
                    byte[] data = ((BinaryMessage)msg).getPayloadData();
                    for (int i=0; i<data.length; i++)
                    {
                        int intData = data[i] & 0xff;
                        if (intData < 0x10)
                            buf.append("0");
                        buf.append(Integer.toHexString(intData));
                        buf.append(' ');
                    }
                    content.setString(buf.toString());
                }
                // Stops any scroll in progress before taketo may start a new one.
                scroll.stop();

                // payload format: type|field|field|...
                String[] line = AllVar.split(content.getString(),"|");
                // "kartasms" needs four fields: type, x, y and text. Coordinates are parsed as
                // double and truncated, so "1000.7" gives 1000, while a non-numeric value goes to
                // the NumberFormatException handler.
                if(line != null && line.length >= 4 && line[0].equals("kartasms"))
                {
                    int mx = (int)Double.parseDouble(line[1]);
                    int my = (int)Double.parseDouble(line[2]);
                    AllVar.messx = mx;
                    AllVar.messy = my;
                    AllVar.messc= line[3];
                    content.setString("Message recieved, Karta won't remember your messages after closed. Please save location for later use.");

                    content.removeCommand(read);
                    content.addCommand(read);
                    content.setCommandListener(this);
                    display.setCurrent(content);
                }
                // "kartaads" needs seven fields. Fields 1 to 6 are rejoined with '|' and stored,
                // dropping the type, and fields 4 and 5 give the point to scroll to.
                if(line != null && line.length >= 7 && line[0].equals("kartaads"))
                {
                    int ax = (int)Double.parseDouble(line[4]);
                    int ay = (int)Double.parseDouble(line[5]);
                    share.insertshare(line[1]+'|'+line[2]+'|'+line[3]+'|'+line[4]+'|'+line[5]+'|'+line[6]);
                    share.loadshare();
                    taketo(ax, ay);
                }
                
                thread = null;
            }
        } catch (IOException ioe) {}
        catch (NumberFormatException nfe) {thread = null;}
    }

    /**
     * Called by the connection's notifier, so the blocking receive is moved to its own thread.
     * While a reader is pending, further notifications start no new one.
     */
    public void notifyIncomingMessage(MessageConnection conn) 
    {
        if (thread == null) 
        {
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public void KeyPressed(int KeyCode)
    {
        notifyDestroyed();
    }
}
