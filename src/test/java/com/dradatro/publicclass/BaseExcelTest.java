/*
 * Exercises BaseExcel in three ways: readExcel turning each cell of an .xls or .xlsx file into a
 * string by its type and format, main reading a workbook at a fixed path and printing one row, and
 * a subclass building a sheet with the inherited styles and formula helpers and streaming it to a
 * servlet response. The read test builds its workbooks with fill and write, and the export test
 * captures the response through a dynamic proxy.
 */
package com.dradatro.publicclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradatro.publicclass.base.BaseExcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseExcelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Rows 0 and 2 of a sheet with each kind of cell; row 1 is left out. */
	private static void fill(Workbook workbook) {
		// Column 4 of row 0 and all of row 1 are never created, so readExcel must report a null
		// cell and a null row for them.
		Sheet sheet = workbook.createSheet();
		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("救援");
		CellStyle text = workbook.createCellStyle();
		text.setDataFormat((short) 49);
		Cell whole = row.createCell(1);
		whole.setCellValue(12.7);
		whole.setCellStyle(text);
		row.createCell(2).setCellValue(3);
		CellStyle date = workbook.createCellStyle();
		date.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		Cell day = row.createCell(3);
		// Calendar months count from zero, so month 11 reads back as month 12 in the formatted
		// string.
		day.setCellValue(new java.util.GregorianCalendar(2026, 11, 17).getTime());
		day.setCellStyle(date);
		row.createCell(5).setCellValue(true);
		CellStyle twoDecimals = workbook.createCellStyle();
		twoDecimals.setDataFormat((short) 2);
		Cell amount = row.createCell(6);
		amount.setCellValue(2.5);
		amount.setCellStyle(twoDecimals);
		sheet.createRow(2).createCell(0).setCellType(Cell.CELL_TYPE_BLANK);
	}

	private File write(Workbook workbook, String name) throws IOException {
		fill(workbook);
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	@Test
	public void readExcelReadsXlsAndXlsxCellsByTheirFormat() throws Exception {
		// The same content is written once as HSSF and once as XSSF, and the upper-case extension
		// of the second file shows that the format check ignores case.
		for (File file : new File[] { write(new HSSFWorkbook(), "a.xls"), write(new XSSFWorkbook(), "b.XLSX") }) {
			List<List<String>> rows = BaseExcel.readExcel(file);
			// Per this expectation, 12.7 under the style with format 49 reads as 13, the plain 3
			// as 3.00, the missing column as null and 2.5 under format 2 as 2.50.
			assertEquals(file.getName(), Arrays.asList("救援", "13", "3.00", "2026-12-17 00:00:00", null, "true", "2.50"), rows.get(0));
			assertNull(rows.get(1));
			assertEquals(Arrays.asList(""), rows.get(2));
		}
		try {
			// An empty .csv file must be rejected with an IOException whose message contains the
			// extension.
			BaseExcel.readExcel(folder.newFile("c.csv"));
			fail();
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("csv"));
		}
	}

	@Test
	public void mainPrintsTheFourthRowOfItsFile() throws Exception {
		// main reads this fixed path, so the test writes the workbook there and deletes it in the
		// finally block.
		File file = new File("f:\\vehicleUser.xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		for (int i = 0; i < 4; i++) {
			sheet.createRow(i).createCell(0).setCellValue("司机" + i);
		}
		sheet.getRow(3).createCell(1).setCellValue("粤A12345");
		try (FileOutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			BaseExcel.main(new String[0]);
		} finally {
			System.setOut(stdout);
			file.delete();
		}
		// The output ends with the row count 4, the cell count 2 of the last row, and that row's
		// two values, each on its own line.
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").endsWith("listsize=4\nclist=2\n司机3\n粤A12345\n"));
	}

	/** An export as a subclass writes it. */
	static class OrderExport extends BaseExcel {
		void export(HttpServletResponse res) throws Exception {
			init(res, "orders");
			HSSFSheet sheet = workbook.createSheet("订单");
			row = sheet.createRow(rowNum++);
			createCell(row, 0, caption12, "订单");
			createCell(row, 1, style_input_int, 2);
			row = sheet.createRow(rowNum++);
			createCell(row, 0, data10Right, "里程");
			// The assertion on row 1, column 1 expects format(12.46) to store 12.5.
			createCell(row, 1, style_input_double, format(12.46));
			// The assertions expect SUM(B8+B10) from this list-and-column call, SUM(A5+C5) from
			// the row-and-two-letters call below, and a bold font from createCellStyle(10, true,
			// 2).
			createCellFormula(row, 2, style_input_formula).setCellFormula(praseFormula(Arrays.asList(0, 2), 1));
			createCellFormula(row, 3, createCellStyle(10, true, 2)).setCellFormula(praseFormula(5, 'A', 'C'));
			workbook.write(os);
		}
	}

	@Test
	public void anExportWritesItsWorkbookToTheResponse() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Map<String, Object> headers = new HashMap<String, Object>();
		ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// The proxy returns the capturing stream for getOutputStream and records every other call
		// that has arguments as a header: the first argument is the key, and the value is the
		// second argument, or the method name when there is only one.
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("getOutputStream")) {
						return stream;
					}
					if (args != null && args.length > 0) {
						headers.put(args[0].toString(), args.length > 1 ? args[1] : method.getName());
					}
					return null;
				});

		new OrderExport().export(res);

		assertEquals("attachment; filename=orders.xls", headers.get("Content-Disposition"));
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(body.toByteArray())).getSheet("订单");
		assertEquals("订单", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals(2.0, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
		assertEquals(12.5, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals("SUM(B8+B10)", sheet.getRow(1).getCell(2).getCellFormula());
		assertEquals("SUM(A5+C5)", sheet.getRow(1).getCell(3).getCellFormula());
		assertTrue(sheet.getRow(1).getCell(3).getCellStyle().getFont(sheet.getWorkbook()).getBold());
	}
}
