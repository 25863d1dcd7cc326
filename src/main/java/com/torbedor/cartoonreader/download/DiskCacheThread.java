/*
 * Runs a background thread that trims the cartoon cache directory each time a task is queued.
 * Callers add DiskCacheTask objects through add. The loop blocks on the priority queue, runs one
 * trim per task, and stops when it takes a quit task. quit both sets a flag and enqueues that quit
 * task, so a thread waiting in take wakes up and exits.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.utils.PATH;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class DiskCacheThread extends Thread{
	private boolean quitting;
	private final PriorityBlockingQueue<DiskCacheTask> queue = new PriorityBlockingQueue<DiskCacheThread.DiskCacheTask>();
	
	public DiskCacheThread(){
		super("---Cartoon DiskCache Thread---");
	}
	
	/** 缓存目录最多保留 2000 个文件，删除较旧的文件 */
	private void trimCache(){
		try {
			// Any failure while listing, sorting or deleting is swallowed, so one trim can stop
			// early without ending the thread.
			File folder = new File(PATH.getCartoonCacheDir());
			if(folder.exists() && folder.isDirectory()){
				File[] files = folder.listFiles();
				if(files != null && files.length > 2000){
					List<File> fileList = Arrays.asList(files);
					// Sorts newest first by last-modified time, so the 2000 kept files are the
					// most recent ones. For example, 2050 files leave the 50 oldest to be deleted.
					Collections.sort(fileList, new Comparator<File>(){
						@Override
						public int compare(File o1, File o2) {
							return Long.compare(o2.lastModified(), o1.lastModified());
						}});
					for(int i = 2000, len = fileList.size(); i < len; i++){
						FileUtil.deleteFileSafe(fileList.get(i));
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void add(DiskCacheTask task){
		queue.add(task);
	}
	
	public void quit() {
		quitting = true;
		// The quit task is a normal queue entry; it only stops the loop once take returns it.
		DiskCacheTask task=new DiskCacheTask();
		task.quitSignal=true;
		add(task);
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				try {
					DiskCacheTask task = queue.take();
					if(task == null){
						continue;
					}
					if(task.quitSignal){
						return;
					}
					trimCache();
				} catch (InterruptedException e) {
					// An interrupt alone does not stop the thread; it only exits when quit has
					// already set the flag.
					if (quitting) {
						return;
					}
				}
			}
		} finally {
			
		}
	}
	
	/**
	 * Queue element. Each non-quit task triggers exactly one trim, whatever its timestamp.
	 */
	public static class DiskCacheTask implements Comparable<DiskCacheTask>{
		/** 添加时间戳 */
		public long timestamp;
		/** 结束此线程任务信号 */
		public boolean quitSignal;
		
		public DiskCacheTask(){
			timestamp = System.currentTimeMillis();
		}
		
		@Override
		public int compareTo(DiskCacheTask cacheTask) {
			// Returns 1 when the other task is newer and 0 otherwise, never a negative value.
			return cacheTask.timestamp > timestamp ? 1 : 0;
		}
	}
}
