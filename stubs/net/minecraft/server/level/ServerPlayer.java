// Minecraft stand-in.
package net.minecraft.server.level;

/**
 * Built without arguments, unlike Minecraft's, which needs server, level and profile.
 */
public class ServerPlayer {
    public final Listener f_8906_ = new Listener();

    public static class Listener { public final Object f_9742_ = new Object(); }
}
