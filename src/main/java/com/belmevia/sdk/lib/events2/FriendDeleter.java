/*
 * Deletes friends and contacts in parallel on a shared pool of eight threads and returns the
 * number of successful deletions. deleteFriendsAndContacts runs a DeleteBatchTask on the caller's
 * thread. The task opens a progress slot, queues one DeleteWorker per id, and blocks in
 * awaitCompletion until the tracker has seen the workers finish. Every worker reports to the one
 * DeleteProgressListener, which counts successes and failures, updates the slot percentage and
 * collects deleted ids. Afterwards those ids are removed from local friend data and the mediator
 * refreshes friends and contacts.
 */
package com.belmevia.sdk.lib.events2;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events.slots.SlotRegistry;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FriendDeleter {

	/**
	 * Static, so all instances share the same eight threads; up to eight deletions run at once and
	 * the rest wait in the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(8);
	private final DeleteProgressListener tracker = new DeleteProgressListener();
	private int finishedCount = 0;
	private final Object lock = new Object();	


	
	/**
	 * Waits on lock until finishedCount reaches the tracker's total; each finishing worker
	 * notifies lock so the count is checked again. An interrupt is printed and the wait continues.
	 */
	private void awaitCompletion(){
		synchronized (lock) {
			while(finishedCount < tracker.getTotal()) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public int deleteFriendsAndContacts(Collection<String> aeUserIds,
			Collection<String> swUserIds) {
		try {
			boolean hasAeUserIds = aeUserIds != null && !aeUserIds.isEmpty();
			boolean hasSwUserIds = swUserIds != null && !swUserIds.isEmpty();
			// When both collections are null or empty nothing runs, and the return is the success
			// count left from any earlier batch, or 0 on a new instance.
			if (hasAeUserIds || hasSwUserIds) {
				// run() is called directly rather than submitted, so this method blocks until the
				// batch ends.
				new DeleteBatchTask(aeUserIds, swUserIds).run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tracker.getSuccessCount();
	}

	private class DeleteProgressListener implements ThreadFinishListener {
		private int successCount = 0;
		private int failureCount = 0;		
		private int total = 0;
		/**
		 * Slot id from SlotRegistry that receives the percentage updates.
		 */
		private long progressKey;
		private final List<String> deletedIds = new ArrayList<String>();

		public void reset(long progressKey, int total) {
			this.progressKey = progressKey;
			successCount = 0;
			failureCount = 0;
			this.total = total;
			deletedIds.clear();
		}

		@Override
		synchronized public void onFinished(Thread thread) {
			try {
				DeleteWorker worker = (DeleteWorker) thread;

				// A null id never attempted a deletion, so it counts as a failure and skips the
				// progress update; the finally block still counts it as finished.
				if (worker.getContactId() == null) {
					failureCount++;
					return;
				}

				boolean deleted =  worker.isDeleted();
				try {


					if (deleted) {
						deletedIds.add(worker.getContactId());
						++successCount;
					} else {
						++failureCount;
					}

					// Percent of the batch done: with total 8 and 3 finished, qt is 0.08 and 3 /
					// 0.08 = 37.5, cast to 37.
					float qt = total / 100.f;
					int percent = (int) ((successCount + failureCount) / qt);
					SlotRegistry.getInstance().setSlotValue(progressKey,
							percent);
					Ln.d("fc_tmp", "deleting progress: %d - %b", percent, deleted);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				// In finally so every worker, including failed ones, counts toward completion;
				// otherwise awaitCompletion would keep waiting.
				++finishedCount;
				synchronized (lock) {
					lock.notify();
				}
			}
		}

		public List<String> getDeletedIds() {
			return deletedIds;
		}

		public int getSuccessCount() {
			return successCount;
		}

		public int getTotal() {
			return total;			
		}
	}

	private class DeleteWorker extends FinishNotifyingThread {
		private final String contactId;
		private boolean friend = false;
		private boolean deleted = false;

		public DeleteWorker(String contactId, boolean friend,
				ThreadFinishListener listener) {
			super(listener);
			this.contactId = contactId;
			this.friend = friend;
		}

		@Override
		protected void internalRun() {
			// Any exception leaves deleted false, so the tracker counts the id as a failure.
			try {
				if (contactId != null) {
					if (friend) {
						Ln.d("fc_tmp", "Deleting friend: %s", contactId);
						deleted = C2CallServiceMediator.getInstance()
								.removeFriend(contactId, false);
					} else {
						Ln.d("fc_tmp", "Deleting contact: %s", contactId);
						deleted = C2CallServiceMediator.getInstance()
								.removeContact(contactId, false);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isDeleted() {
			return deleted;
		}

		public String getContactId() {
			return contactId;
		}
	}

	private class DeleteBatchTask implements Runnable {
		private final Collection<String> aeUserIds;
		private final Collection<String> swUserIds;

		public DeleteBatchTask(Collection<String> aeUserIds,
				Collection<String> swUserIds) {
			this.aeUserIds = aeUserIds;
			this.swUserIds = swUserIds;
		}

		@Override
		public void run() {
			long progressKey = SlotRegistry.getInstance().createSlot("Deleting friends", 100);
			try {
				int total = (aeUserIds != null ? aeUserIds.size() : 0)
						+ (swUserIds != null ? swUserIds.size() : 0);
				Ln.d("fc_tmp", "DeleteThread : %d / %d", (aeUserIds != null ? aeUserIds.size() : 0), (swUserIds != null ? swUserIds.size() : 0));
				// Reset before any worker is queued, so every finish of this batch is counted
				// against fresh numbers and the new total.
				tracker.reset(progressKey, total);
				if(aeUserIds != null) {
					for (String contactId : aeUserIds) {
						try {
							Ln.d("fc_tmp", "Deleting friend... : %s", contactId);
							DeleteWorker worker = new DeleteWorker(contactId, true, tracker);
							executor.execute(worker);
							Ln.d("fc_tmp", "Deleting friend... - done");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
				if(swUserIds != null) {
					for (String contactId : swUserIds) {
						try {
							Ln.d("fc_tmp", "Deleting contact... : %s", contactId);
							DeleteWorker worker = new DeleteWorker(contactId, false, tracker);
							executor.execute(worker);
							Ln.d("fc_tmp", "Deleting contact... - done");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
				
				// Blocks here until the workers have reported, so the ids collected below are
				// complete.
				awaitCompletion();
				// Only ids whose removal call returned true are removed from local friend data.
				SCFriendData.dao().deleteIds(tracker.getDeletedIds());
				C2CallServiceMediator.getInstance().refreshFriends();			
				C2CallServiceMediator.getInstance().refreshContacts();								
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// In finally so the progress slot is closed even when the batch throws.
				SlotRegistry.getInstance().closeSlot(progressKey);
			}

		}
	}
}
