// Stand-in for Minecraft's Player: a living entity whose UUID is its game profile's.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse("player")), level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public abstract void sendSystemMessage(Component message);
}
