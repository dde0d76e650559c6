/*
 * Accumulates a packet body in memory through a DataOutputStream over a ByteArrayOutputStream;
 * callers append fields in wire order and take the result with toByteArray.
 */
package cn.jiguang.privates.push;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a packet body; numbers are written big-endian.
 */
public class PacketWriter {

    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;

    public PacketWriter(int capacity) {
        bytes = new ByteArrayOutputStream(capacity);
        out = new DataOutputStream(bytes);
    }

    public void writeByte(byte value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeShort(int value) {
        try {
            // Only the low 16 bits are written, high byte first: 0x1234 gives 0x12 then 0x34.
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeBytes(byte[] value) {
        // Bypasses DataOutputStream, which keeps no buffer of its own, so byte order still follows
        // call order.
        bytes.write(value, 0, value.length);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
