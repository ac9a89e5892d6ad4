/*
 * Defines the StateInfo protobuf message, which has one optional unsigned 32-bit field, batt, with
 * field number 1, together with its builder, parser and file descriptor. Callers fill a Builder.
 * BufferParser.createByteArray builds it, recognises it as StateInfo and frames it as a STATE_INFO
 * frame. Parsing goes through PARSER into a private constructor that reads tags until input ends;
 * field 1 sets the presence bit and every other field is kept as unknown. buildPartial copies the
 * value and presence bit into a new message that never changes afterwards. The static block at the
 * end builds the descriptor and field accessor table used by the reflective methods.
 */
package com.dorrador.tracknblog.proto;

import com.google.protobuf.AbstractParser;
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

public final class StateInfoProto {
  /**
   * The class only holds static members and nested types, so it is never instantiated.
   */
  private StateInfoProto() {}
  /**
   * No extensions are declared, so nothing is registered.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view implemented by both the message and its builder.
   */
  public interface StateInfoOrBuilder extends
      MessageOrBuilder {

    // optional uint32 batt = 1;
    boolean hasBatt();
    /**
     * Gives 0 when batt was never set. A uint32 above 2147483647 is held in a Java int, so it
     * reads back as a negative number.
     */
    int getBatt();
  }
  /**
   * The device state sent to the tracking server: the raw battery level.
   */
  public static final class StateInfo extends
      GeneratedMessage
      implements StateInfoOrBuilder {
    // Use StateInfo.newBuilder() to construct.
    private StateInfo(GeneratedMessage.Builder<?> builder) {
      // Keeps the builder's unknown fields, so fields this schema does not declare survive a
      // rebuild.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to make the default instance, before the static block calls initFields.
     */
    private StateInfo(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Empty message returned by getDefaultInstance; Builder.mergeFrom skips work when handed this
     * exact object.
     */
    private static final StateInfo defaultInstance;
    public static StateInfo getDefaultInstance() {
      return defaultInstance;
    }

    public StateInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Constructor behind PARSER; it reads fields from the stream directly instead of through a
     * builder.
     */
    private StateInfo(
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
            // Tag 0 means the input has ended.
            case 0:
              done = true;
              break;
            default: {
              // Any tag other than 8 is kept as an unknown field; an end-group tag makes
              // parseUnknownField return false and stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 with varint wire type, since (1 << 3) | 0 = 8.
            case 8: {
              // Presence is recorded apart from the value, so an explicit battery value of 0 still
              // counts as set.
              bitField0_ |= 0x00000001;
              batt_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly parsed message travels with the exception for callers that want it.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O errors become protocol errors that carry the partial message as well.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs in finally, so unknown fields are kept even when parsing stops with an error.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return StateInfoProto.internal_static_StateInfo_descriptor;
    }

    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return StateInfoProto.internal_static_StateInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              StateInfo.class, Builder.class);
    }

    /**
     * Single parser shared by parseFrom(byte[]) and Builder.mergeFrom.
     */
    public static Parser<StateInfo> PARSER =
        new AbstractParser<StateInfo>() {
      public StateInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new StateInfo(input, extensionRegistry);
      }
    };

    @Override
    public Parser<StateInfo> getParserForType() {
      return PARSER;
    }

    /**
     * Bit 0 (mask 0x1) marks batt as set.
     */
    private int bitField0_;
    // optional uint32 batt = 1;
    public static final int BATT_FIELD_NUMBER = 1;
    private int batt_;
    public boolean hasBatt() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getBatt() {
      return batt_;
    }

    private void initFields() {
      batt_ = 0;
    }
    /**
     * -1 means not yet checked; with no required fields, the result is always cached as 1, which
     * means true.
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
      // Fills the cached size before writing.
      getSerializedSize();
      // Skipped when batt is unset, so an empty message serializes to no bytes apart from any
      // unknown fields.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, batt_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached after the first call; a built message does not change, so the cache is not
     * recomputed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Example: batt 100 costs one tag byte plus one varint byte, 2 bytes in all; batt 200
        // needs a two-byte varint, so 3 bytes in all.
        size += CodedOutputStream
          .computeUInt32Size(1, batt_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Throws InvalidProtocolBufferException when the bytes are not a valid StateInfo.
     */
    public static StateInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder holding the prototype's set fields.
     */
    public static Builder newBuilder(StateInfo prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    public Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements StateInfoOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return StateInfoProto.internal_static_StateInfo_descriptor;
      }

      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return StateInfoProto.internal_static_StateInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                StateInfo.class, Builder.class);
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
       * Returns the value and its presence bit to the defaults.
       */
      public Builder clear() {
        super.clear();
        batt_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      /**
       * Copies through a partial build merged into a fresh builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return StateInfoProto.internal_static_StateInfo_descriptor;
      }

      public StateInfo getDefaultInstanceForType() {
        return StateInfo.getDefaultInstance();
      }

      /**
       * This message has no required fields, so isInitialized is always true and build never
       * throws here.
       */
      public StateInfo build() {
        StateInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public StateInfo buildPartial() {
        StateInfo result = new StateInfo(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        // Only the presence bit is conditional; batt_ is copied either way, so an unset field
        // carries the builder's current value, 0 by default.
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.batt_ = batt_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof StateInfo) {
          return mergeFrom((StateInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(StateInfo other) {
        // The default instance has nothing to merge.
        if (other == StateInfo.getDefaultInstance()) return this;
        // Only a set batt on the other message replaces this builder's value.
        if (other.hasBatt()) {
          setBatt(other.getBatt());
        }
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
        // If parsing fails, whatever was read is still merged in finally, and then the exception
        // is rethrown.
        StateInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (StateInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // optional uint32 batt = 1;
      private int batt_ ;
      public boolean hasBatt() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getBatt() {
        return batt_;
      }
      /**
       * Marks batt present and stores it; onChanged tells any parent builder that this builder
       * changed.
       */
      public Builder setBatt(int value) {
        bitField0_ |= 0x00000001;
        batt_ = value;
        onChanged();
        return this;
      }
      /**
       * Marks batt absent and resets it to 0.
       */
      public Builder clearBatt() {
        bitField0_ = (bitField0_ & ~0x00000001);
        batt_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:StateInfo)
    }

    static {
      // Made with the noInit constructor and then given defaults; getDefaultInstance returns this
      // object.
      defaultInstance = new StateInfo(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:StateInfo)
  }

  private static Descriptors.Descriptor
    internal_static_StateInfo_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_StateInfo_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema of this file, built into a FileDescriptor with no dependencies (the empty
    // array).
    String[] descriptorData = {
      "\n\024StateInfoProto.proto\"\031\n\tStateInfo\022\014\n\004batt\030\001 \001(\r"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Keeps the built root for getDescriptor; returning null means no extensions are
          // registered.
          descriptor = root;
          return null;
        }
      };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // StateInfo is taken to be the first message type in the file.
    internal_static_StateInfo_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The accessor name Batt must match hasBatt, getBatt and setBatt, because reflective access
    // finds those methods by name.
    internal_static_StateInfo_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(internal_static_StateInfo_descriptor,
        new String[] { "Batt", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
