// Stand-in for Fabric API: binds payload ids to their codecs, one registry per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("client to server");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("server to client");

    private final String direction;
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    /**
     * This returns nothing, whereas Fabric API returns the registered payload type entry.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Payload " + id.id() + " is already registered " + direction);
        }
    }

    public boolean has(class_8710.class_9154<?> id) {
        return codecs.containsKey(id);
    }

    /** Writes the payload with its registered codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " is not registered " + direction);
        }
        class_9129 buffer = new class_9129();
        codec.encode(buffer, payload);
        return buffer.toByteArray();
    }

    /** Reads a payload back; every byte must be consumed, as the game requires. */
    public class_8710 decode(class_8710.class_9154<?> id, byte[] bytes) {
        class_9129 buffer = new class_9129(bytes);
        class_8710 payload = (class_8710) codecs.get(id).decode(buffer);
        if (buffer.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id.id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return payload;
    }
}
