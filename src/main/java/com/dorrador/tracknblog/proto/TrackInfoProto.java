/*
 * Defines the TrackInfo protocol buffer message and its Builder. The message is immutable and
 * holds an unsigned sport number, a comment string and five boolean flags (fields 3 to 7), all
 * optional. Reading goes through PARSER, whose parsing constructor turns wire tags into field
 * values and records which fields were present in a bit mask; every static parseFrom overload
 * delegates to it. Writing goes through writeTo, which emits only fields whose presence bit is
 * set. A Builder collects values through setters and copies them into a new message in
 * buildPartial, and the outer static block builds the descriptor that reflection depends on.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Outer holder that cannot be instantiated; it hosts the message class and the descriptor built in
 * its static block.
 */
public final class TrackInfoProto {
  private TrackInfoProto() {}
  /**
   * The message declares no extensions, so there is nothing to add to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by TrackInfo and its Builder: each hasX reports presence, and each getX
   * returns the stored value, which is the default when the field is absent.
   */
  public interface TrackInfoOrBuilder extends
      MessageOrBuilder {

    // optional uint32 sport = 1;
    boolean hasSport();
    int getSport();

    // optional string comment = 2;
    boolean hasComment();
    String getComment();
    /**
     * The comment's raw UTF-8 bytes, which size computation and serialization use.
     */
    ByteString
        getCommentBytes();

    // optional bool public = 3;
    boolean hasPublic();
    boolean getPublic();

    // optional bool facebook = 4;
    boolean hasFacebook();
    boolean getFacebook();

    // optional bool google = 5;
    boolean hasGoogle();
    boolean getGoogle();

    // optional bool twitter = 6;
    boolean hasTwitter();
    boolean getTwitter();

    // optional bool live = 7;
    boolean hasLive();
    boolean getLive();
  }
  public static final class TrackInfo extends
      GeneratedMessage
      implements TrackInfoOrBuilder {
    // Use TrackInfo.newBuilder() to construct.
    private TrackInfo(GeneratedMessage.Builder<?> builder) {
      // Only Builder.buildPartial calls this; it then sets the fields and presence bits directly,
      // and the unknown fields come from the builder.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance; the static block fills its fields afterwards through
     * initFields.
     */
    private TrackInfo(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message with no presence bits and initFields defaults, assigned in the static
     * block at the end of the class.
     */
    private static final TrackInfo defaultInstance;
    public static TrackInfo getDefaultInstance() {
      return defaultInstance;
    }

    public TrackInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private TrackInfo(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing constructor behind PARSER. Defaults are set first, so fields missing from the
      // input keep them.
      initFields();
      // Fields whose numbers this message does not know are collected here so that writeTo can
      // emit them again.
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left three bits, ORed with the wire type; readTag
          // returns 0 at end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Unrecognised tags are kept as unknown fields; a false result from parseUnknownField
            // ends the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // 8 = (1 << 3) | 0, which is field 1 as a varint. The bit is set before the read, so a
            // value of 0 still counts as present.
            case 8: {
              bitField0_ |= 0x00000001;
              sport_ = input.readUInt32();
              break;
            }
            // 18 = (2 << 3) | 2, a length-delimited field. It is kept as raw bytes, and getComment
            // decodes them on first use.
            case 18: {
              bitField0_ |= 0x00000002;
              comment_ = input.readBytes();
              break;
            }
            // 24, 32, 40, 48 and 56 are fields 3 to 7 with wire type 0; each is a bool varint with
            // its own presence bit, from 0x04 to 0x40.
            case 24: {
              bitField0_ |= 0x00000004;
              public_ = input.readBool();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              facebook_ = input.readBool();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              google_ = input.readBool();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              twitter_ = input.readBool();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              live_ = input.readBool();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message so that Builder.mergeFrom can still merge what was
        // read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are wrapped the same way, so callers see a single exception type that
        // carries the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so an unfinished message also carries the unknown
        // fields read so far.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TrackInfoProto.internal_static_TrackInfo_descriptor;
    }

    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The accessor table links the field names given in the outer static block to these classes'
      // methods for reflective access; ensureFieldAccessorsInitialized resolves them on first use.
      return TrackInfoProto.internal_static_TrackInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TrackInfo.class, Builder.class);
    }

    /**
     * Parser behind every parseFrom and behind Builder.mergeFrom; parsePartialFrom builds the
     * message through the parsing constructor.
     */
    public static Parser<TrackInfo> PARSER =
        new AbstractParser<TrackInfo>() {
      public TrackInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TrackInfo(input, extensionRegistry);
      }
    };

    @Override
    public Parser<TrackInfo> getParserForType() {
      return PARSER;
    }

    /**
     * Presence mask: 0x01 for sport, then one bit per field in field-number order, up to 0x40 for
     * live.
     */
    private int bitField0_;
    // optional uint32 sport = 1;
    public static final int SPORT_FIELD_NUMBER = 1;
    private int sport_;
    /**
     * Presence comes from the mask and not from the value, so a parsed sport of 0 still reports
     * true.
     */
    public boolean hasSport() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getSport() {
      return sport_;
    }

    // optional string comment = 2;
    public static final int COMMENT_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString; each getter converts to the form it returns and
     * caches that form.
     */
    private Object comment_;
    public boolean hasComment() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getComment() {
      // A decoded String replaces the bytes only when they are valid UTF-8, so malformed input
      // keeps its exact bytes for re-serialization. For example, bytes 0x68 0x69 become "hi" and
      // are cached, while a lone 0xFF byte is decoded with a replacement character on every call.
      Object ref = comment_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          comment_ = s;
        }
        return s;
      }
    }
    public ByteString
        getCommentBytes() {
      // A cached String is encoded once and the bytes are kept, so repeated size and write calls
      // do not encode it again.
      Object ref = comment_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        comment_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional bool public = 3;
    public static final int PUBLIC_FIELD_NUMBER = 3;
    private boolean public_;
    public boolean hasPublic() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public boolean getPublic() {
      return public_;
    }

    // optional bool facebook = 4;
    public static final int FACEBOOK_FIELD_NUMBER = 4;
    private boolean facebook_;
    public boolean hasFacebook() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public boolean getFacebook() {
      return facebook_;
    }

    // optional bool google = 5;
    public static final int GOOGLE_FIELD_NUMBER = 5;
    private boolean google_;
    public boolean hasGoogle() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public boolean getGoogle() {
      return google_;
    }

    // optional bool twitter = 6;
    public static final int TWITTER_FIELD_NUMBER = 6;
    private boolean twitter_;
    public boolean hasTwitter() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public boolean getTwitter() {
      return twitter_;
    }

    // optional bool live = 7;
    public static final int LIVE_FIELD_NUMBER = 7;
    private boolean live_;
    public boolean hasLive() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public boolean getLive() {
      return live_;
    }

    /**
     * Defaults for absent fields are 0, the empty string and false.
     */
    private void initFields() {
      sport_ = 0;
      comment_ = "";
      public_ = false;
      facebook_ = false;
      google_ = false;
      twitter_ = false;
      live_ = false;
    }
    /**
     * -1 means not yet computed, 1 means true and 0 means false. There are no required fields, so
     * 1 is the only value ever stored.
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
      // Called to fill the size memo before writing; the returned value is not used here.
      getSerializedSize();
      // Fields are written only when their presence bit is set, in field-number order. A default
      // value that was set explicitly, such as live = false, is still written, while an absent
      // field is not.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, sport_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getCommentBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBool(3, public_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBool(4, facebook_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBool(5, google_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBool(6, twitter_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBool(7, live_);
      }
      // Unknown fields kept by the parsing constructor are written last, unchanged.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not computed yet; the message is immutable, so one computation is enough.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Example: sport = 300 alone gives one tag byte plus a two-byte varint, 3 in total. Each
      // bool adds 2 bytes (tag and value), and comment "hi" adds 1 tag byte, 1 length byte and 2
      // data bytes, which is 4.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeUInt32Size(1, sport_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getCommentBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBoolSize(3, public_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBoolSize(4, facebook_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBoolSize(5, google_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBoolSize(6, twitter_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeBoolSize(7, live_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    public Object writeReplace()
        throws ObjectStreamException {
      // Java serialization goes through the superclass's replacement object.
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload delegates to PARSER and throws InvalidProtocolBufferException on
     * malformed input.
     */
    public static TrackInfo parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TrackInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TrackInfo parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * The delimited variants read a varint length prefix first, so several messages can share one
     * stream; they return null when the stream is already at its end.
     */
    public static TrackInfo parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static TrackInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static TrackInfo parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static TrackInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the prototype's set fields, which later setter calls override.
     */
    public static Builder newBuilder(TrackInfo prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder attached to a parent builder, which onChanged notifies of edits.
     */
    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart with its own presence mask. Setters set the bit and call onChanged;
     * clear methods reset both the bit and the value.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements TrackInfoOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return TrackInfoProto.internal_static_TrackInfo_descriptor;
      }

      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return TrackInfoProto.internal_static_TrackInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TrackInfo.class, Builder.class);
      }

      // Construct using com.dorrador.tracknblog.proto.TrackInfoProto.TrackInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The branch is empty because no field of this message has a nested builder to create.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * super.clear resets the unknown fields; each field then returns to its default and loses
       * its presence bit.
       */
      public Builder clear() {
        super.clear();
        sport_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        comment_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        public_ = false;
        bitField0_ = (bitField0_ & ~0x00000004);
        facebook_ = false;
        bitField0_ = (bitField0_ & ~0x00000008);
        google_ = false;
        bitField0_ = (bitField0_ & ~0x00000010);
        twitter_ = false;
        bitField0_ = (bitField0_ & ~0x00000020);
        live_ = false;
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }

      /**
       * Copies through an intermediate message, so the clone shares no mutable state with this
       * builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return TrackInfoProto.internal_static_TrackInfo_descriptor;
      }

      public TrackInfo getDefaultInstanceForType() {
        return TrackInfo.getDefaultInstance();
      }

      /**
       * TrackInfo.isInitialized always returns true, so the exception branch is never taken for
       * this type.
       */
      public TrackInfo build() {
        TrackInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public TrackInfo buildPartial() {
        TrackInfo result = new TrackInfo(this);
        // Every field's value is copied whether or not it is set; only the bits decide presence,
        // and an unset builder field still holds its default.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.sport_ = sport_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        // The comment object, String or ByteString, is shared as is; both types are immutable.
        result.comment_ = comment_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.public_ = public_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.facebook_ = facebook_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.google_ = google_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.twitter_ = twitter_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.live_ = live_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * A message of any other type goes through the superclass's reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof TrackInfo) {
          return mergeFrom((TrackInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(TrackInfo other) {
        // Merging the default instance would change nothing, so the method returns at once.
        if (other == TrackInfo.getDefaultInstance()) return this;
        // Only fields present in other overwrite this builder. For example, if this builder has
        // sport 5 and other has no sport, sport stays 5.
        if (other.hasSport()) {
          setSport(other.getSport());
        }
        // The raw String or ByteString is copied directly, not through getComment, so no decoding
        // happens.
        if (other.hasComment()) {
          bitField0_ |= 0x00000002;
          comment_ = other.comment_;
          onChanged();
        }
        if (other.hasPublic()) {
          setPublic(other.getPublic());
        }
        if (other.hasFacebook()) {
          setFacebook(other.getFacebook());
        }
        if (other.hasGoogle()) {
          setGoogle(other.getGoogle());
        }
        if (other.hasTwitter()) {
          setTwitter(other.getTwitter());
        }
        if (other.hasLive()) {
          setLive(other.getLive());
        }
        // Unknown fields are combined with this builder's own, not replaced.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        TrackInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // On a parse error, the finally block still merges the partly read message before the
          // exception propagates, so the builder keeps every field read before the failure.
          parsedMessage = (TrackInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence mask, with the same bit layout as the message's.
       */
      private int bitField0_;

      // optional uint32 sport = 1;
      private int sport_ ;
      public boolean hasSport() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getSport() {
        return sport_;
      }
      /**
       * Any int is accepted. A negative value is written as its unsigned 32-bit pattern, a
       * five-byte varint, and reads back as the same int.
       */
      public Builder setSport(int value) {
        bitField0_ |= 0x00000001;
        sport_ = value;
        onChanged();
        return this;
      }
      public Builder clearSport() {
        bitField0_ = (bitField0_ & ~0x00000001);
        sport_ = 0;
        onChanged();
        return this;
      }

      // optional string comment = 2;
      private Object comment_ = "";
      public boolean hasComment() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getComment() {
        Object ref = comment_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            comment_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getCommentBytes() {
        Object ref = comment_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8((String) ref);
          comment_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      public Builder setComment(
          String value) {
        // Null is rejected; the string is stored as is and encoded only when bytes are requested.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        comment_ = value;
        onChanged();
        return this;
      }
      public Builder clearComment() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // The default comment is the empty string that initFields sets on the default instance.
        comment_ = getDefaultInstance().getComment();
        onChanged();
        return this;
      }
      public Builder setCommentBytes(
          ByteString value) {
        // Stores the bytes without checking UTF-8; getComment decodes them later and caches a
        // String only if they are valid.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        comment_ = value;
        onChanged();
        return this;
      }

      // optional bool public = 3;
      private boolean public_ ;
      public boolean hasPublic() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public boolean getPublic() {
        return public_;
      }
      /**
       * Setting false still marks the field present, so it is serialized; only clearPublic removes
       * it. The setters for fields 4 to 7 behave the same way.
       */
      public Builder setPublic(boolean value) {
        bitField0_ |= 0x00000004;
        public_ = value;
        onChanged();
        return this;
      }
      public Builder clearPublic() {
        bitField0_ = (bitField0_ & ~0x00000004);
        public_ = false;
        onChanged();
        return this;
      }

      // optional bool facebook = 4;
      private boolean facebook_ ;
      public boolean hasFacebook() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public boolean getFacebook() {
        return facebook_;
      }
      public Builder setFacebook(boolean value) {
        bitField0_ |= 0x00000008;
        facebook_ = value;
        onChanged();
        return this;
      }
      public Builder clearFacebook() {
        bitField0_ = (bitField0_ & ~0x00000008);
        facebook_ = false;
        onChanged();
        return this;
      }

      // optional bool google = 5;
      private boolean google_ ;
      public boolean hasGoogle() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public boolean getGoogle() {
        return google_;
      }
      public Builder setGoogle(boolean value) {
        bitField0_ |= 0x00000010;
        google_ = value;
        onChanged();
        return this;
      }
      public Builder clearGoogle() {
        bitField0_ = (bitField0_ & ~0x00000010);
        google_ = false;
        onChanged();
        return this;
      }

      // optional bool twitter = 6;
      private boolean twitter_ ;
      public boolean hasTwitter() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public boolean getTwitter() {
        return twitter_;
      }
      public Builder setTwitter(boolean value) {
        bitField0_ |= 0x00000020;
        twitter_ = value;
        onChanged();
        return this;
      }
      public Builder clearTwitter() {
        bitField0_ = (bitField0_ & ~0x00000020);
        twitter_ = false;
        onChanged();
        return this;
      }

      // optional bool live = 7;
      private boolean live_ ;
      public boolean hasLive() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public boolean getLive() {
        return live_;
      }
      public Builder setLive(boolean value) {
        bitField0_ |= 0x00000040;
        live_ = value;
        onChanged();
        return this;
      }
      public Builder clearLive() {
        bitField0_ = (bitField0_ & ~0x00000040);
        live_ = false;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:TrackInfo)
    }

    static {
      // Built once at class load; the noInit constructor skips field setup, which initFields then
      // performs.
      defaultInstance = new TrackInfo(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:TrackInfo)
  }

  /**
   * Assigned in the outer static block; both the message and the builder read it in getDescriptor.
   */
  private static Descriptors.Descriptor
    internal_static_TrackInfo_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_TrackInfo_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema of the file, which internalBuildGeneratedFileFrom parses into a file
    // descriptor.
    String[] descriptorData = {
      "\n\024TrackInfoProto.proto\"|\n\tTrackInfo\022\r\n" +
      "\005sport\030\001 \001(\r\022\017\n\007comment\030\002 \001(\t\022\016\n\006public" +
      "\030\003 \001(\010\022\020\n\010facebook\030\004 \001(\010\022\016\n\006google\030\005 \001(" +
      "\010\022\017\n\007twitter\030\006 \001(\010\022\014\n\004live\030\007 \001(\010"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        // Receives the built descriptor and stores it; returning null means no extension registry
        // is needed.
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // The empty array means this file depends on no other descriptors.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // Takes the file's first message type. This and the accessor table are set here, before any
    // reflective access can use them.
    internal_static_TrackInfo_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names pair in order with fields 1 to 7, and the table finds the matching getter and
    // setter methods by these names.
    internal_static_TrackInfo_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(internal_static_TrackInfo_descriptor,
        new String[] { "Sport", "Comment", "Public", "Facebook", "Google", "Twitter", "Live", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
