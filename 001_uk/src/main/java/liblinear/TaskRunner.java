/*
 * Runs one Task, then counts down the shared latch and prints the remaining count to stderr as
 * progress.
 */
package liblinear;

import java.util.concurrent.CountDownLatch;

class TaskRunner implements Runnable {
	private final Task task;
	private final CountDownLatch latch;
	
	TaskRunner(Task task, CountDownLatch latch) {
		this.task = task;
		this.latch = latch;
	}

	@Override
	public void run() {
		task.run();
		latch.countDown();
		System.err.print(latch.getCount() + "\r");
		System.err.flush();
	}
}
