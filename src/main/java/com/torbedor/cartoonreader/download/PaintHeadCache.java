/*
 * Keeps head download URLs of chapters not yet on disk, grouped per cartoon, in memory and in one
 * text file per cartoon and user. The shared singleton map is filled by addChapter or readFile and
 * written back by writeFile, which rewrites or deletes the cartoon's file to match the current
 * entries. Each line in the file has the form chapterId###url. CartoonPaint reads entries back
 * through hasChapter.
 */
package com.torbedor.cartoonreader.download;

import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.cartoonreader.util.FileUtil;
import com.torbedor.utils.PATH;
import com.torbedor.utils.STR;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaintHeadCache {
	/**
	 * Cartoon id maps to chapter id and head URL; the inner LinkedHashMap keeps insertion order,
	 * and writeFile uses that order for the lines it writes.
	 */
	private ConcurrentHashMap<String, LinkedHashMap<Integer, String>> chapters = new ConcurrentHashMap<String, LinkedHashMap<Integer, String>>();
	private static PaintHeadCache mInstance;
	
	private PaintHeadCache(){
	}
	
	public static PaintHeadCache getInstance(){
		if (mInstance == null) {
			synchronized (PaintHeadCache.class) {
				if (mInstance == null) {
					mInstance = new PaintHeadCache();
				}
			}
		}
		return mInstance;
	}
	
	public void addChapter(String cartoonId, int paintId, String headUrl) {
		// Empty URLs are never stored, so any stored entry has a usable URL.
		if (STR.isEmptyNull(headUrl)) {
			return;
		}
		LinkedHashMap<Integer, String> chapters = null;
		if (!this.chapters.containsKey(cartoonId)) {
			chapters = new LinkedHashMap<Integer, String>();
			this.chapters.put(cartoonId, chapters);
		} else {
			chapters = this.chapters.get(cartoonId);
		}
		// The first URL stored for a chapter wins; later calls with another URL for the same
		// chapter are ignored.
		if (!chapters.containsKey(paintId)) {
			chapters.put(paintId, headUrl);
		}
	}
	
	public void clear(String cartoonId, int paintId) {
		LinkedHashMap<Integer, String> chapters = null;
		if (this.chapters.containsKey(cartoonId)) {
			chapters = this.chapters.get(cartoonId);
		}
		if (chapters != null) {
			chapters.remove(paintId);
		}
	}
	
	/**
	 * Removing first makes writeFile find no entries, so it deletes this cartoon's file.
	 */
	public void clear(String cartoonId) {
		this.chapters.remove(cartoonId);
		writeFile(cartoonId);
	}

	public LinkedHashMap<Integer, String> getChapters(String cartoonId) {
		return chapters.get(cartoonId);
	}
	
	public String hasChapter(String cartoonId, int paintId) {
		if (this.chapters.containsKey(cartoonId)) {
			LinkedHashMap<Integer, String> chapters = this.chapters.get(cartoonId);
			return chapters.get(paintId);
		}
		// Returns "" for an unknown cartoon, but get yields null for an unknown chapter of a known
		// cartoon.
		return "";
	}
	
	public void init(String cartoonId){
		readFile(cartoonId);
	}
	
	public void save(String cartoonId){
		writeFile(cartoonId);
	}
	
	public void readFile(String cartoonId) {
		// The file name includes the user name, so each user has a separate URL file for the same
		// cartoon.
		String filePath = PATH.getPaintHeadURLDir() + "icu_" + cartoonId + "_"
				+ PluginRely.getUserName();
		BufferedReader reader = null;
		String temp = null;
		try {
			// A missing file ends in the IOException branch and leaves the map unchanged. Entries
			// are added to what is already in memory, not replacing it.
			reader = new BufferedReader(new FileReader(filePath));
			// 每行格式：章节ID###地址
			while ((temp = reader.readLine()) != null) {
				if(STR.isEmptyNull(temp)){
					continue;
				}
				String[] pair = temp.split("###");
				// Lines that do not split into exactly two parts are skipped.
				if(pair.length == 2){
					int paintId = Integer.parseInt(pair[0]);
					String headUrl = pair[1];
					boolean hasPaint = FileUtil.isExist(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
					// Chapters already stored on disk are not loaded, so reading also drops stale
					// entries from memory.
					if(!hasPaint){
						addChapter(cartoonId, paintId, headUrl);
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public void writeFile(String cartoonId) {
		BufferedWriter writer = null;
		String dirPath = PATH.getPaintHeadURLDir();
		String filePathString = dirPath + "icu_" + cartoonId + "_" + PluginRely.getUserName();
		if(!FileUtil.isDirExist(dirPath)){
			FileUtil.createDir(dirPath);
		}
		LinkedHashMap<Integer, String> chapters = this.chapters.get(cartoonId);
		// With no entries left, the file is deleted rather than written empty.
		if(chapters == null || chapters.size()<=0){
			FileUtil.delete(filePathString);
			return;
		}
		File file = new File(filePathString);
		try {
			writer = new BufferedWriter(new FileWriter(file));
			file.createNewFile();
			Iterator<Map.Entry<Integer, String>> iterator = chapters.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, String> entry = iterator.next();
				int key = entry.getKey();
				String value = entry.getValue();
				writer.write(key + "###" + value);
				writer.newLine();
			}
		} catch (IOException e) {
		}finally {
			FileUtil.close(writer);
		}
	}

}
