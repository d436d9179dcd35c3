// Stand-in for Jade's IPluginConfig: the player's plugin settings (nothing of it is read here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
