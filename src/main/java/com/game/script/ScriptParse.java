/*
 * Reads the file named by loadScriptFile as UTF-8 text, and splits text on a separator string.
 */
package com.game.script;

import com.game.util.ArrayList;
import com.game.util.Tools;

import java.io.IOException;

/**
 * 脚本文件的读取和分割
 */
public class ScriptParse {

	private String path = null;

	public void loadScriptFile(String path) {
		this.path = path;
	}

	/** 读取文件全部文字(UTF-8) */
	public String readFile() throws IOException {
		byte[] data = Tools.loadFile(path);
		// A missing file becomes an IOException that carries the path.
		if (data == null) {
			throw new IOException(path);
		}
		return new String(data, "UTF-8");
	}

	/** 按分隔符分割字符串 */
	public String[] splitStr(String text, String separator) {
		ArrayList list = new ArrayList();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			list.add(text.substring(start, end));
			start = end + separator.length();
		}
		// The tail after the last separator is always added, so "a,,b" split on "," gives a, an
		// empty string and b, and text without the separator gives one element.
		list.add(text.substring(start));
		return (String[]) list.toArray(new String[list.size()]);
	}
}
