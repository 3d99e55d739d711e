// Stand-in for Minecraft's MinecraftServer: the three vanilla levels, the online players and the
// console the server writes to.
package net.minecraft.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, Level> levels = new LinkedHashMap<>();
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final Consumer<String> console;

    public MinecraftServer(Consumer<String> console) {
        this.console = console;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new Level());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public Level overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getGameProfile().getName(), player);
        sendSystemMessage(Component.literal(player.getGameProfile().getName() + " joined the game"));
    }

    /** Gives null when no player of that name is online. */
    public ServerPlayer getPlayerByName(String name) {
        // Names match case-sensitively here; Minecraft's lookup ignores case.
        return players.get(name);
    }

    public void sendSystemMessage(Component message) {
        console.accept(message.getString());
    }

    /** The console's command source, with the highest permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }
}
