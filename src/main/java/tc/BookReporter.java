/*
 * Singleton that keeps up to 100 recent log lines about opening a book and sends them as a single
 * steps parameter in an OPEN_BOOK report.
 */
package tc;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Map;

import com.torbedor.report.report.ReportField;

import sc.ReportSender;

public class BookReporter {

    private static final String TAG = "BookReporter";
    private static final int MAX_LINES = 100;

    private static final BookReporter INSTANCE = new BookReporter();

    private final ArrayList<String> mLines = new ArrayList<>();

    public static BookReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void prepare() {
        mLines.clear();
    }

    public synchronized void reset() {
        mLines.clear();
    }

    public synchronized void log(String line) {
        LOG.D(TAG, line);
        if (mLines.size() >= MAX_LINES) {
            mLines.remove(0);
        }
        mLines.add(line);
    }

    public synchronized void report(Map<String, String> params) {
        StringBuilder steps = new StringBuilder();
        for (String line : mLines) {
            steps.append(line).append('\n');
        }
        // Each line gets a trailing newline. This modifies the caller's map and replaces any
        // existing steps value.
        params.put("steps", steps.toString());
        ReportSender.report(ReportField.OPEN_BOOK, params);
        // Cleared after sending, so the next report starts empty.
        mLines.clear();
    }
}
