/*
 * Queues binary frames in a repository and sends them one at a time over a TCP socket to a fixed
 * server. Each frame is deleted once the server's frames-received counter goes up. addToQueue
 * saves a Cadr and makes sure the timer is running. The timer task calls sendData every
 * SEND_TRY_DELAY ms, and sendData passes each stored frame to sendCadrs. sendCadrs connects on
 * demand, and connect first sends the device identifier through sendBytes. When a pass finds the
 * store empty the timer is cancelled, and the next addToQueue or getInstance starts it again.
 */
package com.dorrador.tracknblog.proto;

import android.util.Log;

import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.db.models.Cadr;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Message Sender sends Protocol Buffers messages to servers
 */
public class MessageSender {
    private static final String LOG_TAG = "MessageSender";
    /**
     * Host and port come from RunConfiguration and are used only by the single shared instance
     * that getInstance creates.
     */
    public static final String DEF_ADDRESS = RunConfiguration.protoUrl;
    public static final int DEF_PORT = RunConfiguration.protoPort;


    /**
     *  Миллисекунд между отправками
     */
    private static final int SEND_TRY_DELAY = 1000;

    /**
     * Максимальная длина сообщения для сервера
     */
    private static final int MAX_LENGTH = 512;


    /**
     * The last frames-received count taken from the server. connect resets it to 0 and a
     * successful sendBytes sets it to 1, so sendData measures each confirmation against that
     * value.
     */
    public long cadrCount;

    /**
     * Null while sending is stopped; addToQueue uses null to decide whether the loop must be
     * restarted.
     */
    public Timer timer;

    private final Object timerLock = new Object();

    /**
     * True for the length of a sendData pass, so a timer tick that fires during a pass skips its
     * own call.
     */
    public boolean sendingNow;

    /**
     * Set when connect gets an IllegalArgumentException, such as an out-of-range port; isCorrect
     * reports it.
     */
    private boolean wrongData = false;

    /**
     * Сервер
     */
    private String serverAddress;

    private Socket socket;

    public static MessageSender sender;

    public CadrRepo repo = CadrRepo.getInstance();

    /**
     * Creates the instance lazily and reschedules the timer on every call, so each caller restarts
     * the send loop with an immediate first tick.
     */
    public static MessageSender getInstance() {
        if (sender == null) {
            sender = new MessageSender(DEF_ADDRESS, DEF_PORT);
        }
        MessageSender.restart();
        return sender;
    }

    /**
     * Порт сервера
     */
    private int port;

    public class SenderTimer extends TimerTask {
        private SenderTimer() {}

        @Override
        public void run() {
            if (!sendingNow)
                sendData();
        }
    }

    private static void restart() {
        // The timer returned by Utils.rescheduleTimer replaces the stored one; the first tick is
        // at delay 0, then every SEND_TRY_DELAY ms.
        sender.timer = Utils.rescheduleTimer(sender.timer, sender.new SenderTimer(), 0, SEND_TRY_DELAY);
    }

    private void stopSender() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void addToQueue(byte[] message) {
        Cadr cadr = new Cadr();
        cadr.setData(message);
        cadr.setSendDate(DateTime.now().getMillis());
        // Saving and the null check share timerLock with sendData's empty-store check. A frame
        // saved just as sendData finds the store empty is either seen by that check, or finds the
        // timer already null and restarts it.
        synchronized (timerLock) {
            this.repo.save(cadr);
            if (this.timer == null) MessageSender.restart();//if queue empty resume it
        }
        Log.d(LOG_TAG, "added card to db with id=" + cadr.getId());
    }

    private MessageSender(String serverAddress, int port) {
        this.serverAddress = serverAddress;
        this.port = port;
    }

    /**
     * Drops any old socket, opens a new one, then sends the device identifier. Returns true only
     * when that identifier is written and the server answers with at least one byte.
     */
    public boolean connect() {
        cadrCount = 0;
        try {
            synchronized (this) {
                this.disconnect();
                this.socket = new Socket();
                // Read timeout: blocking reads in sendBytes and sendCadrs give up after 15 s with
                // an IOException, which they turn into a failed result.
                this.socket.setSoTimeout(15 * 1000);//в случае неудачи выходит через 15 секунд
                Log.d(LOG_TAG, "try connect");
                if (this.socket == null) {
                    Log.d(LOG_TAG, "socket not null");
                    return false;
                }
                this.socket.connect(new InetSocketAddress(this.serverAddress, this.port), 15 * 1000);
            }
            Log.d(LOG_TAG, "connect");
            // Without tracker preferences no identifier can be sent, so the connection stays open
            // but is reported as failed.
            if (Tracker.getTrackerPref() != null) {
                return this.sendBytes(BufferParser.imeiBytes(Tracker.getTrackerPref().getDeviceId()));
            }
            return false;
        } catch (IOException ex) {
            Log.d(LOG_TAG, "error while connecting " + ex.getMessage());
            ex.printStackTrace();
            // Clearing the socket makes sendCadrs try connect again on its next call.
            this.socket = null;

        } catch (IllegalArgumentException ex) {
            Log.d(LOG_TAG, "error while connecting (wrong arguments)");
            this.socket = null;
            wrongData = true;
        }
        Log.d(LOG_TAG, "not connect");
        return false;
    }

    public void disconnect() {
        synchronized (this) {
            Log.d(LOG_TAG, "disconnect");
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                this.socket = null;
            }
        }
    }

    public boolean isConnected() {
        synchronized (this) {
            // Socket.isConnected becomes true once the connection succeeds and does not turn false
            // when the peer goes away.
            return this.socket != null && this.socket.isConnected();
        }
    }

    public boolean isCorrect() {
        return !wrongData;
    }


    /**
     * Writes the whole message, then waits for one read of up to 512 bytes. Any reply of at least
     * one byte counts as acknowledgement and sets cadrCount to 1; the reply content is not
     * examined.
     */
    public boolean sendBytes(byte[] message) {
        try {
            synchronized (this) {
                if (this.socket == null) return false;
                OutputStream os = this.socket.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.write(message);
                dos.flush();
                Log.d("Cadr", "sending card");
                InputStream inputStream = this.socket.getInputStream();
                if (inputStream == null) return false;
                DataInputStream dis = new DataInputStream(inputStream);
                byte[] inBuffer = new byte[512];
                // read returns -1 at end of stream, so any non-positive count is treated as
                // failure.
                int bytes = dis.read(inBuffer);
                if (bytes > 0) {
                    System.out.println("getting bytes " + bytes);
                    byte[] readBuffer = new byte[bytes];
                    System.arraycopy(inBuffer, 0, readBuffer, 0, bytes);
                } else {
                    return false;
                }
            }
        } catch (IOException ex) {
            return false;
        }
        this.cadrCount = 1;
        return true;
    }

    /**
     * Посылает кадры и получает подтверждение сервера
     *
     * @param mes - кадры
     * @return - подтверждение сервера или null в случае, если не отправилось
     */
    public FrameConfProto.FrameConf sendCadrs(byte[] mes) {
        // The whole connect, write and read exchange runs under the instance monitor, so it cannot
        // interleave with connect, disconnect or sendBytes on another thread.
        synchronized (this) {
            for (int i = 0; i < 1; i++) {
                try {
                    if (this.socket == null) {
                        if (!this.connect()) return null;
                    }
                    OutputStream os = this.socket.getOutputStream();
                    DataOutputStream dos = new DataOutputStream(os);
                    dos.write(mes);
                    dos.flush();
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    byte[] inBuffer = new byte[MAX_LENGTH];
                    // A single read of at most MAX_LENGTH bytes is handed to the parser as the
                    // complete reply.
                    int bytes = dis.read(inBuffer);
                    if (bytes > 0) {
                        System.out.println("getting bytes " + bytes);
                        byte[] readBuffer = new byte[bytes];
                        System.arraycopy(inBuffer, 0, readBuffer, 0, bytes);
                        return BufferParser.parsePathCunkConf(readBuffer);
                    } else {
                        Log.d(LOG_TAG, "read bytes 0");
                        return null;
                    }
                } catch (IOException ex) {
                    Log.d(LOG_TAG, "error while sending data with message: " + ex.getMessage());
                    Log.d(LOG_TAG, "exception");
                }
            }
            Log.d(LOG_TAG, "not sending cadr");
            return null;
        }
    }

    /**
     * Send all accumulated data in queue;
     *
     * @return true if at least one cadr was sent
     */
    public boolean sendData() {
        sendingNow = true;
        boolean sendedSomething = false;
        LinkedList<Cadr> mesQueue = new LinkedList<>();
        FrameConfProto.FrameConf conf;

        // A snapshot of the stored frames. If the repository throws, the list stays empty and the
        // pass takes the branch that may stop the timer.
        ArrayList<Cadr> cadrs = new ArrayList<>();
        try {
            cadrs.addAll(repo.getAll());
        } catch (Exception e) {
            Log.d(LOG_TAG, "can't get data from db");
        }

        if (!cadrs.isEmpty()) {
            for (Cadr cadr : cadrs) {
                mesQueue.add(cadr);

                Log.d(LOG_TAG, "sending cadr");

                conf = sendCadrs(cadr.getData());

                if (conf != null) {
                    // Example: after the handshake cadrCount is 1. A reply of 2 gives a difference
                    // of 1, so the frame is deleted and cadrCount becomes 2. A second reply of 2
                    // gives 0, so the frame is kept and connect runs again, which resets the
                    // counter.
                    long sendedCadrCount = conf.getFramesRecieved() - cadrCount;
                    cadrCount = conf.getFramesRecieved();
                    // Each frame is appended to mesQueue before sending, so removeLast returns the
                    // frame just confirmed.
                    if (sendedCadrCount > 0 && !mesQueue.isEmpty()) {
                        // message was confirmed, delete it
                        Cadr cadr_tmp = mesQueue.removeLast();

                        Log.d(LOG_TAG, "success send cadr id=" + cadr.getId());
                        repo.delete(cadr_tmp);
                        sendedSomething = true;
                    } else {
                        // A rejected frame stays stored for a later pass after a reconnect, and
                        // the loop moves on to the next frame.
                        connect();
                        Log.d(LOG_TAG, "server rejected cadr id=" + cadr.getId());
                    }
                } else {
                    connect();
                    Log.d(LOG_TAG, "cadr response null");
                    // With no reply the pass stops; the remaining frames wait for the next tick.
                    break;
                }
            }
        } else {
            synchronized (timerLock) {
                try {
                    // The store is re-read under timerLock, so the timer is cancelled only if no
                    // frame was saved meanwhile.
                    if (repo.getAll().isEmpty()) stopSender();
                } catch (Exception e) {
                    Log.d(LOG_TAG, "can't get data from db");
                }
            }
        }

        sendingNow = false;

        return sendedSomething;
    }

    /**
     * Cancels the timer and closes the socket. A later addToQueue or getInstance starts the timer
     * again.
     */
    public void stop() {
        Log.d(LOG_TAG, "stop");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.disconnect();
    }


}
