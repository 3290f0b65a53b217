/*
 * Stand-in for the SMS network (the phone's modem and the operator), which this machine lacks.
 * MicroEmulator's Connector opens sms:// addresses through this class. Messages are text files in
 * one folder, the system property karta.sms.dir (default: karta-sms under the system temp folder).
 * sms://NUMBER:PORT stores the payload as a new file under PORT: every number is this phone, and
 * a message waits there until read. sms://:PORT hands each waiting message, oldest first, to the
 * listener and to receive(), which removes it. An address with no port or port 0 is for the
 * operator network, which isn't here, so send throws IOException.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection, Runnable {

    private static int sequence;

    private String address;
    private String port;
    private File folder;
    private volatile boolean open;
    private volatile MessageListener listener;
    private final Set<String> notified = new HashSet<String>();

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        String target = name.substring(name.indexOf("//") + 2);
        int colon = target.indexOf(':');
        port = colon < 0 || target.substring(colon + 1).equals("0") ? null : target.substring(colon + 1);
        if (port != null) {
            folder = new File(System.getProperty("karta.sms.dir",
                    new File(System.getProperty("java.io.tmpdir"), "karta-sms").getPath()), port);
            folder.mkdirs();
        }
        open = true;
        return this;
    }

    /** The waiting messages, oldest first; a file being written starts with a dot. */
    private File[] waiting() {
        File[] files = folder.listFiles((dir, name) -> !name.startsWith("."));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return files;
    }

    public Message newMessage(String type) {
        return new Text(address, null);
    }

    public void send(Message msg) throws IOException {
        if (port == null) {
            throw new IOException("No operator network: " + address + " can't be reached");
        }
        String name;
        synchronized (Connection.class) {
            name = String.format("%013d-%06d.txt", System.currentTimeMillis(), sequence++);
        }
        File part = new File(folder, "." + name);
        Files.write(part.toPath(), ((TextMessage) msg).getPayloadText().getBytes(StandardCharsets.UTF_8));
        if (!part.renameTo(new File(folder, name))) {
            throw new IOException("Can't store the message " + name);
        }
    }

    public Message receive() throws IOException {
        while (open) {
            File[] files = waiting();
            if (files.length > 0) {
                String payload = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
                Files.delete(files[0].toPath());
                return new Text(address, payload);
            }
            pause();
        }
        throw new IOException("Connection closed");
    }

    public void setMessageListener(MessageListener l) {
        boolean start = listener == null && l != null;
        listener = l;
        if (start) {
            Thread watcher = new Thread(this, "sms watcher " + address);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** Watches the port's folder and tells the listener of each new message once. */
    public void run() {
        pause();
        while (open && listener != null) {
            for (File file : waiting()) {
                if (notified.add(file.getName()) && open && listener != null) {
                    listener.notifyIncomingMessage(this);
                }
            }
            pause();
        }
    }

    private void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() {
        open = false;
        listener = null;
    }

    private static class Text implements TextMessage {
        private final String address;
        private String payload;

        Text(String address, String payload) {
            this.address = address;
            this.payload = payload;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
