// Stand-in for the game's frame graph builder; passes run in order.
package net.minecraft;

public class class_9909 {
}
