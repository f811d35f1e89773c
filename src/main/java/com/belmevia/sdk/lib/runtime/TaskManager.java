/*
 * Runs Callables in priority order and skips a task when its tag is already pending. enqueue wraps
 * each Callable in a FutureTask, records it by tag and adds it to a priority queue. A single
 * TaskWorker thread, created by start(), takes the smallest priority value first and submits it to
 * a fixed thread pool. A helper thread per task waits up to 60 seconds and then drops the tag.
 * Nothing runs until start() has been called.
 */
package com.belmevia.sdk.lib.runtime;

import com.belmevia.lib.androidlog.Ln;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TaskManager 
{
	/**
	 * Shared instance with an initial queue size of 1024 and 5 pool threads.
	 */
	private final static TaskManager instance = new TaskManager(1024, 5);

	public static final TaskManager getInstance() { return instance; }

	
	private ExecutorService executor;
	private final PriorityBlockingQueue<PrioritizedTask<?, ? extends FutureTask<?>>> queue;
	private TaskWorker worker;
	private boolean started = false;
	/**
	 * Maps each tag to its pending FutureTask. It is a concurrent map because helper threads
	 * remove entries outside the lock.
	 */
	private Map<String, FutureTask<?>> tasksByTag = new ConcurrentHashMap<String, FutureTask<?>>(); 
	private int poolSize;

	public TaskManager(int queueCapacity, int poolSize)
	{
		super();
		// The capacity is only an initial size. PriorityBlockingQueue grows as needed, so add
		// never blocks or rejects.
		this.queue = new PriorityBlockingQueue<PrioritizedTask<?, ? extends FutureTask<?>>>(queueCapacity);
		this.poolSize = poolSize;
	}
	

	public void start()
	{
		Ln.d("fc_tmp", "TaskManager.start()");
		started = true;
		// The pool is created once and reused by later start() calls.
		if (executor == null)
		{
			executor = Executors.newFixedThreadPool(poolSize);
		}
		// Tasks queued before start() are kept and run once the worker starts.
		if (worker != null && worker.isAlive())
		{
			Ln.d("fc_tmp", "TaskManager.start() - already running!");
		}
		else
		{
			worker = new TaskWorker();
			worker.start();
			Ln.d("fc_tmp", "TaskManager.start() - done.");
		}
	}

	public synchronized void clear()
	{
		Ln.d("fc_tmp", "TaskManager.clear()");
		// Queued tasks are cancelled without interruption. Tasks already handed to the executor
		// keep running.
		for (PrioritizedTask<?, ? extends FutureTask<?>> item : this.queue)
		{
			item.task.cancel(false);
		}
		this.queue.clear();
		// Clearing the map lets the same tags be enqueued again immediately.
		this.tasksByTag.clear();
	}


	public synchronized <T> FutureTask<T> enqueue(Callable<T> task, int priority, final String tag)
	{
		Ln.d("fc_tmp", String.format("TaskManager.add() - task: %s, prio: %d, tag: %s", task, priority, tag));
		// For a duplicate tag, the existing FutureTask is returned and the new Callable is
		// dropped. A null tag throws NullPointerException, because ConcurrentHashMap rejects null
		// keys.
		FutureTask<?> waitTask = tasksByTag.get(tag);
		if (waitTask != null) {
			Ln.d("fc_tmp", "TaskManager.add() - task already queued: " + tag);
		}
		else {
			final FutureTask<T> futureTask = new FutureTask<T>(task);
			waitTask = futureTask;
			tasksByTag.put(tag, futureTask);
			new Thread() {
				public void run() {
					Ln.d("fc_tmp", "TaskManager.add() - wait for task to finish: " + tag);
					try {
						// The tag is removed after completion, cancellation or a 60 s timeout,
						// even if the task is still queued or running. A later enqueue with the
						// same tag then creates a second task.
						futureTask.get(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Ln.d("fc_tmp", "TaskManager.add() - wait for task to finish (interrupted): " + tag);
					} catch (Exception e) {
						e.printStackTrace();
					}
					tasksByTag.remove(tag);
					Ln.d("fc_tmp", "TaskManager.add() - finished task: " + tag);
				}
			}.start();
			queue.add(new PrioritizedTask<T, FutureTask<T>>(futureTask, priority));
		}
		return (FutureTask<T>)waitTask;
	}

	/**
	 * Queue entry ordered by priority value, with ties broken by creation order, so earlier
	 * enqueues run first.
	 */
	private static class PrioritizedTask<T, E extends FutureTask<T>> implements Comparable<PrioritizedTask<?, ?>>
	{
		@Override
		public int compareTo(PrioritizedTask<?, ?> arg0) 
		{
			return comparePriorityTo((PrioritizedTask<T, E>) arg0);
		}

		final E task;

		final int priority;

		final static AtomicLong sequenceCounter = new AtomicLong(0);
		final long sequence = sequenceCounter.getAndIncrement();

		public PrioritizedTask(E task, int priority)
		{
			this.task = task;
			this.priority = priority;
		}


		/**
		 * Sentinel recognised by identity. When the worker takes it, the worker loop ends.
		 */
		public static final PrioritizedTask<?, ?> END_OF_STREAM = new PrioritizedTask(null, 0);
		public boolean isEndOfStream()
		{
			return this == END_OF_STREAM;
		}

		public int comparePriorityTo(PrioritizedTask<T, E> baseEvent) 
		{
			// Example: priorities 2 and 5 give -3, so priority 2 is taken first. Equal priorities
			// fall back to the sequence numbers.
			int result = priority - baseEvent.priority;

			if (result == 0 && baseEvent.task != task) 
				// so that two events never compare 0
				// unless they are the same.
				result = (sequence < baseEvent.sequence) ? -1 : 1;

			return result;
		}

	}

	private class TaskWorker extends Thread
	{
		@Override
		public void run() {
			try {
				while(started) {
					// take() blocks until an entry arrives. The pool runs the FutureTask, which
					// completes the helper thread's get().
					PrioritizedTask<?, ?> task = queue.take();
					if (task.isEndOfStream()) {
						Ln.d("fc_tmp", "EOS -> break");
						break;
					}
					else {
						executor.submit(task.task);
					}
				}
			} catch (InterruptedException e) {
				// An interrupt ends the worker. A later start() creates a new one because
				// isAlive() is then false.
				e.printStackTrace();
			}
		}
	}	
}
