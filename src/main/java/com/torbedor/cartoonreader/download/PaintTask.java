package com.torbedor.cartoonreader.download;

import com.torbedor.cartoonreader.reader.CartoonPaintHead;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;

import org.json.JSONObject;

import java.io.File;

/**
 * Downloads one whole chapter for the batch download. The head comes first: the fee request at
 * downloadHeadUrl must answer status 0 or 1 (free or bought), and its chapter_url is saved as the
 * head file. The chapter package named by the head's epubURL is then saved at PATH.getPaintPath.
 * Both go through a ".tmp" file that is renamed when complete. When the task ends, done or failed,
 * the tasker of its book is told to start the next waiting task.
 */
public class PaintTask {
	public String cartoonId;
	public int paintId;
	/** 章节头请求地址（计费地址） */
	public String downloadHeadUrl;
	private final DOWNLOAD_INFO download;
	private HttpChannel channel;

	public PaintTask(String cartoonId, int paintId, String bookId, String headUrl) {
		this.cartoonId = cartoonId;
		this.paintId = paintId;
		downloadHeadUrl = headUrl;
		download = new DOWNLOAD_INFO(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
	}

	/**
	 * For a chapter whose head URL was recorded earlier in PaintHeadCache.
	 */
	public PaintTask(String bookId, int paintId, String chapterName) {
		this(bookId, paintId, bookId, PaintHeadCache.getInstance().hasChapter(bookId, paintId));
	}

	public DOWNLOAD_INFO getDownload() {
		return download;
	}

	private String getHeadPath() {
		return PATH.getCartoonPaintHeadPath(cartoonId, String.valueOf(paintId));
	}

	private String getPaintPath() {
		return download.filePathName;
	}

	public void startDownload() {
		synchronized (this) {
			download.downloadStatus = 1;
			if (FileUtil.isExist(getPaintPath())) {
				end(4);
			} else {
				CartoonPaintHead head = DownloadHeadManager.getInstance().onParserCartoonHead(getHeadPath());
				if (head != null) {
					request(head.mEpubURL, getPaintPath());
				} else {
					request(downloadHeadUrl, null);
				}
			}
		}
		notifyIfEnded();
	}

	public synchronized void pauseDownload() {
		stop();
		download.downloadStatus = 2;
	}

	public synchronized void waiting() {
		stop();
		download.downloadStatus = 3;
	}

	/**
	 * Stops the transfer and removes the partial files.
	 */
	public synchronized void cancelTask() {
		stop();
		FileUtil.deleteFileSafe(new File(getHeadPath() + ".tmp"));
		FileUtil.deleteFileSafe(new File(getPaintPath() + ".tmp"));
	}

	private void stop() {
		if (channel != null) {
			channel.cancel();
			channel = null;
		}
	}

	/**
	 * A GET of the fee request (file null) or of a file into file + ".tmp". Replies of a channel
	 * that was stopped or replaced are dropped.
	 */
	private void request(String url, final String file) {
		if (STR.isEmptyNull(url)) {
			end(2);
			return;
		}
		final HttpChannel ch = new HttpChannel();
		channel = ch;
		ch.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel c, int what, Object data) {
				synchronized (PaintTask.this) {
					if (ch != channel) {
						return;
					}
					if (what == 0) {
						end(2);
					} else if (what == 5) {
						onFeeReply(String.valueOf(data));
					} else if (what == 7) {
						onFile(file);
					}
				}
				notifyIfEnded();
			}
		});
		if (file == null) {
			ch.getUrlString(url);
		} else {
			ch.getUrlFile(url, file + ".tmp");
		}
	}

	private void onFeeReply(String reply) {
		try {
			JSONObject body = new JSONObject(reply).optJSONObject("body");
			int status = body == null ? -1 : body.optInt("status", -1);
			if (status == 0 || status == 1) {
				request(URL.appendURLParam(body.optString("chapter_url")), getHeadPath());
				return;
			}
		} catch (Exception e) {
		}
		end(2);
	}

	private void onFile(String file) {
		if (!FileUtil.rename(file + ".tmp", file)) {
			end(2);
		} else if (file.equals(getPaintPath())) {
			end(4);
		} else {
			CartoonPaintHead head = DownloadHeadManager.getInstance().onParserCartoonHead(file);
			request(head == null ? null : head.mEpubURL, getPaintPath());
		}
	}

	/**
	 * 4 when the chapter is saved; 2 (paused, can be started again) when it failed.
	 */
	private void end(int status) {
		channel = null;
		download.downloadStatus = status;
	}

	/**
	 * Called outside this task's lock, since the tasker locks its tasks while it calls them.
	 */
	private void notifyIfEnded() {
		if (download.downloadStatus != 1) {
			DownloadTaskManager.getInstance().startNext(cartoonId);
		}
	}
}
