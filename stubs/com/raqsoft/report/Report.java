/*
 * Stand-in for Raqsoft's report engine, a commercial renderer that no registry serves; not the real engine.
 * It reads a .rpx file as UTF-8 text, one report row a line, cells separated by commas (the first line the header),
 * lays the rows under the header out in pages of PAGE_ROWS rows, and writes the report as an HTML table or as CSV.
 */
package com.raqsoft.report;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.text.csv.CsvWriter;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HtmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class Report {

	public static final int PAGE_ROWS = 20;

	private final List<String> lines;

	private Report(List<String> lines) {
		this.lines = lines;
	}

	public static Report read(File rpxFile) {
		return new Report(FileUtil.readUtf8Lines(rpxFile));
	}

	public int pageCount() {
		return Math.max(1, (lines.size() - 1 + PAGE_ROWS - 1) / PAGE_ROWS);
	}

	public void write(String format, Writer out) throws IOException {
		if ("csv".equals(format)) {
			CsvWriter csv = CsvUtil.getWriter(out);
			for (String line : lines) {
				csv.writeLine(StrUtil.splitToArray(line, ','));
			}
			csv.flush();
		} else if ("html".equals(format)) {
			out.write("<table>");
			for (String line : lines) {
				out.write("<tr>");
				for (String cell : StrUtil.split(line, ',')) {
					out.write("<td>" + HtmlUtil.escape(cell) + "</td>");
				}
				out.write("</tr>");
			}
			out.write("</table>");
		} else {
			throw new IllegalArgumentException("Unknown format: " + format);
		}
		out.flush();
	}
}
