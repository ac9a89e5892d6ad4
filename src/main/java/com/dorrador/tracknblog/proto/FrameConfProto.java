/*
 * Defines the FrameConf protobuf message, which has one optional unsigned 64-bit field,
 * frames_recieved, with field number 1, together with its builder, parser and file descriptor.
 * PARSER reads bytes through a private constructor. That constructor reads tags until input ends,
 * sets a presence bit when it meets field 1 and keeps every other field as unknown fields. A
 * builder sets values and presence bits, and buildPartial copies both into a new message that
 * never changes afterwards. The static block at the end builds the descriptor and accessor table
 * that the reflective methods read. BufferParser.parsePathCunkConf uses parseFrom to read the
 * server's reply.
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

public final class FrameConfProto {
  /**
   * The class only groups static members and nested types, so it is never instantiated.
   */
  private FrameConfProto() {}
  /**
   * No extensions are declared, so nothing is registered.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the message and its builder, so frames_recieved can be read from
   * either one.
   */
  public interface FrameConfOrBuilder extends
      MessageOrBuilder {

    // optional uint64 frames_recieved = 1;
    boolean hasFramesRecieved();
    /**
     * Returns 0 when the field was never set; hasFramesRecieved separates an unset field from an
     * explicit 0.
     */
    long getFramesRecieved();
  }
  /**
   * The server's reply to each frame: how many frames it has received on this connection, the handshake counted as the first.
   */
  public static final class FrameConf extends
      GeneratedMessage
      implements FrameConfOrBuilder {
    // Use FrameConf.newBuilder() to construct.
    private FrameConf(GeneratedMessage.Builder<?> builder) {
      // Takes the builder's unknown fields, so a built message keeps fields this schema does not
      // declare.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance: unknown fields start empty, and the static block calls
     * initFields.
     */
    private FrameConf(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Instance with nothing set. getDefaultInstance returns it, and Builder.mergeFrom compares
     * against it to skip work.
     */
    private static final FrameConf defaultInstance;
    public static FrameConf getDefaultInstance() {
      return defaultInstance;
    }

    public FrameConf getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER; it fills fields straight from the stream, without a
     * builder.
     */
    private FrameConf(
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
            // readTag returns 0 at the end of input, which ends the loop.
            case 0:
              done = true;
              break;
            default: {
              // Unknown fields are kept; parseUnknownField returns false on an end-group tag,
              // which also stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // A tag is the field number shifted left three bits, OR'd with the wire type: 8 is
            // field 1 with varint wire type (1 << 3 | 0).
            case 8: {
              // Bit 0 records presence, so a 0 received on the wire still reads as set.
              bitField0_ |= 0x00000001;
              framesRecieved_ = input.readUInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partly read message is attached, so a caller can recover what was parsed before the
        // error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are rethrown as protocol errors, also carrying the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Placed in finally, so unknown fields are stored even when parsing fails.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return FrameConfProto.internal_static_FrameConf_descriptor;
    }

    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FrameConfProto.internal_static_FrameConf_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FrameConf.class, Builder.class);
    }

    /**
     * Shared parser; parseFrom(byte[]) and Builder.mergeFrom both go through it.
     */
    public static Parser<FrameConf> PARSER =
        new AbstractParser<FrameConf>() {
      public FrameConf parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new FrameConf(input, extensionRegistry);
      }
    };

    @Override
    public Parser<FrameConf> getParserForType() {
      return PARSER;
    }

    /**
     * Bit 0 (mask 0x1) records whether frames_recieved was set.
     */
    private int bitField0_;
    // optional uint64 frames_recieved = 1;
    public static final int FRAMES_RECIEVED_FIELD_NUMBER = 1;
    private long framesRecieved_;
    public boolean hasFramesRecieved() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public long getFramesRecieved() {
      return framesRecieved_;
    }

    private void initFields() {
      framesRecieved_ = 0L;
    }
    /**
     * -1 means not yet checked. With no required fields, the check always ends at 1, which means
     * true.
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
      // Computes and caches the size before anything is written.
      getSerializedSize();
      // The field is written only when present; an unset field adds no bytes.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, framesRecieved_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until first computed. The message does not change after building, so the cached value is
     * reused.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Example: a value of 3 costs one tag byte plus one varint byte, 2 bytes in all. A value
        // of 300 needs two varint bytes, so 3 bytes in all.
        size += CodedOutputStream
          .computeUInt64Size(1, framesRecieved_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Throws InvalidProtocolBufferException on malformed bytes; BufferParser.parsePathCunkConf
     * turns that into a null result.
     */
    public static FrameConf parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder that holds the prototype's set fields.
     */
    public static Builder newBuilder(FrameConf prototype) {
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
       implements FrameConfOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return FrameConfProto.internal_static_FrameConf_descriptor;
      }

      public FieldAccessorTable
          internalGetFieldAccessorTable() {
        return FrameConfProto.internal_static_FrameConf_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FrameConf.class, Builder.class);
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
       * Resets both the value and its presence bit to the default state.
       */
      public Builder clear() {
        super.clear();
        framesRecieved_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }

      /**
       * Copies by building a partial message and merging it into a fresh builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return FrameConfProto.internal_static_FrameConf_descriptor;
      }

      public FrameConf getDefaultInstanceForType() {
        return FrameConf.getDefaultInstance();
      }

      /**
       * isInitialized is always true for this message, so build never throws here.
       */
      public FrameConf build() {
        FrameConf result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public FrameConf buildPartial() {
        FrameConf result = new FrameConf(this);
        // Only the presence bit depends on the builder's bits. The value is copied either way, so
        // an unset field carries the builder's current value, which is 0 unless something was set.
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.framesRecieved_ = framesRecieved_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof FrameConf) {
          return mergeFrom((FrameConf)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(FrameConf other) {
        // Merging the default instance changes nothing, so it returns at once.
        if (other == FrameConf.getDefaultInstance()) return this;
        // Only a field set on the other message overwrites this builder's value.
        if (other.hasFramesRecieved()) {
          setFramesRecieved(other.getFramesRecieved());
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
        // On a parse error, the partial message is still merged in finally before the exception
        // propagates.
        FrameConf parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (FrameConf) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      // optional uint64 frames_recieved = 1;
      private long framesRecieved_ ;
      public boolean hasFramesRecieved() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public long getFramesRecieved() {
        return framesRecieved_;
      }
      /**
       * Sets the value and its presence bit; onChanged tells any parent builder that this builder
       * changed.
       */
      public Builder setFramesRecieved(long value) {
        bitField0_ |= 0x00000001;
        framesRecieved_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the presence bit and resets the value to 0.
       */
      public Builder clearFramesRecieved() {
        bitField0_ = (bitField0_ & ~0x00000001);
        framesRecieved_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:FrameConf)
    }

    static {
      // Made with the noInit constructor and then given its defaults; getDefaultInstance returns
      // this object.
      defaultInstance = new FrameConf(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:FrameConf)
  }

  private static Descriptors.Descriptor
    internal_static_FrameConf_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_FrameConf_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of this file's schema; the runtime builds the FileDescriptor from it, with
    // no dependencies (the empty array).
    String[] descriptorData = {
      "\n\024FrameConfProto.proto\"$\n\tFrameConf\022\027\n\017frames_recieved\030\001 \001(\004"
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Stores the built root so getDescriptor can return it; returning null means no
          // extensions are registered.
          descriptor = root;
          return null;
        }
      };
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
        }, assigner);
    // FrameConf is taken to be the first message type in the file.
    internal_static_FrameConf_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The accessor name FramesRecieved must match the has, get and set method names, because
    // reflective access finds those methods by name.
    internal_static_FrameConf_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(internal_static_FrameConf_descriptor,
        new String[] { "FramesRecieved", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
