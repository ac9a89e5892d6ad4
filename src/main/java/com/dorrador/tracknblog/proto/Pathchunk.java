/*
 * Defines three protocol buffer messages, PathCunk, its nested CunkPoint and PathCunkConf, each as
 * an immutable message class paired with a mutable Builder, a static PARSER and a default
 * instance. A private stream constructor loops over wire tags, stores each known field, sets its
 * presence bit in bitField0_ and keeps other tags as unknown fields. A Builder collects values
 * through setters, and buildPartial copies them and their presence bits into a new message,
 * passing lists read-only and copying them again before the builder's next change. The static
 * block builds the descriptors and accessor tables that the reflection methods need.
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
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the message types and the descriptors they share; the private constructor keeps the holder
 * itself from being instantiated.
 */
public final class Pathchunk {
  private Pathchunk() {}
  /**
   * No extensions are declared by these types, so this adds nothing to the given registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both the PathCunk message and its Builder, so code that only
   * reads can accept either one. Each scalar has a has-method that reports whether the value was
   * set explicitly, and a getter that returns the default when it was not; for example getAngleDiv
   * gives 16 while hasAngleDiv is false.
   */
  public interface PathCunkOrBuilder extends
      MessageOrBuilder {
    boolean hasId();
    String getId();
    ByteString
        getIdBytes();
    boolean hasIndex();
    long getIndex();
    boolean hasSession();
    long getSession();
    boolean hasTimeBase();
    int getTimeBase();
    boolean hasLatBase();
    float getLatBase();
    boolean hasLongBase();
    float getLongBase();
    boolean hasAltBase();
    int getAltBase();
    boolean hasHSpeed();
    int getHSpeed();
    boolean hasVSpeed();
    int getVSpeed();
    List<PathCunk.CunkPoint> 
        getPointList();
    PathCunk.CunkPoint getPoint(int index);
    int getPointCount();
    List<? extends PathCunk.CunkPointOrBuilder> 
        getPointOrBuilderList();
    PathCunk.CunkPointOrBuilder getPointOrBuilder(
        int index);
    boolean hasPackedFields();
    int getPackedFields();
    boolean hasTimeInterval();
    int getTimeInterval();
    boolean hasAngleDiv();
    int getAngleDiv();
    /**
     * Marked deprecated, but the value is still parsed, merged, sized and written exactly like the
     * other optional scalars.
     */
    @Deprecated
    boolean hasTimeStep();
    @Deprecated
    int getTimeStep();
  }
  /**
   * Message whose fields are not changed after buildPartial or the stream constructor has filled
   * them, which is what makes the memoized sizes and the shared read-only lists valid.
   */
  public static final class PathCunk extends
      GeneratedMessage
      implements PathCunkOrBuilder {
    /**
     * Used by Builder.buildPartial, which assigns every field and the presence bits right after
     * this call; only the unknown fields are taken from the builder here.
     */
    private PathCunk(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to make the default instance; the static block calls initFields on it straight
     * afterwards so its defaults match a freshly parsed empty message.
     */
    private PathCunk(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    private static final PathCunk defaultInstance;
    public static PathCunk getDefaultInstance() {
      return defaultInstance;
    }
    public PathCunk getDefaultInstanceForType() {
      return defaultInstance;
    }
    /**
     * Fields read from the wire whose tags this type does not handle; writeTo emits them after the
     * known fields, so they survive a parse and write round trip.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one message until end of input or an end-group tag. Each known tag is fieldNumber << 3
     * | wireType; for example 29 is field 3 with wire type 5 (fixed 32-bit) and is read as the
     * float latBase. The point list is tracked by the local mutable_bitField0_, kept apart from
     * the presence bits in bitField0_.
     */
    private PathCunk(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs first so fields absent from the input keep their declared defaults, such as angleDiv
      // 16 and timeInterval 1, rather than Java zeros.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 when the input is exhausted, which the case 0 branch turns into the
          // end of the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Listed before the numbered cases, but a Java switch matches case labels regardless
            // of position, so known tags never land here. parseUnknownField returns false on an
            // end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2; the raw bytes are kept and only decoded to a
            // String when getId is first called.
            case 10: {
              bitField0_ |= 0x00000001;
              id_ = input.readBytes();
              break;
            }
            // Tag 16 is field 2 as a varint, yet it sets bit 0x08: presence bits follow their own
            // order, not field numbers, and the same mapping is used in every method. A value
            // above 2147483647 shows up as a negative Java int.
            case 16: {
              bitField0_ |= 0x00000008;
              timeBase_ = input.readUInt32();
              break;
            }
            // Tags 29 and 37 are fields 3 and 4 with wire type 5, read as 4-byte floats.
            case 29: {
              bitField0_ |= 0x00000010;
              latBase_ = input.readFloat();
              break;
            }
            case 37: {
              bitField0_ |= 0x00000020;
              longBase_ = input.readFloat();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000040;
              altBase_ = input.readUInt32();
              break;
            }
            // Tags 48 and 56 are fields 6 and 7 as unsigned 64-bit varints; a value above
            // Long.MAX_VALUE shows up as a negative long.
            case 48: {
              bitField0_ |= 0x00000002;
              index_ = input.readUInt64();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000004;
              session_ = input.readUInt64();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              hSpeed_ = input.readUInt32();
              break;
            }
            // Tag 72 is field 9; readSInt32 undoes ZigZag encoding, so wire value 1 becomes -1 and
            // wire value 2 becomes 1.
            case 72: {
              bitField0_ |= 0x00000100;
              vSpeed_ = input.readSInt32();
              break;
            }
            // Tag 82 is field 10, length-delimited; each occurrence appends one CunkPoint read by
            // its own PARSER. The ArrayList is made on the first point only, so a message without
            // points keeps the empty list set by initFields.
            case 82: {
              if (!((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
                point_ = new ArrayList<PathCunk.CunkPoint>();
                mutable_bitField0_ |= 0x00002000;
              }
              point_.add(input.readMessage(PathCunk.CunkPoint.PARSER, extensionRegistry));
              break;
            }
            case 88: {
              bitField0_ |= 0x00000200;
              packedFields_ = input.readUInt32();
              break;
            }
            // Tags 120, 128 and 136 are fields 15, 16 and 17 as varints; the last two are above
            // 127, so their tags take two bytes on the wire.
            case 120: {
              bitField0_ |= 0x00000800;
              timeInterval_ = input.readUInt32();
              break;
            }
            case 128: {
              bitField0_ |= 0x00000400;
              angleDiv_ = input.readUInt32();
              break;
            }
            case 136: {
              bitField0_ |= 0x00001000;
              timeStep_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs after success and after failure alike, so even an unfinished message handed out
        // with an exception holds a read-only point list.
        if (((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
          point_ = Collections.unmodifiableList(point_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the static block at the end of the outer class sets; it
     * is null if read before that block has run.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Pathchunk.internal_static_PathCunk_descriptor;
    }
    /**
     * ensureFieldAccessorsInitialized binds the reflective accessors on first use, pairing this
     * class with its Builder.
     */
    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Pathchunk.internal_static_PathCunk_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PathCunk.class, Builder.class);
    }
    /**
     * Every parseFrom and parseDelimitedFrom overload below delegates here; parsePartialFrom
     * simply runs the stream constructor.
     */
    public static Parser<PathCunk> PARSER =
        new AbstractParser<PathCunk>() {
      public PathCunk parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PathCunk(input, extensionRegistry);
      }
    };
    @Override
    public Parser<PathCunk> getParserForType() {
      return PARSER;
    }
    /**
     * Read-only view shared by CunkPoint and its Builder.
     */
    public interface CunkPointOrBuilder extends
        MessageOrBuilder {
      List<Integer> getPackedList();
      int getPackedCount();
      int getPacked(int index);
      boolean hasAltBase();
      int getAltBase();
    }
    /**
     * Nested message with a repeated sint32 list, written in packed form, and an optional sint32
     * altBase.
     */
    public static final class CunkPoint extends
        GeneratedMessage
        implements CunkPointOrBuilder {
      private CunkPoint(GeneratedMessage.Builder<?> builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
      }
      private CunkPoint(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
      private static final CunkPoint defaultInstance;
      public static CunkPoint getDefaultInstance() {
        return defaultInstance;
      }
      public CunkPoint getDefaultInstanceForType() {
        return defaultInstance;
      }
      /**
       * Each constant carries its position in the enum descriptor (index) and its wire number
       * (value); here both run from 0 to 6.
       */
      public enum PackedFields
          implements ProtocolMessageEnum {
        TIME(0, 0),
        LAT(1, 1),
        LONG(2, 2),
        ALT(3, 3),
        H_SPEED(4, 4),
        V_SPEED(5, 5),
        PACKED_FIELDS_NUMBER(6, 6),
        ;
        public static final int TIME_VALUE = 0;
        public static final int LAT_VALUE = 1;
        public static final int LONG_VALUE = 2;
        public static final int ALT_VALUE = 3;
        public static final int H_SPEED_VALUE = 4;
        public static final int V_SPEED_VALUE = 5;
        public static final int PACKED_FIELDS_NUMBER_VALUE = 6;
        public final int getNumber() { return value; }
        /**
         * Maps a wire number to its constant and returns null, not an exception, for any number
         * outside 0 to 6; valueOf(7) gives null, so callers must check.
         */
        public static PackedFields valueOf(int value) {
          switch (value) {
            case 0: return TIME;
            case 1: return LAT;
            case 2: return LONG;
            case 3: return ALT;
            case 4: return H_SPEED;
            case 5: return V_SPEED;
            case 6: return PACKED_FIELDS_NUMBER;
            default: return null;
          }
        }
        public static Internal.EnumLiteMap<PackedFields>
            internalGetValueMap() {
          return internalValueMap;
        }
        /**
         * Lookup the library uses to turn wire numbers into constants; it delegates to
         * valueOf(int), so unknown numbers give null here too.
         */
        private static Internal.EnumLiteMap<PackedFields>
            internalValueMap =
              new Internal.EnumLiteMap<PackedFields>() {
                public PackedFields findValueByNumber(int number) {
                  return PackedFields.valueOf(number);
                }
              };
        public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
          // Looks up by index, so the order of the constants must match the value order in the
          // enum descriptor.
          return getDescriptor().getValues().get(index);
        }
        public final Descriptors.EnumDescriptor
            getDescriptorForType() {
          return getDescriptor();
        }
        public static final Descriptors.EnumDescriptor
            getDescriptor() {
          // The enum is the first enum type declared inside CunkPoint's descriptor, hence get(0).
          return PathCunk.CunkPoint.getDescriptor().getEnumTypes().get(0);
        }
        /**
         * Cached once so valueOf(descriptor) does not clone the values() array on every call.
         */
        private static final PackedFields[] VALUES = values();
        public static PackedFields valueOf(
            Descriptors.EnumValueDescriptor desc) {
          // Rejects a value descriptor from another enum; without this check its index could
          // select an unrelated constant here.
          if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException(
              "EnumValueDescriptor is not for this type.");
          }
          return VALUES[desc.getIndex()];
        }
        private final int index;
        private final int value;
        private PackedFields(int index, int value) {
          this.index = index;
          this.value = value;
        }
      }
      /**
       * In the message only bit 0x1 is used, marking altBase as present.
       */
      private int bitField0_;
      public static final int PACKED_FIELD_NUMBER = 1;
      private List<Integer> packed_;
      public List<Integer>
          getPackedList() {
        return packed_;
      }
      public int getPackedCount() {
        return packed_.size();
      }
      public int getPacked(int index) {
        return packed_.get(index);
      }
      public static final int ALT_BASE_FIELD_NUMBER = 2;
      private int altBase_;
      public boolean hasAltBase() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getAltBase() {
        return altBase_;
      }
      /**
       * Byte length of the packed payload alone, without its tag and length prefix;
       * getSerializedSize sets it and writeTo reads it as the length to write.
       */
      private int packedMemoizedSerializedSize = -1;
      private void initFields() {
        packed_ = Collections.emptyList();
        altBase_ = 0;
      }
      /**
       * -1 means not yet computed and 1 means initialized; as no check can fail, it becomes 1 on
       * the first call.
       */
      private byte memoizedIsInitialized = -1;
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        memoizedIsInitialized = 1;
        return true;
      }
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        // Called for its side effect: it fills packedMemoizedSerializedSize, which is written next
        // as the length prefix. Without it that prefix would still be -1 on a message never sized
        // before.
        getSerializedSize();
        if (getPackedList().size() > 0) {
          // 10 is the tag of field 1 with wire type 2; the elements then follow with no tags of
          // their own. An empty list writes nothing for field 1.
          output.writeRawVarint32(10);
          output.writeRawVarint32(packedMemoizedSerializedSize);
        }
        for (int i = 0; i < packed_.size(); i++) {
          output.writeSInt32NoTag(packed_.get(i));
        }
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          // ZigZag encoded as in the packed list, so -3 is sent as 5, one byte after a one-byte
          // tag.
          output.writeSInt32(2, altBase_);
        }
        getUnknownFields().writeTo(output);
      }
      private int memoizedSerializedSize = -1;
      /**
       * Worked example: packed [1, -1, 100] ZigZags to 2, 1, 200, sized 1+1+2, so dataSize is 4;
       * one tag byte and a one-byte length make 6, and altBase -3 adds 2 for 8. The result is
       * memoized because the message does not change.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        {
          int dataSize = 0;
          for (int i = 0; i < packed_.size(); i++) {
            dataSize += CodedOutputStream
              .computeSInt32SizeNoTag(packed_.get(i));
          }
          size += dataSize;
          if (!getPackedList().isEmpty()) {
            size += 1;
            size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
          }
          // Stored even when the list is empty (0), though writeTo only reads it when there is at
          // least one element.
          packedMemoizedSerializedSize = dataSize;
        }
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          size += CodedOutputStream
            .computeSInt32Size(2, altBase_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
      }
      private static final long serialVersionUID = 0L;
      /**
       * Java serialization writes the form returned by the library base class instead of these
       * fields.
       */
      @Override
      public Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }
      /**
       * The parseFrom overloads differ only in input type and optional extension registry, and all
       * of them delegate to PARSER; the stream variants may also throw IOException from the
       * underlying source.
       */
      public static PathCunk.CunkPoint parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static PathCunk.CunkPoint parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static PathCunk.CunkPoint parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }
      public static PathCunk.CunkPoint parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }
      public static PathCunk.CunkPoint parseFrom(InputStream input)
          throws IOException {
        return PARSER.parseFrom(input);
      }
      public static PathCunk.CunkPoint parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      /**
       * Reads a varint length prefix first, so several messages can be read one after another from
       * a single stream.
       */
      public static PathCunk.CunkPoint parseDelimitedFrom(InputStream input)
          throws IOException {
        return PARSER.parseDelimitedFrom(input);
      }
      public static PathCunk.CunkPoint parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseDelimitedFrom(input, extensionRegistry);
      }
      public static PathCunk.CunkPoint parseFrom(
          CodedInputStream input)
          throws IOException {
        return PARSER.parseFrom(input);
      }
      public static PathCunk.CunkPoint parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return PARSER.parseFrom(input, extensionRegistry);
      }
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      /**
       * Starts from an empty builder and merges the prototype into it, so set fields, points and
       * unknown fields are carried over.
       */
      public static Builder newBuilder(PathCunk.CunkPoint prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      /**
       * A builder made with a parent passes its changes up through onChanged, so an enclosing
       * builder sees edits made to this nested one.
       */
      @Override
      public Builder newBuilderForType(
          BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }
      /**
       * Mutable counterpart of CunkPoint. Its bitField0_ uses 0x1 to mark packed_ as a private
       * mutable copy and 0x2 for altBase presence, which buildPartial moves to the message's bit
       * 0x1.
       */
      public static final class Builder extends
          GeneratedMessage.Builder<Builder>
         implements PathCunk.CunkPointOrBuilder {
        public static final Descriptors.Descriptor
            getDescriptor() {
          return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
        }
        public FieldAccessorTable
            internalGetFieldAccessorTable() {
          return Pathchunk.internal_static_PathCunk_CunkPoint_fieldAccessorTable
              .ensureFieldAccessorsInitialized(
                  PathCunk.CunkPoint.class, Builder.class);
        }
        private Builder() {
          maybeForceBuilderInitialization();
        }
        private Builder(
            BuilderParent parent) {
          super(parent);
          maybeForceBuilderInitialization();
        }
        /**
         * CunkPoint holds no nested messages, so even with alwaysUseFieldBuilders set there is
         * nothing to create here.
         */
        private void maybeForceBuilderInitialization() {
          if (GeneratedMessage.alwaysUseFieldBuilders) {
          }
        }
        private static Builder create() {
          return new Builder();
        }
        /**
         * Returns to the shared empty list and clears both the copy bit and the altBase presence
         * bit, so the next add makes a new list.
         */
        public Builder clear() {
          super.clear();
          packed_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          altBase_ = 0;
          bitField0_ = (bitField0_ & ~0x00000002);
          return this;
        }
        /**
         * Snapshots the current state with buildPartial and merges it into a fresh builder, so the
         * clone and this builder share only read-only lists.
         */
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        public Descriptors.Descriptor
            getDescriptorForType() {
          return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
        }
        public PathCunk.CunkPoint getDefaultInstanceForType() {
          return PathCunk.CunkPoint.getDefaultInstance();
        }
        /**
         * isInitialized on CunkPoint always returns true, so this never throws the uninitialized
         * exception and acts like buildPartial.
         */
        public PathCunk.CunkPoint build() {
          PathCunk.CunkPoint result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        /**
         * Hands packed_ to the message read-only and clears bit 0x1, so the builder copies the
         * list before its next change. For example addPacked(5), build(), then addPacked(6) leaves
         * the first message holding just [5].
         */
        public PathCunk.CunkPoint buildPartial() {
          PathCunk.CunkPoint result = new PathCunk.CunkPoint(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            packed_ = Collections.unmodifiableList(packed_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.packed_ = packed_;
          if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
            to_bitField0_ |= 0x00000001;
          }
          result.altBase_ = altBase_;
          result.bitField0_ = to_bitField0_;
          onBuilt();
          return result;
        }
        /**
         * A CunkPoint takes the typed path below; any other message is merged field by field
         * through reflection in the base class.
         */
        public Builder mergeFrom(Message other) {
          if (other instanceof PathCunk.CunkPoint) {
            return mergeFrom((PathCunk.CunkPoint)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }
        /**
         * Appends the other message's packed values after this builder's own; if this list is
         * empty it just takes the other's read-only list and clears the copy bit, so nothing is
         * copied until a later change. The identity check skips the default instance, which has
         * nothing to add.
         */
        public Builder mergeFrom(PathCunk.CunkPoint other) {
          if (other == PathCunk.CunkPoint.getDefaultInstance()) return this;
          if (!other.packed_.isEmpty()) {
            if (packed_.isEmpty()) {
              packed_ = other.packed_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensurePackedIsMutable();
              packed_.addAll(other.packed_);
            }
            onChanged();
          }
          // altBase is overwritten only when the other message set it, so an unset value there
          // never clears a value set here.
          if (other.hasAltBase()) {
            setAltBase(other.getAltBase());
          }
          this.mergeUnknownFields(other.getUnknownFields());
          return this;
        }
        public final boolean isInitialized() {
          return true;
        }
        /**
         * On a parse error the part read so far is still merged in the finally block before the
         * exception goes on, so the builder keeps those fields.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          PathCunk.CunkPoint parsedMessage = null;
          try {
            parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (PathCunk.CunkPoint) e.getUnfinishedMessage();
            throw e;
          } finally {
            if (parsedMessage != null) {
              mergeFrom(parsedMessage);
            }
          }
          return this;
        }
        private int bitField0_;
        private List<Integer> packed_ = Collections.emptyList();
        /**
         * Copy-on-write: the list may be shared with a built message or another builder, so it is
         * copied once and bit 0x1 then marks this builder as its only owner.
         */
        private void ensurePackedIsMutable() {
          if (!((bitField0_ & 0x00000001) == 0x00000001)) {
            packed_ = new ArrayList<Integer>(packed_);
            bitField0_ |= 0x00000001;
           }
        }
        public List<Integer>
            getPackedList() {
          // Wrapped read-only so callers cannot change the list without onChanged being called or
          // the copy-on-write rule being kept.
          return Collections.unmodifiableList(packed_);
        }
        public int getPackedCount() {
          return packed_.size();
        }
        public int getPacked(int index) {
          return packed_.get(index);
        }
        /**
         * An index outside 0 to size-1 throws IndexOutOfBoundsException from the list after the
         * copy has already been made.
         */
        public Builder setPacked(
            int index, int value) {
          ensurePackedIsMutable();
          packed_.set(index, value);
          onChanged();
          return this;
        }
        public Builder addPacked(int value) {
          ensurePackedIsMutable();
          packed_.add(value);
          onChanged();
          return this;
        }
        /**
         * Appends all the given values to the end of the list using the helper from the library
         * base class.
         */
        public Builder addAllPacked(
            Iterable<? extends Integer> values) {
          ensurePackedIsMutable();
          super.addAll(values, packed_);
          onChanged();
          return this;
        }
        /**
         * Drops the list by returning to the shared empty list rather than clearing it, since the
         * current list may belong to a built message.
         */
        public Builder clearPacked() {
          packed_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
          return this;
        }
        private int altBase_ ;
        public boolean hasAltBase() {
          return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public int getAltBase() {
          return altBase_;
        }
        public Builder setAltBase(int value) {
          bitField0_ |= 0x00000002;
          altBase_ = value;
          onChanged();
          return this;
        }
        public Builder clearAltBase() {
          bitField0_ = (bitField0_ & ~0x00000002);
          altBase_ = 0;
          onChanged();
          return this;
        }
      }
      static {
        // Builds the shared default instance with every field at its default and no presence bits
        // set.
        defaultInstance = new CunkPoint(true);
        defaultInstance.initFields();
      }
      /**
       * Accepts both encodings of the repeated field: tag 8 carries one unpacked value, tag 10 a
       * packed run, and runs are concatenated in the order they arrive.
       */
      private CunkPoint(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        initFields();
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields =
            UnknownFieldSet.newBuilder();
        try {
          boolean done = false;
          while (!done) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!parseUnknownField(input, unknownFields,
                                       extensionRegistry, tag)) {
                  done = true;
                }
                break;
              }
              case 8: {
                if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                  packed_ = new ArrayList<Integer>();
                  mutable_bitField0_ |= 0x00000001;
                }
                packed_.add(input.readSInt32());
                break;
              }
              // pushLimit confines reading to the run's length bytes and popLimit restores the
              // outer limit afterwards. The list is only created when the run holds data, so an
              // empty run leaves the shared empty list in place.
              case 10: {
                int length = input.readRawVarint32();
                int limit = input.pushLimit(length);
                if (!((mutable_bitField0_ & 0x00000001) == 0x00000001) &&
                    input.getBytesUntilLimit() > 0) {
                  packed_ = new ArrayList<Integer>();
                  mutable_bitField0_ |= 0x00000001;
                }
                while (input.getBytesUntilLimit() > 0) {
                  packed_.add(input.readSInt32());
                }
                input.popLimit(limit);
                break;
              }
              // Tag 16 is field 2 as a varint, decoded with ZigZag into altBase.
              case 16: {
                bitField0_ |= 0x00000001;
                altBase_ = input.readSInt32();
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw new InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(this);
        } finally {
          // Freezes the list even after a failure, so an unfinished message attached to an
          // exception is read-only too.
          if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
            packed_ = Collections.unmodifiableList(packed_);
          }
          this.unknownFields = unknownFields.build();
          makeExtensionsImmutable();
        }
      }
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Pathchunk.internal_static_PathCunk_CunkPoint_descriptor;
      }
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Pathchunk.internal_static_PathCunk_CunkPoint_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PathCunk.CunkPoint.class, Builder.class);
      }
      /**
       * The static parseFrom overloads and Builder.mergeFrom all go through this parser.
       */
      public static Parser<CunkPoint> PARSER =
          new AbstractParser<CunkPoint>() {
        public CunkPoint parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return new CunkPoint(input, extensionRegistry);
        }
      };
      @Override
      public Parser<CunkPoint> getParserForType() {
        return PARSER;
      }
      private final UnknownFieldSet unknownFields;
      @Override
      public final UnknownFieldSet
          getUnknownFields() {
        return this.unknownFields;
      }
    }
    /**
     * Presence bits: 0x1 id, 0x2 index, 0x4 session, 0x8 timeBase, 0x10 latBase, 0x20 longBase,
     * 0x40 altBase, 0x80 hSpeed, 0x100 vSpeed, 0x200 packedFields, 0x400 angleDiv, 0x800
     * timeInterval, 0x1000 timeStep.
     */
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString, whichever form was last needed; the getters below
     * convert lazily and store the result back.
     */
    private Object id_;
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes the bytes as UTF-8 and caches the String only when the bytes are valid UTF-8, so for
     * invalid bytes getIdBytes still returns the original bytes unchanged.
     */
    public String getId() {
      Object ref = id_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          id_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes the String once and caches the ByteString, so repeated writes do not encode it
     * again.
     */
    public ByteString
        getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        id_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public static final int TIME_BASE_FIELD_NUMBER = 2;
    private int timeBase_;
    public boolean hasTimeBase() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getTimeBase() {
      return timeBase_;
    }
    public static final int LAT_BASE_FIELD_NUMBER = 3;
    private float latBase_;
    public boolean hasLatBase() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public float getLatBase() {
      return latBase_;
    }
    public static final int LONG_BASE_FIELD_NUMBER = 4;
    private float longBase_;
    public boolean hasLongBase() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public float getLongBase() {
      return longBase_;
    }
    public static final int ALT_BASE_FIELD_NUMBER = 5;
    private int altBase_;
    public boolean hasAltBase() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public int getAltBase() {
      return altBase_;
    }
    public static final int INDEX_FIELD_NUMBER = 6;
    private long index_;
    public boolean hasIndex() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getIndex() {
      return index_;
    }
    public static final int SESSION_FIELD_NUMBER = 7;
    private long session_;
    public boolean hasSession() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public long getSession() {
      return session_;
    }
    public static final int H_SPEED_FIELD_NUMBER = 8;
    private int hSpeed_;
    public boolean hasHSpeed() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public int getHSpeed() {
      return hSpeed_;
    }
    public static final int V_SPEED_FIELD_NUMBER = 9;
    private int vSpeed_;
    public boolean hasVSpeed() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public int getVSpeed() {
      return vSpeed_;
    }
    public static final int POINT_FIELD_NUMBER = 10;
    /**
     * Either the shared empty list or a read-only list; getPointOrBuilderList returns the same
     * list because each message also serves as its own OrBuilder.
     */
    private List<PathCunk.CunkPoint> point_;
    public List<PathCunk.CunkPoint> getPointList() {
      return point_;
    }
    public List<? extends PathCunk.CunkPointOrBuilder> 
        getPointOrBuilderList() {
      return point_;
    }
    public int getPointCount() {
      return point_.size();
    }
    public PathCunk.CunkPoint getPoint(int index) {
      return point_.get(index);
    }
    public PathCunk.CunkPointOrBuilder getPointOrBuilder(
        int index) {
      return point_.get(index);
    }
    public static final int PACKED_FIELDS_FIELD_NUMBER = 11;
    private int packedFields_;
    public boolean hasPackedFields() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public int getPackedFields() {
      return packedFields_;
    }
    public static final int TIME_INTERVAL_FIELD_NUMBER = 15;
    private int timeInterval_;
    public boolean hasTimeInterval() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public int getTimeInterval() {
      return timeInterval_;
    }
    public static final int ANGLE_DIV_FIELD_NUMBER = 16;
    private int angleDiv_;
    public boolean hasAngleDiv() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public int getAngleDiv() {
      return angleDiv_;
    }
    public static final int TIME_STEP_FIELD_NUMBER = 17;
    private int timeStep_;
    @Deprecated public boolean hasTimeStep() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    @Deprecated public int getTimeStep() {
      return timeStep_;
    }
    /**
     * The non-zero defaults 16, 1 and 1 must match those restored by Builder.clear and the
     * matching clear methods, or a cleared builder would differ from a fresh message.
     */
    private void initFields() {
      id_ = "";
      index_ = 0L;
      session_ = 0L;
      timeBase_ = 0;
      latBase_ = 0F;
      longBase_ = 0F;
      altBase_ = 0;
      hSpeed_ = 0;
      vSpeed_ = 0;
      packedFields_ = 0;
      angleDiv_ = 16;
      timeInterval_ = 1;
      timeStep_ = 1;
      point_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      memoizedIsInitialized = 1;
      return true;
    }
    /**
     * Writes fields in field-number order, 1 to 11 then 15, 16 and 17, not in presence-bit order,
     * and unknown fields come last. Only fields whose presence bit is set are written, so a
     * default angleDiv of 16 is not sent unless it was set.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fills the memoized size first, as the nested writers ask for sizes while writing.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // getIdBytes may replace a String in id_ with its ByteString as a side effect of writing.
        output.writeBytes(1, getIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(2, timeBase_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeFloat(3, latBase_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeFloat(4, longBase_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(5, altBase_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(6, index_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(7, session_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(8, hSpeed_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeSInt32(9, vSpeed_);
      }
      // Each point is written as its own length-delimited record with tag 82; an empty list writes
      // nothing.
      for (int i = 0; i < point_.size(); i++) {
        output.writeMessage(10, point_.get(i));
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeUInt32(11, packedFields_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeUInt32(15, timeInterval_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeUInt32(16, angleDiv_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt32(17, timeStep_);
      }
      getUnknownFields().writeTo(output);
    }
    private int memoizedSerializedSize = -1;
    /**
     * Worked example: id "ab" costs tag 1 + length 1 + 2 bytes = 4, a set latBase costs 1 + 4 = 5,
     * and a set angleDiv of 16 costs a two-byte tag plus one byte = 3, giving 12. The total is
     * memoized on the first call.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getIdBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeUInt32Size(2, timeBase_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeFloatSize(3, latBase_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeFloatSize(4, longBase_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeUInt32Size(5, altBase_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt64Size(6, index_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeUInt64Size(7, session_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeUInt32Size(8, hSpeed_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += CodedOutputStream
          .computeSInt32Size(9, vSpeed_);
      }
      for (int i = 0; i < point_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(10, point_.get(i));
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += CodedOutputStream
          .computeUInt32Size(11, packedFields_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += CodedOutputStream
          .computeUInt32Size(15, timeInterval_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += CodedOutputStream
          .computeUInt32Size(16, angleDiv_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += CodedOutputStream
          .computeUInt32Size(17, timeStep_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    /**
     * Same set of parse entry points as CunkPoint, all delegating to PARSER.
     */
    public static PathCunk parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PathCunk parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PathCunk parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PathCunk parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PathCunk parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PathCunk parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static PathCunk parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static PathCunk parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static PathCunk parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PathCunk parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Builders start from the field defaults; newBuilder(prototype) and toBuilder copy a message's
     * set fields by merging it.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PathCunk prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of PathCunk. The point list lives either in point_ or in pointBuilder_,
     * never both: once getPointFieldBuilder runs, point_ is null and every point method goes
     * through pointBuilder_. Bit 0x2000 marks point_ as a private copy and exists only in the
     * builder.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements PathCunkOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Pathchunk.internal_static_PathCunk_descriptor;
      }
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Pathchunk.internal_static_PathCunk_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PathCunk.class, Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library flag alwaysUseFieldBuilders is set, the point field builder is created up
       * front instead of on first use.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
          getPointFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }
      /**
       * Restores every default, including angleDiv 16 and timeInterval and timeStep 1, clears all
       * presence bits, and empties the points through whichever holder is active.
       */
      public Builder clear() {
        super.clear();
        id_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        index_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        session_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        timeBase_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        latBase_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000010);
        longBase_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000020);
        altBase_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        hSpeed_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        vSpeed_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        packedFields_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        angleDiv_ = 16;
        bitField0_ = (bitField0_ & ~0x00000400);
        timeInterval_ = 1;
        bitField0_ = (bitField0_ & ~0x00000800);
        timeStep_ = 1;
        bitField0_ = (bitField0_ & ~0x00001000);
        if (pointBuilder_ == null) {
          point_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00002000);
        } else {
          pointBuilder_.clear();
        }
        return this;
      }
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      public Descriptors.Descriptor
          getDescriptorForType() {
        return Pathchunk.internal_static_PathCunk_descriptor;
      }
      public PathCunk getDefaultInstanceForType() {
        return PathCunk.getDefaultInstance();
      }
      public PathCunk build() {
        PathCunk result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * Presence bits 0x1 to 0x1000 copy one for one since builder and message share that layout;
       * bit 0x2000 is builder-only and is not copied. The point list is frozen and shared, or
       * built from the field builder, and values are copied even when their bit is clear.
       */
      public PathCunk buildPartial() {
        PathCunk result = new PathCunk(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.index_ = index_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.session_ = session_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.timeBase_ = timeBase_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.latBase_ = latBase_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.longBase_ = longBase_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.altBase_ = altBase_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.hSpeed_ = hSpeed_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.vSpeed_ = vSpeed_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.packedFields_ = packedFields_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.angleDiv_ = angleDiv_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.timeInterval_ = timeInterval_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.timeStep_ = timeStep_;
        // Freezing the list and clearing bit 0x2000 forces a copy on the next builder change, so
        // the built message never sees later edits.
        if (pointBuilder_ == null) {
          if (((bitField0_ & 0x00002000) == 0x00002000)) {
            point_ = Collections.unmodifiableList(point_);
            bitField0_ = (bitField0_ & ~0x00002000);
          }
          result.point_ = point_;
        } else {
          result.point_ = pointBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      public Builder mergeFrom(Message other) {
        if (other instanceof PathCunk) {
          return mergeFrom((PathCunk)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      /**
       * Scalars set in the other message overwrite this builder's values, points are appended
       * after the existing ones, and unknown fields are merged. The identity check against the
       * default instance skips a message that has nothing to add.
       */
      public Builder mergeFrom(PathCunk other) {
        if (other == PathCunk.getDefaultInstance()) return this;
        if (other.hasId()) {
          bitField0_ |= 0x00000001;
          // Copies the raw reference, String or ByteString, without converting it; both forms are
          // immutable so sharing is harmless.
          id_ = other.id_;
          onChanged();
        }
        if (other.hasIndex()) {
          setIndex(other.getIndex());
        }
        if (other.hasSession()) {
          setSession(other.getSession());
        }
        if (other.hasTimeBase()) {
          setTimeBase(other.getTimeBase());
        }
        if (other.hasLatBase()) {
          setLatBase(other.getLatBase());
        }
        if (other.hasLongBase()) {
          setLongBase(other.getLongBase());
        }
        if (other.hasAltBase()) {
          setAltBase(other.getAltBase());
        }
        if (other.hasHSpeed()) {
          setHSpeed(other.getHSpeed());
        }
        if (other.hasVSpeed()) {
          setVSpeed(other.getVSpeed());
        }
        if (other.hasPackedFields()) {
          setPackedFields(other.getPackedFields());
        }
        if (other.hasAngleDiv()) {
          setAngleDiv(other.getAngleDiv());
        }
        if (other.hasTimeInterval()) {
          setTimeInterval(other.getTimeInterval());
        }
        if (other.hasTimeStep()) {
          setTimeStep(other.getTimeStep());
        }
        if (pointBuilder_ == null) {
          if (!other.point_.isEmpty()) {
            if (point_.isEmpty()) {
              point_ = other.point_;
              bitField0_ = (bitField0_ & ~0x00002000);
            } else {
              ensurePointIsMutable();
              point_.addAll(other.point_);
            }
            onChanged();
          }
        } else {
          if (!other.point_.isEmpty()) {
            // An empty field builder is dropped and the other's read-only list is shared instead;
            // the field builder is recreated only when alwaysUseFieldBuilders is set, otherwise it
            // stays null until next needed.
            if (pointBuilder_.isEmpty()) {
              pointBuilder_.dispose();
              pointBuilder_ = null;
              point_ = other.point_;
              bitField0_ = (bitField0_ & ~0x00002000);
              pointBuilder_ = 
                GeneratedMessage.alwaysUseFieldBuilders ?
                   getPointFieldBuilder() : null;
            } else {
              pointBuilder_.addAllMessages(other.point_);
            }
          }
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      public final boolean isInitialized() {
        return true;
      }
      /**
       * On a parse error the partly read message is merged before the exception is rethrown, so
       * fields read before the error stay in this builder.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PathCunk parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PathCunk) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      private Object id_ = "";
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Decodes a ByteString and stores the String back into id_, so later calls return the String
       * directly.
       */
      public String getId() {
        Object ref = id_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          id_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getIdBytes() {
        Object ref = id_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          id_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null with NullPointerException before touching any state, then marks id present.
       */
      public Builder setId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * Takes the default from the default instance, so the cleared value is the same empty string
       * a fresh message has.
       */
      public Builder clearId() {
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = getDefaultInstance().getId();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given; they are only decoded when getId is called.
       */
      public Builder setIdBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      private int timeBase_ ;
      public boolean hasTimeBase() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getTimeBase() {
        return timeBase_;
      }
      public Builder setTimeBase(int value) {
        bitField0_ |= 0x00000008;
        timeBase_ = value;
        onChanged();
        return this;
      }
      public Builder clearTimeBase() {
        bitField0_ = (bitField0_ & ~0x00000008);
        timeBase_ = 0;
        onChanged();
        return this;
      }
      private float latBase_ ;
      public boolean hasLatBase() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public float getLatBase() {
        return latBase_;
      }
      public Builder setLatBase(float value) {
        bitField0_ |= 0x00000010;
        latBase_ = value;
        onChanged();
        return this;
      }
      public Builder clearLatBase() {
        bitField0_ = (bitField0_ & ~0x00000010);
        latBase_ = 0F;
        onChanged();
        return this;
      }
      private float longBase_ ;
      public boolean hasLongBase() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public float getLongBase() {
        return longBase_;
      }
      public Builder setLongBase(float value) {
        bitField0_ |= 0x00000020;
        longBase_ = value;
        onChanged();
        return this;
      }
      public Builder clearLongBase() {
        bitField0_ = (bitField0_ & ~0x00000020);
        longBase_ = 0F;
        onChanged();
        return this;
      }
      private int altBase_ ;
      public boolean hasAltBase() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public int getAltBase() {
        return altBase_;
      }
      public Builder setAltBase(int value) {
        bitField0_ |= 0x00000040;
        altBase_ = value;
        onChanged();
        return this;
      }
      public Builder clearAltBase() {
        bitField0_ = (bitField0_ & ~0x00000040);
        altBase_ = 0;
        onChanged();
        return this;
      }
      private long index_ ;
      public boolean hasIndex() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getIndex() {
        return index_;
      }
      public Builder setIndex(long value) {
        bitField0_ |= 0x00000002;
        index_ = value;
        onChanged();
        return this;
      }
      public Builder clearIndex() {
        bitField0_ = (bitField0_ & ~0x00000002);
        index_ = 0L;
        onChanged();
        return this;
      }
      private long session_ ;
      public boolean hasSession() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public long getSession() {
        return session_;
      }
      public Builder setSession(long value) {
        bitField0_ |= 0x00000004;
        session_ = value;
        onChanged();
        return this;
      }
      public Builder clearSession() {
        bitField0_ = (bitField0_ & ~0x00000004);
        session_ = 0L;
        onChanged();
        return this;
      }
      private int hSpeed_ ;
      public boolean hasHSpeed() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public int getHSpeed() {
        return hSpeed_;
      }
      public Builder setHSpeed(int value) {
        bitField0_ |= 0x00000080;
        hSpeed_ = value;
        onChanged();
        return this;
      }
      public Builder clearHSpeed() {
        bitField0_ = (bitField0_ & ~0x00000080);
        hSpeed_ = 0;
        onChanged();
        return this;
      }
      private int vSpeed_ ;
      public boolean hasVSpeed() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public int getVSpeed() {
        return vSpeed_;
      }
      public Builder setVSpeed(int value) {
        bitField0_ |= 0x00000100;
        vSpeed_ = value;
        onChanged();
        return this;
      }
      public Builder clearVSpeed() {
        bitField0_ = (bitField0_ & ~0x00000100);
        vSpeed_ = 0;
        onChanged();
        return this;
      }
      /**
       * Shares the empty list until the first change; ensurePointIsMutable replaces it with a
       * private ArrayList.
       */
      private List<PathCunk.CunkPoint> point_ =
        Collections.emptyList();
      /**
       * Copy-on-write for point_: copies once and sets bit 0x2000 so later changes reuse the same
       * private list.
       */
      private void ensurePointIsMutable() {
        if (!((bitField0_ & 0x00002000) == 0x00002000)) {
          point_ = new ArrayList<PathCunk.CunkPoint>(point_);
          bitField0_ |= 0x00002000;
         }
      }
      /**
       * Null until getPointFieldBuilder first runs; after that it owns the point list for the rest
       * of this builder's life.
       */
      private RepeatedFieldBuilder<
          PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder> pointBuilder_;
      public List<PathCunk.CunkPoint> getPointList() {
        if (pointBuilder_ == null) {
          return Collections.unmodifiableList(point_);
        } else {
          return pointBuilder_.getMessageList();
        }
      }
      public int getPointCount() {
        if (pointBuilder_ == null) {
          return point_.size();
        } else {
          return pointBuilder_.getCount();
        }
      }
      public PathCunk.CunkPoint getPoint(int index) {
        if (pointBuilder_ == null) {
          return point_.get(index);
        } else {
          return pointBuilder_.getMessage(index);
        }
      }
      /**
       * In list mode a null value is rejected here; in field-builder mode the check is left to
       * RepeatedFieldBuilder.
       */
      public Builder setPoint(
          int index, PathCunk.CunkPoint value) {
        if (pointBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePointIsMutable();
          point_.set(index, value);
          onChanged();
        } else {
          pointBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * builderForValue is built at this moment, so later changes to that builder do not reach the
       * stored point.
       */
      public Builder setPoint(
          int index, PathCunk.CunkPoint.Builder builderForValue) {
        if (pointBuilder_ == null) {
          ensurePointIsMutable();
          point_.set(index, builderForValue.build());
          onChanged();
        } else {
          pointBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addPoint(PathCunk.CunkPoint value) {
        if (pointBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePointIsMutable();
          point_.add(value);
          onChanged();
        } else {
          pointBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addPoint(
          int index, PathCunk.CunkPoint value) {
        if (pointBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensurePointIsMutable();
          point_.add(index, value);
          onChanged();
        } else {
          pointBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addPoint(
          PathCunk.CunkPoint.Builder builderForValue) {
        if (pointBuilder_ == null) {
          ensurePointIsMutable();
          point_.add(builderForValue.build());
          onChanged();
        } else {
          pointBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      public Builder addPoint(
          int index, PathCunk.CunkPoint.Builder builderForValue) {
        if (pointBuilder_ == null) {
          ensurePointIsMutable();
          point_.add(index, builderForValue.build());
          onChanged();
        } else {
          pointBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * In list mode the values go through the base class addAll helper onto the private copy; in
       * builder mode they are handed to the field builder.
       */
      public Builder addAllPoint(
          Iterable<? extends PathCunk.CunkPoint> values) {
        if (pointBuilder_ == null) {
          ensurePointIsMutable();
          super.addAll(values, point_);
          onChanged();
        } else {
          pointBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * In list mode the shared empty list replaces the current one rather than clearing it, since
       * that list may belong to a built message.
       */
      public Builder clearPoint() {
        if (pointBuilder_ == null) {
          point_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00002000);
          onChanged();
        } else {
          pointBuilder_.clear();
        }
        return this;
      }
      /**
       * Removing a point at an index outside 0 to count-1 throws IndexOutOfBoundsException.
       */
      public Builder removePoint(int index) {
        if (pointBuilder_ == null) {
          ensurePointIsMutable();
          point_.remove(index);
          onChanged();
        } else {
          pointBuilder_.remove(index);
        }
        return this;
      }
      /**
       * Switches this builder to field-builder mode for good; edits made through the returned
       * nested builder show up in the next build.
       */
      public PathCunk.CunkPoint.Builder getPointBuilder(
          int index) {
        return getPointFieldBuilder().getBuilder(index);
      }
      public PathCunk.CunkPointOrBuilder getPointOrBuilder(
          int index) {
        if (pointBuilder_ == null) {
          return point_.get(index);  } else {
          return pointBuilder_.getMessageOrBuilder(index);
        }
      }
      public List<? extends PathCunk.CunkPointOrBuilder> 
           getPointOrBuilderList() {
        if (pointBuilder_ != null) {
          return pointBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(point_);
        }
      }
      /**
       * Appends a new empty CunkPoint builder and returns it for editing in place.
       */
      public PathCunk.CunkPoint.Builder addPointBuilder() {
        return getPointFieldBuilder().addBuilder(
            PathCunk.CunkPoint.getDefaultInstance());
      }
      public PathCunk.CunkPoint.Builder addPointBuilder(
          int index) {
        return getPointFieldBuilder().addBuilder(
            index, PathCunk.CunkPoint.getDefaultInstance());
      }
      public List<PathCunk.CunkPoint.Builder> 
           getPointBuilderList() {
        return getPointFieldBuilder().getBuilderList();
      }
      /**
       * Moves point_ into a new RepeatedFieldBuilder, telling it whether the list is already a
       * private copy (bit 0x2000) and whether this builder is clean, then nulls point_ so no path
       * uses the old list.
       */
      private RepeatedFieldBuilder<
          PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder> 
          getPointFieldBuilder() {
        if (pointBuilder_ == null) {
          pointBuilder_ = new RepeatedFieldBuilder<
              PathCunk.CunkPoint, PathCunk.CunkPoint.Builder, PathCunk.CunkPointOrBuilder>(
                  point_,
                  ((bitField0_ & 0x00002000) == 0x00002000),
                  getParentForChildren(),
                  isClean());
          point_ = null;
        }
        return pointBuilder_;
      }
      private int packedFields_ ;
      public boolean hasPackedFields() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public int getPackedFields() {
        return packedFields_;
      }
      public Builder setPackedFields(int value) {
        bitField0_ |= 0x00000200;
        packedFields_ = value;
        onChanged();
        return this;
      }
      public Builder clearPackedFields() {
        bitField0_ = (bitField0_ & ~0x00000200);
        packedFields_ = 0;
        onChanged();
        return this;
      }
      /**
       * Defaults to 1 even when unset, so getTimeInterval returns 1 while hasTimeInterval is
       * false; clearing restores 1, not 0.
       */
      private int timeInterval_ = 1;
      public boolean hasTimeInterval() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public int getTimeInterval() {
        return timeInterval_;
      }
      public Builder setTimeInterval(int value) {
        bitField0_ |= 0x00000800;
        timeInterval_ = value;
        onChanged();
        return this;
      }
      public Builder clearTimeInterval() {
        bitField0_ = (bitField0_ & ~0x00000800);
        timeInterval_ = 1;
        onChanged();
        return this;
      }
      /**
       * Defaults to 16 even when unset; clearAngleDiv restores 16, matching initFields in the
       * message.
       */
      private int angleDiv_ = 16;
      public boolean hasAngleDiv() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public int getAngleDiv() {
        return angleDiv_;
      }
      public Builder setAngleDiv(int value) {
        bitField0_ |= 0x00000400;
        angleDiv_ = value;
        onChanged();
        return this;
      }
      public Builder clearAngleDiv() {
        bitField0_ = (bitField0_ & ~0x00000400);
        angleDiv_ = 16;
        onChanged();
        return this;
      }
      /**
       * Deprecated field that also defaults to 1 and is restored to 1 when cleared.
       */
      private int timeStep_ = 1;
      @Deprecated public boolean hasTimeStep() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      @Deprecated public int getTimeStep() {
        return timeStep_;
      }
      @Deprecated public Builder setTimeStep(int value) {
        bitField0_ |= 0x00001000;
        timeStep_ = value;
        onChanged();
        return this;
      }
      @Deprecated public Builder clearTimeStep() {
        bitField0_ = (bitField0_ & ~0x00001000);
        timeStep_ = 1;
        onChanged();
        return this;
      }
    }
    static {
      // The shared default instance: defaults from initFields, no presence bits set and no points.
      defaultInstance = new PathCunk(true);
      defaultInstance.initFields();
    }
  }
  /**
   * Read-only view shared by PathCunkConf and its Builder, with two optional unsigned 64-bit
   * values.
   */
  public interface PathCunkConfOrBuilder extends
      MessageOrBuilder {
    boolean hasLastIndex();
    long getLastIndex();
    boolean hasSession();
    long getSession();
  }
  /**
   * Protobuf type {@code PathCunkConf}
   */
  public static final class PathCunkConf extends
      GeneratedMessage
      implements PathCunkConfOrBuilder {
    private PathCunkConf(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private PathCunkConf(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
    private static final PathCunkConf defaultInstance;
    public static PathCunkConf getDefaultInstance() {
      return defaultInstance;
    }
    public PathCunkConf getDefaultInstanceForType() {
      return defaultInstance;
    }
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tags 8 and 16 are fields 1 and 2 as varints read into longs; with no repeated field there is
     * no list to track or freeze.
     */
    private PathCunkConf(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              lastIndex_ = input.readUInt64();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              session_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Pathchunk.internal_static_PathCunkConf_descriptor;
    }
    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Pathchunk.internal_static_PathCunkConf_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PathCunkConf.class, Builder.class);
    }
    public static Parser<PathCunkConf> PARSER =
        new AbstractParser<PathCunkConf>() {
      public PathCunkConf parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new PathCunkConf(input, extensionRegistry);
      }
    };
    @Override
    public Parser<PathCunkConf> getParserForType() {
      return PARSER;
    }
    private int bitField0_;
    public static final int LAST_INDEX_FIELD_NUMBER = 1;
    private long lastIndex_;
    public boolean hasLastIndex() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getLastIndex() {
      return lastIndex_;
    }
    public static final int SESSION_FIELD_NUMBER = 2;
    private long session_;
    public boolean hasSession() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getSession() {
      return session_;
    }
    /**
     * Both fields default to zero; presence is tracked separately in bitField0_.
     */
    private void initFields() {
      lastIndex_ = 0L;
      session_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      memoizedIsInitialized = 1;
      return true;
    }
    /**
     * Writes lastIndex and session only when their presence bits are set, then the unknown fields.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, lastIndex_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2, session_);
      }
      getUnknownFields().writeTo(output);
    }
    private int memoizedSerializedSize = -1;
    /**
     * Worked example: lastIndex 300 takes a 2-byte varint plus a 1-byte tag, 3 bytes; session 5
     * takes 2 bytes; the total 5 is memoized.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeUInt64Size(1, lastIndex_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeUInt64Size(2, session_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    public static PathCunkConf parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PathCunkConf parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PathCunkConf parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static PathCunkConf parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PathCunkConf parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PathCunkConf parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static PathCunkConf parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static PathCunkConf parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static PathCunkConf parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static PathCunkConf parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(PathCunkConf prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code PathCunkConf}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements PathCunkConfOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return Pathchunk.internal_static_PathCunkConf_descriptor;
      }
      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Pathchunk.internal_static_PathCunkConf_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                PathCunkConf.class, Builder.class);
      }
      private Builder() {
        maybeForceBuilderInitialization();
      }
      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      /**
       * Resets both values to zero and clears their presence bits.
       */
      public Builder clear() {
        super.clear();
        lastIndex_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        session_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      public Descriptors.Descriptor
          getDescriptorForType() {
        return Pathchunk.internal_static_PathCunkConf_descriptor;
      }
      public PathCunkConf getDefaultInstanceForType() {
        return PathCunkConf.getDefaultInstance();
      }
      public PathCunkConf build() {
        PathCunkConf result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      /**
       * Copies both values and carries over only the presence bits that were set, so an unset
       * field stays unset in the message.
       */
      public PathCunkConf buildPartial() {
        PathCunkConf result = new PathCunkConf(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.lastIndex_ = lastIndex_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.session_ = session_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      public Builder mergeFrom(Message other) {
        if (other instanceof PathCunkConf) {
          return mergeFrom((PathCunkConf)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      /**
       * Only values set in the other message overwrite this builder's; the default instance is
       * skipped by identity.
       */
      public Builder mergeFrom(PathCunkConf other) {
        if (other == PathCunkConf.getDefaultInstance()) return this;
        if (other.hasLastIndex()) {
          setLastIndex(other.getLastIndex());
        }
        if (other.hasSession()) {
          setSession(other.getSession());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      public final boolean isInitialized() {
        return true;
      }
      /**
       * Merges what was read even when parsing fails, then rethrows the exception.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        PathCunkConf parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (PathCunkConf) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;
      private long lastIndex_ ;
      public boolean hasLastIndex() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getLastIndex() {
        return lastIndex_;
      }
      /**
       * Marks lastIndex present even when the value is 0, so it is written out.
       */
      public Builder setLastIndex(long value) {
        bitField0_ |= 0x00000001;
        lastIndex_ = value;
        onChanged();
        return this;
      }
      public Builder clearLastIndex() {
        bitField0_ = (bitField0_ & ~0x00000001);
        lastIndex_ = 0L;
        onChanged();
        return this;
      }
      private long session_ ;
      public boolean hasSession() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public long getSession() {
        return session_;
      }
      public Builder setSession(long value) {
        bitField0_ |= 0x00000002;
        session_ = value;
        onChanged();
        return this;
      }
      public Builder clearSession() {
        bitField0_ = (bitField0_ & ~0x00000002);
        session_ = 0L;
        onChanged();
        return this;
      }
    }
    static {
      defaultInstance = new PathCunkConf(true);
      defaultInstance.initFields();
    }
  }
  /**
   * Descriptors and accessor tables for the three message types; all are assigned once in the
   * static block below and are null before it runs.
   */
  private static Descriptors.Descriptor
    internal_static_PathCunk_descriptor;
  private static 
    GeneratedMessage.FieldAccessorTable internal_static_PathCunk_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_PathCunk_CunkPoint_descriptor;
  private static 
    GeneratedMessage.FieldAccessorTable internal_static_PathCunk_CunkPoint_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_PathCunkConf_descriptor;
  private static 
    GeneratedMessage.FieldAccessorTable internal_static_PathCunkConf_fieldAccessorTable;
  /**
   * Returns the file descriptor that the assigner below stores while the static block runs.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized FileDescriptorProto of pathchunk.proto
    String[] descriptorData = {
      "\n\017pathchunk.proto\"\306\003\n\010PathCunk\022\n\n\002id\030\001 \001(\t\022" +
      "\r\n\005index\030\006 \001(\004\022\017\n\007session\030\007 \001(\004\022\021\n\ttime" +
      "_base\030\002 \001(\r\022\020\n\010lat_base\030\003 \001(\002\022\021\n\tlong_ba" +
      "se\030\004 \001(\002\022\020\n\010alt_base\030\005 \001(\r\022\017\n\007h_speed\030\010" +
      " \001(\r\022\017\n\007v_speed\030\t \001(\021\022\025\n\rpacked_fields\030\013" +
      " \001(\r\022\025\n\tangle_div\030\020 \001(\r:\00216\022\030\n\rtime_inte" +
      "rval\030\017 \001(\r:\0011\022\030\n\ttime_step\030\021 \001(\r:\0011B\002\030\001\022" +
      "\"\n\005point\030\n \003(\0132\023.PathCunk.CunkPoint\032\233\001\n\t" +
      "CunkPoint\022\022\n\006packed\030\001 \003(\021B\002\020\001\022\020\n\010alt_base" +
      "\030\002 \001(\021\"h\n\014PackedFields\022\010\n\004TIME\020\000\022\007\n\003LAT" +
      "\020\001\022\010\n\004LONG\020\002\022\007\n\003ALT\020\003\022\013\n\007H_SPEED\020\004\022\013\n\007" +
      "V_SPEED\020\005\022\030\n\024PACKED_FIELDS_NUMBER\020\006\"3\n\014P" +
      "athCunkConf\022\022\n\nlast_index\030\001 \001(\004\022\017\n\007sessi" +
      "on\030\002 \001(\004"
    };
    // Receives the built file descriptor and stores it in descriptor; returning null means there
    // are no extensions to register.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Builds the file descriptor from the serialized data with no dependency descriptors, calling
    // the assigner above.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // Message types are fetched by position: PathCunk at 0, PathCunkConf at 1, and CunkPoint as
    // nested type 0 of PathCunk.
    internal_static_PathCunk_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The accessor names are matched position by position to the descriptor's fields and used to
    // find the getters and setters on the message and Builder classes, so their order must follow
    // the descriptor's field order.
    internal_static_PathCunk_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_PathCunk_descriptor,
        new String[] { "Id", "Index", "Session", "TimeBase", "LatBase", "LongBase", "AltBase", "HSpeed", "VSpeed", "PackedFields", "AngleDiv", "TimeInterval", "TimeStep", "Point", });
    internal_static_PathCunk_CunkPoint_descriptor =
      internal_static_PathCunk_descriptor.getNestedTypes().get(0);
    internal_static_PathCunk_CunkPoint_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_PathCunk_CunkPoint_descriptor,
        new String[] { "Packed", "AltBase", });
    internal_static_PathCunkConf_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // PathCunkConf's table pairs LastIndex and Session with its two fields in descriptor order.
    internal_static_PathCunkConf_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_PathCunkConf_descriptor,
        new String[] { "LastIndex", "Session", });
  }
}
