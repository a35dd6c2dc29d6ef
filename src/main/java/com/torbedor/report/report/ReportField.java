package com.torbedor.report.report;

/**
 * What a ReportSender report is about; its name goes to the server as the report's "field".
 */
public enum ReportField {
    OPEN_BOOK
}
