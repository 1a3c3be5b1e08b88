// Stand-in for Fabric Loader's ClientModInitializer: the client entrypoint that the stand-in launcher calls.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
