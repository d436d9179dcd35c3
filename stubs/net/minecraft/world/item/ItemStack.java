// Stand-in for Minecraft's ItemStack: a counted item with data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /**
     * {id: "terroir:wine_bottle", count: 3, components: {"terroir:wine": {...}}}: the components
     * that differ from the item's defaults, keyed by component id; a removed default is "!id": {}.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack not allowed");
            }
            String id = BuiltInRegistries.ITEM.getKey(stack.item).toString();
            DataResult<T> out = ops.mergeToMap(ops.emptyMap(), ops.createString("id"), ops.createString(id))
                    .flatMap(map -> ops.mergeToMap(map, ops.createString("count"), ops.createInt(stack.count)));
            if (stack.patch.isEmpty()) {
                return out;
            }
            DataResult<T> components = DataResult.success(ops.emptyMap());
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : stack.patch.entrySet()) {
                String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString();
                if (e.getValue().isEmpty()) {
                    components = components.flatMap(map ->
                            ops.mergeToMap(map, ops.createString("!" + key), ops.emptyMap()));
                } else if (e.getKey().codec() != null) {
                    DataResult<T> value = encodeValue(ops, e.getKey(), e.getValue().get());
                    components = components.flatMap(map ->
                            value.flatMap(v -> ops.mergeToMap(map, ops.createString(key), v)));
                }
            }
            DataResult<T> done = components;
            return out.flatMap(map -> done.flatMap(c -> ops.mergeToMap(map, ops.createString("components"), c)));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T id = map.get("id");
                if (id == null) {
                    return DataResult.error(() -> "No key id in MapLike");
                }
                return ops.getStringValue(id).flatMap(name -> {
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(name));
                    if (item == null || item == Items.AIR) {
                        return DataResult.error(() -> "Unknown or empty item: " + name);
                    }
                    T count = map.get("count");
                    // Any integer count is accepted here, zero and negatives included, where the
                    // game's codec allows only 1 to 99.
                    DataResult<Integer> n = count == null ? DataResult.success(1)
                            : ops.getNumberValue(count).map(Number::intValue);
                    return n.flatMap(c -> {
                        ItemStack stack = new ItemStack(item, c);
                        T components = map.get("components");
                        return components == null ? DataResult.success(stack)
                                : ops.getMap(components).flatMap(m -> readComponents(ops, m, stack));
                    });
                });
            });
        }
    };

    @Nullable
    private final Item item;
    private int count;
    /** What this stack changes of its item's default components; an empty value removes one. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    private ItemStack(Void unused) {
        this.item = null;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }

    private static <T> DataResult<ItemStack> readComponents(DynamicOps<T> ops, MapLike<T> map, ItemStack stack) {
        for (Iterator<Map.Entry<String, T>> it = map.entries().iterator(); it.hasNext(); ) {
            Map.Entry<String, T> e = it.next();
            boolean removed = e.getKey().startsWith("!");
            ResourceLocation key = ResourceLocation.parse(removed ? e.getKey().substring(1) : e.getKey());
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(key);
            if (type == null) {
                return DataResult.error(() -> "No component with type: " + key);
            }
            if (removed) {
                stack.remove(type);
                continue;
            }
            DataResult<?> value = readValue(ops, type, e.getValue(), stack);
            if (value.isError()) {
                return value.map(v -> stack);
            }
        }
        return DataResult.success(stack);
    }

    private static <T, V> DataResult<V> readValue(DynamicOps<T> ops, DataComponentType<V> type, T input, ItemStack stack) {
        if (type.codec() == null) {
            return DataResult.error(() -> "Component " + type + " is not saved");
        }
        return type.codec().parse(ops, input).map(v -> {
            stack.set(type, v);
            return v;
        });
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return standin.Data.inTag(tag, BuiltInRegistries.ITEM.getKey(getItem()));
    }

    public void grow(int increment) {
        count += increment;
    }

    public void shrink(int decrement) {
        grow(-decrement);
    }

    /** Uses up {@code amount}, unless the entity has infinite materials (creative). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.count = count;
        return copy;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) value(type);
    }

    @Nullable
    private Object value(DataComponentType<?> type) {
        if (item == null) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        return changed != null ? changed.orElse(null) : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Sets a component (null removes it); returns the value it had. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        T old = (T) value(type);
        Object fallback = item == null ? null : item.components().get(type);
        if (Objects.equals(fallback, value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return old;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        set(type, null);
        return old;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isDamageableItem() {
        // Unlike the game, an item with the unbreakable component still counts as damageable here.
        return get(DataComponents.MAX_DAMAGE) != null && get(DataComponents.DAMAGE) != null;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getOrDefault(DataComponents.MAX_DAMAGE, 0)));
    }

    /**
     * Wears the item by {@code amount} on the server; at its maximum damage it breaks (one is
     * used up). Creative players wear nothing.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!(entity.level() instanceof ServerLevel) || !isDamageableItem() || entity.hasInfiniteMaterials()) {
            return;
        }
        // No Unbreaking reduction applies to the amount here, and breaking reports nothing to the
        // entity, where the game tells it so break effects play; the slot argument goes unused.
        int max = getOrDefault(DataComponents.MAX_DAMAGE, 0);
        int damage = getDamageValue() + amount;
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, max)));
        if (damage >= max) {
            shrink(1);
        }
    }

    public Component getHoverName() {
        // A custom name component is ignored here; in the game it is shown in place of the item's
        // name.
        return getItem().getName(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
