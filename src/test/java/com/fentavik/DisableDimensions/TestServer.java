package com.fentavik.DisableDimensions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.level.Level;

/**
 * The mod started once on the stand-in server, the way the program runs it, with players Alex (no
 * permission) and Ops (operator) online. Each test starts from an empty config file.
 */
final class TestServer {
    static final Path CONFIG = Path.of("config/disable_dimensions.toml");
    static final String ALEX_ID = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";
    static final ResourceLocation NETHER = Level.NETHER.location();
    static final ResourceLocation END = Level.END.location();
    private static final List<String> OUTPUT = new ArrayList<>();
    private static Main main;
    static boolean configCreatedAtStart;

    static void fresh() throws Exception {
        // Start happens on the first call only; later tests reuse the server and its joined
        // players.
        if (main == null) {
            if (Files.exists(CONFIG.getParent())) {
                try (Stream<Path> old = Files.walk(CONFIG.getParent())) {
                    // Reverse order deletes files before their folders, since a folder must be
                    // empty to delete.
                    for (Path p : old.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
            main = new Main(OUTPUT::add);
            main.start(DisableDimensions.class.getName());
            // Checked before any test deletes the file, so it reflects start alone.
            configCreatedAtStart = Files.exists(CONFIG);
            run("join Alex", "join Ops op");
        }
        // An absent file gives every test the defaults.
        Files.deleteIfExists(CONFIG);
        DisableDimensions.reloadConfig();
    }

    /** Feeds console lines to the server and gives what it printed. */
    static List<String> run(String... lines) {
        // Output from earlier calls is dropped.
        OUTPUT.clear();
        for (String line : lines) main.handle(line);
        // Copied, so the next clear leaves the returned list intact.
        return List.copyOf(OUTPUT);
    }

    private TestServer() {
    }
}
