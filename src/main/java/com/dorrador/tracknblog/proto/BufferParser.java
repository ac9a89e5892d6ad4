package com.dorrador.tracknblog.proto;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Framing of the live-tracking stream. Every frame is a one-byte type, a four-byte big-endian
 * length and that many bytes of body. The handshake is a HANDSHAKE frame whose body is the device
 * id in UTF-8; the other bodies are protobuf messages. The server answers every frame, the
 * handshake included, with one FRAME_CONF frame holding its count of frames received on the
 * connection.
 */
public class BufferParser {
    public static final int HANDSHAKE = 0;
    public static final int PATH_CUNK = 1;
    public static final int STATE_INFO = 2;
    public static final int TRACK_EVENT = 3;
    public static final int TRACK_INFO = 4;
    public static final int FRAME_CONF = 5;

    public static final int HEADER_LENGTH = 5;

    public static byte[] imeiBytes(String deviceId) {
        return frame(HANDSHAKE, deviceId.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] createByteArrayFromLocation(Pathchunk.PathCunk.Builder pathCunk) {
        return frame(PATH_CUNK, pathCunk.build().toByteArray());
    }

    /**
     * The frame type follows from the message built: StateInfo, TrackEvent, TrackInfo or PathCunk.
     */
    public static byte[] createByteArray(Message.Builder builder) {
        Message message = builder.build();
        int type;
        if (message instanceof StateInfoProto.StateInfo) {
            type = STATE_INFO;
        } else if (message instanceof TrackEventProto.TrackEvent) {
            type = TRACK_EVENT;
        } else if (message instanceof TrackInfoProto.TrackInfo) {
            type = TRACK_INFO;
        } else if (message instanceof Pathchunk.PathCunk) {
            type = PATH_CUNK;
        } else {
            throw new IllegalArgumentException("no frame type for " + message.getClass());
        }
        return frame(type, message.toByteArray());
    }

    public static byte[] frame(int type, byte[] body) {
        return ByteBuffer.allocate(HEADER_LENGTH + body.length)
                .put((byte) type).putInt(body.length).put(body).array();
    }

    /**
     * Reads the server's reply. When one read returns more than one reply (an earlier one arrived
     * late), the last complete FRAME_CONF counts. Null when the bytes hold none.
     */
    public static FrameConfProto.FrameConf parsePathCunkConf(byte[] bytes) {
        FrameConfProto.FrameConf conf = null;
        int pos = 0;
        while (bytes.length - pos >= HEADER_LENGTH) {
            int type = bytes[pos] & 0xff;
            int length = ByteBuffer.wrap(bytes, pos + 1, 4).getInt();
            if (length < 0 || length > bytes.length - pos - HEADER_LENGTH) {
                break;
            }
            if (type == FRAME_CONF) {
                try {
                    conf = FrameConfProto.FrameConf.parseFrom(Arrays.copyOfRange(bytes,
                            pos + HEADER_LENGTH, pos + HEADER_LENGTH + length));
                } catch (InvalidProtocolBufferException e) {
                    return null;
                }
            }
            pos += HEADER_LENGTH + length;
        }
        return conf;
    }
}
