// Stand-in for the game's packet byte buffer: big-endian values, var-longs, UTF-8 strings and UUIDs.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_9129 {
    private final ByteArrayOutputStream out;
    /**
     * A writing buffer has no input and a reading one has no output, so reading from the first or
     * writing to the second throws NullPointerException, whereas the game's buffer does both on
     * one.
     */
    private final ByteBuffer in;

    /** A buffer to write into. */
    public class_9129() {
        this.out = new ByteArrayOutputStream();
        this.in = null;
    }

    /** A buffer that reads the bytes. */
    public class_9129(byte[] bytes) {
        this.out = null;
        this.in = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public int readableBytes() {
        return in.remaining();
    }

    private class_9129 put(ByteBuffer bytes) {
        out.write(bytes.array(), 0, bytes.position());
        return this;
    }

    public class_9129 method_52964(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return in.get() != 0;
    }

    public class_9129 writeInt(int value) {
        return put(ByteBuffer.allocate(4).putInt(value));
    }

    public int readInt() {
        return in.getInt();
    }

    public class_9129 method_52974(long value) {
        return put(ByteBuffer.allocate(8).putLong(value));
    }

    public long readLong() {
        return in.getLong();
    }

    public class_9129 method_52941(float value) {
        return put(ByteBuffer.allocate(4).putFloat(value));
    }

    public float readFloat() {
        return in.getFloat();
    }

    public class_9129 method_52940(double value) {
        return put(ByteBuffer.allocate(8).putDouble(value));
    }

    public double readDouble() {
        return in.getDouble();
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public class_9129 method_10791(long value) {
        while ((value & ~0x7FL) != 0L) {
            out.write((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            byte next = in.get();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
    }

    public class_9129 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10791(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public String method_19772() {
        // No length limit is checked here, whereas the game's buffer rejects strings longer than
        // its maximum.
        byte[] bytes = new byte[(int) method_10792()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_9129 method_10797(UUID value) {
        method_52974(value.getMostSignificantBits());
        return method_52974(value.getLeastSignificantBits());
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }
}
