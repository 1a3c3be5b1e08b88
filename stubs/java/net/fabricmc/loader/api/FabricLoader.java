// Stand-in for Fabric Loader's FabricLoader API: only the game directory, which the stand-in launcher sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private Path gameDir = Path.of("").toAbsolutePath();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return gameDir;
	}

	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir.toAbsolutePath().normalize();
	}
}
