// Stand-in for Fabric API: sends payloads to one player.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

public record PacketSender(class_3222 player) {
    public void sendPacket(class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
