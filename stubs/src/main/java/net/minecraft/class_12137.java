// Stand-in for the game's texture sampler.
package net.minecraft;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;

public record class_12137(AddressMode addressU, AddressMode addressV, FilterMode minify, FilterMode magnify) {
}
