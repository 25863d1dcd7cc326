/*
 * Tracks head downloads by head file path and keeps heads parsed from those files, cached under
 * the same path. add registers a task and gives it the shared listener, start runs it, and the
 * onFeeStatus overloads pass a download URL and the fee outcome to a task that is waiting on it.
 * On success the listener parses the head file and sends message 910017. On failure or cancel it
 * sends 910018 with no head, but only for send types that CartoonUtil.isSendMessage accepts. In
 * every case it then drops the path from the task map. setMaxFeePaintId records one chapter id per
 * book, and canCache checks page ids against it.
 */
package com.torbedor.cartoonreader.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.cartoonreader.JNI.CartoonCartReader;
import com.torbedor.cartoonreader.reader.CartoonHeadParser;
import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.CommonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadHeadManager
{
	private static volatile DownloadHeadManager	instance;
	/**
	 * HeadDownloadTask reads and changes this set. A chapter id in it makes the task skip the
	 * existing-file shortcut and download again. downloadHead removes the id when its request
	 * starts.
	 */
	public Set<Integer>					pendingIds			= new HashSet<Integer>();										// 等待请求的位置
	/**
	 * Every task registered through add shares this listener. The codes are 1 for success, 2 for
	 * failure and 3 for cancel.
	 */
	private final HeadDownloadListener	headListener		= new HeadDownloadListener()
															{
																@Override
																public void onDownloadHead(int result, CartoonHeadParser.ParseTask task)
																{
																	switch (result)
																	{

																		// A parse failure still sends 910017, with a null
																		// head.
																		case 1:
																			CartoonPaintHead cartoonHead = onParserCartoonHead(task.path);
																			sendHeadResult(task.sendType, task, cartoonHead);
																			break;
																		case 2:
																			if (CartoonUtil.isSendMessage(task.sendType))
																			{
																				CommonUtil.sendMessage(910018,
																						new CartoonHeadResult(task.sendType, task, null));
																			}
																			break;
																		// For a cancel, the 910018 message is posted to the
																		// main looper 400 ms later instead of being sent at
																		// once.
																		case 3:
																			if (CartoonUtil.isSendMessage(task.sendType))
																			{
																				final CartoonHeadResult headResult = new CartoonHeadResult(
																						task.sendType, task, null);
																				Handler handler = new Handler(
																						Looper.getMainLooper());
																				handler.postDelayed(new Runnable()
																				{
																					@Override
																					public void run()
																					{
																						CommonUtil.sendMessage(
																								910018,
																								headResult);
																					}
																				}, 400);
																			}
																			break;
																	}
																	// This runs for every result, so the same path can
																	// be added again. If cancel or onFeeStatus already
																	// removed the path, this does nothing.
																	removeHead(task.path);
																}
															};
	private ConcurrentHashMap<String, HeadDownloadTask>	headTasks					= new ConcurrentHashMap<String, HeadDownloadTask>();
	private ConcurrentHashMap<String, CartoonPaintHead>	cartoonHeads				= new ConcurrentHashMap<String, CartoonPaintHead>();
	/**
	 * Maps a book id to the chapter id set by setMaxFeePaintId. A later call for the same book
	 * overwrites the earlier value.
	 */
	private LinkedHashMap<String, Integer>				maxFeePages					= new LinkedHashMap<String, Integer>();
	/**
	 * Holds the last path given to start, even when no task was registered for it.
	 */
	private String										currentPath;

	private DownloadHeadManager()
	{
	}

	public static DownloadHeadManager getInstance()
	{
		if (instance == null)
		{
			synchronized (DownloadHeadManager.class)
			{
				if (instance == null)
				{
					instance = new DownloadHeadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * If a task already exists for the same path, the new task is ignored and gets no listener.
	 * Adding a task does not start it.
	 */
	public void add(HeadDownloadTask dt)
	{
		String path = dt.getPaintHeadPath();
		synchronized (headTasks)
		{
			if (!headTasks.containsKey(path))
			{
				LOG.I("LOG", " AddHead:" + dt.headInfo.chapterId);
				dt.setListener(headListener);
				headTasks.put(path, dt);
			}
		}
	}

	/**
	 * When the book has no entry, or its entry is 0, every page is allowed. For example, with
	 * maxPage 5, pageId 6 gives 7 > 6 and returns true, while pageId 7 returns false.
	 */
	public boolean canCache(String bookId, int pageId)
	{
		int maxPage = 0;
		if (maxFeePages.containsKey(bookId))
		{
			maxPage = maxFeePages.get(bookId);
		}
		if (maxPage + 2 > pageId || maxPage == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * The task is removed before it is cancelled, so the removeHead call that the result-3
	 * callback makes finds nothing.
	 */
	public void cancel(String path)
	{
		synchronized (headTasks)
		{
			HeadDownloadTask task = headTasks.remove(path);
			if (task != null)
			{
				task.cancelTask();
			}
		}
	}

	/**
	 * Each cancelTask sends result 3, and the listener removes that entry while this loop runs.
	 * The ConcurrentHashMap iterator tolerates this. All parsed heads are discarded as well.
	 */
	public void cancel()
	{
		synchronized (headTasks)
		{
			Set<Map.Entry<String, HeadDownloadTask>> entries = headTasks.entrySet();
			for (Map.Entry<String, HeadDownloadTask> entry : entries)
			{
				HeadDownloadTask dt = entry.getValue();
				dt.cancelTask();
			}
		}
		synchronized (headTasks)
		{
			cartoonHeads.clear();
		}
	}

	public void cancelCurrent()
	{
		if (!STR.isEmpty(currentPath))
		{
			cancel(currentPath);
		}
	}

	public void clearCartoonHeads()
	{
		synchronized (cartoonHeads)
		{
			cartoonHeads.clear();
		}
	}

	/**
	 * Returns only a head that is already parsed. It never reads the file.
	 */
	public CartoonPaintHead getCartoonHead(String path)
	{
		if (STR.isEmptyNull(path))
		{
			return null;
		}
		synchronized (cartoonHeads)
		{
			return cartoonHeads.get(path);
		}
	}

	/**
	 * Releases the task's locker with failure and unregisters the task without cancelling its
	 * request. The listener is not called, so no message is sent.
	 */
	public void onExcuteLock(String path)
	{
		HeadDownloadTask task = headTasks.remove(path);
		if (task != null)
		{
			task.onExcuteLock(false);
		}
	}

	/**
	 * Finds the first task matching both book and chapter. Unlike the path overload, this leaves
	 * the task registered. Returns the task's path, or null when nothing matches.
	 */
	public String onFeeStatus(String downLoadUrl, String bookId, int chapterId, boolean stat)
	{
		synchronized (headTasks)
		{
			Set<Map.Entry<String, HeadDownloadTask>> entries = headTasks.entrySet();
			HeadDownloadTask dt = null;
			for (Map.Entry<String, HeadDownloadTask> entry : entries)
			{
				dt = entry.getValue();
				if (dt.headInfo.bookId.equals(bookId) && dt.headInfo.chapterId == chapterId)
				{
					dt.setDownloadHeadURL(downLoadUrl);
					dt.onFeeResult(stat);
					return dt.headInfo.path;
				}
			}
			return null;
		}
	}

	/**
	 * Returns null when the path is empty or the file is missing.
	 */
	public CartoonPaintHead onParserCartoonHead(String paintHeadPath)
	{
		if (STR.isEmptyNull(paintHeadPath))
		{
			return null;
		}

		synchronized (cartoonHeads)
		{
			CartoonPaintHead head = cartoonHeads.get(paintHeadPath);
			if (head == null && FileUtil.isExist(paintHeadPath))
			{
				try
				{
					head = CartoonUtil.parseHeader(CartoonCartReader.decodeHeader(paintHeadPath));
					if (head == null)
					{
						// A null parse result goes down the same path as a parse exception. The
						// file is deleted, so notifyIfCached in a later task finds nothing and
						// downloads it again.
						throw new NullPointerException();
					}
					cartoonHeads.put(paintHeadPath, head);
				}
				catch (Exception e)
				{
					FileUtil.delete(paintHeadPath);
					LOG.I("CartoonHeadManager", "onParserCartoonHead()-->parse error");
				}
			}
			return head;
		}
	}

	public void sendHeadResult(int sendType, CartoonHeadParser.ParseTask headInfo, CartoonPaintHead head)
	{
		CartoonHeadResult result = new CartoonHeadResult(sendType, headInfo, head);
		CommonUtil.sendMessage(910017, result);
	}

	/**
	 * Does nothing unless a task is registered for the path.
	 */
	public void setMaxFeePaintId(String path)
	{
		synchronized (headTasks)
		{
			HeadDownloadTask task = headTasks.get(path);
			if (task != null)
			{
				maxFeePages.put(task.headInfo.bookId, task.headInfo.chapterId);
			}
		}
	}

	/**
	 * A path with no registered task only updates currentPath.
	 */
	public void start(String path)
	{
		synchronized (headTasks)
		{
			currentPath = path;
			if (headTasks.containsKey(path))
			{
				HeadDownloadTask task = headTasks.get(path);

				if (task != null)
				{
					task.startTask();
				}
			}
		}
	}

	private void removeHead(String path)
	{
		synchronized (headTasks)
		{
			headTasks.remove(path);
		}
	}

	/**
	 * The task is removed first, so a second call for the same path is a no-op, and so is the
	 * listener's removeHead.
	 */
	public void onFeeStatus(String downLoadUrl, String path, boolean stat)
	{
		synchronized (headTasks)
		{
			HeadDownloadTask task = headTasks.remove(path);
			if (task != null)
			{
				task.setDownloadHeadURL(downLoadUrl);
				task.onFeeResult(stat);
			}
		}
	}

}
