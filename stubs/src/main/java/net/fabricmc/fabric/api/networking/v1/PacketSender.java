// Stand-in for Fabric API: the sender of payloads to one player, handed to join listeners.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;

public record PacketSender(class_3222 player) {
}
