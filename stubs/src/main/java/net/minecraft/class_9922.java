// Stand-in for the game's per-frame render counters; nothing is counted.
package net.minecraft;

public class class_9922 {
}
