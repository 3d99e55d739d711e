// Stand-in for Minecraft's ServerPlayer: a player on the server, with an operator permission level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(server.overworld(), profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Goes to the console tagged [to name]; Minecraft sends it to that player's client
        // instead.
        server.sendSystemMessage(Component.literal("[to " + getGameProfile().getName() + "] " + message.getString()));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
