package com.torbedor.cartoonreader.drm;

import androidx.collection.ArrayMap;

import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.URL;
import com.torbedor.network.net.HttpChannel;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches the DRM token of one chapter from the server and saves it at
 * DRMPaths.getDRMTokenDownloadPath. The calling worker thread waits on the DRMResult until the
 * reply has set its state.
 */
public class DRMTokenLoader {
	private final String bookId;
	private final int chapterId;
	private final boolean alternate;
	private final DRMResult result;

	/**
	 * state: 2 token fetched, 3 token time stamp renewed, 4 refused by the server (code, message,
	 * status, type from the reply), 5 failed. 0 means no reply yet.
	 */
	public static class DRMResult {
		public int state;
		public int code;
		public String message;
		public int status;
		public int type;

		public void reset() {
			state = 0;
			code = 0;
			message = null;
			status = 0;
			type = 0;
		}
	}

	/**
	 * alternate is true for open code 407, which asks for the token of the other mode.
	 */
	public DRMTokenLoader(String bookId, int chapterId, boolean alternate, DRMResult result) {
		this.bookId = bookId;
		this.chapterId = chapterId;
		this.alternate = alternate;
		this.result = result;
	}

	public void tryLoadDRM() {
		load(false, 2);
	}

	public void tryLoadDRMTimeStamp() {
		load(true, 3);
	}

	private void load(boolean timeStamp, final int okState) {
		Map<String, String> params = new ArrayMap<String, String>();
		params.put("book_id", bookId);
		params.put("chapter_id", String.valueOf(chapterId));
		params.put("usr", ZYLoginUtil.getUserName());
		params.put("mode", alternate ? "1" : "0");
		params.put("timestamp", timeStamp ? "1" : "0");
		ZYUrlParamUtil.addSignParam(params);
		String url = ZYUrlParamUtil.appendUrlQuery(URL.appendURLParam(URL.URL_BASE_PHP + "/drm/cartoon/token"), params);
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object data) {
				if (what == 0 || what == 5) {
					onReply(what == 5 ? String.valueOf(data) : null, okState);
				}
			}
		});
		synchronized (result) {
			result.reset();
			channel.getUrlString(url);
			try {
				if (result.state == 0) {
					result.wait();
				}
			} catch (InterruptedException e) {
				result.state = 5;
			}
		}
	}

	/**
	 * Reply JSON: code (0 = token granted), msg, body {token, status, type}.
	 */
	private void onReply(String reply, int okState) {
		int state = 5, code = 0, status = 0, type = 0;
		String message = null;
		try {
			if (reply != null) {
				JSONObject json = new JSONObject(reply);
				JSONObject body = json.optJSONObject("body");
				code = json.optInt("code");
				message = json.optString("msg");
				status = body == null ? 0 : body.optInt("status");
				type = body == null ? 0 : body.optInt("type");
				if (code != 0) {
					state = 4;
				} else if (body != null) {
					FileUtil.writeFile(body.optString("token").getBytes("UTF-8"), DRMPaths.getDRMTokenDownloadPath(Integer.parseInt(bookId), chapterId));
					state = okState;
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		}
		synchronized (result) {
			result.state = state;
			result.code = code;
			result.message = message;
			result.status = status;
			result.type = type;
			result.notifyAll();
		}
	}
}
