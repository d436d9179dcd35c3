// Stand-in for Minecraft's ByteBufCodecs: the stream codecs the mod builds its payloads and components from.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> Utf8String.write(buf, s, 32767), buf -> Utf8String.read(buf, 32767));

    /** A presence flag, then the value when there is one. */
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** The value as NBT through the codec (stand-in: inside a compound under "v", so any tag type travels). */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> {
            CompoundTag box = new CompoundTag();
            box.put("v", codec.encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value).getOrThrow());
            buf.writeNbt(box);
        }, buf -> {
            CompoundTag box = buf.readNbt();
            Tag tag = box == null ? null : box.get("v");
            if (tag == null) {
                throw new IllegalStateException("No value in the buffer");
            }
            return codec.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
        });
    }
}
