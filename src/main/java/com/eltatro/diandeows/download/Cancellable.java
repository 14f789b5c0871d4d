/*
 * Single-method hook that a worker thread calls to cancel the task that owns it.
 */
package com.eltatro.diandeows.download;

/**
 * 用于一个线程向另一个线程发送取消的情况。
 */
public interface Cancellable {
	public void cancel();
}
