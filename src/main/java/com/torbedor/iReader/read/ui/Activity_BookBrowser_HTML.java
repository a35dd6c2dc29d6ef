package com.torbedor.iReader.read.ui;

/**
 * HTML、CHM 书的阅读页：同一个阅读 Fragment，排版引擎按文件格式打开
 */
public class Activity_BookBrowser_HTML extends Activity_BookBrowser_TXT {
}
