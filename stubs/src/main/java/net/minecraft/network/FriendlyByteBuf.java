// Stand-in for Minecraft's FriendlyByteBuf
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Packet bytes over a netty buffer, with the game's var-int encoding. */
public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }

    public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }

    public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }

    public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }

    public boolean readBoolean() { return buf.readBoolean(); }

    public byte readByte() { return buf.readByte(); }

    public float readFloat() { return buf.readFloat(); }

    public double readDouble() { return buf.readDouble(); }

    /** writeVarInt: 7 bits per byte, low bits first, high bit set while more follow (negative: 5 bytes). */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }
}
