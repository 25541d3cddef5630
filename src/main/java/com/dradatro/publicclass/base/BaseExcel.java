/*
 * Builds .xls workbooks for download and reads spreadsheet files into lists of strings. Export
 * subclasses call init first: it creates the HSSF workbook, the fonts and the shared cell styles,
 * resets rowNum and cellNum, and points the servlet response at an attachment whose stream is kept
 * in os. The createCell helpers, the style and font factories and the SUM formula builders all
 * work on that one workbook and share the protected row, cell and counter fields. The static
 * readExcel entry point picks the HSSF or XSSF reader from the file extension and turns each row
 * of one sheet into a list of cell strings.
 */
package com.dradatro.publicclass.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class BaseExcel 
{

	/**
	 * Stream of the download response, taken from the response at the end of init; null until init
	 * has run.
	 */
	protected OutputStream os;
	/**
	 * The workbook every style, font and cell helper of this class works on; createFont and the
	 * three-argument createCellStyle dereference it, so init must run before them.
	 */
	protected HSSFWorkbook workbook;
	protected HSSFRow row;
	protected HSSFCell cell;
	/**
	 * Shared styles built once in init, all with thin borders on four sides and vertical centring;
	 * the caption styles are bold and centred, the data styles plain and left or right aligned,
	 * and the number in each caption or data name is its font size in points.
	 */
	protected HSSFCellStyle style_title1, style_title2, style_title3,
			style_input, style_input_int, style_input_double,
			style_input_formula, caption9, caption10, caption11, caption12,
			caption16, caption20, data9, data10, data11, data12, data16,
			data9Right, data10Right, data11Right, data12Right, data16Right;
	/**
	 * Row and column cursors for subclasses; init sets both to zero and no method in this class
	 * advances them.
	 */
	protected int rowNum, cellNum;
	/**
	 * Pattern "0.#" set in init and used by format to keep at most one decimal.
	 */
	protected DecimalFormat df;
	protected SimpleDateFormat sdfLong;

	protected void init(HttpServletResponse res, String filename)
			throws Exception {

		// create the workbook
		workbook = new HSSFWorkbook();

		// create the fonts
		HSSFFont titleFont13 = workbook.createFont();
		// The title fonts are bold at 13 and 10 points; the input font is plain 10 points and is
		// shared by style_title3 and the four input styles.
		titleFont13.setFontHeightInPoints((short) 13);
		titleFont13.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFFont titleFont10 = workbook.createFont();
		titleFont10.setFontHeightInPoints((short) 10);
		titleFont10.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFFont inputFont = workbook.createFont();
		inputFont.setFontHeightInPoints((short) 10);

		// set custom color 12 of palette, light blue 214,244,244
		HSSFPalette pal = workbook.getCustomPalette();
		pal.setColorAtIndex((short) 12, (byte) 214, (byte) 244,
				(byte) 244);

		// create all cell styles (data format 49 is text "@")
		style_title1 = createCellStyle(workbook, titleFont13,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);
		// Index 12 refers to the palette entry redefined above, so the fill takes that colour; the
		// solid pattern is needed for the foreground colour to be painted at all.
		style_title1.setFillForegroundColor((short) 12);
		style_title1.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		style_title2 = createCellStyle(workbook, titleFont10,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);
		style_title2.setFillForegroundColor((short) 12);
		style_title2.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		style_title3 = createCellStyle(workbook, inputFont,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER, false,
				false, 49);

		style_input = createCellStyle(workbook, inputFont,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER, false,
				false, 49);

		// This style and style_input_double differ from style_input only in their data format, 1
		// and 0 instead of 49, so the cells they style are not formatted as text.
		style_input_int = createCellStyle(workbook, inputFont,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER, false,
				false, 1);

		style_input_double = createCellStyle(workbook, inputFont,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER, false,
				false, 0);

		// Built with the same arguments as style_input_double but is a distinct style object in
		// the workbook, so changing one leaves the other as it is.
		style_input_formula = createCellStyle(workbook, inputFont,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER, false,
				false, 0);

		// Each createFont call adds a new font to the workbook, so every caption and data style
		// gets its own font even where sizes repeat.
		caption9 = createCellStyle(workbook, createFont(9, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		caption10 = createCellStyle(workbook, createFont(10, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		caption11 = createCellStyle(workbook, createFont(11, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		caption12 = createCellStyle(workbook, createFont(12, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		caption16 = createCellStyle(workbook, createFont(16, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		caption20 = createCellStyle(workbook, createFont(20, true),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_CENTER, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		// left-aligned data styles
		data9 = createCellStyle(workbook, createFont(9, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data10 = createCellStyle(workbook, createFont(10, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data11 = createCellStyle(workbook, createFont(11, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data12 = createCellStyle(workbook, createFont(12, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data16 = createCellStyle(workbook, createFont(16, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_LEFT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		// right-aligned data styles
		data9Right = createCellStyle(workbook, createFont(9, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data10Right = createCellStyle(workbook, createFont(10, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data11Right = createCellStyle(workbook, createFont(11, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data12Right = createCellStyle(workbook, createFont(12, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		data16Right = createCellStyle(workbook, createFont(16, false),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.ALIGN_RIGHT, HSSFCellStyle.VERTICAL_CENTER,
				false, false, 49);

		// initialize some vars
		rowNum = 0;
		cellNum = 0;
		df = new DecimalFormat("0.#");
		sdfLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// reset http response to output excel
		res.reset();
		res.setContentType("application/octet-stream; charset=UTF-8");
		// The filename goes into the header as given with ".xls" appended, so "report" is sent as
		// filename=report.xls.
		res.addHeader("Content-Disposition", "attachment; filename="
				+ filename + ".xls");
		// No method of this class writes to os; it is only obtained here.
		os = res.getOutputStream();
	}

	/**
	 * Shortcut on the shared workbook with a fresh font, thin borders, vertical centring and the
	 * text format 49, where only font size, weight and horizontal alignment vary; for example (10,
	 * true, ALIGN_CENTER) gives the same settings as caption10.
	 */
	protected HSSFCellStyle createCellStyle(int fontSize, boolean boldweight,
			int align) {
		return createCellStyle(workbook, createFont(fontSize, boldweight),
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN,
				HSSFCellStyle.BORDER_THIN, HSSFCellStyle.BORDER_THIN, align,
				HSSFCellStyle.VERTICAL_CENTER, false, false,
				49);
	}

	/**
	 * Creates a new style in hworkbook on every call; each int argument is cast to short for the
	 * HSSF setters, and islock and iswrap go straight to setLocked and setWrapText.
	 */
	protected HSSFCellStyle createCellStyle(HSSFWorkbook hworkbook,
			HSSFFont font, int border_top, int border_bottom, int border_left,
			int border_right, int align, int v_align, boolean islock,
			boolean iswrap, int format) {
		HSSFCellStyle style = hworkbook.createCellStyle();
		style.setFont(font);
		style.setBorderTop((short) border_top);
		style.setBorderBottom((short) border_bottom);
		style.setBorderLeft((short) border_left);
		style.setBorderRight((short) border_right);
		style.setAlignment((short) align);
		style.setVerticalAlignment((short) v_align);
		style.setLocked(islock);
		style.setWrapText(iswrap);
		style.setDataFormat((short) format);
		return style;
	}

	/**
	 * Uses the shared workbook field, so init must have run; true maps to bold weight and false to
	 * normal.
	 */
	protected HSSFFont createFont(int fontSize, boolean boldweight) {
		HSSFFont font = workbook.createFont();
		font.setFontHeightInPoints((short) fontSize);
		font
				.setBoldweight((boldweight == true) ? HSSFFont.BOLDWEIGHT_BOLD
						: HSSFFont.BOLDWEIGHT_NORMAL);
		return font;
	}

	/**
	 * Rounds through the "0.#" pattern and parses the text back: 2.46 formats as "2.5" and returns
	 * 2.5, while 3.0 formats as "3" and returns 3.0.
	 */
	protected double format(double value) {
		return Double.parseDouble(df.format(value));
	}

	/**
	 * Casts cellnum to short and stores value as a string cell with the given style; the int and
	 * double overloads below do the same with a numeric cell.
	 */
	protected HSSFCell createCell(HSSFRow hrow, int cellnum,
			HSSFCellStyle style, String value) {
		HSSFCell hcell = hrow.createCell((short) cellnum);
		hcell.setCellStyle(style);
		hcell.setCellType(HSSFCell.CELL_TYPE_STRING);
		hcell.setCellValue(value);

		return hcell;
	}

	protected HSSFCell createCell(HSSFRow hrow, int cellnum,
			HSSFCellStyle style, int value) {
		HSSFCell hcell = hrow.createCell((short) cellnum);
		hcell.setCellStyle(style);
		hcell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		hcell.setCellValue(value);

		return hcell;
	}

	protected HSSFCell createCell(HSSFRow hrow, int hcellNum,
			HSSFCellStyle style, double value) {
		HSSFCell hcell = hrow.createCell((short) hcellNum);
		hcell.setCellStyle(style);
		hcell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		hcell.setCellValue(value);

		return hcell;
	}

	/**
	 * Only style and type are set, and the caller supplies the value; createCellFormula below
	 * works the same way for a formula cell.
	 */
	protected HSSFCell createCellNumeric(HSSFRow hrow, int hcellNum,
			HSSFCellStyle style) {
		HSSFCell hcell = hrow.createCell((short) hcellNum);
		hcell.setCellStyle(style);
		hcell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		return hcell;
	}

	protected HSSFCell createCellFormula(HSSFRow hrow, int hcellNum,
			HSSFCellStyle style) {
		HSSFCell hcell = hrow.createCell((short) hcellNum);
		hcell.setCellStyle(style);
		hcell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
		return hcell;
	}

	/**
	 * Builds a SUM of single cells in one column: column 0 is A, so only 0 to 25 give the letters
	 * A to Z, and each list entry must be an Integer row index to which 8 is added. For [0, 2] and
	 * column 1 the result is SUM(B8+B10); an empty list gives SUM().
	 */
	protected String praseFormula(List list, int column) {
		String str = "";
		int bits = 8;
		char col = (char) ('A' + column);
		String sign = "";
		for (int i = 0; i < list.size(); i++) {
			int value = (Integer) list.get(i) + bits;
			str = str + sign + col + value;
			sign = "+";
		}
		return "SUM(" + str + ")";
	}

	/**
	 * Adds two cells on one row with the row number used as written, no offset: (5, 'C', 'D')
	 * gives SUM(C5+D5).
	 */
	protected String praseFormula(int hrow, char column1, char column2) {
		String str = "";
		String sign = "+";
		str = "" + column1 + hrow + sign + column2 + hrow;
		return "SUM(" + str + ")";
	}

	/**
	 * Three-cell form of the above: (5, 'C', 'D', 'E') gives SUM(C5+D5+E5).
	 */
	protected String praseFormula(int hrow, char column1, char column2,
			char column3) {
		String str = "";
		String sign = "+";
		str = "" + column1 + hrow + sign + column2 + hrow + sign + column3
				+ hrow;
		return "SUM(" + str + ")";
	}
	/**
	 * 读取excel文件的第一个工作表为List<List> 格式
	 * @param file  excel文件，后缀名为xls或xlsx
	 * @return 一个List<List<String>>, 外层List代表行(row),内层List代表列(column)
	 * @throws IOException
	 */
	public static List<List<String>> readExcel(File file) throws IOException{
		return readExcel(file,0);
	}
	/**
	 * The extension after the last dot is lowercased, so "data.XLSX" goes to read2007Excel; a name
	 * without a dot yields an empty type, and any type other than xls or xlsx throws IOException.
	 * sheetIndex is zero-based.
	 */
	public static List<List<String>> readExcel(File file,int sheetIndex) throws IOException{
		String fileName = file.getName();
		System.out.println("BaseExcel.readExcel(" + fileName + "," + sheetIndex + ")");
		String fileType = fileName.lastIndexOf(".")==-1?"":fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		if( "xls".equals(fileType)){
			return read2003Excel(file,sheetIndex);
		}else if("xlsx".equals(fileType)){
			return read2007Excel(file,sheetIndex);
		}else{
			throw new IOException("不支持的文件类型["+fileType+"]");
		}
	}
	/**
	 * Returns one entry per row from 0 to getLastRowNum, so list positions match sheet row
	 * numbers; inside a row, missing cells become null and every other cell becomes a string
	 * according to its type. Formula and error cells reach the default branch, which prints the
	 * position and falls back to cell.toString().
	 */
	private static List<List<String>> read2003Excel(File file,int sheetIndex) throws IOException{
		DecimalFormat df = new DecimalFormat("0");// 格式化number String字符
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日期格式化
		DecimalFormat nf = new DecimalFormat("0.00");// 格式化数字
		HSSFWorkbook hwb = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet = hwb.getSheetAt(sheetIndex);
		int rows = sheet.getLastRowNum();// 数据行：0-lastRowNum
		List<List<String>> list = new ArrayList<List<String>>(rows+2);
		String value = null;
		HSSFRow row = null;
		HSSFCell cell = null;
		for(int i=0;i<=rows;i++){
			row = sheet.getRow(i);
			if(row!=null){// 空行以null占位
				// getLastCellNum is one past the last cell index, so a row whose last cell is in
				// column C yields three entries; for a row with no cells it is -1 and the loop
				// adds nothing.
				int cols = row.getLastCellNum();// 数据列：LastCellNum
				List<String> listRow = new ArrayList<String>(cols+1);
				
				for(int j=0;j<cols;j++){
					cell = row.getCell(j);
					if(cell==null){
						listRow.add(null);
						continue;
					}
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC: // 数字
						// Numeric cells follow their style. Text format "@" rounds to a whole
						// number (12.7 gives "13"). A date format is read as a date; General and
						// every other number format keep two decimals (3 gives "3.00").
						if("@".equals(cell.getCellStyle().getDataFormatString())){
							value = df.format(cell.getNumericCellValue());
						}else if(!DateUtil.isCellDateFormatted(cell)){
							value = nf.format(cell.getNumericCellValue());
						}else{
							value = sdf.format(DateUtil.getJavaDate(cell.getNumericCellValue()));
						}
						break;
					case HSSFCell.CELL_TYPE_STRING: // 字符串
						value = cell.getStringCellValue();
						break;
					case HSSFCell.CELL_TYPE_BLANK: // 空值
						value = "";
						break;
					case HSSFCell.CELL_TYPE_BOOLEAN: // Boolean
						value = cell.getBooleanCellValue() ? "true": "false";
						break;
					default:
						System.out.println(i+"行"+j+" 列 is default type");
						value = cell.toString();
					}
					listRow.add(value);
				}
				
				list.add(listRow);
			}else{
				list.add(null);
			}
		}
		return list;
	}
	/**
	 * Same steps and conversion rules as read2003Excel, for .xlsx files through the XSSF classes;
	 * the switch still uses the HSSFCell type constants, whose values XSSFCell.getCellType also
	 * returns, and the default branch does not print.
	 */
	private static List<List<String>> read2007Excel(File file,int sheetIndex) throws IOException{
		DecimalFormat df = new DecimalFormat("0");// 格式化number String字符
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 日期格式化
		DecimalFormat nf = new DecimalFormat("0.00");// 格式化数字
		XSSFWorkbook xwb = new XSSFWorkbook(new FileInputStream(file));
		XSSFSheet sheet = xwb.getSheetAt(sheetIndex);
		int rows = sheet.getLastRowNum();// 数据行：0-lastRowNum
		List<List<String>> list = new ArrayList<List<String>>(rows+2);
		String value = null;
		XSSFRow row = null;
		XSSFCell cell = null;
		for(int i=0;i<=rows;i++){
			row = sheet.getRow(i);
			if(row!=null){// 空行以null占位
				int cols = row.getLastCellNum();// 数据列：LastCellNum
				List<String> listRow = new ArrayList<String>(cols+1);
				
				for(int j=0;j<cols;j++){
					cell = row.getCell(j);
					if(cell==null){
						listRow.add(null);
						continue;
					}
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC: // 数字
						if("@".equals(cell.getCellStyle().getDataFormatString())){
							value = df.format(cell.getNumericCellValue());
						}else if(!DateUtil.isCellDateFormatted(cell)){
							value = nf.format(cell.getNumericCellValue());
						}else{
							value = sdf.format(DateUtil.getJavaDate(cell.getNumericCellValue()));
						}
						break;
					case HSSFCell.CELL_TYPE_STRING: // 字符串
						value = cell.getStringCellValue();
						break;
					case HSSFCell.CELL_TYPE_BLANK: // 空值
						value = "";
						break;
					case HSSFCell.CELL_TYPE_BOOLEAN: // Boolean
						value = cell.getBooleanCellValue() ? "true": "false";
						break;
					default:
						value = cell.toString();
					}
					listRow.add(value);
				}
				
				list.add(listRow);
			}else{
				list.add(null);
			}
		}
		return list;
	}
	/**
	 * 15 points gives 240 + 60 = 300, the row height in twentieths of a point that HSSF expects.
	 */
	protected short getRowHeight(int points) {
		return (short) ((points << 4) + (points << 2)); // same as
														// (point*20)
														// except
														// bit
														// shifting
														// is used
	}

	/**
	 * 10 characters gives 2560, the width in 1/256ths of a character.
	 */
	protected int getColumnWidth(int characters) {
		return characters << 8; // same as (chars*256) except bit shifting is
								// used
	}
	/**
	 * Manual check: reads the first sheet of a fixed file, then prints the number of row entries
	 * and each cell of the row at index 3.
	 */
	public static void main(String[] args){
		try {
			File file = new File("f:\\vehicleUser.xls");
			List<List<String>> list = BaseExcel.readExcel(file, 0);
			System.out.println("listsize="+list.size());
			List<String> clist = list.get(3);
			System.out.println("clist="+clist.size());
			for(String str:clist){
				System.out.println(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
