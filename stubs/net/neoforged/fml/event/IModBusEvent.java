// Stand-in for FML's IModBusEvent: marks the events that are posted on a mod's bus and refused by the game bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
