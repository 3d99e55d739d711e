// Stand-in for Minecraft's dedicated server start, with the part of NeoForge's loader that
// constructs a mod: loads the mod named by the first argument, posts the loader's and the server's
// events, then reads console lines that act for the console, players and mobs until "stop".
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class Main {
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Main(Consumer<String> console) {
        this.server = new MinecraftServer(console);
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Main main = new Main(out::println);
        main.start(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Input ends at "stop" without any stopping events, which NeoForge posts when a real
        // server stops.
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            main.handle(line);
        }
    }

    /** Constructs the mod as the loader would, then starts the server. */
    public void start(String modClassName) throws Exception {
        // The loader makes the config folder before any mod runs.
        Files.createDirectories(Path.of("config"));
        Config modsFile = TomlFormat.instance().createParser().parse(Main.class.getResource("/META-INF/neoforge.mods.toml"));
        List<Config> mods = modsFile.get("mods");
        String modId = mods.get(0).get("modId");
        Class<?> modClass = Class.forName(modClassName);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException(modClassName + " is not the @Mod of " + modId + " in neoforge.mods.toml");
        }
        // Only a no-argument constructor is used here, while NeoForge can also pass a mod's
        // constructor its event bus, container or dist.
        modClass.getConstructor().newInstance();

        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }

    /** Acts on one console line; see the README for what each line does. */
    public void handle(String line) {
        try {
            if (line.startsWith("/")) command(server.createCommandSourceStack(), line.substring(1));
            else if (line.startsWith("tab /")) suggest(line.substring(5));
            else if (line.startsWith("join ")) join(line.substring(5).split(" "));
            else if (line.startsWith("mob ")) mob(line, line.substring(4).split(" "));
            else playerAction(line, line.split(" ", 3));
        } catch (IllegalArgumentException e) {
            server.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void suggest(String partial) {
        List<String> suggestions = dispatcher.getCompletionSuggestions(partial, server.createCommandSourceStack()).join().getList();
        if (suggestions.isEmpty()) server.sendSystemMessage(Component.literal("(no suggestions)"));
        for (String suggestion : suggestions) server.sendSystemMessage(Component.literal(suggestion));
    }

    private void join(String[] words) {
        String name = words[0];
        // The UUID an offline-mode server gives a player name.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        boolean op = words.length > 1 && words[1].equals("op");
        server.placeNewPlayer(new ServerPlayer(server, new GameProfile(id, name), op ? 4 : 0));
    }

    private void mob(String line, String[] words) {
        if (words.length != 3 || !words[1].equals("travel")) throw new IllegalArgumentException("Unknown line: " + line);
        travel(words[0], new LivingEntity(entityType(words[0]), server.overworld()), words[2]);
    }

    private void playerAction(String line, String[] words) {
        ServerPlayer player = server.getPlayerByName(words[0]);
        if (player == null || words.length < 2) throw new IllegalArgumentException("Unknown line: " + line);
        if (words[1].startsWith("/")) {
            command(player.createCommandSourceStack(), line.substring(words[0].length() + 2));
            return;
        }
        if (words.length < 3) throw new IllegalArgumentException("Unknown line: " + line);
        switch (words[1]) {
            case "travel" -> travel(words[0], player, words[2]);
            // Cancelling the break event is neither checked nor reported here, while Minecraft
            // leaves the block in place when it is canceled.
            case "break" -> NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), blockState(words[2]), player));
            case "click" -> {
                BlockPos pos = new BlockPos(0, 64, 0);
                player.level().setBlockAndUpdate(pos, blockState(words[2]));
                // As in Minecraft, a click that nothing consumes is tried with each hand in turn.
                for (InteractionHand hand : InteractionHand.values()) {
                    // Both hands are always posted, even after a canceled event, while Minecraft
                    // stops at the first hand whose use consumes the click.
                    NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
                }
            }
            // Cancelling the death event changes nothing here; in Minecraft it keeps the entity
            // alive.
            case "kill" -> NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(entityType(words[2]), player.level()), new DamageSource(player)));
            default -> throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    private void travel(String who, Entity entity, String dimension) {
        ResourceLocation id = ResourceLocation.tryParse(dimension);
        if (id == null) throw new IllegalArgumentException("Invalid dimension: " + dimension);
        boolean stopped = NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(entity, new ResourceKey<>(id))).isCanceled();
        server.sendSystemMessage(Component.literal(who + (stopped ? " was stopped from entering " : " went to ") + id));
    }

    private static EntityType entityType(String text) {
        EntityType type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(text));
        if (type == null) throw new IllegalArgumentException("Unknown entity: " + text);
        return type;
    }

    /** Reads "id[property=value,...]"; properties not given take their first value. */
    private static BlockState blockState(String text) {
        int lb = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(lb < 0 ? text : text.substring(0, lb)));
        if (block == null || lb >= 0 && !text.endsWith("]")) throw new IllegalArgumentException("Unknown block: " + text);
        Map<Property<?>, Object> values = new HashMap<>();
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            values.put(property, property.getPossibleValues().get(0));
        }
        String inside = lb < 0 ? "" : text.substring(lb + 1, text.length() - 1);
        for (String pair : inside.isEmpty() ? new String[0] : inside.split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = block.getStateDefinition().getProperty(kv[0]);
            if (property == null || kv.length < 2 || !property.getPossibleValues().contains(kv[1])) {
                throw new IllegalArgumentException("Unknown block state: " + text);
            }
            values.put(property, kv[1]);
        }
        return new BlockState(block, values);
    }
}
