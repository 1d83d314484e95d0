/*
 * Drives the report servlets over HTTP and checks both their responses and the files they leave
 * under the temporary WEB-INF folder. The server starts once for the whole class, so files written
 * by one test stay visible to the rest, and each test therefore uses its own report and folder
 * names. Failures are expected as status 500 with a message in the body, in Chinese by default and
 * in English when lang is fr.
 */
package com.lc.ibps.raqsoft.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the servlets in Jetty as web.xml registers them, with the web root at a temporary folder.
 */
public class RaqsoftServletTest {

	/**
	 * The folder is created before start() runs and deleted after the class, so every file the
	 * tests or servlets write under it is discarded.
	 */
	@ClassRule
	public static TemporaryFolder webRoot = new TemporaryFolder();

	private static Server server;
	private static String base;
	private static File reportFiles;

	@BeforeClass
	public static void start() throws Exception {
		File webInf = webRoot.newFolder("WEB-INF");
		// Only web.xml is copied, so the servlets are registered exactly as the application
		// declares them.
		FileUtil.copy(new File("src/main/webapp/WEB-INF/web.xml"), webInf, false);
		FileUtil.mkdir(new File(webInf, "classes"));
		reportFiles = FileUtil.mkdir(new File(webInf, "reportFiles"));

		// Port 0 lets the system pick a free port, and the bound port is then read back from the
		// first connector to build base.
		server = new Server(0);
		server.setHandler(new WebAppContext(webRoot.getRoot().getAbsolutePath(), "/"));
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/raqsoft/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends a GET with name, value and any further name/value pairs as query parameters, and adds
	 * Accept-Charset utf-8 to every call, as is also done on the uploads whose Chinese messages
	 * are checked.
	 */
	private static HttpResponse call(String servlet, String name, Object value, Object... params) {
		return HttpRequest.get(base + servlet).form(name, value, params).header("Accept-Charset", "utf-8").execute();
	}

	/**
	 * Writes a header line, then rows numbered from 0 with each name cell prefixed by <b> to test
	 * escaping; rows 2 gives name,qty, then <b>0,0 and <b>1,2. A name with folders, such as
	 * tree/r.rpx, gets those folders created.
	 */
	private static File report(String name, int rows) {
		StringBuilder text = new StringBuilder("name,qty\n");
		for (int i = 0; i < rows; i++) {
			text.append("<b>").append(i).append(",").append(i * 2).append("\n");
		}
		return FileUtil.writeUtf8String(text.toString(), new File(reportFiles, name));
	}

	/**
	 * The body doubles as the assertion message, so a failure shows what the servlet actually
	 * returned.
	 */
	private static void assertFails(HttpResponse response, String message) {
		assertEquals(500, response.getStatus());
		assertTrue(response.body(), response.body().contains(message));
	}

	/**
	 * notes.txt sits beside r.rpx but must not appear in the tree. The folder's only child is the
	 * report, named without its extension, with a path relative to reportFiles and type file. The
	 * root name stays English even when lang is fr.
	 */
	@Test
	public void treeNestsFoldersAndReports() {
		report("tree/r.rpx", 1);
		FileUtil.writeUtf8String("x", new File(reportFiles, "tree/notes.txt"));

		JSONArray tree = JSONUtil.parseArray(call("displayReportTree", "lang", "en").body());
		JSONObject root = tree.getJSONObject(0);
		assertEquals("report center", root.getStr("name"));
		assertEquals("report center", JSONUtil.parseArray(call("displayReportTree", "lang", "fr").body()).getJSONObject(0).getStr("name"));
		JSONArray files = null;
		for (Object folder : root.getJSONArray("children")) {
			if ("/tree".equals(((JSONObject) folder).getStr("path"))) {
				files = ((JSONObject) folder).getJSONArray("children");
			}
		}
		assertEquals(1, files.size());
		assertEquals("r", files.getJSONObject(0).getStr("name"));
		assertEquals("/tree/r.rpx", files.getJSONObject(0).getStr("path"));
		assertEquals("file", files.getJSONObject(0).getStr("type"));
	}

	/**
	 * An empty reportPath means reportFiles itself; the new folder is then removed by its own
	 * path.
	 */
	@Test
	public void addsAndRemovesFolder() {
		File folder = new File(reportFiles, "added");
		assertEquals(200, call("operateFile", "operateType", "add", "reportPath", "", "name", "added").getStatus());
		assertTrue(folder.isDirectory());
		assertEquals(200, call("operateFile", "operateType", "remove", "reportPath", "/added").getStatus());
		assertFalse(folder.exists());
	}

	/**
	 * Removing a folder that still holds a report must fail and leave the report in place. A
	 * missing name or an unknown folder fails with the Chinese message, or with its English form
	 * when lang is fr.
	 */
	@Test
	public void refusesBadFolderOperations() {
		report("full/r.rpx", 1);
		assertFails(call("operateFile", "operateType", "add", "reportPath", "", "name", ""), "目录名称不能为空！");
		assertFails(call("operateFile", "operateType", "remove", "reportPath", "/full"), "只能删除空目录，请先删除文件！");
		assertTrue(new File(reportFiles, "full/r.rpx").exists());
		assertFails(call("operateFile", "operateType", "add", "reportPath", "/missing", "name", "x"), "无效路径！");
		assertFails(call("operateFile", "operateType", "add", "reportPath", "", "lang", "fr"), "name cannot be empty!");
		assertFails(call("operateFile", "operateType", "remove", "reportPath", "/missing", "lang", "fr"), "Invalid path!");
		assertFails(call("operateFile", "operateType", "remove", "reportPath", "/missing"), "无效路径！");
	}

	/**
	 * Neither a path that climbs out through .. nor a folder name containing .. may reach past
	 * reportFiles, and no folder may appear beside reportFiles.
	 */
	@Test
	public void keepsFolderOperationsInsideReportFiles() {
		assertFails(call("operateFile", "operateType", "remove", "reportPath", "/.."), "无效路径！");
		assertFails(call("operateFile", "operateType", "add", "reportPath", "", "name", "../outside"), "outside of the parent dir");
		assertFalse(new File(reportFiles.getParentFile(), "outside").exists());
	}

	@Test
	public void uploadsFilesIntoFolder() {
		FileUtil.mkdir(new File(reportFiles, "up"));
		// The sources sit in the web root, outside reportFiles; a 4 KiB file and a 50 KiB file go
		// in one multipart post and must arrive byte for byte.
		File small = FileUtil.writeBytes(RandomUtil.randomBytes(4 * 1024), webRoot.getRoot().getAbsolutePath() + "/small.rpx");
		File large = FileUtil.writeBytes(RandomUtil.randomBytes(50 * 1024), webRoot.getRoot().getAbsolutePath() + "/large.rpx");

		HttpResponse response = HttpRequest.post(base + "upload?reportPath=/up").form("a", small).form("b", large).execute();
		assertEquals(response.body(), 200, response.getStatus());
		assertTrue(FileUtil.contentEquals(small, new File(reportFiles, "up/small.rpx")));
		assertTrue(FileUtil.contentEquals(large, new File(reportFiles, "up/large.rpx")));

		response = HttpRequest.post(base + "upload?reportPath=/missing").header("Accept-Charset", "utf-8").form("a", small).execute();
		assertFails(response, "无效路径！");
		response = HttpRequest.post(base + "upload?reportPath=/missing&lang=fr").form("a", small).execute();
		assertFails(response, "Invalid path!");
		assertFalse(new File(reportFiles, "missing").exists());
		// This part's file name climbs from up to WEB-INF, so the upload must be refused; the
		// final check confirms that nothing was written there.
		response = HttpRequest.post(base + "upload?reportPath=/up").form("a", new byte[] {1}, "../../up.rpx").execute();
		assertFails(response, "outside of the parent dir");
		assertFails(HttpRequest.post(base + "upload?reportPath=/..").header("Accept-Charset", "utf-8").form("a", small).execute(), "无效路径！");
		assertFalse(new File(webRoot.getRoot(), "WEB-INF/up.rpx").exists() || new File(webRoot.getRoot(), "WEB-INF/small.rpx").exists());
	}

	/**
	 * Each cell becomes a td, and the <b> prefix is escaped to &lt;b&gt;, so report text is shown
	 * as text rather than as markup.
	 */
	@Test
	public void displaysReportAsHtmlTable() {
		report("shown.rpx", 2);
		String html = call("display", "reportPath", "/shown.rpx", "displayType", "html").body();
		assertTrue(html, html.startsWith("<table><tr><td>name</td><td>qty</td></tr><tr><td>&lt;b&gt;0</td><td>0</td></tr>"));
	}

	/**
	 * 40 data rows under one header at 20 rows a page gives (41 - 1 + 19) / 20 = 2 pages, written
	 * to the body as plain text.
	 */
	@Test
	public void countsPages() {
		report("paged.rpx", 40);
		assertEquals("2", call("pageCount", "reportPath", "/paged.rpx").body());
	}

	/**
	 * The export comes back as a download whose file name is percent-encoded UTF-8. A copy with
	 * the same text is expected at WEB-INF/exportFiles/csv/报表.csv. CSV lines end in CRLF.
	 */
	@Test
	public void exportsAndDownloadsReport() {
		report("exported.rpx", 2);
		HttpResponse response = call("export", "reportPath", "/exported.rpx", "exportType", "csv", "fileName", "报表.csv");
		assertEquals(200, response.getStatus());
		assertEquals("attachment;filename=%E6%8A%A5%E8%A1%A8.csv", response.header("Content-Disposition"));
		assertEquals("name,qty\r\n<b>0,0\r\n<b>1,2", response.body());
		File exported = new File(webRoot.getRoot(), "WEB-INF/exportFiles/csv/报表.csv");
		assertEquals(response.body(), FileUtil.readUtf8String(exported));
	}

	/**
	 * Each of these must fail: a missing report, a format other than html or csv, and an export
	 * file name or report path that climbs out with .. . No out.csv may be written in WEB-INF.
	 */
	@Test
	public void failsOnMissingReportOrUnknownFormat() {
		report("known.rpx", 1);
		assertFails(call("display", "reportPath", "/none.rpx"), "File not exist");
		assertFails(call("pageCount", "reportPath", "/none.rpx"), "File not exist");
		assertFails(call("display", "reportPath", "/known.rpx", "displayType", "pdf"), "Unknown format: pdf");
		assertFails(call("export", "reportPath", "/known.rpx", "exportType", "pdf", "fileName", "x.pdf"), "Unknown format: pdf");
		assertFails(call("export", "reportPath", "/known.rpx", "exportType", "csv", "fileName", "../../out.csv"), "outside of the parent dir");
		assertFalse(new File(webRoot.getRoot(), "WEB-INF/out.csv").exists());
		assertFails(call("display", "reportPath", "/../web.xml"), "outside of the parent dir");
	}
}
