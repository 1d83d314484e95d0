/*
 * Sends a file on disk to the HTTP response as a download attachment.
 */
package com.lc.ibps.raqsoft.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.URLUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RaqsoftUtil {
	private RaqsoftUtil(){}

	/**
	 * 以附件下载文件
	 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String filePath, String fileName) throws IOException {
		File file = FileUtil.file(filePath);
		response.setContentType("application/octet-stream");
		// The name is URL-encoded so that non-ASCII names survive the header; 报表.csv is sent as
		// %E6%8A%A5%E8%A1%A8.csv.
		response.setHeader("Content-Disposition", "attachment;filename=" + URLUtil.encode(fileName));
		// The length comes from the file on disk, and File.length() returns 0 for a file that is
		// missing.
		response.setHeader("Content-Length", String.valueOf(file.length()));
		FileUtil.writeToStream(file, response.getOutputStream());
	}
}
