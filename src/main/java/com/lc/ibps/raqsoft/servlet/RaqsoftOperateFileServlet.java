/*
 * Creates or deletes entries inside WEB-INF/reportFiles on GET or POST. operate resolves
 * reportPath against that folder and rejects targets that do not exist or lie outside it. It then
 * calls add to make a named subdirectory, or remove to delete a file or empty directory; any other
 * operateType does nothing after the check. Error messages are Chinese unless a non-blank lang
 * other than "zh-CN" is sent. The chosen language is kept in a ThreadLocal because one servlet
 * instance serves concurrent requests.
 */
package com.lc.ibps.raqsoft.servlet;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class RaqsoftOperateFileServlet extends HttpServlet {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5930345877247226002L;

	private static final String MAIN_DIR = "reportFiles";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		operate(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		operate(request, response);
	}

	private void operate(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// 操作类型：add：新增；remove：删除
		String operateType = request.getParameter("operateType");
		logger.debug("operateType => {}", operateType);
		// 目标目录
		String reportPath = request.getParameter("reportPath");
		logger.debug("reportPath => {}", reportPath);
		// 语言
		String lang = request.getParameter("lang");
		logger.debug("lang => {}", lang);

		// Reset to the default first, since this thread may still hold the language set by an
		// earlier request it served.
		this.setLang("zh-CN");
		if (StringUtil.isNotBlank(lang)) {
			this.setLang(lang);
		}

		response.setContentType("text/html;charset=utf-8");

		// 根目录
		File webRoot = FileUtil.getWebRoot();
		// reportPath is appended with no separator, so it must start with "/"; for example,
		// "/sales" gives .../reportFiles/sales.
		File target = FileUtil.file(webRoot.getAbsolutePath() + File.separator + "WEB-INF" + File.separator + MAIN_DIR + reportPath);

		// 判断文件路径是否存在，且在报表目录内
		if (!target.exists() || !FileUtil.isSub(FileUtil.file(webRoot, "WEB-INF", MAIN_DIR), target)) {
			if ("zh-CN".equals(this.getLang())) {
				throw new ServletException("无效路径！");
			} else {
				throw new ServletException("Invalid path!");
			}
		}

		// 若为add，则额外判断新增的目录名称是否为空
		if ("add".equals(operateType)) {
			String name = request.getParameter("name");
			add(name, target);
		} else if ("remove".equals(operateType)) {
			remove(target);
		}

	}

	private void add(String name, File target) throws ServletException {
		if (StrUtil.isBlank(name)) {
			if ("zh-CN".equals(this.getLang())) {
				logger.error("name不能为空！");
				throw new ServletException("目录名称不能为空！");
			} else {
				logger.error("name cannot be empty!");
				throw new ServletException("name cannot be empty!");
			}
		}
		File newFile = FileUtil.file(target, name);
		// If the name already exists, it is left as it is and no error is raised.
		if (!newFile.exists()) {
			newFile.mkdir();
		}
	}

	private void remove(File target) throws ServletException {
		// && binds tighter than ||, so this reads as (empty directory) or (any file); a non-empty
		// directory falls to the error branch.
		if (target.isDirectory() && target.listFiles().length == 0 || target.isFile()) {
			target.delete();
		} else{
			if ("zh-CN".equals(this.getLang())) {
				logger.error("只能删除空目录，请先删除文件！");
				throw new ServletException("只能删除空目录，请先删除文件！");
			} else {
				logger.error("Only empty directories can be deleted, please delete files first!");
				throw new ServletException("Only empty directories can be deleted, please delete files first!");
			}
		}
	}

	/**
	 * Carries the request's language from operate to the add and remove helpers; getLang returns
	 * null on a thread where setLang was never called.
	 */
	private ThreadLocal<String> lang = new ThreadLocal<String>();

	public String getLang() {
		return lang.get();
	}

	public void setLang(String lang) {
		this.lang.set(lang);
	}

}
