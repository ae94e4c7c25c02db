/*
 * Queues work on one single-thread executor, so posted messages run one after another in posting
 * order; CHECK_PERSONAL_INFO reloads the account through AccountLoader.
 */
package com.zalratec.control;

import com.norveza.application.NorvezaApplication;
import com.norveza.model.AccountLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background work, one message at a time on a worker thread. */
public class WorkPool {

	public enum WorkPoolMsg {
		/** refresh the current user from the server */
		CHECK_PERSONAL_INFO
	}

	private static final WorkPool instance = new WorkPool();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static WorkPool getInstance() {
		return instance;
	}

	/**
	 * This returns at once; the work runs later on the executor's thread.
	 */
	public void sendMessage(final WorkPoolMsg msg, Object data) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (msg == WorkPoolMsg.CHECK_PERSONAL_INFO) {
					new AccountLoader(NorvezaApplication.getInstance()).load();
				}
			}
		});
	}
}
