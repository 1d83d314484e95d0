/*
 * Exports a report on GET or POST to a file on the server and then sends that file back to the
 * client. The engine is built for "reportFiles/" plus reportPath, and the export is written below
 * WEB-INF/exportFiles. RaqsoftUtil.downLoadFile then streams the file under the requested
 * fileName, so the export must finish before the download step reads it.
 */
package com.lc.ibps.raqsoft.servlet;

import cn.hutool.core.io.FileUtil;

import com.lc.ibps.raqsoft.engine.RaqsoftEngine;
import com.lc.ibps.raqsoft.utils.RaqsoftUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class RaqsoftExportServlet extends HttpServlet {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5930345877247226002L;

	private static final String MAIN_DIR = "reportFiles";
	private static final String MAIN_EXPORT_DIR = "exportFiles";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		export(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		export(request, response);
	}

	private void export(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		response.setContentType("text/html; charset=utf-8");
		// 报表路径
		String reportPath = request.getParameter("reportPath");
		logger.debug("reportPath => {}", reportPath);
		// 导出类型
		String exportType = request.getParameter("exportType");
		logger.debug("exportType => {}", exportType);
		// 文件名
		String fileName = request.getParameter("fileName");
		logger.debug("fileName => {}", fileName);

		RaqsoftEngine engine = RaqsoftEngine.Builder.builder().httpServletRequest(request).httpServletResponse(response).rpxPath(MAIN_DIR+"/"+reportPath).raqsoftEngine();

		File webRoot = FileUtil.getWebRoot();
		// Output goes to exportFiles/<exportType>/<fileName>; for example, exportType "pdf" and
		// fileName "q1.pdf" give .../WEB-INF/exportFiles/pdf/q1.pdf.
		String exportFilePath = FileUtil.file(FileUtil.file(webRoot, "WEB-INF", MAIN_EXPORT_DIR), exportType + File.separator + fileName).getAbsolutePath();
		// Creates the exportType folder and its parents first so the engine has a directory to
		// write into.
		FileUtil.mkParentDirs(exportFilePath);

		engine.export(exportType, exportFilePath);

		RaqsoftUtil.downLoadFile(request, response, exportFilePath, fileName);
	}

}
