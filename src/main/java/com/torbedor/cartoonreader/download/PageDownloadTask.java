/*
 * Describes one page image of a chapter and downloads it into the on-disk page cache. Success or
 * failure is signalled through a PageLocker that another thread waits on. start writes to the page
 * path + ".tmp", compares the size with the Content-Length header, and renames the file to
 * getFileDstPath. getFromDiskCache and bitmapSufixWebp read the stored file back. compareTo orders
 * tasks so those whose fee type sends messages come first, then the newest first.
 */
package com.torbedor.cartoonreader.download;

import android.text.TextUtils;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.util.CartoonUtil;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.PATH;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PageDownloadTask implements Comparable<PageDownloadTask>
{
	public String					cartoonId;				//漫画ID
	public int						paintId;				//chapid
	public int						pageIndex;				//页面位置
	public int						totalPages;
	public int						feeType;
	/**
	 * Set at construction and by setLoadDate. compareTo uses it so the most recent request comes
	 * first.
	 */
	public long						loadDate;
	public String					downloadUrl;
	public CartoonPaintHead.CartoonPage	head;					//头部信息
	public String					tag;
	private PageLocker				locker;
	/**
	 * Filled by HTTP event 10 and still 0 if that event never arrives.
	 */
	private int						contentLength;

	public PageDownloadTask(String url, String cartoonId, int paintId, int index, int count, int feeType, String tag)
	{
		this.cartoonId = cartoonId;
		this.paintId = paintId;
		pageIndex = index;
		totalPages = count;
		this.feeType = feeType;
		downloadUrl = url;
		this.tag = tag;
		setLoadDate();
	}

	/**
	 * Reads at most the first 4096 bytes of getPath and checks for the RIFF container tags "RIFF"
	 * at bytes 0-3 and "WEBP" at bytes 8-11. A missing file, a read error or 12 bytes or fewer
	 * give false.
	 */
	public boolean bitmapSufixWebp()
	{
		InputStream is = null;
		ByteArrayOutputStream swapStream = null;
		byte[] bytes = null;

		try
		{
			is = new FileInputStream(getPath());
			byte[] buff = new byte[4096];
			swapStream = new ByteArrayOutputStream();

			int length = is.read(buff, 0, buff.length);
			if (length > 0)
			{
				swapStream.write(buff, 0, length);
				bytes = swapStream.toByteArray();
			}
		}
		catch (IOException e)
		{

		}
		finally
		{
			FileUtil.close(swapStream);
			FileUtil.close(is);
		}

		if (bytes != null && bytes.length > 12 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F'
				&& bytes[8] == 'W' && bytes[9] == 'E' && bytes[10] == 'B' && bytes[11] == 'P')
		{
			return true;
		}
		return false;
	}

	public void changeFeeType(int feeType)
	{
		this.feeType = feeType;
	}

	/**
	 * Requires head to be set. For cartoon-line heads every page resolves to the file of
	 * head.pageIndex.
	 */
	public String getFileDstPath()
	{
		if (head.head.isCartoonLine())
		{
			return getPathFirst();
		}
		else
		{
			return getPath();
		}
	}

	/**
	 * Reads the whole file at getFileDstPath. Any error, including a null head, gives null. An
	 * empty file gives an empty array, not null.
	 */
	public byte[] getFromDiskCache()
	{
		InputStream is = null;
		ByteArrayOutputStream swapStream = null;
		byte[] bytes = null;

		try
		{
			is = new FileInputStream(getFileDstPath());

			byte[] buff = new byte[4096];

			swapStream = new ByteArrayOutputStream();
			int length;
			while (-1 != (length = is.read(buff, 0, buff.length)))
			{
				swapStream.write(buff, 0, length);
			}
			bytes = swapStream.toByteArray();
		}
		catch (Throwable e)
		{
		}
		finally
		{
			FileUtil.close(swapStream);
			FileUtil.close(is);
		}

		return bytes;
	}

	/**
	 * Gives one file per cartoon, chapter and page index.
	 */
	public String getPath()
	{
		return PATH.getPaintPagePath(cartoonId, String.valueOf(paintId), String.valueOf(pageIndex));
	}

	public String getPathFirst()
	{
		return PATH.getPaintPagePath(cartoonId, String.valueOf(paintId), String.valueOf(head.pageIndex));
	}

	public void setLoadDate()
	{
		this.loadDate = System.currentTimeMillis();
	}

	public void setPageLocker(PageLocker locker)
	{
		this.locker = locker;
	}

	public void start()
	{
		// The temporary name is built from getPath. For cartoon-line heads the rename then targets
		// the file of head.pageIndex.
		final String tempPath = getPath() + ".tmp";
		// An empty URL fails the task at once and sends no request.
		if (TextUtils.isEmpty(downloadUrl))
		{
			notifyReady(false);
			return;
		}
		final HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener()
		{
			public void onHttpEvent(AbsHttpChannel channel, int what, Object msg)
			{
				switch (what)
				{
					case 0:
						notifyReady(false);
						break;
					case 7:
						// The file must match the header exactly. For example, a header of 20480
						// with a 20480-byte file passes, while a 10000-byte file is deleted and
						// the task fails. If event 10 never arrived, the expected size stays 0.
						if (contentLength != FileUtil.getSize(tempPath))
						{ // 下载文件大小与 Content-Length 不符
							FileUtil.delete(tempPath);
							notifyReady(false);
						}
						else
						{
							if (FileUtil.isExist(tempPath))
							{
								FileUtil.rename(tempPath, getFileDstPath());
							}
							notifyReady(true);
						}
						break;
					case 10:
						contentLength = httpChannel.getContentLength();

						break;
				}
			}
		});
		httpChannel.getUrlFile(downloadUrl, tempPath);
	}

	/**
	 * setPageLocker must have been called before start. Unlike HeadDownloadTask, this wakes only
	 * one waiting thread.
	 */
	private void notifyReady(boolean stat)
	{
		synchronized (locker)
		{
			locker.ready = true;
			locker.success = stat;
			locker.notify();
		}
	}

	/**
	 * Tasks whose fee type sends messages come first; among the rest of their kind, the newer
	 * loadDate comes first.
	 */
	@Override
	public int compareTo(PageDownloadTask another)
	{
		boolean send = CartoonUtil.isSendMessage(feeType);
		if (CartoonUtil.isSendMessage(another.feeType) != send)
		{
			return send ? -1 : 1;
		}

		// The arguments are reversed to sort newest first. With this at 200 and another at 100,
		// compare(100, 200) is -1, so this task comes first.
		return Long.compare(another.loadDate, loadDate);
	}

	/**
	 * A pair of flags that waiters read under the locker's own monitor. Call prepare to reset the
	 * flags before reuse. readyedOk sets both flags but wakes no waiting thread.
	 */
	public static class PageLocker
	{
		public boolean	ready;
		public boolean	success;

		public void prepare()
		{
			ready = false;
			success = false;
		}

		public void readyedOk()
		{
			ready = true;
			success = true;
		}
	}
}
