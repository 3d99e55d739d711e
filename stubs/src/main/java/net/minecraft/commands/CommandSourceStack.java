// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console or a player), their
// permission level, and where replies go. Failures are marked as such.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * allowLogging is ignored; in Minecraft it also informs other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(Component.literal("[failed] " + message.getString()));
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.sendSystemMessage(message);
    }
}
