/*
 * Parses a servlet request into form fields and uploaded files. Multipart/form-data requests are
 * read line by line from the raw input stream and matched against the boundary taken from the
 * first line. Other requests are read from the container's parameter map. Plain fields go into
 * parallel name and value vectors. Each file part adds one entry at the same index to five upload
 * vectors, and its body is written to workingDirectory under a generated name. parser creates the
 * vectors, so it must run before any getter, and each call replaces the previous results.
 */
package com.dradatro.publicclass.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * 用于解析HttpServletRequest对象中包含的上传文件流
 * 
 */
public class HttpDataParser {

	// 以下为异常信息字符串公共常量
	private static final String READLINE_IOEXCEPTION = "Fail to read data sent by the browser.";

	/**
	 * These message strings become the text of the Exceptions that parser throws.
	 */
	private static final String CORRUPTED_INPUT_STREAM = "Data stream is corrupted.";

	private static final String FILE_OUTPUT_STREAM_IOEXCEPTION = "Fail to create the attachment file.";

	private static final String CLOSE_IOEXCEPTION = "Fail to close the attachment file.";

	private static final String WRITE_IOEXCEPTION = "Fail to read the attachment file.";

	// 以下为文件过滤信息字符串公共常量
	private static final String WORKING_DIR_IS_FILE = "The working directory is a file.";

	private static final String WORKING_DIR_CREATE_ERROR = "Cannot create the file working directory.";

	private static final String FILE_SIZE_ERROR = "上传文件太大.";

	// 以下为公共常量
	private static final String MULTIDATATYPE = "multipart/form-data";

	/**
	 * Each readLine is capped at this many bytes, so a longer line arrives split across several
	 * reads.
	 */
	private static final int BUF_SIZE = 1024 * 400; // 缓冲大小：400K

	// 以下为公共常量
	private static final String NAME_STRING = "Content-Disposition: form-data; name=\"";

	private static final String FILENAME_STRING = "\"; filename=\"";

	private static final String CONTENT_TYPE_STRING = "Content-Type:";

	// 以下是将要提供给页面访问的缓存参数
	protected java.util.Vector parameterNames;

	protected java.util.Vector parameterValues;

	/**
	 * The five upload vectors share indexes: entry i in each describes the same file part.
	 */
	protected java.util.Vector uploadParameterNames;

	protected java.util.Vector uploadSrcFileNames;

	protected java.util.Vector uploadFileNames;

	protected java.util.Vector uploadFileTypes;

	protected java.util.Vector uploadFileSizes;

	/**
	 * Compared with the running byte count of one file part, line ends included.
	 */
	private int maxFileSize = 10 * 1024 * 1024; // 10M

	// 所有请求共用的文件计数，同一毫秒内上传的文件也不会同名
	private static final AtomicInteger FILE_COUNT = new AtomicInteger();

	public HttpDataParser() {
	}

	/**
	 * Only sets the upload size limit.
	 */
	public HttpDataParser(int maxfilesize) {
		setMaxFileSize(maxfilesize);
	}

	/**
	 * 解释器入口，如果有上传文件，则文件保存在指定的workingDirectory目录下。
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param workingDirectory
	 *            文件保存的目录
	 */
	public void parser(HttpServletRequest req, String workingDirectory,
			int maxFileSize) throws Exception {
		// The limit stays on the instance and applies to later parser calls too.
		setMaxFileSize(maxFileSize);
		parser(req, workingDirectory);
	}

	public void parser(HttpServletRequest req, String workingDirectory)
			throws Exception {
		// Fresh vectors on each call drop results from any earlier parse.
		parameterNames = new java.util.Vector(0);
		parameterValues = new java.util.Vector(0);
		uploadParameterNames = new java.util.Vector(0);
		uploadSrcFileNames = new java.util.Vector(0);
		uploadFileNames = new java.util.Vector(0);
		uploadFileTypes = new java.util.Vector(0);
		uploadFileSizes = new java.util.Vector(0);

		byte[] buf = new byte[BUF_SIZE];
		String parName = ""; // 参数名
		String fileName = ""; // 文件名
		String fileType = ""; // 文件类型
		Integer fileSize = null; // 文件长度

		int readCount = 0; // 读出字节数，用于循环判别
		int totalRead = 0; // 总共已经读出的字节数，用于循环判别用
		String contentType = req.getContentType();
		if (contentType != null)
			contentType = contentType.trim();

		if (contentType != null && contentType.indexOf(MULTIDATATYPE) >= 0) {
			// 还有多媒体类型，则需要按照该类型的数据格式解析Stream
			String string = "";
			String value = "";

			// 获得数据输入流
			ServletInputStream sis = req.getInputStream();
			// If the length is unknown (-1), the loop condition below is false at once and no
			// parts are parsed.
			int totalBytes = req.getContentLength(); // 获得数据总长度

			// 读出第一行数据，此行数据是分隔符号，第一个分隔符号之前的数据被忽略
			try {
				readCount = sis.readLine(buf, 0, BUF_SIZE);
			} catch (IOException e) {
				throw new Exception(READLINE_IOEXCEPTION);
			}

			// 以下循环变量已经读出的字节数
			totalRead += readCount;

			// 将分隔符字节数组放入到一个字符串中
			String boundary = new String(buf, 0, readCount);
			// Example: "--abc\r\n" becomes "--abc". Both the separator lines and the closing
			// "--abc--" start with it, so prefix matching detects both.
			boundary = boundary.substring(0, boundary.length() - 2); // 删除最后两个字符“\r\n”

			int iCountFile = 0;
			// 解析数据流，提取数据
			while (totalBytes > totalRead) { // 一直循环，直到所有数据读完

				// 读出下一行，开头部分，如果是普通数据，则是参数名称，如果是文件则包含了文件名称
				try {
					readCount = sis.readLine(buf, 0, BUF_SIZE);
				} catch (IOException e) {
					throw new Exception(READLINE_IOEXCEPTION);
				}
				totalRead += readCount; // 增加总共已经读出的字节数

				// 此行可能为空行
				string = new String(buf, 0, readCount);

				// 默认是普通数据格式
				boolean isFormData = true;
				// A header line no longer than NAME_STRING skips this block, so the part is
				// treated as a plain field under the previous parName.
				if (readCount > NAME_STRING.length()) {

					// 抽取例如：Content-Disposition: form-data; name="login_name"
					// \r\n"
					if (string.substring(0, NAME_STRING.length()).equals(
							NAME_STRING)) {
						// 开始抽取参数名称, 第一个"之后，第二个"之前的字符串是参数名称
						int index = string.indexOf("\"", NAME_STRING.length());
						// Example: name="photo"; filename="C:\a\b.png" gives parName "photo" and
						// fileName "C:\a\b.png".
						parName = string.substring(NAME_STRING.length(), index);

						index = string.indexOf(FILENAME_STRING, index);
						if (index >= 0) { // 有文件名，说明是上传的文件域
							isFormData = false;
							fileName = string.substring(index
									+ FILENAME_STRING.length(), string
									.indexOf("\"", index
											+ FILENAME_STRING.length())).trim();

						} else { // 没有文件名，说明上表单普通数据域
							isFormData = true;
						}// if ( index >= 0 )
					} else {
						throw new Exception(CORRUPTED_INPUT_STREAM);
					}
				}// if ( readCount > NAME_STRING.length() )

				// 按照表单的标准构造，一般情况下，接下来是一个空行，先读出空行
				try {
					// For a file part this is the Content-Type line; for a plain field it is the
					// blank line before the value.
					readCount = sis.readLine(buf, 0, BUF_SIZE);
				} catch (IOException e) {
					throw new Exception(READLINE_IOEXCEPTION);
				}
				totalRead += readCount;

				if (!isFormData) { // 如果是上传文件的数据
					boolean continueRead = true;
					// 保存到服务器上的文件名
					String filename = "";

					// 先判断接下来的一行是上传文件文件类型说明，还是一个空行，可能有省略文件类型说明的情况
					if (fileName != null && !fileName.equals("")) { // 说明上传的是文件，并且文件名称不为空
						// 接下来读出的是文件类型
						string = new String(buf, 0, readCount);
						// Example: "Content-Type: image/png\r\n" gives "image/png", and trim
						// removes the CRLF.
						if (readCount > CONTENT_TYPE_STRING.length()) {
							// 文件内容类型说明格式，例如：Content-Type: text/plain \r\n
							if (string.substring(0, CONTENT_TYPE_STRING.length())
									.equals(CONTENT_TYPE_STRING)) {
								// 获取文件内容类型
								fileType = string.substring(CONTENT_TYPE_STRING
										.length(), string.length()).trim();
							} else {
								fileType = "";
							}
						}// 有文件类型说明
						else
							fileType = "";

						// 读出空行
						try {
							// Blank line between the part headers and the file content.
							readCount = sis.readLine(buf, 0, BUF_SIZE);
						} catch (IOException e) {
							throw new Exception(READLINE_IOEXCEPTION);
						}
						totalRead += readCount;

						// 此时开始读取文件内容
						File outputFileDir = new File(workingDirectory);
						if (outputFileDir.isFile()) {
							throw new Exception(WORKING_DIR_IS_FILE);
						} else if (!outputFileDir.exists()) { // 如果该路径不存在，则建立该路径
							if (!outputFileDir.mkdirs()) {
								throw new Exception(WORKING_DIR_CREATE_ERROR);
							}
						}// else if

						// 构造一个输出流
						FileOutputStream fileOuputStream = null;
						String filePath = null;
						// The counter is shared by all instances and threads. Taking it modulo
						// 1000 keeps the suffix at three digits, cycling 1..999 then 0.
						iCountFile = FILE_COUNT.incrementAndGet() % 1000;
						int fileByteCount = 0;
						// content[]用来存前上次读过的buf
						int[] content = new int[2];
						boolean isContent = false;

						try {
							String sCount = String.valueOf(iCountFile);
							// Left-pads with zeros, e.g. 7 becomes "007".
							while (sCount.length() < 3)
								sCount = '0' + sCount;

							// Stored name is a 17-digit millisecond timestamp followed by the
							// 3-digit counter.
							filename = new SimpleDateFormat("yyyyMMddHHmmssSSS")
									.format(new Date())
									+ sCount;

							// The extension is kept only when the last dot follows the last path
							// separator and is not the first character. "C:\dir.v2\report" keeps
							// none, ".PNG" keeps its case, and .jsp, .jspx, .jspf and .xsp are
							// dropped.
							int i = fileName.lastIndexOf('.');
							int lastSep = Math.max(fileName.lastIndexOf('/'),
									fileName.lastIndexOf('\\'));
							// 服务器会执行的页面扩展名(jsp等)不保留
							if (i > 0 && i > lastSep
									&& !fileName.substring(i).toLowerCase().matches("\\.(jspx?|jspf|xsp)")) {
								String extension = fileName.substring(i, fileName
										.length());
								filename += extension;
							}
							filePath = workingDirectory + File.separator
									+ filename;
							fileOuputStream = new FileOutputStream(filePath);

						} catch (java.io.IOException e) {
							throw new Exception(FILE_OUTPUT_STREAM_IOEXCEPTION);
						}

						// 出错或数据在分隔符前结束时，关闭并删除不完整的文件
						try {
							// Writes content lines until a line starts with the boundary or the
							// declared length is used up.
							do {

								// 将文件的内容读入，直到读到分隔字符串时停止
								try {
									readCount = sis.readLine(buf, 0, BUF_SIZE);
								} catch (IOException e) {
									throw new Exception(READLINE_IOEXCEPTION);
								}
								totalRead += readCount;
								fileByteCount += readCount;

								// 限制文件大小，不能大于maxFileSize
								if (fileByteCount > maxFileSize) {
									throw new Exception(FILE_SIZE_ERROR);
								}
								string = new String(buf, 0, readCount);

								// 读到分隔符时，文件内容结束
								if (string.length() >= boundary.length()
										&& string.substring(0, boundary.length())
												.equals(boundary)) {

									try {
										// 关闭输出流
										fileOuputStream.close();
									} catch (java.io.IOException e) {
										throw new Exception(CLOSE_IOEXCEPTION);
									}
									// Removes the boundary line and the held-back CRLF. Example:
									// lines "abc\r\n" (5) and "--b\r\n" (5) give 10 - 5 - 2 = 3.
									fileByteCount = fileByteCount - readCount;
									// 把前面刚写入的"\r\n"减去
									fileByteCount = fileByteCount - 2;
									fileSize = new Integer(fileByteCount);
									continueRead = false;
								}

								if (continueRead) {
									try {
										// The last two bytes of each line are held back and
										// written only when another content line follows. This way
										// the CRLF before the boundary never reaches the file, and
										// a line split by BUF_SIZE is still written whole.
										if (isContent) {
											fileOuputStream.write(content[0]);
											fileOuputStream.write(content[1]);
										}
										if (readCount >= 2) {
											isContent = true;
											// 如果最后两个字节为换行符\r\n的话，把这两个字节丢弃。换行符号\r\n最后的两个字节
											// 有可能是下一buf的分割符号(前有"--"的)
											// 例如-----------------------------7d614e21b0144\r\n
											// 前面2个字节\r\n是多余的，应该只能han掉
											content[0] = buf[(readCount - 2)];
											content[1] = buf[(readCount - 1)];
											fileOuputStream.write(buf, 0,
													readCount - 2);

										} else {
											// A line shorter than two bytes is written as is, and
											// the holdback is cleared.
											isContent = false;
											content[0] = 0;
											content[1] = 0;
											// 如果是一个换行符\r\n则保存下来，
											fileOuputStream.write(buf, 0, readCount);
										}
									} catch (IOException e) {
										throw new Exception(WRITE_IOEXCEPTION);
									}
								}
							} while (continueRead && totalBytes > totalRead);
							// Input ended before any boundary line.
							if (continueRead) {
								throw new Exception(CORRUPTED_INPUT_STREAM);
							}
						} catch (Exception e) {
							// Any failure while reading or writing closes and deletes the partial
							// file before rethrowing.
							fileOuputStream.close();
							new File(filePath).delete();
							throw e;
						}

					}// if (fileName != null && !fileName.equals(""))
					else { // 否则什么也不用做下标彻底读出空行

						// A file input submitted with no file: the content is skipped up to the
						// next boundary, and the part is still recorded with size 0, empty type
						// and an empty stored name.
						fileType = "";
						fileSize = new Integer(0);
						fileName = "";
						continueRead = true;
						while (continueRead) {
							// 将文件的内容读入，直到读到分隔字符串时停止
							try {
								readCount = sis.readLine(buf, 0, BUF_SIZE);
							} catch (IOException e) {
								throw new Exception(READLINE_IOEXCEPTION);
							}
							totalRead += readCount;

							string = new String(buf, 0, readCount);

							// 读到分隔符时结束
							if (string.length() >= boundary.length()
									&& string.substring(0, boundary.length())
											.equals(boundary)) {
								continueRead = false;
							}
						}
					}// end else

					// 从客户端给出的路径中取出原始文件名
					String srcName = "";
					// Backslash is tried first, then slash. Example: "C:\a\b.png" gives "b.png".
					int sep = fileName.lastIndexOf('\\');
					if (sep < 0)
						sep = fileName.lastIndexOf('/');
					if (sep > -1)
						srcName = fileName.substring(sep + 1, fileName.length());
					else
						srcName = fileName;

					// All five are appended together to keep the indexes aligned.
					uploadParameterNames.addElement(parName);
					uploadSrcFileNames.addElement(srcName);
					uploadFileNames.addElement(filename);
					uploadFileTypes.addElement(fileType);
					uploadFileSizes.addElement(fileSize);
				} else {

					// 普通数据格式，使用回车换行符作为分隔符，因此最后的两个字节一定是 \r\n
					// 并且此时的参数名称已经在parName中了
					value = "";
					boolean continueRead = true;
					while (true) {

						try {
							readCount = sis.readLine(buf, 0, BUF_SIZE);
						} catch (IOException e) {
							throw new Exception(READLINE_IOEXCEPTION);
						}
						totalRead += readCount;

						string = new String(buf, 0, readCount);
						if (string.length() >= boundary.length()
								&& string.substring(0, boundary.length())
										.equals(boundary)) {
							continueRead = false;
						}

						if (continueRead) {
							value += (string.substring(0, string.length()));
						}
						if (!continueRead || totalBytes <= totalRead) {
							// Drops the CRLF before the boundary, e.g. "hello\r\n" becomes
							// "hello".
							value = value.substring(0, value.length() - 2);
							parameterNames.addElement(parName);
							parameterValues.addElement(value);
							break;
						}
					}
				}// else
			}// while (totalBytes > totalRead)

		}// if ( contentType != null && contentType.indexOf( MULTIDATATYPE ) >= 0
		// )
		else { // 其他（application/x-www-form-urlencoded等）数据格式

			// Each name is recorded with only its first value, from getParameter.
			Enumeration enums = req.getParameterNames();
			while (enums.hasMoreElements()) {
				parName = (String) enums.nextElement();
				parameterNames.addElement(parName);
				String parValue = getParameter(req, parName);
				parameterValues.addElement(parValue);
			}
		}
	}

	/**
	 * 根据参数的名称从 Request 中提取参数的第一个值
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param name
	 *            参数名称
	 * @return 参数值
	 */
	private String getParameter(HttpServletRequest req, String name)
			throws Exception {
		// Returns the first submitted value, or null when the container has none for the name.
		String values[] = null;
		String value = null;
		values = req.getParameterValues(name);
		if (values != null) {
			value = values[0];
		}
		return value;
	}

	/**
	 * 获得全部参数的字符串名称.
	 * 
	 * <p>
	 * 测试用例: HttpDataParser httpDataParser = new HttpDataParser(10);
	 * httpDataParser.parser(req, request.getRealPath(""), 1024 * 403);
	 * String[] parameterString = httpDataParser.getParameterNames();
	 * </p>
	 * 
	 * @return 字符串参数名称的数组
	 */
	public String[] getParameterNames() {
		// Copies names in submission order; duplicate names appear once per occurrence.
		int pars = parameterNames.size();
		String value[] = new String[pars];
		for (int i = 0; i < pars; i++)
			value[i] = (String) parameterNames.elementAt(i);
		return value;
	}

	/**
	 * 获得指定参数的字符串值.
	 * 
	 * @param name
	 *            参数名称
	 * @return 参数值, 如果找不到指定的参数, 返回空串
	 */
	public String getParameterValue(String name) {

		// indexOf finds the first field with this name; a missing name or a null value yields "".
		int i = parameterNames.indexOf(name);
		String value;
		if (i < 0)
			value = null;
		else
			value = (String) parameterValues.elementAt(i);

		if (value == null)
			return "";
		else
			return value;
	}

	/**
	 * 获得指定上传文件名称.
	 * 
	 * <p>
	 * 测试用例：
	 * <pre>
	 * 	<code>
	 * HttpDataParser httpDataParser = new HttpDataParser(10);
	 * httpDataParser.parser(req, request.getRealPath(&quot;&quot;), 1024 * 403);
	 * String fileName = httpDataParser.getUploadFileName(&quot;file&quot;);
	 * 	</code>
	 * </pre>
	 * </p>
	 * 
	 * @param name
	 *            参数名称
	 * @return 该文件作为附件的路径，如果是null，说明找不到该参数
	 */
	public String getUploadFileName(String name) {
		// Returns the generated stored name, not the client's file name, for the first upload
		// field with this name.
		int i = uploadParameterNames.indexOf(name);
		String value;
		if (i < 0)
			value = null;
		else
			value = (String) uploadFileNames.elementAt(i);
		return value;
	}

	/**
	 * Stored names of all uploads in order, including "" for empty file inputs.
	 */
	public String[] getUploadFileName() {
		int pars = uploadFileNames.size();
		String value[] = new String[pars];
		for (int i = 0; i < pars; i++)
			value[i] = (String) uploadFileNames.elementAt(i);
		return value;
	}

	/**
	 * getUploadFileSize. 获得指定上传文件的长度
	 * 
	 * <p>
	 * 测试用例： HttpDataParser httpDataParser = new HttpDataParser(10);
	 * httpDataParser.parser(req, request.getRealPath(""), 1024 * 403); Integer length =
	 * httpDataParser.getUploadFileSize("file");
	 * </p>
	 * 
	 * @param name
	 *            参数名称
	 * @return Integer类型的文件长度
	 */
	public Integer getUploadFileSize(String name) {
		// Size in bytes as computed by the boundary logic, or null when no upload field has this
		// name.
		int i = uploadParameterNames.indexOf(name);
		Integer value;
		if (i < 0)
			value = null;
		else
			value = (Integer) uploadFileSizes.elementAt(i);
		return value;
	}

	/**
	 * getUploadFileType. 获得指定上传文件的类型
	 * 
	 * <p>
	 * 测试用例： HttpDataParser httpDataParser = new HttpDataParser(10);
	 * httpDataParser.parser(req, request.getRealPath(""), 1024 * 403); String strFileType =
	 * httpDataParser.getUploadFileType("file");
	 * </p>
	 * 
	 * @param name
	 *            参数名称
	 * @return 上传文件类型
	 */
	public String getUploadFileType(String name) {
		// Content-Type value without its header prefix, "" if absent, or null when the name is
		// unknown.
		int i = uploadParameterNames.indexOf(name);
		String value;
		if (i < 0)
			value = null;
		else
			value = (String) uploadFileTypes.elementAt(i);
		return value;
	}

	/**
	 * getUploadParameterNames. 返回所有的上传文件参数的名称
	 * 
	 * <p>
	 * 测试用例： HttpDataParser httpDataParser = new HttpDataParser(10);
	 * httpDataParser.parser(req, request.getRealPath(""), 1024 * 403); String[] names =
	 * httpDataParser.getUploadParameterNames();
	 * </p>
	 * 
	 * @return 上传文件参数名称的数组
	 */
	public String[] getUploadParameterNames() {
		// Upload field names in part order, duplicates included.
		int pars = uploadParameterNames.size();
		String value[] = new String[pars];
		for (int i = 0; i < pars; i++)
			value[i] = (String) uploadParameterNames.elementAt(i);
		return value;
	}

	/**
	 * 返回上传文件来源路径参数值
	 * 
	 * @param name
	 *            参数名
	 * @return 返回上传文件来源路径参数值
	 */
	public String getUploadSrcFileName(String name) {

		// Client file name with any path removed; "" when the name is unknown.
		int i = uploadParameterNames.indexOf(name);
		String value;
		if (i < 0)
			value = null;
		else
			value = (String) uploadSrcFileNames.elementAt(i);

		if (value == null)
			return "";
		else
			return value;
	}

	/**
	 * Empties the vectors but keeps them, so getters return empty results until the next parse.
	 */
	public void release() {
		parameterNames.removeAllElements();
		parameterValues.removeAllElements();
		uploadParameterNames.removeAllElements();
		uploadSrcFileNames.removeAllElements();
		uploadFileNames.removeAllElements();
		uploadFileTypes.removeAllElements();
		uploadFileSizes.removeAllElements();
	}

	/**
	 * convertSuffix(将文件类型强转成小写)
	 * 
	 * @param filename
	 *            文件名.
	 * @return 第一个"."之后部分转为小写后的文件名.
	 */
	public static String convertSuffix(String filename) {
		// Lowercases everything after the first dot, e.g. "Photo.Final.JPG" becomes
		// "Photo.final.jpg". A name without a dot is returned unchanged.
		int temp = 0;
		temp = filename.indexOf(".");
		String changedlocalFile = "";
		if (temp > -1) {
			String firstname = "";
			firstname = filename.substring(0, temp);
			String secondname = "";
			secondname = filename.substring(temp + 1);
			secondname = secondname.toLowerCase();
			changedlocalFile = firstname + "." + secondname;
			filename = changedlocalFile;
		}
		return filename;
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

}
