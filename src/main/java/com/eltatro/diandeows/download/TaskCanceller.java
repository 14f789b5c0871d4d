package com.eltatro.diandeows.download;

final class TaskCanceller implements Cancellable {
	final DownloadTask task;
	TaskCanceller(DownloadTask task1) {
		task = task1;
	}
	@Override
	public void cancel() {
		task.cancel(true);
	}
	
}
