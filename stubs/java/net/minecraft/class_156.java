// Stand-in for Minecraft's Util: the main worker executor, whose threads run beside the client thread.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class class_156 {
	private static final Executor MAIN_WORKER = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "Worker-Main");
		thread.setDaemon(true);
		return thread;
	});

	public static Executor method_27958() {
		return MAIN_WORKER;
	}
}
