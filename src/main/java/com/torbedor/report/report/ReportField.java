/*
 * Enumerates report fields; OPEN_BOOK is the only constant.
 */
package com.torbedor.report.report;

public enum ReportField {
    OPEN_BOOK
}
