/*
 * Writes .xls files with the jxl library in two steps: writeTable creates the file with a header
 * row, and exportWorkbook reopens that file and appends data rows under it. Cell styles live in
 * static fields filled by initStyles, which writeTable calls each time; exportWorkbook uses
 * plainFormat without calling it, so initStyles or writeTable must run first. Failures are printed
 * rather than thrown.
 */
package com.zaltetor.jzkmarketing.excel;

import io.CFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.Label;

import utils.ToastUtils;

/**
 * 生成excel表格工具类
 */

public class ExcelWriter {

    /* WritableWorkbook 工作簿（Excel表格）
     * WritableSheet 表
     * WritableFont 字体
     * WritableCellFormat 单元格样式*/

    public static WritableFont titleFont;
    /**
     * Shared by both write methods; each initStyles call replaces these objects.
     */
    public static WritableCellFormat titleFormat;

    public static WritableFont bodyFont;
    public static WritableCellFormat bodyFormat;

    public static WritableFont plainFont;
    public static WritableCellFormat plainFormat;

    /**
     * 初始化单元格样式
     */
    public static void initStyles() {
        // Any WriteException stops the setup midway; fields assigned before it keep their new
        // values and the rest keep their old ones.
        try {
            titleFont = new WritableFont(
                    WritableFont.ARIAL, // 字体样式
                    14, // 字体大小
                    WritableFont.BOLD); // 是否加粗
            titleFont.setColour(Colour.BLACK);
            titleFormat = new WritableCellFormat(titleFont);
            titleFormat.setAlignment(jxl.format.Alignment.CENTRE);
            titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleFormat.setBackground(Colour.GREY_25_PERCENT);

            bodyFont = new WritableFont(
                    WritableFont.ARIAL,
                    10,
                    WritableFont.BOLD);
            bodyFormat = new WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(jxl.format.Alignment.CENTRE);
            bodyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            bodyFormat.setBackground(Colour.VERY_LIGHT_YELLOW);

            plainFont = new WritableFont(
                    WritableFont.ARIAL,
                    10);
            plainFormat = new WritableCellFormat(plainFont);
            plainFormat.setAlignment(jxl.format.Alignment.CENTRE);
            plainFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建打印表格
     */
    public static void writeTable(String filePath, String sheetName, String[] titles) {
        // Rebuilt on every call so the formats exist before the first Label uses them.
        initStyles();
        //1、创建工作簿（Excel表格）
        WritableWorkbook workbook = null;
        try {
            // 创建文件
            CFile file = new CFile(filePath);
            // An existing file is not deleted; createWorkbook then writes a new workbook over it.
            if (!file.exists()) {
                file.createNewFileAndDirectory();
            }
            workbook = Workbook.createWorkbook(file);
            //2、创建表
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            Label cell;
            //写入第一行标题
            cell = new Label(0, 0, filePath, titleFormat);
            sheet.addCell(cell);
            // Titles go into row 0, one per column starting at column 0; for example three titles
            // fill columns 0 to 2.
            for (int i = 0; i < titles.length; i++) {
                cell = new Label(i, 0, titles[i], bodyFormat);
                sheet.addCell(cell);
            }
            sheet.setRowView(0, 340);
            // Only write() puts the cells into the file; close in finally runs even after a
            // failure, which is then printed, not rethrown.
            workbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void exportWorkbook(List<? extends List<String>> excelData, String filePath) {
        // A null or empty list returns before the file is opened, and no toast is shown.
        if (excelData == null || excelData.size() <= 0) {
            return;
        }

        InputStream is = null;
        WritableWorkbook workbook = null;
        try {
            WorkbookSettings ws = new WorkbookSettings();
            ws.setEncoding("UTF-8");
            is = new FileInputStream(new File(filePath));
            // The file at filePath must already exist, for example from writeTable; if it does
            // not, the FileNotFoundException is printed and nothing is written.
            Workbook sourceWorkbook = Workbook.getWorkbook(is);//创建只读的Excel工作薄的对象
            // The writable copy is made at the same path, so writing replaces the original file
            // with the header plus new rows.
            workbook = Workbook.createWorkbook(new File(filePath), sourceWorkbook);//创建可写入的Excel工作簿
            WritableSheet sheet = workbook.getSheet(0);

            // Data row j is written to sheet row j + 1, leaving row 0 for the titles; for example
            // excelData.get(0) fills row 1.
            for (int j = 0; j < excelData.size(); j++) {
                List<String> rowData = excelData.get(j);
                for (int i = 0; i < rowData.size(); i++) {
                    //列，行
                    Label cell = new Label(i, j + 1, rowData.get(i), plainFormat);
                    sheet.addCell(cell);
                    // Short values get extra padding: "abc" (3 chars) gives width 11, "abcdefgh"
                    // (8 chars) gives 13. Each cell resets its column width, so the last row
                    // written decides the final width of every column. A null value throws here
                    // and aborts the export.
                    if (rowData.get(i).length() <= 5) {
                        sheet.setColumnView(i, rowData.get(i).length() + 8);
                    } else {
                        sheet.setColumnView(i, rowData.get(i).length() + 5);
                    }
                }
                sheet.setRowView(j + 1, 350);
            }
            workbook.write();
            // Shown only after write() succeeds; an exception before this point skips the toast.
            ToastUtils.showSuccess("导出到手机存储中文件夹jzk成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The workbook is closed before the input stream it was copied from.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
