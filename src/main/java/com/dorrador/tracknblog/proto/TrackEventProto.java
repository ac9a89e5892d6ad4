/*
 * Defines a four-field protocol buffer message, with code to parse it from bytes, size it, write
 * it and build it. Bytes enter through PARSER, which runs the private stream constructor. Its loop
 * reads tags, stores each known field and sets that field's bit in bitField0_, so hasX reports
 * presence separately from the value. A Builder keeps the same presence bits, and buildPartial
 * copies them into a new message that has no setters. The static blocks at the end build the
 * descriptors and accessor table that the reflective methods read.
 */
package com.dorrador.tracknblog.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Holds the file descriptor and the message's descriptor and accessor table in static fields; the
 * private constructor keeps the class from being instantiated.
 */
public final class TrackEventProto {
  private TrackEventProto() {}
  /**
   * No extensions are declared, so nothing is registered.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by TrackEvent and its Builder, so callers can read either one; each
   * getter returns the default when its has-method is false.
   */
  public interface TrackEventOrBuilder extends
      MessageOrBuilder {

    // optional .TrackEvent.Event event = 1;
    boolean hasEvent();
    TrackEvent.Event getEvent();

    // optional string track_id = 2;
    boolean hasTrackId();
    String getTrackId();
    ByteString
        getTrackIdBytes();

    // optional uint32 sport = 3;
    boolean hasSport();
    /**
     * The wire type is unsigned 32-bit but is carried in a Java int, so values above 2147483647
     * read back negative.
     */
    int getSport();

    // optional uint64 time = 4;
    boolean hasTime();
    /**
     * The wire type is unsigned 64-bit but is carried in a long, so values above Long.MAX_VALUE
     * read back negative.
     */
    long getTime();
  }
  /**
   * The start or end of a track: the client-made track id, the sport and the time of the event
   * in milliseconds since the epoch.
   */
  public static final class TrackEvent extends
      GeneratedMessage
      implements TrackEventOrBuilder {
    // Use TrackEvent.newBuilder() to construct.
    private TrackEvent(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Keeps fields the builder carried that this type does not define, so writeTo sends them
      // back out unchanged.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance: the static block fills its fields with initFields, and
     * it carries an empty unknown-field set.
     */
    private TrackEvent(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message with no presence bits set; Builder.mergeFrom compares against it by
     * identity to skip work.
     */
    private static final TrackEvent defaultInstance;
    public static TrackEvent getDefaultInstance() {
      return defaultInstance;
    }

    public TrackEvent getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses one message, stopping at end of input or when parseUnknownField returns false. A
     * field that appears twice keeps its last value, because each case overwrites the earlier one.
     */
    private TrackEvent(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs first so fields missing from the input read as their defaults instead of null.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          // A tag is the field number shifted left by three, ORed with the wire type: 8 = 1<<3|0
          // (varint), 18 = 2<<3|2 (length-delimited), 24 = 3<<3|0, 32 = 4<<3|0. A known field sent
          // with any other wire type matches no case and lands in unknown fields.
          switch (tag) {
            case 0:
              done = true;
              break;
            // Case order does not matter in a Java switch, so this branch handles only tags that
            // match no case below.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // An enum number this side does not know is kept as an unknown varint field.
              int rawValue = input.readEnum();
              Event value = Event.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                event_ = value;
              }
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              // The raw bytes are kept undecoded; getTrackId turns them into a String on first
              // read.
              trackId_ = input.readBytes();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              sport_ = input.readUInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              time_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly parsed message so a caller such as Builder.mergeFrom can keep what
        // was read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on failure too, so a partial message handed out with an exception still has its
        // unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TrackEventProto.internal_static_TrackEvent_descriptor;
    }

    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TrackEventProto.internal_static_TrackEvent_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TrackEvent.class, Builder.class);
    }

    /**
     * parsePartialFrom skips the initialization check; the library's parseFrom methods on
     * AbstractParser run that check after this returns.
     */
    public static Parser<TrackEvent> PARSER =
        new AbstractParser<TrackEvent>() {
      public TrackEvent parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TrackEvent(input, extensionRegistry);
      }
    };

    @Override
    public Parser<TrackEvent> getParserForType() {
      return PARSER;
    }

    /**
     * Each constant carries two numbers: index, its position in the enum descriptor, and value,
     * its number on the wire. They differ: TRACK_STARTED is index 0 but number 1.
     */
    public enum Event
        implements ProtocolMessageEnum {
      TRACK_STARTED(0, 1),
      TRACK_ENDED(1, 2),
      ;

      public static final int TRACK_STARTED_VALUE = 1;
      public static final int TRACK_ENDED_VALUE = 2;


      public final int getNumber() { return value; }

      /**
       * Returns null for a number that names no constant.
       */
      public static Event valueOf(int value) {
        // Switches on the wire number. The parser relies on the null: for example, 3 gives null,
        // and the number is then kept in unknown fields.
        switch (value) {
          case 1: return TRACK_STARTED;
          case 2: return TRACK_ENDED;
          default: return null;
        }
      }

      public static Internal.EnumLiteMap<Event>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lets the library find constants by wire number; it delegates to valueOf, so unknown
       * numbers give null here as well.
       */
      private static Internal.EnumLiteMap<Event>
          internalValueMap =
            new Internal.EnumLiteMap<Event>() {
              public Event findValueByNumber(int number) {
                return Event.valueOf(number);
              }
            };

      public final Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        // Looks up by descriptor position (index), not by wire number.
        return getDescriptor().getValues().get(index);
      }
      public final Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final Descriptors.EnumDescriptor
          getDescriptor() {
        // The enum is the first nested enum type in the message descriptor.
        return TrackEvent.getDescriptor().getEnumTypes().get(0);
      }

      private static final Event[] VALUES = values();

      public static Event valueOf(
          Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        // VALUES is in declaration order, which has to match the descriptor's order for this index
        // lookup to return the right constant.
        return VALUES[desc.getIndex()];
      }

      private final int index;
      private final int value;

      private Event(int index, int value) {
        this.index = index;
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:TrackEvent.Event)
    }

    /**
     * Presence bits: 0x1 event, 0x2 track id, 0x4 sport, 0x8 time. A clear bit means the field was
     * absent or never set, and writeTo and getSerializedSize then skip it.
     */
    private int bitField0_;
    // optional .TrackEvent.Event event = 1;
    public static final int EVENT_FIELD_NUMBER = 1;
    private Event event_;
    public boolean hasEvent() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public Event getEvent() {
      return event_;
    }

    // optional string track_id = 2;
    public static final int TRACK_ID_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString, and switches lazily between them depending on which
     * form was last requested.
     */
    private Object trackId_;
    public boolean hasTrackId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Decodes the bytes on first call, but caches the String only when they are valid UTF-8.
     * Invalid input is decoded again on each call, and the original bytes stay for getTrackIdBytes
     * and re-serialization.
     */
    public String getTrackId() {
      Object ref = trackId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          trackId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a String to UTF-8 and stores the bytes in its place, so repeated writes do not
     * encode again.
     */
    public ByteString
        getTrackIdBytes() {
      Object ref = trackId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        trackId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional uint32 sport = 3;
    public static final int SPORT_FIELD_NUMBER = 3;
    private int sport_;
    public boolean hasSport() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getSport() {
      return sport_;
    }

    // optional uint64 time = 4;
    public static final int TIME_FIELD_NUMBER = 4;
    private long time_;
    public boolean hasTime() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public long getTime() {
      return time_;
    }

    /**
     * The event default is TRACK_STARTED, so getEvent returns it even when hasEvent is false.
     */
    private void initFields() {
      event_ = Event.TRACK_STARTED;
      trackId_ = "";
      sport_ = 0;
      time_ = 0L;
    }
    /**
     * -1 means not yet checked, 1 true, 0 false. There are no required fields, so the check always
     * settles at 1.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and caches the size before writing. Fields are then written in field-number
      // order, followed by unknown fields.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, event_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getTrackIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, sport_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(4, time_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed. Caching holds because a built message's field values do not
     * change.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Example: event TRACK_ENDED costs 1 tag byte plus 1 varint byte = 2. A 36-character track
      // id costs 1 + 1 length byte + 36 = 38. Sport 300 costs 1 + 2 = 3, and time 1000 costs 1 + 2
      // = 3. That is 46 bytes in total.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeEnumSize(1, event_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getTrackIdBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt32Size(3, sport_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeUInt64Size(4, time_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Throws InvalidProtocolBufferException when the bytes do not form a valid message.
     */
    public static TrackEvent parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder holding only the fields that are present in prototype.
     */
    public static Builder newBuilder(TrackEvent prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Makes a builder tied to a parent builder, which its onChanged calls notify.
     */
    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart with its own presence bits. Setters set the bit and call onChanged;
     * clear methods drop the bit and restore the default.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements TrackEventOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return TrackEventProto.internal_static_TrackEvent_descriptor;
      }

      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TrackEventProto.internal_static_TrackEvent_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TrackEvent.class, Builder.class);
      }

      private Builder() {
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field and its bit after the library clears unknown fields.
       */
      public Builder clear() {
        super.clear();
        event_ = Event.TRACK_STARTED;
        bitField0_ = (bitField0_ & ~0x00000001);
        trackId_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        sport_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        time_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      /**
       * Copies through buildPartial, so the clone does not follow later changes to this builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return TrackEventProto.internal_static_TrackEvent_descriptor;
      }

      public TrackEvent getDefaultInstanceForType() {
        return TrackEvent.getDefaultInstance();
      }

      /**
       * With no required fields, isInitialized is always true, so this never throws here.
       */
      public TrackEvent build() {
        TrackEvent result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Values are copied whether or not they are set; only to_bitField0_ decides which fields
       * count as present.
       */
      public TrackEvent buildPartial() {
        TrackEvent result = new TrackEvent(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.event_ = event_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.trackId_ = trackId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.sport_ = sport_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.time_ = time_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A TrackEvent takes the direct path; any other Message goes through the library's
       * reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof TrackEvent) {
          return mergeFrom((TrackEvent)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only fields present in other overwrite this builder. For example, a builder with sport 5,
       * merged with a message holding only time 10, ends with sport 5 and time 10.
       */
      public Builder mergeFrom(TrackEvent other) {
        if (other == TrackEvent.getDefaultInstance()) return this;
        if (other.hasEvent()) {
          setEvent(other.getEvent());
        }
        if (other.hasTrackId()) {
          bitField0_ |= 0x00000002;
          // Copies the stored object, String or ByteString, as it is, so nothing is decoded or
          // encoded.
          trackId_ = other.trackId_;
          onChanged();
        }
        if (other.hasSport()) {
          setSport(other.getSport());
        }
        if (other.hasTime()) {
          setTime(other.getTime());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Keeps partial input. On a parse error the finally block merges the unfinished message
       * taken from the exception, and the exception is then rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TrackEvent parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (TrackEvent) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // optional .TrackEvent.Event event = 1;
      private Event event_ = Event.TRACK_STARTED;
      public boolean hasEvent() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public Event getEvent() {
        return event_;
      }
      public Builder setEvent(Event value) {
        // Refused because writeTo and getSerializedSize call getNumber on the stored value.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        event_ = value;
        onChanged();
        return this;
      }
      public Builder clearEvent() {
        bitField0_ = (bitField0_ & ~0x00000001);
        event_ = Event.TRACK_STARTED;
        onChanged();
        return this;
      }

      // optional string track_id = 2;
      private Object trackId_ = "";
      public boolean hasTrackId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getTrackId() {
        Object ref = trackId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            trackId_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getTrackIdBytes() {
        Object ref = trackId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          trackId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setTrackId(
          String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        trackId_ = value;
        onChanged();
        return this;
      }
      public Builder clearTrackId() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Takes the default instance's value, which is the empty string.
        trackId_ = getDefaultInstance().getTrackId();
        onChanged();
        return this;
      }

      // optional uint32 sport = 3;
      private int sport_ ;
      public boolean hasSport() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getSport() {
        return sport_;
      }
      /**
       * Any int is accepted; a negative value goes out as an unsigned 32-bit varint, so -1 is sent
       * as 4294967295 in five bytes.
       */
      public Builder setSport(int value) {
        bitField0_ |= 0x00000004;
        sport_ = value;
        onChanged();
        return this;
      }
      public Builder clearSport() {
        bitField0_ = (bitField0_ & ~0x00000004);
        sport_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 time = 4;
      private long time_ ;
      public boolean hasTime() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public long getTime() {
        return time_;
      }
      /**
       * A negative long goes out as a ten-byte varint.
       */
      public Builder setTime(long value) {
        bitField0_ |= 0x00000008;
        time_ = value;
        onChanged();
        return this;
      }
      public Builder clearTime() {
        bitField0_ = (bitField0_ & ~0x00000008);
        time_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:TrackEvent)
    }

    static {
      // Built without running initFields in its constructor, then filled with defaults. Its bits
      // stay 0, so it reports no fields as present.
      defaultInstance = new TrackEvent(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:TrackEvent)
  }

  /**
   * Both fields are set by the static block at the end of this class.
   */
  private static Descriptors.Descriptor
    internal_static_TrackEvent_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_TrackEvent_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized schema of this file, which the library parses into descriptors.
    String[] descriptorData = {
      "\n\025TrackEventProto.proto\"\212\001\n\nTrackEvent\022 \n\005" +
      "event\030\001 \001(\0162\021.TrackEvent.Event\022\020\n\010track_" +
      "id\030\002 \001(\t\022\r\n\005sport\030\003 \001(\r\022\014\n\004time\030\004 \001(\004\"+\n" +
      "\005Event\022\021\n\rTRACK_STARTED\020\001\022\017\n\013TRACK_ENDED\020\002"
    };
    // Receives the built file descriptor and stores it; it returns null because there are no
    // extensions to register.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // The empty array means the schema depends on no other files.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    internal_static_TrackEvent_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // These names are used to find getX, setX and hasX methods by reflection on the message and
    // builder. Their order has to follow the field order in the descriptor.
    internal_static_TrackEvent_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(internal_static_TrackEvent_descriptor,
        new String[] { "Event", "TrackId", "Sport", "Time", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
