/*
 * Reports the page count of one report on GET or POST. It builds a RaqsoftEngine over the request,
 * the response and "reportFiles/" plus reportPath, then calls pageCount, which works with the
 * response the engine was given.
 */
package com.lc.ibps.raqsoft.servlet;

import com.lc.ibps.raqsoft.engine.RaqsoftEngine;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class RaqsoftPageCountServlet extends HttpServlet {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5930345877247226002L;

	private static final String MAIN_DIR = "reportFiles";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		pageCount(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		pageCount(request, response);
	}

	private void pageCount(HttpServletRequest request, HttpServletResponse response){
		response.setContentType("text/html; charset=utf-8");
		// 报表路径
		String reportPath = request.getParameter("reportPath");
		logger.debug("reportPath => {}", reportPath);

		// reportPath is concatenated as given after "reportFiles/", so a missing parameter becomes
		// "reportFiles/null".
		RaqsoftEngine engine = RaqsoftEngine.Builder.builder().httpServletRequest(request).httpServletResponse(response).rpxPath(MAIN_DIR+"/"+reportPath).raqsoftEngine();
		engine.pageCount();
	}

}
