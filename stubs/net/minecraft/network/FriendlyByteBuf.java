// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with the game's VarInt, string, position and NBT forms.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * The game's FriendlyByteBuf forwards every ByteBuf call to its source; netty's public
 * DuplicatedByteBuf does that here (shared contents, indices taken from the source when wrapped).
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public int readVarInt() {
        return VarInt.read(this);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        Utf8String.write(this, text, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return Utf8String.read(this, maxLength);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** Stand-in form: the tag travels as its SNBT text (a null tag as an empty text). */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        return writeUtf(tag == null ? "" : tag.toString(), Integer.MAX_VALUE / 3);
    }

    @Nullable
    public CompoundTag readNbt() {
        String text = readUtf(Integer.MAX_VALUE / 3);
        return text.isEmpty() ? null : TagParser.parseTag(text);
    }
}
