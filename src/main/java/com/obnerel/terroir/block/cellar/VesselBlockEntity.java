package com.obnerel.terroir.block.cellar;

import com.mojang.serialization.Codec;
import com.obnerel.terroir.calendar.VineCalendar;
import com.obnerel.terroir.cellar.Must;
import com.obnerel.terroir.cellar.Wine;
import com.obnerel.terroir.item.CellarText;
import com.obnerel.terroir.item.PailItem;
import com.obnerel.terroir.network.CellarReportPayload;
import com.obnerel.terroir.registry.ModComponents;
import com.obnerel.terroir.vine.GrapeData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Contenu commun des cuves : l'état liquide, les interactions joueur et la
 * sauvegarde. Les transformations du contenu se rattrapent de façon
 * paresseuse ({@link #settle()}).
 */
public abstract class VesselBlockEntity extends BlockEntity {

    /** Retrait de liquide (tirage, décuvage) : ce qui sort, et combien. */
    public record Drawn(Must must, Wine wine, int amount) {}

    /**
     * amount is the liquid volume, and must and wine say what it is. Loading zeroes the volume
     * when both are null.
     */
    protected int amount;
    @Nullable
    protected Must must;
    @Nullable
    protected Wine wine;

    /** Jour du dernier passage dans l'horloge : l'âge se compte par différence. */
    protected int since;

    /** Le réservoir d'énergie, pour les cuves contrôlées ; intouché ailleurs. */
    @Nullable
    protected MachineEnergy energy;

    protected VesselBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int capacity();

    @Nullable
    public MachineEnergy energy() {
        return energy;
    }

    /** Active le réservoir d'énergie : cuve contrôlée uniquement. */
    protected MachineEnergy machineEnergy(int capacity) {
        // The buffer is given setChanged so that energy changes mark this block entity for saving.
        energy = new MachineEnergy(capacity, this::setChanged);
        return energy;
    }

    public int amount() {
        return amount;
    }

    @Nullable
    public Must must() {
        return must;
    }

    @Nullable
    public Wine wine() {
        return wine;
    }

    /** Le jour courant, en jours-vin — pour les âges et les formules. */
    public int today() {
        // Year and day fold into one wine-day count, so ages are differences of two counts.
        VineCalendar.VineDate now = VineCalendar.now(level);
        return Wine.day(now.year(), now.day());
    }

    /** Fait travailler le contenu depuis le dernier passage ; rien par défaut. */
    public void settle() {}

    /** Niveau affiché, 0 à 3. */
    protected abstract int fill();

    /** Le niveau de liquide se voit-il rouge ? Pour la texture de ce bloc (cf {@link CellarText#red}). */
    protected boolean red() {
        // Wine takes precedence for the colour. Without wine, must is passed as it is, null
        // included.
        return wine != null ? CellarText.red(wine) : CellarText.red(must);
    }

    /** État du bloc correspondant au contenu actuel. */
    protected BlockState look(BlockState state) {
        return state.setValue(VesselBlock.FILL, fill()).setValue(VesselBlock.RED, red());
    }

    /** Marque le contenu modifié et remet l'état du bloc en accord avec lui, côté serveur. */
    public void changed() {
        setChanged();
        // On the client, or before a level is set, only the dirty flag is raised. Block state and
        // neighbours belong to the server.
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState state = getBlockState();
        BlockState now = look(state);
        // The block is rewritten only when fill or colour changed. Flag 3 updates neighbours and
        // sends the change to clients.
        if (now != state) {
            level.setBlock(worldPosition, now, 3);
        }
        // Le comparateur relit le niveau : sans ça, il mentirait.
        level.updateNeighbourForOutputSignal(worldPosition, now.getBlock());
    }

    /** Instantané pour l'écran. */
    public abstract CellarReportPayload report();

    /** Les gestes spécifiques à l'engin ; rien par défaut. */
    public void act(Player player, int action, int value) {}

    /** Le joueur ouvre le widget : ce qui vivait en secret doit se dire. */
    public void show(Player player) {
        // Settle first so the report shows the content as of today, and changed() brings the
        // block's look into line before sending.
        settle();
        changed();
        // The report goes only to a server player that has a connection.
        if (player instanceof ServerPlayer server && server.connection != null) {
            PacketDistributor.sendToPlayer(server, report());
        }
    }

    // ─── grappes ──────────────────────────────────────────────────

    /** Ajoute des grappes ; renvoie combien ont été prises. Aucune par défaut. */
    public int addGrapes(GrapeData grapes, int count, boolean simulate) {
        return 0;
    }

    // ─── les fluides par les seaux ────────────────────────────────

    /** Reçoit du must du seau ; renvoie combien a été pris. */
    protected int pourMust(Must poured, int available, Player player) {
        say(player, "terroir.msg.cellar.no_must_here");
        return 0;
    }

    protected int pourWine(Wine poured, int available, Player player) {
        say(player, "terroir.msg.cellar.no_wine_here");
        return 0;
    }

    /** Tirage au seau : ce que son contenu donne. */
    @Nullable
    protected abstract Drawn draw(int available, Player player);

    /** Seau en main : vide, on tire de la cuve ; plein, on y verse. */
    public void usePail(Player player, ItemStack stack) {
        settle(); // le vin vieillit même quand c'est pour le boire
        if (PailItem.isEmpty(stack)) {
            // A single pail draws at most 80 units. draw may return null, or an amount of 0, when
            // nothing can leave.
            Drawn drawn = draw(PailItem.CAPACITY, player);
            if (drawn != null && drawn.amount() > 0) {
                // A Drawn carrying must fills the pail with must, otherwise with its wine.
                if (drawn.must() != null) {
                    PailItem.fill(stack, drawn.must(), drawn.amount());
                } else {
                    PailItem.fill(stack, drawn.wine(), drawn.amount());
                }
                sound(SoundEvents.BUCKET_FILL, 1f);
            }
        } else {
            Must pailMust = PailItem.must(stack);
            int available = PailItem.amount(stack);
            // A full pail holds must or wine. Must goes to pourMust, anything else to pourWine.
            // Only what the vessel accepted is drained from the pail.
            int moved = pailMust != null
                    ? pourMust(pailMust, available, player)
                    : pourWine(PailItem.wine(stack), available, player);
            if (moved > 0) {
                PailItem.drain(stack, moved);
                sound(SoundEvents.BUCKET_EMPTY, 1f);
            }
        }
        // This runs on every path, even when nothing moved, so the look and the comparator follow
        // what settle() did.
        changed();
    }

    // ─── sons et messages ─────────────────────────────────────────

    protected void sound(SoundEvent event, float pitch) {
        if (level != null) {
            level.playSound(null, worldPosition, event, SoundSource.BLOCKS, 0.8f, pitch);
        }
    }

    /**
     * player may be null. The message is then dropped.
     */
    protected static void say(Player player, String key, Object... args) {
        if (player != null) {
            player.displayClientMessage(Component.translatable(key, args), true);
        }
    }

    /** Ce que chaque cuve ajoute à la sauvegarde commune. */
    protected void saveMore(CompoundTag tag) {}

    protected void loadMore(CompoundTag tag) {}

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Amount", amount);
        // Since is saved so that ageing resumes from the last passage after a reload.
        tag.putInt("Since", since);
        put(tag, "Must", ModComponents.MUST_CODEC, must);
        put(tag, "Wine", ModComponents.WINE_CODEC, wine);
        // Energy is written only for vessels with a buffer.
        if (energy != null) {
            tag.putInt("Energy", energy.stored());
        }
        // Subclass fields go last, into the same tag.
        saveMore(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        amount = tag.getInt("Amount");
        since = tag.getInt("Since");
        must = get(tag, "Must", ModComponents.MUST_CODEC);
        wine = get(tag, "Wine", ModComponents.WINE_CODEC);
        if (must == null && wine == null) {
            amount = 0; // un volume sans contenu ne vaut rien
        }
        if (energy != null) {
            // getInt gives 0 for a missing key, so a save without Energy loads an empty buffer.
            energy.set(tag.getInt("Energy"));
        }
        loadMore(tag);
    }

    private static <T> void put(CompoundTag tag, String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            // null writes nothing. A value the codec cannot encode also leaves the key absent
            // rather than failing the save.
            codec.encodeStart(NbtOps.INSTANCE, value)
                    .result()
                    .ifPresent(encoded -> tag.put(key, encoded));
        }
    }

    @Nullable
    private static <T> T get(CompoundTag tag, String key, Codec<T> codec) {
        // A missing key and unparsable data both load as null. A bad entry therefore empties that
        // content instead of throwing.
        return tag.contains(key)
                ? codec.parse(NbtOps.INSTANCE, tag.get(key)).result().orElse(null)
                : null;
    }
}
