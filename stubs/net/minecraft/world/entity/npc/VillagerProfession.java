// Stand-in for Minecraft's VillagerProfession: a villager's job, by name.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");

    @Override
    public String toString() {
        return name;
    }
}
