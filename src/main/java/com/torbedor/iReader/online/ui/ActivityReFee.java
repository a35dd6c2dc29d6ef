package com.torbedor.iReader.online.ui;

// The fee page the reader opens again (with its address under url) while the book view waits; the
// reader takes the view back when it resumes.
public class ActivityReFee extends ActivityFee {
}
