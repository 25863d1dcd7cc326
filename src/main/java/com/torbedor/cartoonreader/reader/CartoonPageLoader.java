/*
 * Loads reader pages as bitmaps on one background worker thread. Callers queue page tasks, and the
 * worker serves each one from the memory cache, from a stored chapter file, or after a network
 * download that may wait on a user prompt. add feeds enqueueTask, which either posts a cached
 * bitmap at once or puts the task in both a priority queue and a pending map keyed by path; the
 * worker removes the map entry when the task ends. The static pageLocker holds the network and
 * download outcome and is also the monitor the threads wait on. DRM codes from the chapter reader
 * decide token handling, with up to three attempts per task, and results go out through
 * CommonUtil.sendMessage.
 */
package com.torbedor.cartoonreader.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.webp.libwebpJNI;
import com.torbedor.base.APP;
import com.torbedor.cartoonreader.JNI.CartoonCartReader;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.cache.BitmapCache;
import com.torbedor.cartoonreader.cache.CacheSizeCalculator;
import com.torbedor.cartoonreader.cache.MemoryCache;
import com.torbedor.cartoonreader.download.CartoonDownloadResult;
import com.torbedor.cartoonreader.download.DiskCacheThread;
import com.torbedor.cartoonreader.download.PageDownloadTask;
import com.torbedor.cartoonreader.download.PageDownloadTask.PageLocker;
import com.torbedor.cartoonreader.drm.DRMPaths;
import com.torbedor.cartoonreader.drm.DRMTokenLoader;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.CartoonUtils;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;
import com.torbedor.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CartoonPageLoader {

	/**
	 * Shared by every loader and by each download task it is attached to: success and ready hold
	 * the outcome of the network check or download, and the object itself is the monitor that the
	 * worker, isCanLoadNet, loadNet and quit wait on or notify.
	 */
	private static final PageLocker pageLocker = new PageLocker();
	/**
	 * Static DRM outcome reused by loadOnlinePage for every page; quit resets it and wakes any
	 * thread waiting on its monitor.
	 */
	private static final DRMTokenLoader.DRMResult drmState = new DRMTokenLoader.DRMResult();

	private MemoryCache memoryCache;
	private DiskCacheThread pageDownloader;

	/**
	 * The worker takes tasks in the order PageDownloadTask defines, so that ordering decides which
	 * page loads next.
	 */
	private final PriorityBlockingQueue<PageDownloadTask> taskQueue;
	/**
	 * Holds every task that is queued or being worked on, keyed by path, so that one page never
	 * gets two tasks; enqueueTask and clear also hold this map's lock while changing the queue.
	 */
	private final LinkedHashMap<String, PageDownloadTask> pendingTasks;

	private final PageWorkThread workThread;
	private boolean quitting;
	/**
	 * 0 means the network prompt has not been answered, 1 that loading was allowed, 2 that it was
	 * refused; loadNet sets 1 or 2.
	 */
	private int netTipsState = 0;

	public CartoonPageLoader() {
		CacheSizeCalculator calculator = new CacheSizeCalculator.Builder(APP.getAppContext()).build();
		memoryCache = new BitmapCache(calculator.getMemoryCacheSize());
		pageDownloader = new DiskCacheThread();
		// The disk cache thread and the worker both start here, so each loader keeps two live
		// threads until quit is called.
		pageDownloader.start();

		taskQueue = new PriorityBlockingQueue<PageDownloadTask>();
		pendingTasks = new LinkedHashMap<String, PageDownloadTask>();

		workThread = new PageWorkThread();
		workThread.start();
	}

	/**
	 * Static, so it reports the last outcome recorded on the shared pageLocker by any loader.
	 */
	public static final boolean isLoadCartoonNetPage() {
		return pageLocker.success;
	}

	public PageDownloadTask add(CartoonPaintHead.CartoonPage page, String cartoonID, int cartoonPaintFeeType) {
		// Pages whose chapter name is "ad" get no task, and the caller receives null.
		if (page.head != null && "ad".equals(page.head.mChapName)) {
			return null;
		}

		PageDownloadTask task = new PageDownloadTask(page.imagePath, cartoonID, page.head.mChapID, page.pageId, page.size, cartoonPaintFeeType, page.imageName);
		// Keeps the page so the worker can later read its chapter head, line offsets and width
		// when decoding.
		task.head = page;
		enqueueTask(task);
		return task;
	}

	/**
	 * Empties both structures under the lock enqueueTask uses; a task the worker has already taken
	 * still runs.
	 */
	public void clear() {
		synchronized (pendingTasks) {
			pendingTasks.clear();
			taskQueue.clear();
		}
	}

	public final void clearNetTipsFlag() {
		// Only a refusal is forgotten, so the prompt can be shown again; an earlier permission
		// stays.
		if (netTipsState == 2) {
			netTipsState = 0;
		}
	}

	public final void enableReadNetTips() {
		netTipsState = 0;
	}

	/**
	 * Runs on the worker thread and records in pageLocker whether this page may use the network;
	 * the worker then reads the answer through isLoadCartoonNetPage.
	 */
	public final void isCanLoadNet() {
		// Until the privacy dialog is accepted, pageLocker is marked with readyedOk without any
		// network check.
		if (!NetwarnConfirm.isAgreePrivacyDialog()) {
			pageLocker.readyedOk();
			return;
		}
		synchronized (pageLocker) {
			// Net type 3 is marked ready at once and -1 is reset with prepare; any other type
			// follows the earlier answer stored in netTipsState.
			switch (NetWorkUtil.getNetType()) {
				case 3:
					pageLocker.readyedOk();
					break;
				case -1:
					pageLocker.prepare();
					break;
				default:
					if (netTipsState == 1) {
						pageLocker.readyedOk();
					} else if (netTipsState == 2) {
						pageLocker.prepare();
					} else if (netTipsState == 0) {
						if (CartoonUtils.isNetworkAlertEnable()) {
							// success is cleared before waiting, so it stays false unless loadNet
							// sets it.
							pageLocker.success = false;
							try {
								Handler mHandler = CommonUtil.getHandler();
								if (mHandler != null) {
									// Posts message 910025 after 1000 ms and then blocks this
									// thread on pageLocker, releasing its monitor, until loadNet
									// or quit notifies it.
									mHandler.sendEmptyMessageDelayed(910025, 1000);
									pageLocker.wait();
								} else {
									//防止卡线程锁，避免阅读界面获取不到消息 阅读一直锁着
									pageLocker.prepare();
								}
							} catch (InterruptedException e) {
								LOG.e(e);
							}
						} else {
							pageLocker.readyedOk();
						}
					}
					break;
			}
		}
	}

	/**
	 * Stores the answer both in pageLocker and in netTipsState, so later pages reuse it without
	 * asking, and wakes the thread waiting in isCanLoadNet.
	 */
	public final void loadNet(boolean load) {
		synchronized (pageLocker) {
			pageLocker.success = load;
			if (pageLocker.success) {
				netTipsState = 1;
			} else {
				netTipsState = 2;
			}
			pageLocker.notify();
		}
	}

	/**
	 * Stops the worker and the disk cache thread; any exception raised on the way is ignored.
	 */
	public void quit() {
		quitting = true;
		try {
			// An empty id with paint id 0 marks a wake-up task, which makes the worker's blocking
			// take return so it can see quitting.
			enqueueTask(new PageDownloadTask("", "", 0, 0, 0, 0, ""));

			// Wakes a worker blocked on the prompt or on a download, so it can check quitting and
			// return.
			synchronized (pageLocker) {
				pageLocker.prepare();
				pageLocker.notifyAll();
			}

			synchronized (drmState) {
				drmState.reset();
				drmState.notifyAll();
			}

			synchronized (pendingTasks) {
				pendingTasks.clear();
			}

			if (pageDownloader != null) {
				pageDownloader.quit();
			}
		} catch (Exception e) {

		}
	}

	private void enqueueTask(PageDownloadTask task) {
		// The path is the key in both the memory cache and pendingTasks.
		String key = (task == null) ? "" : task.getPath();
		if (task == null) {
			return;
		}
		Bitmap bmp = memoryCache.get(key);
		// When the first lookup gives a bitmap that isRecycle rejects, the cache is read once more
		// before the task falls through to queuing.
		if (CommonUtil.isRecycle(bmp)) {
			bmp = memoryCache.get(key);
		}
		// A usable cached bitmap is posted at once as message 910015, only for fee types that send
		// messages, and nothing is queued.
		if (!CommonUtil.isRecycle(bmp)) {
			if (CartoonUtil.isSendMessage(task.feeType)) {
				CartoonDownloadResult result = new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex);
				result.mBitmap = bmp;
				LOG.E("111111111", "alexsmith ", new Throwable());
				CommonUtil.sendMessage(910015, result);
			}
		} else {
			// For a key that is already pending, no second task is queued. Only the fee type and
			// load date are updated, and only when the new fee type is one that sends messages. A
			// task still in the queue is taken out while they change and put back, so it moves up.
			synchronized (pendingTasks) {
				if (pendingTasks.containsKey(key)) {
					PageDownloadTask tmpTask = pendingTasks.get(key);
					if (tmpTask != null && tmpTask.feeType != task.feeType) {
						if (CartoonUtil.isSendMessage(task.feeType)) {
							boolean queued = taskQueue.remove(tmpTask);
							tmpTask.changeFeeType(task.feeType);
							tmpTask.setLoadDate();
							if (queued) {
								taskQueue.add(tmpTask);
							}
						}
					}
				} else {
					LOG.E("111111111", "add ====" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
					// First request for this path: it is recorded as pending and queued for the
					// worker.
					pendingTasks.put(key, task);
					taskQueue.add(task);
				}
			}
		}
	}

	private void removeTask(String key) {
		synchronized (pendingTasks) {
			pendingTasks.remove(key);
		}
	}

	private void putCache(String key, Bitmap bmp) {
		// Recycled bitmaps and empty or null keys are not stored, so a failed decode leaves the
		// cache unchanged.
		synchronized (memoryCache) {
			if (!CommonUtil.isRecycle(bmp) && !STR.isEmptyNull(key)) {
				memoryCache.put(key, bmp);
			}
		}
	}

	/**
	 * Decodes only rows startOffset to endOffset across the full page width. Any Throwable that is
	 * not an Exception empties the memory cache and returns null. The decoder is always recycled
	 * in finally.
	 */
	private final Bitmap decodeCartoonLineBitmap(PageDownloadTask task, byte[] bytes, int offset, int len, String filePath) {
		BitmapRegionDecoder decoder = null;
		Bitmap img = null;
		try {
			decoder = BitmapRegionDecoder.newInstance(bytes, 0, len, false);
			// The rectangle spans x from 0 to width and y from startOffset to endOffset; with
			// width 800, startOffset 1200 and endOffset 2400 the result is an 800 by 1200 strip.
			img = decoder.decodeRegion(new Rect(0, task.head.startOffset, task.head.width, task.head.endOffset), null);
		} catch (Exception e) {
			LOG.e(e);
		} catch (Throwable e) {
			if (memoryCache != null) {
				memoryCache.clearMemory();
			}
		} finally {
			if (decoder != null && !decoder.isRecycled()) {
				decoder.recycle();
			}
		}
		return img;
	}

	/**
	 * Decodes a whole page image, with libwebp for WebP data and BitmapFactory for anything else;
	 * returns null for a zero length or a failed decode.
	 */
	private final Bitmap decodeBitmap(byte[] bytes, int offset, int len, String filePath) {

		if (len == 0) {
			return null;
		}
		Bitmap img = null;
		try {
			if (isWebP(bytes)) {
				int[] width = new int[]{0};
				int[] height = new int[]{0};

				long imgleng = len;
				// webPGetInfo fills the one-element width and height arrays, which then size the
				// RGB_565 target bitmap.
				libwebpJNI.webPGetInfo(bytes, imgleng, width, height);
				img = Bitmap.createBitmap(width[0], height[0], Bitmap.Config.RGB_565);
				// If the direct RGB_565 decode fails, the target is recycled and the data is
				// decoded again to an RGBA pixel array, which is copied into a new RGB_565 bitmap.
				if (!libwebpJNI.webPDecodeRGB565ToBitmap(bytes, imgleng, width, height, img)) {
					if (!CommonUtil.isRecycle(img)) {
						img.recycle();
					}
					int[] pixels = libwebpJNI.webPDecodeRGBA(bytes, imgleng, width, height);
					if (pixels != null && pixels.length > 0) {
						img = Bitmap.createBitmap(pixels, width[0], height[0], Bitmap.Config.RGB_565);
					}
				}
			} else {
				img = BitmapFactory.decodeByteArray(bytes, offset, len, CartoonUtil.getDecodeOptions());
			}
		} catch (OutOfMemoryError e) {
			final Activity activity = APP.getCurrActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShort(ContextUtils.getContext().getResources().getString(R.string.low_memory_tip));
						activity.finish();
					}
				});
			}
		} catch (Throwable e) {
			LOG.e(e);
		}
		return img;
	}

	/**
	 * Matches the RIFF container header, "RIFF" in bytes 0 to 3 and "WEBP" in bytes 8 to 11, with
	 * bytes 4 to 7 unchecked; an array of 12 bytes or fewer is never treated as WebP.
	 */
	private final boolean isWebP(byte[] tmp) {
		return tmp != null && tmp.length > 12 && tmp[0] == (byte) 'R' &&
				tmp[1] == (byte) 'I' &&
				tmp[2] == (byte) 'F' &&
				tmp[3] == (byte) 'F' &&
				tmp[8] == (byte) 'W' &&
				tmp[9] == (byte) 'E' &&
				tmp[10] == (byte) 'B' &&
				tmp[11] == (byte) 'P';
	}

	/**
	 * Posts message 412 only for result codes 20708 and 130102, carrying the paint id, the DRM
	 * type, the error text and the DRM status under KEY_DRM_STATUS; any other code sends nothing.
	 */
	private void sendDrmError(int paintId, CartoonDownloadResult result, int type) {
		if (20708 == result.mCode || 130102 == result.mCode) {
			Handler mHandler = CommonUtil.getHandler();
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = 412;
				message.arg1 = paintId;
				message.arg2 = type;
				message.obj = result.mErrorStr;

				Bundle bundle = new Bundle();
				bundle.putInt("KEY_DRM_STATUS", result.mStatus);
				message.setData(bundle);

				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The only consumer of taskQueue, so pages load one at a time and loadRetryCount can stay a
	 * plain field.
	 */
	private class PageWorkThread extends Thread {

		/**
		 * Counts loadPaintFile or loadOnlinePage attempts for the current task and is reset to 0
		 * each time a task is taken.
		 */
		private int loadRetryCount;

		private PageWorkThread() {
			super("---Cartoon PageWork Thread");
		}

		@Override
		public void run() {

			PageDownloadTask task = null;
			String key = null;
			Bitmap bmp = null;
			try {
				while (!quitting) {
					try {
						LOG.E("111111111", "take ====" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
						task = taskQueue.take();

						// The wake-up task from quit: it ends the thread when quitting and is
						// skipped otherwise.
						if (task != null && STR.isEmpty(task.cartoonId) && task.paintId == 0) {
							if (quitting) {
								return;
							}

							continue;
						}

						// Resets the shared locker before this task; the steps below either mark
						// it ready or wait for the download to do so.
						pageLocker.prepare();
						loadRetryCount = 0;
						key = task.getPath();
						// Checked again because the page may have been cached since it was queued.
						bmp = memoryCache.get(key);
						if (CommonUtil.isRecycle(bmp)) {
							bmp = memoryCache.get(key);
						}
						if (!CommonUtil.isRecycle(bmp)) {
							LOG.I("LOG", "onPageFinish Cache:" + key);
							sendCachedBitmap(task, bmp);
							continue;
						}
						// A stored chapter file is used before any download; the page is read from
						// it by loadPaintFile.
						if (FileUtil.isExist(PATH.getPaintPath(task.cartoonId, String.valueOf(task.paintId)))) {
							loadPaintFile(task);
							continue;
						}

						// No downloaded page file yet: the network must be allowed, then the task
						// is started with pageLocker attached, and the worker waits on pageLocker
						// below until the task marks it ready.
						if (!FileUtil.isExist(task.getFileDstPath())) {
							isCanLoadNet();
							// With network use refused or unavailable, message 910016 is posted
							// for this page and the worker moves on.
							if (!isLoadCartoonNetPage()) {
								if (CartoonUtil.isSendMessage(task.feeType)) {
									CommonUtil.sendMessage(910016, new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex));
								}
								continue;
							}
							if (quitting) {
								return;
							}
							pageLocker.prepare();
							task.setPageLocker(pageLocker);
							task.start();
						} else {
							// The page file is already on disk, so no waiting is needed.
							pageLocker.readyedOk();
						}

						synchronized (pageLocker) {
							if (!pageLocker.ready) {
								pageLocker.wait();
							}
						}

						if (quitting) {
							return;
						}

						// On success a DiskCacheTask goes to the disk cache thread, and the bytes
						// from getFromDiskCache are handed to loadOnlinePage.
						if (pageLocker.success) {
							pageDownloader.add(new DiskCacheThread.DiskCacheTask());
							loadOnlinePage(task, task.getFromDiskCache());
						} else {
							sendLoadFailed(task);
						}
					} catch (InterruptedException e) {

					} finally {
						// Runs after every task, including the continue paths, so the same path
						// can be queued again later.
						if (task != null) {
							removeTask(task.getPath());
						}
					}
				}
			} finally {
				if (task != null) {
					removeTask(task.getPath());
				}
			}
		}

		private void sendLoadFailed(PageDownloadTask task) {
			if (CartoonUtil.isSendMessage(task.feeType)) {
				CommonUtil.sendMessage(910016, new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex));
			}
		}

		/**
		 * Like sendPageResult, this posts nothing for fee types that do not send messages or for
		 * pages of an "ad" chapter.
		 */
		private void sendCachedBitmap(PageDownloadTask task, Bitmap bmp) {
			if (CartoonUtil.isSendMessage(task.feeType) && !isSendAd(task)) {
				CartoonDownloadResult result = new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex);
				result.mBitmap = bmp;
				LOG.E("111111111", "alexsmith22222 ", new Throwable());
				CommonUtil.sendMessage(910015, result);
			}
		}

		private void sendPageResult(PageDownloadTask task, CartoonDownloadResult result) {
			if (CartoonUtil.isSendMessage(task.feeType) && !isSendAd(task)) {
				LOG.E("111111111", "alexsmith3333 ", new Throwable());
				CommonUtil.sendMessage(910015, result);
			}
		}

		/**
		 * A missing page or chapter head counts as not an ad.
		 */
		private boolean isSendAd(PageDownloadTask task) {
			return task != null && task.head != null && task.head.head != null && "ad".equals(task.head.head.mChapName);
		}

		/**
		 * Reads the page from the stored chapter file. The reader is shared through CoreCache
		 * under a key built with false, apart from the online reader, and a newly made reader gets
		 * the DRM token path first.
		 */
		private void loadPaintFile(PageDownloadTask task) {
			String coreKey = CartoonBookSession.CoreCache.coreKey(task.cartoonId, task.paintId, false);
			CartoonCartReader reader = CartoonBookSession.CoreCache.getCore(coreKey);
			if (reader == null) {
				reader = new CartoonCartReader(PATH.getPaintPath(task.cartoonId, String.valueOf(task.paintId)));
				CartoonBookSession.CoreCache.putCore(coreKey, reader);
				reader.setToken(DRMPaths.getDRMTokenDownloadPath(Integer.parseInt(task.cartoonId), task.paintId));
			}

			CartoonDownloadResult result = new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex);
			// After three attempts loadRetryCount is 3, so the fourth call posts failure 910016
			// instead of trying again.
			if (loadRetryCount > 2) {
				if (CartoonUtil.isSendMessage(task.feeType)) {
					CommonUtil.sendMessage(910016, result);
				}
				return;
			}

			loadRetryCount++;
			// The token is checked only until setTokenStatus(true), after which later pages from
			// the same reader skip openBook.
			if (!reader.isTokenStatus()) {
				int open = reader.openBook();
				// A fresh result for each call here, unlike loadOnlinePage, which reuses the
				// static drmState.
				DRMTokenLoader.DRMResult state = new DRMTokenLoader.DRMResult();
				// Code 0 is accepted, 405 and 407 load a DRM token (407 with the third argument
				// true), 406 loads a timestamp and 408 fails; any other code leaves the DRMResult
				// defaults.
				switch (open) {
					case 0:
						state.state = 1;
						break;

					case 405:
						new DRMTokenLoader(task.cartoonId, task.paintId, false, state).tryLoadDRM();
						break;

					case 406:
						new DRMTokenLoader(task.cartoonId, task.paintId, false, state).tryLoadDRMTimeStamp();
						break;

					case 407:
						new DRMTokenLoader(task.cartoonId, task.paintId, true, state).tryLoadDRM();
						break;

					case 408:
						state.state = 5;
						break;
				}
				result.mCode = state.code;
				result.mErrorStr = state.message;
				result.mStatus = state.status;

				// State 1 validates the token; 2 and 3 set the token path again and retry by
				// recursion, which uses up one attempt; 4 reports the DRM error and, having no
				// break, also posts failure 910016 as case 5 does.
				switch (state.state) {
					case 1:
						reader.setTokenStatus(true);
						break;

					case 2:
					case 3:
						reader.setToken(DRMPaths.getDRMTokenDownloadPath(Integer.parseInt(task.cartoonId), task.paintId));
						loadPaintFile(task);
						return;

					case 4:
						sendDrmError(task.paintId, result, state.type);

					case 5:
						if (CartoonUtil.isSendMessage(task.feeType)) {
							CommonUtil.sendMessage(910016, result);
						}
						break;
				}
			}

			// After a failure state the token status is still false, so nothing is decoded.
			if (reader.isTokenStatus()) {
				int totalPages = task.totalPages;
				if (totalPages == 0) {
					// task.totalPages sizes the read buffer, and 0 falls back to 512000 bytes.
					totalPages = 512000;
				}
				byte[] tmp = new byte[totalPages];
				Bitmap img = null;
				// Reads here take a lock on the class object, so they never overlap, even across
				// different readers.
				synchronized (CartoonCartReader.class) {
					// Line pages read by the page head's index and decode only their strip; other
					// pages read by task.pageIndex and decode the whole image, both using the
					// length getImageData returns.
					if (task.head.head.isCartoonLine()) {
						int len = reader.getImageData(task.head.pageIndex, totalPages, tmp);
						img = decodeCartoonLineBitmap(task, tmp, 0, len, task.tag);
					} else {
						int len = reader.getImageData(task.pageIndex, totalPages, tmp);
						img = decodeBitmap(tmp, 0, len, task.tag);
					}
				}

				putCache(task.getPath(), img);
				if (CartoonUtil.isSendMessage(task.feeType)) {
					result.mBitmap = img;
					sendPageResult(task, result);
				}
			}
		}

		/**
		 * Uses the online reader from CoreCache under a key built with true, always sets its token
		 * path, passes tmp to decodeOnlinePage, and then decodes the image from tmp.
		 */
		private void loadOnlinePage(PageDownloadTask task, byte[] tmp) {
			LOG.E("111111111", "222222222222 =====" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
			CartoonDownloadResult result = new CartoonDownloadResult(task.cartoonId, task.paintId, task.pageIndex);

			if (loadRetryCount > 2) {
				if (CartoonUtil.isSendMessage(task.feeType)) {
					CommonUtil.sendMessage(910016, result);
				}
				return;
			}

			loadRetryCount++;
			String coreKey = CartoonBookSession.CoreCache.coreKey(task.cartoonId, task.paintId, true);
			CartoonCartReader reader = CartoonBookSession.CoreCache.getCore(coreKey);

			if (reader == null) {
				reader = new CartoonCartReader(PATH.getPaintPath(String.valueOf(task.cartoonId), String.valueOf(task.paintId)));
				CartoonBookSession.CoreCache.putCore(coreKey, reader);
			}
			String drmTokenPath = DRMPaths.getDRMTokenDownloadPath(Integer.parseInt(task.cartoonId), task.paintId);
			reader.setToken(drmTokenPath);

			try {
				int decode = reader.decodeOnlinePage(Integer.parseInt(task.cartoonId), task.paintId, tmp);
				// Reset after the native call and before its code is mapped, so state from an
				// earlier page does not carry over.
				drmState.reset();

				switch (decode) {
					case 0:
						drmState.state = 1;
						break;

					case 405:
						new DRMTokenLoader(task.cartoonId, task.paintId, false, drmState).tryLoadDRM();
						break;

					case 406:
						new DRMTokenLoader(task.cartoonId, task.paintId, false, drmState).tryLoadDRMTimeStamp();
						break;

					case 407:
						new DRMTokenLoader(task.cartoonId, task.paintId, true, drmState).tryLoadDRM();
						break;

					case 408:
						drmState.state = 5;
						break;
				}

				result.mCode = drmState.code;
				result.mErrorStr = drmState.message;
				result.mStatus = drmState.status;

				// Same state handling as loadPaintFile, except that state 1 decodes tmp over its
				// full length and the retry reuses the same tmp.
				switch (drmState.state) {

					case 1:
						LOG.E("111111111", "11111111111111 =====" + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
						reader.setTokenStatus(true);
						Bitmap img;
						if (task.head.head.isCartoonLine()) {//漫画线条
							img = decodeCartoonLineBitmap(task, tmp, 0, tmp.length, task.tag);
						} else {
							img = decodeBitmap(tmp, 0, tmp.length, task.tag);
						}

						putCache(task.getPath(), img);
						result.mBitmap = img;
						sendPageResult(task, result);
						break;

					case 2:
					case 3:
						reader.setToken(drmTokenPath);
						loadOnlinePage(task, tmp);
						break;

					case 4:
						sendDrmError(task.paintId, result, drmState.type);
					case 5:
						if (CartoonUtil.isSendMessage(task.feeType)) {
							CommonUtil.sendMessage(910016, result);
						}
						break;
				}

			} catch (Exception e) {
				if (CartoonUtil.isSendMessage(task.feeType)) {
					CommonUtil.sendMessage(910016, result);
				}
				LOG.e(e);
			}
		}
	}
}
