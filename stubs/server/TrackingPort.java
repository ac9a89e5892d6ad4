/*
 * The stand-in backend's live-tracking port: reads the frames the app's MessageSender writes (in
 * the app's BufferParser framing), answers each with a FrameConf counting the frames received on
 * the connection (the handshake is frame 1), and keeps each device's points, battery and track
 * events; a track start creates the training the REST side then serves. Not part of the app.
 */
package server;

import com.dorrador.tracknblog.proto.BufferParser;
import com.dorrador.tracknblog.proto.FrameConfProto;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.proto.StateInfoProto;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.dorrador.tracknblog.proto.TrackInfoProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor binds a loopback listener and starts a daemon accept thread, and each accepted
 * socket is kept for stop and served on its own daemon thread. A frame is a type byte, a four-byte
 * big-endian length of at most 1 MiB, then that many body bytes; a length out of range or the end
 * of the stream ends the connection. The handshake body becomes the device id for the frames after
 * it, and every other frame is applied while holding the store's lock. A path chunk whose index
 * was already seen is ignored, and a chunk's first point is dropped when its time equals the
 * device's last stored point. stop closes the listener, then every open client.
 */
final class TrackingPort {
    private static final int MAX_FRAME = 1 << 20;

    private final Store store;
    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    TrackingPort(Store store, int port) throws IOException {
        this.store = store;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "stub-tracking");
        accept.setDaemon(true);
        accept.start();
    }

    int getPort() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "stub-tracking-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String deviceId = null;
        long frames = 0;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int type = in.read();
                if (type < 0) {
                    return;
                }
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    return;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                frames++;
                if (type == BufferParser.HANDSHAKE) {
                    deviceId = new String(body, StandardCharsets.UTF_8);
                } else {
                    synchronized (store) {
                        frame(deviceId, type, body);
                    }
                }
                byte[] conf = FrameConfProto.FrameConf.newBuilder().setFramesRecieved(frames).build().toByteArray();
                out.write(BufferParser.frame(BufferParser.FRAME_CONF, conf));
                out.flush();
            }
        } catch (EOFException e) {
            // the client closed mid-frame
        } catch (IOException e) {
            // connection dropped; the client reconnects and sends again
        } finally {
            clients.remove(socket);
        }
    }

    private void frame(String deviceId, int type, byte[] body) throws InvalidProtocolBufferException {
        Store.Device device = store.device(deviceId);
        switch (type) {
            case BufferParser.PATH_CUNK: {
                Pathchunk.PathCunk chunk = Pathchunk.PathCunk.parseFrom(body);
                if (device.chunks.add(chunk.getIndex())) {
                    List<double[]> points = decode(chunk);
                    if (!device.points.isEmpty() && !points.isEmpty()
                            && device.points.get(device.points.size() - 1)[Store.TIME] == points.get(0)[Store.TIME]) {
                        points.remove(0);
                    }
                    store.addPoints(device, points);
                }
                break;
            }
            case BufferParser.STATE_INFO:
                device.battery = StateInfoProto.StateInfo.parseFrom(body).getBatt();
                break;
            case BufferParser.TRACK_EVENT: {
                TrackEventProto.TrackEvent event = TrackEventProto.TrackEvent.parseFrom(body);
                if (event.getEvent() == TrackEventProto.TrackEvent.Event.TRACK_STARTED) {
                    store.startTrack(deviceId, event.getTrackId(), event.getSport(), event.getTime());
                } else if (event.getEvent() == TrackEventProto.TrackEvent.Event.TRACK_ENDED) {
                    store.endTrack(event.getTrackId(), event.getTime());
                }
                break;
            }
            case BufferParser.TRACK_INFO: {
                TrackInfoProto.TrackInfo info = TrackInfoProto.TrackInfo.parseFrom(body);
                if (device.open != null) {
                    if (info.hasSport()) {
                        device.open.data.addProperty("sport", info.getSport());
                    }
                    if (info.hasComment()) {
                        device.open.data.addProperty("description", info.getComment());
                    }
                    if (info.hasPublic()) {
                        device.open.data.addProperty("is_private", !info.getPublic());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The chunk's base point and its points. Each point's values follow its mask in bit order:
     * time step (s), latitude and longitude offsets from the base (1/2^angle_div degree; an
     * absent one repeats the last), altitude change (m), h-speed (km/h), v-speed (dm/s).
     */
    static List<double[]> decode(Pathchunk.PathCunk chunk) {
        List<double[]> points = new ArrayList<>();
        double div = 1 << chunk.getAngleDiv();
        long time = chunk.getTimeBase() & 0xffffffffL;
        int alt = chunk.getAltBase();
        int latOff = 0, lonOff = 0, hSpeed = chunk.getHSpeed(), vSpeed = chunk.getVSpeed();
        points.add(new double[]{chunk.getLatBase(), chunk.getLongBase(), alt, time, hSpeed, vSpeed});
        for (Pathchunk.PathCunk.CunkPoint p : chunk.getPointList()) {
            List<Integer> v = p.getPackedList();
            if (v.isEmpty()) {
                continue;
            }
            int mask = v.get(0);
            int i = 1;
            time += (mask & 1) != 0 ? v.get(i++) : chunk.getTimeInterval();
            if ((mask & 2) != 0) {
                latOff = v.get(i++);
            }
            if ((mask & 4) != 0) {
                lonOff = v.get(i++);
            }
            if ((mask & 8) != 0) {
                alt += v.get(i++);
            }
            if ((mask & 16) != 0) {
                hSpeed = v.get(i++);
            }
            if ((mask & 32) != 0) {
                vSpeed = v.get(i++);
            }
            points.add(new double[]{chunk.getLatBase() + latOff / div, chunk.getLongBase() + lonOff / div,
                    alt, time, hSpeed, vSpeed});
        }
        return points;
    }
}
