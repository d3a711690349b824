/*
 * Replacement of the maker's base library com.e1c.core.concurrent: only the members this project
 * calls. Runs a block with the interrupt status cleared, so interruptible I/O in it is not broken
 * off, and sets the status again afterwards if it was set before or during the block.
 */
package com.e1c.core.concurrent;

import java.util.function.Supplier;

public final class UninterruptedBlock {

	public static final UninterruptedBlock Instance = new UninterruptedBlock();

	private UninterruptedBlock() {
	}

	public void execute(Runnable block) {
		execute(() -> {
			block.run();
			return null;
		});
	}

	public <T> T execute(Supplier<T> block) {
		boolean interrupted = Thread.interrupted();
		try {
			return block.get();
		} finally {
			if (Thread.interrupted() || interrupted)
				Thread.currentThread().interrupt();
		}
	}
}
