// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.player.Player: a named player who receives messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    /** Every message shown to this player, chat and action bar alike, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    /**
     * The action-bar flag is ignored, so both kinds of message land in the same list.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }
}
