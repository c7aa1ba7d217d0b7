// Stand-in for Minecraft 1.21.1 net.minecraft.world.level.block.state.StateDefinition: every state of a block,
// one interned instance per combination of property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final List<BlockState> all = new ArrayList<>();

    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        // Properties are combined in the order they were added. The game sorts them by name first,
        // so the order of states and of getProperties differs.
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                    copy.put(property, value);
                    next.add(copy);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            BlockState state = new BlockState(owner, Map.copyOf(combo), this);
            states.put(combo, state);
            all.add(state);
        }
    }

    public BlockState any() {
        return all.get(0);
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    BlockState lookup(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Adds without checks. The game's Builder throws IllegalArgumentException for a property
         * whose name is already added.
         */
        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>((Block) owner, properties);
        }
    }
}
