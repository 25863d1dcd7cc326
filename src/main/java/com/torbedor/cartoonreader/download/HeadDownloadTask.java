/*
 * Downloads one chapter head file described by a ParseTask and reports the outcome through two
 * channels. The listener set by DownloadHeadManager.add gets code 1, 2 or 3. The optional
 * PageLocker, which other threads wait on, is released with a success flag. startTask reports an
 * existing file at once, asks FeeManager first when a fee URL is set, or downloads directly. The
 * download writes to path + ".th" and is renamed to the final path only after it completes. The
 * listener must be set before any result is reported, because the notify methods call it without a
 * null check.
 */
package com.torbedor.cartoonreader.download;

import android.text.TextUtils;

import com.torbedor.cartoonreader.fee.FeeManager;
import com.torbedor.cartoonreader.reader.CartoonHeadParser;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;

import java.io.File;

public class HeadDownloadTask
{
	protected CartoonHeadParser.ParseTask	headInfo;
	private String							feeUrl;
	private String							downloadUrl;
	private HeadDownloadListener			listener;
	private HttpChannel						channel;
	private PageDownloadTask.PageLocker		locker;

	public HeadDownloadTask(String feeRequestUrl, CartoonHeadParser.ParseTask head)
	{
		feeUrl = feeRequestUrl;
		headInfo = head;
	}

	/**
	 * The return value is inverted. False means the file already existed and success has been
	 * reported, so the caller should stop. True means the caller should go on.
	 */
	private boolean notifyIfCached()
	{
		if (FileUtil.isExist(headInfo.path))
		{
			notifySuccess(headInfo.path);
			return false;
		}
		return true;
	}

	private void notifyDownloadFailed()
	{
		onExcuteLock(false);
		listener.onDownloadHead(2, headInfo);
	}

	private void downloadHead()
	{
		LOG.E("111111111", "toDownload 开始 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));

		// A chapter id in pendingIds skips this shortcut, which forces a new download over an
		// existing file.
		if (!DownloadHeadManager.getInstance().pendingIds.contains(headInfo.chapterId))
		{
			if (!notifyIfCached())
			{
				return;
			}
		}
		// Without a URL (for example, when the fee result supplied none), the task fails at once
		// and makes no request.
		if (TextUtils.isEmpty(downloadUrl))
		{
			notifyDownloadFailed();
			return;
		}
		// The id is cleared here, so a later start for this chapter can use the file on disk
		// again.
		DownloadHeadManager.getInstance().pendingIds.remove(headInfo.chapterId);
		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int what, Object msg)
			{
				switch (what)
				{
					case 0:
						LOG.E("111111111", "toDownload 失败 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
						notifyDownloadFailed();
						break;
					case 7:
						LOG.E("111111111", "toDownload 成功 " + (System.currentTimeMillis() - ActivityCartoon.START_TIME));
						if (FileUtil.isExist(getPaintHeadPath() + ".th"))
						{
							if (FileUtil.rename(getPaintHeadPath() + ".th", getPaintHeadPath()))
							{
								notifySuccess(getPaintHeadPath());
							}
							else
							{
								notifyDownloadFailed();
							}
						}
						break;
				}
			}
		});
		// The final path only appears after the rename, so an existing file there can be trusted
		// to be a complete download.
		channel.getUrlFile(downloadUrl, getPaintHeadPath() + ".th");
	}

	protected void startTask()
	{
		if (!DownloadHeadManager.getInstance().pendingIds.contains(headInfo.chapterId))
		{
			if (!notifyIfCached())
			{
				return;
			}
		}
		// With a fee URL, the download waits for the result delivered through onFeeResult.
		if (!TextUtils.isEmpty(feeUrl))
		{
			FeeManager.getInstance().startFee(feeUrl, getPaintHeadPath(), headInfo.sendType);
		}
		else
		{
			downloadHead();
		}
	}

	public String getPaintHeadPath()
	{
		return headInfo.path;
	}

	/**
	 * Wakes every thread waiting on the locker. Does nothing when no locker has been set.
	 */
	public void onExcuteLock(boolean stat)
	{
		if (locker != null)
		{
			synchronized (locker)
			{
				locker.ready = true;
				locker.success = stat;
				locker.notifyAll();
			}
		}
	}

	public void setDownloadHeadURL(String downLoadUrl)
	{
		downloadUrl = downLoadUrl;
	}

	public void setHeadLocker(PageDownloadTask.PageLocker lock)
	{
		locker = lock;
	}

	protected void setListener(HeadDownloadListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Works even if the task never started. It deletes any partial ".th" file, releases the locker
	 * with failure and reports code 3.
	 */
	protected void cancelTask()
	{
		if (channel != null)
		{
			channel.cancel();
		}
		File file = new File(getPaintHeadPath() + ".th");
		FileUtil.deleteFileSafe(file);
		onExcuteLock(false);
		listener.onDownloadHead(3, headInfo);
	}

	/**
	 * A true result continues with downloadHead, which still fails if no download URL was set
	 * before this call.
	 */
	protected void onFeeResult(boolean stat)
	{
		if (stat)
		{
			downloadHead();
		}
		else
		{
			notifyDownloadFailed();
		}
	}

	private void notifySuccess(String path)
	{
		onExcuteLock(true);
		listener.onDownloadHead(1, headInfo);
	}
}
