/*
 * Routes per-cartoon download commands to PaintTasker objects, which are kept in insertion order
 * and keyed by cartoon id. Each command is a TaskerMessage with a type code: add uses 1,
 * onStartTaskers 2, onPause 3, cancel of one paint 4, cancel of a whole cartoon 5, changeStatus 7
 * and onStartWaitingTaskers 8. dispatchAction delivers each message and creates a tasker for an
 * unknown id first. Query methods read the taskers directly and return null, 0, false or an empty
 * list for an unknown id. quit and startNext call the tasker directly instead of sending a
 * message.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.network.NetWorkUtil;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.threadpool.ThreadPool;
import com.torbedor.cartoonreader.R;
import com.torbedor.cartoonreader.util.CartoonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTaskManager
{
	private static DownloadTaskManager					instance;
	/**
	 * When this is true, dispatchAction shows no toast for a missing network.
	 */
	public static boolean								networkAlertDisabled;
	/**
	 * Insertion order matters because clear looks only at the first entry. Every access also locks
	 * this map, on top of the manager's own monitor.
	 */
	private final LinkedHashMap<String, PaintTasker>	cartoonTasks	= new LinkedHashMap<String, PaintTasker>();

	private DownloadTaskManager()
	{
	}

	/**
	 * A null or empty id, or an empty list, returns before any tasker is created. The list itself
	 * travels as the payload.
	 */
	private void addTaskers(String cartoonId, ArrayList<PaintTask> taskers, int mode)
	{
		if (cartoonId == null || cartoonId.equals(""))
		{
			return;
		}

		int size = taskers == null ? 0 : taskers.size();
		if (size == 0)
		{
			return;
		}
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 1;
		message.payload = taskers;
		message.mode = mode;
		dispatchAction(cartoonId, message);
	}

	public static DownloadTaskManager getInstance()
	{
		if (instance == null)
		{
			synchronized (DownloadTaskManager.class)
			{
				if (instance == null)
				{
					instance = new DownloadTaskManager();
				}
			}
		}
		return instance;
	}

	public synchronized void add(String cartoonId, ArrayList<PaintTask> taskers, int mode)
	{
		addTaskers(cartoonId, taskers, mode);
	}

	/**
	 * Only builds the task. It is not registered until it is passed to add.
	 */
	public synchronized PaintTask build(String cartoonId, final int paintId, String bookId, String url)
	{
		return new PaintTask(cartoonId, paintId, bookId, url);
	}

	public synchronized void cancel(String bookId, int paintId)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 4;
		message.paintId = paintId;
		dispatchAction(bookId, message);
	}

	public synchronized void changeStatus(String bookId, int paintId)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 7;
		message.paintId = paintId;
		dispatchAction(bookId, message);
	}

	/**
	 * Acts only when the first registered tasker belongs to cartoonId; otherwise nothing happens.
	 * The cache clear and save run later on the thread pool, after the cancel message has been
	 * dispatched.
	 */
	public synchronized void clear(final String cartoonId, final int paintId)
	{
		synchronized (cartoonTasks)
		{
			// 只检查第一个任务
			Iterator<Map.Entry<String, PaintTasker>> iter = cartoonTasks.entrySet().iterator();
			if (iter.hasNext())
			{
				PaintTasker tasker = iter.next().getValue();
				if (tasker != null && tasker.getCartoonId() != null && tasker.getCartoonId().equals(cartoonId))
				{
					cancel(cartoonId, paintId);
					ThreadPool.submit(new Runnable()
					{
						@Override
						public void run()
						{
							PaintHeadCache.getInstance().clear(cartoonId, paintId);
							PaintHeadCache.getInstance().save(cartoonId);
						}
					});
				}
			}
		}
	}

	/**
	 * Each start goes through dispatchAction, so with no network the toast can appear once per
	 * tasker.
	 */
	public synchronized void doOnStartAll()
	{
		synchronized (cartoonTasks)
		{
			for (Map.Entry<String, PaintTasker> entry : cartoonTasks.entrySet())
			{
				PaintTasker value = entry.getValue();
				if (value != null && value.getSortedTasks() != null)
				{
					onStartTaskers(value.getCartoonId());
				}
			}
		}
	}

	/**
	 * Unlike dispatchAction, this creates no tasker for an unknown id.
	 */
	public synchronized DOWNLOAD_INFO getDownLoadInfo(String bookId, int fid)
	{
		if (bookId == null || bookId.equals(""))
		{
			return null;
		}
		if (cartoonTasks.containsKey(bookId))
		{
			return cartoonTasks.get(bookId).getDownloadInfo(fid);
		}

		return null;
	}

	public synchronized ArrayList<PaintTask> getNoneFinishTaskers(String bookId)
	{
		synchronized (cartoonTasks)
		{
			if (!cartoonTasks.containsKey(bookId))
			{
				return null;
			}
			PaintTasker tasker = cartoonTasks.get(bookId);
			return tasker == null ? null : tasker.getSortedTasks();
		}
	}

	public synchronized int getNoneFinishTasks(String bookId)
	{
		synchronized (cartoonTasks)
		{
			if (cartoonTasks.containsKey(bookId))
			{
				PaintTasker tasker = cartoonTasks.get(bookId);
				return tasker.countUnfinished();
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * Counts the running and waiting tasks of every tasker that has a task list.
	 */
	public synchronized int getRunningTaskersCount()
	{
		int ret = 0;
		synchronized (cartoonTasks)
		{
			for (Map.Entry<String, PaintTasker> entry : cartoonTasks.entrySet())
			{
				PaintTasker value = entry.getValue();
				if (value != null && value.getSortedTasks() != null)
				{
					ret += value.countRunning() + value.countWaiting();
				}
			}
		}
		return ret;
	}

	public synchronized boolean isHavaTask(String cartoonId, int paintId)
	{
		synchronized (cartoonTasks)
		{
			if (!cartoonTasks.containsKey(cartoonId))
			{
				return false;
			}
			PaintTasker tasker = cartoonTasks.get(cartoonId);
			return tasker == null ? false : tasker.containsTask(paintId);
		}
	}

	/**
	 * Sends a cancel message for each tasker that has tasks, calls its cancelAll, and clears its
	 * cache on the pool. Every entry is then removed through the iterator, including taskers
	 * without tasks, which leaves the map empty.
	 */
	public synchronized void onCancelAll()
	{
		synchronized (cartoonTasks)
		{
			Iterator<Map.Entry<String, PaintTasker>> iter = cartoonTasks.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, PaintTasker> entry = iter.next();
				PaintTasker value = entry.getValue();
				if (value != null && value.getSortedTasks() != null)
				{
					final String cartoonId = value.getCartoonId();
					cancel(cartoonId);
					value.cancelAll();
					ThreadPool.submit(new Runnable()
					{
						@Override
						public void run()
						{
							PaintHeadCache.getInstance().clear(cartoonId);
						}
					});
				}
				iter.remove();
			}
		}
	}

	public synchronized void onPause(String cartoonId)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 3;
		dispatchAction(cartoonId, message);
	}

	public synchronized void onPauseAll()
	{
		synchronized (cartoonTasks)
		{
			for (Map.Entry<String, PaintTasker> entry : cartoonTasks.entrySet())
			{
				PaintTasker value = entry.getValue();
				if (value != null && value.getSortedTasks() != null)
				{
					onPause(value.getCartoonId());
				}
			}
		}
	}

	public synchronized void onStartTaskers(String cartoonId)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 2;
		dispatchAction(cartoonId, message);
	}

	public synchronized void onStartWaitingTaskers(String cartoonId, ArrayList<PaintTask> taskers)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 8;
		message.payload = taskers;
		dispatchAction(cartoonId, message);
	}

	/**
	 * Removes the tasker and cancels its tasks directly. The page-head cache is left as it is.
	 */
	public synchronized void quit(String bookId)
	{
		synchronized (cartoonTasks)
		{
			PaintTasker tasker = cartoonTasks.remove(bookId);
			if (tasker != null)
			{
				tasker.cancelAll();
			}
		}
	}

	/**
	 * Returns quietly for an unknown id or a tasker without a task list. No tasker is created.
	 */
	public synchronized void startNext(String cartoonId)
	{
		synchronized (cartoonTasks)
		{
			if (!cartoonTasks.containsKey(cartoonId))
			{
				return;
			}
			PaintTasker tasker = cartoonTasks.get(cartoonId);
			if (tasker == null || tasker.getSortedTasks() == null)
			{
				return;
			}
			tasker.startNext();
		}
	}

	public synchronized PaintTask build(String bookId, final int fId, String name)
	{
		return new PaintTask(bookId, fId, name);
	}

	public synchronized void cancel(String bookId)
	{
		PaintTasker.TaskerMessage message = new PaintTasker.TaskerMessage();
		message.type = 5;
		dispatchAction(bookId, message);
	}

	/**
	 * Builds a new list from every tasker's sorted tasks and sorts it with
	 * CartoonUtil.sortPaintTasker. Returns an empty list when nothing is registered.
	 */
	public synchronized ArrayList<PaintTask> getNoneFinishTaskers()
	{
		ArrayList<PaintTask> taskers = new ArrayList<PaintTask>();
		synchronized (cartoonTasks)
		{
			for (Map.Entry<String, PaintTasker> entry : cartoonTasks.entrySet())
			{
				PaintTasker value = entry.getValue();
				if (value != null && value.getSortedTasks() != null)
				{
					taskers.addAll(value.getSortedTasks());
				}
			}
		}
		CartoonUtil.sortPaintTasker(taskers);
		return taskers;
	}

	private void dispatchAction(String cartoonId, PaintTasker.TaskerMessage message)
	{
		if (message == null)
		{
			return;
		}

		int type = message.type;
		// The start and status types (and 17) check the network first. A reading of -1 only shows
		// a toast, and the message is still dispatched.
		if (type == 2 || type == 7 || type == 17)
		{
			if (!networkAlertDisabled && NetWorkUtil.getNetTypeImmediately(ContextUtils.getContext()) == -1)
			{
				ToastUtil.showShort(R.string.reminder_update_fail);
			}
		}

		synchronized (cartoonTasks)
		{
			// Any message for an unknown id creates and registers a tasker, including cancel and
			// pause.
			if (!cartoonTasks.containsKey(cartoonId))
			{
				PaintTasker tasker = new PaintTasker(cartoonId);
				cartoonTasks.put(cartoonId, tasker);
			}
			PaintTasker tasker = cartoonTasks.get(cartoonId);
			if (tasker != null)
			{
				tasker.handleEvent(message);
			}
		}
	}
}
