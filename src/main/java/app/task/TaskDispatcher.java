/*
 * Process-wide singleton that runs submitted Runnables one at a time, in submission order, on a
 * single background thread.
 */
package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskDispatcher {
	private static final TaskDispatcher INSTANCE = new TaskDispatcher();

	public final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static TaskDispatcher getInstance() {
		return INSTANCE;
	}

	public final void execute(Runnable task) {
		executor.execute(task);
	}
}
