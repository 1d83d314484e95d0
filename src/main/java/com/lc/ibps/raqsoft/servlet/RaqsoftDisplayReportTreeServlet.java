/*
 * Answers GET and POST with a JSON tree of the report folder WEB-INF/reportFiles, holding its
 * subdirectories and .rpx files. displayTree makes a root node with id "0" and hands it to the
 * two-argument treeModels, which lists one level. The list overload then sends each entry either
 * to the directory overload or to treeModel. The directory overload adds a node and recurses into
 * that directory, while treeModel adds a file node. Every node carries a path built by appending
 * "/name" to its parent's path, starting from an empty string at the root.
 */
package com.lc.ibps.raqsoft.servlet;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSON;
import cn.hutool.json.JSONUtil;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.raqsoft.model.TreeModel;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class RaqsoftDisplayReportTreeServlet extends HttpServlet {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5930345877247226002L;

	/**
	 * Name of the folder below WEB-INF that the tree is read from.
	 */
	private static final String MAIN_DIR = "reportFiles";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		displayTree(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		displayTree(request, response);
	}

	/**
	 * 展示报表目录树
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void displayTree(HttpServletRequest request, HttpServletResponse response) throws IOException{
		response.setContentType("text/html; charset=utf-8");
		// 报表路径
		String reportPath = request.getParameter("reportPath");
		logger.debug("reportPath => {}", reportPath);
		// 展示类型
		String displayType = request.getParameter("displayType");
		logger.debug("displayType => {}", displayType);
		// 语言
		String lang = request.getParameter("lang");
		logger.debug("lang => {}", lang);

		File webRoot = FileUtil.getWebRoot();
		final File reportDir = FileUtil.file(webRoot.getAbsolutePath() + File.separator + "WEB-INF" + File.separator + MAIN_DIR);

		TreeModel root = null;
		// A blank lang or exactly "zh-CN" gives the Chinese root label; any other value, such as
		// "en", gives the English one.
		if ("zh-CN".equals(lang) || StringUtil.isBlank(lang)) {
			root = new TreeModel("0", "报表中心");
		} else {
			root = new TreeModel("0", "report center");
		}
		this.treeModels(reportDir, root);

		List<TreeModel> result = root.list();

		JSON json = JSONUtil.parse(result);
		// An indent factor of 0 prints the list as compact JSON with no line breaks or
		// indentation.
		String jsonStr = json.toJSONString(0);

		response.getWriter().print(jsonStr);
	}

	private void treeModels(final File reportDir, TreeModel root) {
		final String suffix = ".rpx";
		// Keeps only directories and names ending in ".rpx", compared case-sensitively. Depth 1
		// limits this call to direct entries; deeper levels come from the recursion in the
		// directory overload.
		List<File> files = FileUtil.loopFiles(reportDir, 1, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() || pathname.getName().endsWith(suffix);
			}
		});

		this.treeModels("", root, suffix, files);
	}

	private void treeModels(String parentName, TreeModel root, String suffix, List<File> files) {
		for (File file : files) {
			if (file.isDirectory()) {
				this.treeModels(parentName, root, suffix, file);
			} else {
				this.treeModel(parentName,root, suffix, file);
			}
		}
	}

	private void treeModels(String parentName, TreeModel root, final String suffix, File file) {

		String fileName = file.getName();
		// Paths grow from the empty root prefix, so directory "sales" under the report root gets
		// "/sales", and its subdirectory "east" gets "/sales/east".
		String path = parentName + "/" + fileName;
		// 新建一个节点
		TreeModel child = new TreeModel(IdUtil.fastUUID(), fileName, path);
		root.addChildren(child);

		// 同级目录
		List<File> files = FileUtil.loopFiles(file, 1, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() || pathname.getName().endsWith(suffix);
			}
		});

		this.treeModels(path, child, suffix, files);

	}


	private void treeModel(String parentName, TreeModel root, String suffix, File file) {
		String fileName = file.getName();
		// The label drops the suffix but the path keeps the full name: "q1.rpx" inside "/sales"
		// gives label "q1" and path "/sales/q1.rpx". Unlike directory nodes, it is built with
		// "file" as a fourth argument.
		fileName = StrUtil.removeSuffixIgnoreCase(fileName, suffix);
		String path = parentName + "/" + file.getName();
		// 新建一个节点
		TreeModel child = new TreeModel(IdUtil.fastUUID(), fileName, path, "file");
		root.addChildren(child);
	}
}
