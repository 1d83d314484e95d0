/*
 * Stores files sent as a multipart form into a folder under WEB-INF/reportFiles. GET is passed to
 * doPost, and uploadFile reads lang and reportPath from request parameters and checks that the
 * target exists and lies inside the report folder. It then parses the body with
 * commons-fileupload. Each file part is copied into the target under the name the client sent,
 * while plain form fields are only logged. Upload and I/O failures are logged and rethrown as a
 * ServletException built from the message alone.
 */
package com.lc.ibps.raqsoft.servlet;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.FileUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class RaqsoftUploadServlet extends HttpServlet {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final long serialVersionUID = 5930345877247226002L;

	private static final String MAIN_DIR = "reportFiles";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		uploadFile(request, response);
	}

	private void uploadFile(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 语言
		String lang = request.getParameter("lang");
		logger.debug("lang => {}", lang);

		response.setContentType("text/html");		
		
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload fileUpload = new ServletFileUpload(factory);
		if (!ServletFileUpload.isMultipartContent(request)) {
			// A blank lang or exactly "zh-CN" picks the Chinese message, and any other value picks
			// the English one.
			if ("zh-CN".equals(lang) || StringUtil.isBlank(lang)) {
				response.getWriter().println("表单的enctype属性不是multipart/form-data类型");
			} else {
				response.getWriter().println("The enctype attribute of the form is not of type multipart/form-data");
			}
			
		}

		OutputStream out = null;
		InputStream fileStream = null;
		try {
			// 目标目录
			String reportPath = request.getParameter("reportPath"); // 取得上传的目录

			logger.debug("reportPath => {}", reportPath);

			File webRoot = FileUtil.getWebRoot();
			// reportPath needs a leading "/" because it is joined to the report folder with no
			// separator.
			File target = FileUtil.file(webRoot.getAbsolutePath() + File.separator + "WEB-INF" + File.separator + MAIN_DIR + reportPath);

			// 判断文件路径是否存在，且在报表目录内
			if (!target.exists() || !FileUtil.isSub(FileUtil.file(webRoot, "WEB-INF", MAIN_DIR), target)) {
				if ("zh-CN".equals(lang) || StringUtil.isBlank(lang)) {
					throw new ServletException("无效路径！");
				} else {
					throw new ServletException("Invalid path!");
				}
			}

			// Reads the whole multipart body; DiskFileItemFactory keeps small parts in memory and
			// writes larger ones to temporary files, using its default size threshold.
			List<FileItem> parseRequest = fileUpload.parseRequest(request);
			// 处理每一个上传的文件
			for (FileItem fileItem : parseRequest) {
				if (!fileItem.isFormField()) {
					// 得到上传文件的文件名
					String fileName = fileItem.getName();

					// 得到上传文件的输入流
					fileStream = fileItem.getInputStream();
					String parentDir = target.getAbsolutePath();// 上传目录的绝对路径
					// The client's file name is joined to the target, so a name such as
					// "east/q1.rpx" lands in a subfolder, which the next check creates if needed.
					File file = FileUtil.file(parentDir, fileName);// 将文件名和上传文件的目录路径整合得到File对象
						//判断父文件是否存在
					if(!file.getParentFile().exists()){
							file.getParentFile().mkdirs();
					}
					// 创建输出流
					out = new FileOutputStream(file);

					// 创建缓冲区
					byte buffer[] = new byte[1024];
					int len = -1;
					// 循环将输入流读入到缓冲区当中，(len = fileStream.read(buffer)) != -1就表示fileStream里面还有数据
					while ((len = fileStream.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} else {
					 String fieldName = fileItem.getFieldName(); // 封装表单参数的名称
					 String fieldValue = fileItem.getString(); // 封装表单参数的值
					 logger.debug("fieldName==>{}, fieldValue==>{}", fieldName, fieldValue);
				}
			}
		} catch (FileUploadException | IOException e) {
			logger.error(e.getMessage());
			throw new ServletException(e.getMessage());
		} finally {
			if(!BeanUtil.isEmpty(out)){
				out.close();
			}
			if(!BeanUtil.isEmpty(fileStream)){
				fileStream.close();
			}
		}
	}

}
