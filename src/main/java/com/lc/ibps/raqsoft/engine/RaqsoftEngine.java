/*
 * Reads a report file from under the web root's WEB-INF folder and writes it to the HTTP response,
 * either rendered or as its page count, or writes it to a file. The Builder fills the fields of
 * one engine and returns that same engine. Every public method rereads the report through
 * report(), so rpxPath must be set before any call, and the response must also be set for display
 * and pageCount.
 */
package com.lc.ibps.raqsoft.engine;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;

import com.raqsoft.report.Report;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 润乾报表引擎：读取并计算报表，展示、统计页数、导出
 */
public class RaqsoftEngine {

	private HttpServletRequest request;
	private HttpServletResponse response;
	private String rpxPath;

	private RaqsoftEngine() {}

	public static class Builder {
		private final RaqsoftEngine engine = new RaqsoftEngine();

		public static Builder builder() {
			return new Builder();
		}

		public Builder httpServletRequest(HttpServletRequest request) {
			engine.request = request;
			return this;
		}

		public Builder httpServletResponse(HttpServletResponse response) {
			engine.response = response;
			return this;
		}

		public Builder rpxPath(String rpxPath) {
			engine.rpxPath = rpxPath;
			return this;
		}

		public RaqsoftEngine raqsoftEngine() {
			return engine;
		}
	}

	private Report report() {
		File webRoot = FileUtil.getWebRoot();
		// 报表只从rpxPath开头的报表目录中读取
		File reportHome = FileUtil.file(webRoot, "WEB-INF", StrUtil.subBefore(rpxPath, "/", false));
		// The part before the first slash names the folder under WEB-INF and the rest names the
		// file, so reportFiles/tree/r.rpx reads WEB-INF/reportFiles/tree/r.rpx.
		return Report.read(FileUtil.file(reportHome, StrUtil.subAfter(rpxPath, "/", false)));
	}

	/**
	 * 展示报表，displayType为空时展示html
	 */
	public void display(String displayType) {
		try {
			report().write(StrUtil.blankToDefault(displayType, "html"), response.getWriter());
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 输出报表页数
	 */
	public void pageCount() {
		try {
			response.getWriter().print(report().pageCount());
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 导出报表到exportFilePath
	 */
	public void export(String exportType, String exportFilePath) throws IOException {
		// The report is rendered into memory first, so the UTF-8 file is written only after
		// rendering has succeeded.
		StringWriter out = new StringWriter();
		report().write(exportType, out);
		FileUtil.writeUtf8String(out.toString(), exportFilePath);
	}
}
