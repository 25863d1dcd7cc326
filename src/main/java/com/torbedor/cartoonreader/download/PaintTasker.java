/*
 * Queues the chapter downloads of one cartoon in a TreeMap keyed by chapter id, so every scan
 * visits chapters in ascending id order. Work arrives as TaskerMessage objects through
 * handleEvent, which runs each action while holding the tasks lock. The tasker starts at most one
 * download at a time: each start path computes 1 - countRunning and only starts a task when that
 * is positive. Other tasks are set waiting or paused. New chapters are also registered in
 * PaintHeadCache, and cancelling removes a chapter's head download from DownloadHeadManager.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.base.APP;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PATH;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工作机器为缓存特定本书而工作。
 * 同一时间最多只有 1 个任务在下载。
 */
class PaintTasker {
	/**
	 * 此工作机器服务的漫画
	 */
	private String cartoonId;
	/** 任务队列 */
	protected final TreeMap<Integer, PaintTask> tasks = new TreeMap<Integer, PaintTask>();
	
	/**
	 * type selects the action in handleEvent, paintId names the chapter for single-chapter
	 * actions, mode is the initial state for type 1, and payload carries the PaintTask list for
	 * types 1 and 8.
	 */
	protected static class TaskerMessage{
		protected int type;
		protected int paintId;
		protected int mode;
		public Object payload;
	}
	
	protected PaintTasker(String cartoonId){
		this.cartoonId = cartoonId;
	}
	
	void cancelAll(){
		synchronized (tasks) {
			Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
			while (iterator.hasNext()) {
				PaintTask task = iterator.next().getValue();
				// The entry is removed before its downloads are cancelled, so the map ends empty
				// even for tasks whose status is 4.
				iterator.remove();
				// The head download is cancelled for every chapter, including finished ones.
				DownloadHeadManager.getInstance().cancel(PATH.getCartoonPaintHeadPath(cartoonId, String.valueOf(task.paintId)));
				DOWNLOAD_INFO info = task.getDownload();
				if(info.downloadStatus != 4){
					task.cancelTask();
				}
			}
		}
	}
	
	private void pauseAll(){
		synchronized (tasks) {
			Iterator<Map.Entry<Integer, PaintTask>> iterator = tasks.entrySet().iterator();
			while(iterator.hasNext()){
				PaintTask task = iterator.next().getValue();
				DOWNLOAD_INFO info = task.getDownload();
				if(info != null && info.downloadStatus != 4){
					task.pauseDownload();
				}
			}
		}
	}
	
	private void startPending(){
		synchronized (tasks) {
			Iterator<Map.Entry<Integer, PaintTask>> iterator = tasks.entrySet().iterator();
			while(iterator.hasNext()){
				PaintTask task = iterator.next().getValue();
				DOWNLOAD_INFO info = task.getDownload();
				// Skips status 4 (treated as finished by countUnfinished) and status 1 (counted as
				// running).
				if(info.downloadStatus != 4 && info.downloadStatus != 1){
					// Recomputed for each task. Once a started task reports status 1, every later
					// task is set waiting.
					int remain = 1 - countRunning();
					if(remain <= 0){
						task.waiting();
					}else{
						task.startDownload();
					}
				}
			}
		}
	}
	
	private void startWaiting() {
		LOG.I("Tasker", "---startWaiting----");
		synchronized (tasks) {
			// remain is at most 1, so one call starts no more than one waiting task.
			int remain = 1 - countRunning();
			if (remain <= 0) {
				return;
			}
			int exec = 0;
			Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
			while(iterator.hasNext()){
				if (exec >= remain) {
					return;
				}
				PaintTask task = iterator.next().getValue();
				// The network type is read again for each task. When it is -1, exec never grows,
				// so every unfinished task is paused.
				int activeNetwork = NetWorkUtil.getNetType(APP.getAppContext());
				DOWNLOAD_INFO info = task.getDownload();
				if (info == null){
					continue;
				}
				// 无网络时暂停未完成的任务
				if (activeNetwork == -1 && info.downloadStatus != 4) {
					task.pauseDownload();
				} else {
					// Only tasks with status 3, which countWaiting counts as waiting, are started.
					if(info.downloadStatus == 3){
						++exec;
						task.startDownload();
					}
				}
			}
		}
	}
	
	protected DOWNLOAD_INFO getDownloadInfo(int paintId) {
		PaintTask task = tasks.get(paintId);
		return task == null ? null : task.getDownload();
	}

	protected boolean containsTask(int paintId){
		return tasks.containsKey(paintId);
	}
	
	/** 正在运行的任务数量 */
	protected int countRunning() {
		int running = 0;
		Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
		while(iterator.hasNext()){
			int status = iterator.next().getValue().getDownload().downloadStatus;
			if (status == 1) {
				++running;
			}
		}
		return running;
	}
	
	protected ArrayList<PaintTask> getSortedTasks(){
		ArrayList<PaintTask> taskList = new ArrayList<PaintTask>();
		Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
		while(iterator.hasNext()){
			PaintTask task = iterator.next().getValue();
			// Tasks with status 4 are left out, and a list with fewer than two tasks is returned
			// unsorted.
			if (task.getDownload().downloadStatus != 4) {
				taskList.add(task);
			}
		}
		if (taskList.size() < 2) {
			return taskList;
		}
		CartoonUtil.sortPaintTasker(taskList);
		return taskList;
	}
	
	/** 等待中的任务数量 */
	protected int countWaiting() {
		int waiting = 0;
		Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
		while(iterator.hasNext()){
			int status = iterator.next().getValue().getDownload().downloadStatus;
			if (status == 3) {
				++waiting;
			}
		}
		return waiting;
	}
	
	public String getCartoonId() {
		return cartoonId;
	}
	
	public void startNext() {
		synchronized (tasks) {
			Iterator<Map.Entry<Integer,PaintTask>> iterator = tasks.entrySet().iterator();
			while(iterator.hasNext()){
				PaintTask task = iterator.next().getValue();
				int status = task.getDownload().downloadStatus;
				// Stops at the first waiting task in chapter-id order and starts it only when
				// nothing is running. Either way it does not look further.
				if (status != 3) {
					continue;
				}
				int remain = 1 - countRunning();
				if (remain > 0) {
					task.startDownload();
				}
				break;
			}
		}
	}

	protected int countUnfinished(){
		int unfinished=0;
		Iterator<Map.Entry<Integer,PaintTask>> iterator=tasks.entrySet().iterator();
		while(iterator.hasNext()){
			int status=iterator.next().getValue().getDownload().downloadStatus;
			if(status!=4){
				++unfinished;
			}
		}
		return unfinished;
	}
	
	protected void handleEvent(TaskerMessage msg){
		synchronized(tasks){
			// Unknown message types are ignored.
			switch (msg.type) {
				case 1:
					addTasks((ArrayList<PaintTask>)msg.payload, msg.mode);
					break;
				case 2:
					startPending();
					break;
				case 3:
					pauseAll();
					break;
				case 5:
					cancelAll();
					break;
				case 7:
					updateTask(msg.paintId);
					break;
				case 4:
					cancelTask(msg.paintId);
					break;
				case 9:
					removeTask(msg.paintId);
					// After a removal, a freed slot can go to the next waiting task.
					startWaiting();
					break;
				case 8:
					ArrayList<PaintTask> elements=(ArrayList<PaintTask>)msg.payload;
					if (elements != null && elements.size() > 0) {
                        // Type 8 always queues new chapters as waiting, whatever msg.mode says.
                        addTasks(elements, 3);
                    }
					startWaiting();
					break;
				case 17:
					startWaiting();
					break;
			}
		}
	}
	
	protected void onStart(){
			
	}

	private void cancelTask(int paintId) {
		synchronized (tasks) {
			// The head download is cancelled even when no task exists for this chapter.
			DownloadHeadManager.getInstance().cancel(PATH.getCartoonPaintHeadPath(cartoonId, String.valueOf(paintId)));
			if(tasks.containsKey(paintId)){
				PaintTask task = tasks.remove(paintId);
				if(task != null){
					task.cancelTask();
				}
			}
		}
	}
	
	private void removeTask(int paintId){
		synchronized (tasks) {
			if(tasks.containsKey(paintId)){
				tasks.remove(paintId);
			}
		}
	}
	
	private void updateTask(int paintId){
		synchronized (tasks) {
			// Computed before the switch. For example, with one task running, remain is 0, so a
			// status-2 task is set waiting instead of started.
			int remain = 1 - countRunning();
			if(tasks.containsKey(paintId)){
				PaintTask task = tasks.get(paintId);
				if(task == null){
					return;
				}
				switch(task.getDownload().downloadStatus){
					case 2:
						if(remain > 0){
							task.startDownload();
						}else{
							task.waiting();
						}
						break;
					case 1:
						// Pausing the running task frees its slot, and startWaiting hands it to
						// the first waiting task.
						task.pauseDownload();
						startWaiting();
						break;
					case 4:
						break;
					default:
						if(remain > 0){
							task.startDownload();
						}else{
							// A task whose status is neither 1, 2 nor 4 is paused when it cannot
							// start.
							task.pauseDownload();
						}
						break;
				}
			}
		}
	}
	
	/**
	 * The parameter shadows the field, so the queue itself is reached through this.tasks.
	 */
	private void addTasks(ArrayList<PaintTask> tasks, int status) {
		synchronized (this.tasks) {
			int count = tasks == null ? 0 : tasks.size();
			for(int i = 0; i < count; i++){
				PaintTask task = tasks.get(i);
				boolean exists = FileUtil.isExist(PATH.getPaintPath(cartoonId, String.valueOf(task.paintId)));
				// Chapters already stored on disk and chapters already queued are skipped. A
				// duplicate id keeps the existing task untouched.
				if (!exists) {
					if(!this.tasks.containsKey(task.paintId)){
						// Mode 2 pauses the task and mode 3 sets it waiting. Any other mode leaves
						// its state as given.
						switch (status) {
							case 2:
								task.pauseDownload();
								break;
							case 3:
								task.waiting();
								break;
							default:
								break;
						}
						PaintHeadCache.getInstance().addChapter(task.cartoonId, task.paintId, task.downloadHeadUrl);
						this.tasks.put(task.paintId, task);
					}
				}
			}
		}
	}
}
