/*
 * Bootstraps the mod: the constructor loads the dimension config and hooks a DimensionEvents
 * handler plus command and server-start listeners onto the NeoForge event bus. The config is
 * loaded again at each server start and whenever reloadConfig is called.
 */
package com.fentavik.DisableDimensions;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod("disabledimensions")
public class DisableDimensions {

    public static final Logger LOGGER = LogUtils.getLogger();

    public DisableDimensions() {
        DimConfig.load();

        // Registering an instance subscribes its annotated handler methods.
        NeoForge.EVENT_BUS.register(new DimensionEvents());
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);

        LOGGER.info("[DisableDimensions] NeoForge mod initialized.");
    }

    /**
     * Static, so a reload needs no mod instance.
     */
    public static void reloadConfig() {
        DimConfig.load();
        LOGGER.info("[DisableDimensions] Config reloaded.");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        DimensionsCommand.register(event.getDispatcher());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Reloading here lets config edits made between server sessions take effect.
        DimConfig.load();
        LOGGER.info("[DisableDimensions] Config loaded on server start.");
    }
}
