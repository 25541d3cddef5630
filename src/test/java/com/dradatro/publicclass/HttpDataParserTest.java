/*
 * Feeds HttpDataParser hand-built servlet requests: multipart bodies, whose plain fields become
 * parameters and whose file parts are saved under a temporary folder, and a form request, whose
 * parameters are taken from the request itself. Uploads are checked for source name, content type,
 * size, saved bytes, refused page extensions and the maximum file size.
 */
package com.dradatro.publicclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradatro.publicclass.common.HttpDataParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpDataParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A request with this content type and body, or these parameters. */
	private static HttpServletRequest request(String contentType, byte[] body, Map<String, String> parameters) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		ServletInputStream stream = new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener listener) {
			}
		};
		// Only the listed request methods answer, and every other call returns null; the multipart
		// tests pass a null parameter map, which would fail if getParameterNames or
		// getParameterValues were called for them.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpDataParserTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getContentType": return contentType;
					case "getContentLength": return body.length;
					case "getInputStream": return stream;
					case "getParameterNames": return Collections.enumeration(parameters.keySet());
					case "getParameterValues": return new String[] { parameters.get(args[0]) };
					default: return null;
					}
				});
	}

	@Test
	public void parserReadsTheFieldsAndSavesTheFilesOfAMultipartRequest() throws Exception {
		// Three parts share the boundary XyZ: the file part carries a Windows path as its filename
		// and content that spans a CRLF, and the last boundary ends with two dashes.
		String body = "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"orderId\"\r\n\r\n3010\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"photo\"; filename=\"C:\\pics\\scene.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\nhello\r\nworld\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"remark\"\r\n\r\n现场照片\r\n"
				+ "--XyZ--\r\n";
		HttpDataParser parser = new HttpDataParser();
		parser.parser(request("multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8), null),
				folder.getRoot().getPath());

		// Only the two plain fields count as parameters; the file part is reported through the
		// upload getters instead.
		assertArrayEquals(new String[] { "orderId", "remark" }, parser.getParameterNames());
		assertEquals("3010", parser.getParameterValue("orderId"));
		assertEquals("现场照片", parser.getParameterValue("remark"));
		assertEquals("scene.jpg", parser.getUploadSrcFileName("photo"));
		assertEquals("image/jpeg", parser.getUploadFileType("photo"));
		// hello, CRLF and world make 5 + 2 + 5 = 12 bytes, because the CRLF before the next
		// boundary belongs to the boundary and not to the file.
		assertEquals(Integer.valueOf(12), parser.getUploadFileSize("photo"));
		// The saved file is found by the name the parser chose, not by scene.jpg.
		File saved = new File(folder.getRoot(), parser.getUploadFileName("photo"));
		assertEquals("hello\r\nworld", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(new String[] { saved.getName() }, parser.getUploadFileName());
	}

	/** Parses a request with one file of this name and content, files at most maxFileSize long. */
	private HttpDataParser upload(String fileName, String content, int maxFileSize) throws Exception {
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n";
		HttpDataParser parser = new HttpDataParser();
		parser.parser(request("multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8), null),
				folder.getRoot().getPath(), maxFileSize);
		return parser;
	}

	@Test
	public void parserSavesNoPageExtensionAndNoPartOfATooLargeFile() throws Exception {
		assertTrue(upload("notes.txt", "a", 100).getUploadFileName("file").endsWith(".txt"));
		// The extension check ignores case, so .JSPX is refused as well; only the .txt upload
		// keeps its extension.
		assertFalse(upload("notes.jsp", "a", 100).getUploadFileName("file").toLowerCase().contains(".jsp"));
		assertFalse(upload("notes.JSPX", "a", 100).getUploadFileName("file").toLowerCase().contains(".jsp"));
		// Each of the three accepted uploads leaves one file in the folder.
		assertEquals(3, folder.getRoot().list().length);
		try {
			// This content is 10 + 2 + 10 = 22 bytes, over the limit of 12, so parser throws; the
			// file count is still three afterwards, which shows that no part of the file was kept.
			upload("big.txt", "0123456789\r\n0123456789", 12);
			fail();
		} catch (Exception expected) {
			assertEquals("上传文件太大.", expected.getMessage());
		}
		assertEquals(3, folder.getRoot().list().length);
	}

	@Test
	public void parserTakesTheParametersOfOtherRequests() throws Exception {
		HttpDataParser parser = new HttpDataParser();
		parser.parser(request("application/x-www-form-urlencoded", new byte[0], Collections.singletonMap("CMD", "upload")),
				folder.getRoot().getPath());
		assertEquals("upload", parser.getParameterValue("CMD"));
		// A parameter that the request lacks reads as an empty string, not null.
		assertEquals("", parser.getParameterValue("absent"));
	}
}
