/*
 * Background writer that takes chat log entries from a shared BlockingQueue and appends them to
 * one CSV file per meta id. Entries collect in per-meta-id lists and are written when a list
 * reaches BUFFER_SIZE entries or when the time spent waiting on the queue adds up to five minutes.
 * A file that reaches the configured maximum size is copied to a dated, numbered name and
 * restarted with the header. To stop it, another thread calls setStopped(true); the loop then
 * drains the queue, writes everything and exits.
 */
package com.velrerio.imcms.addon.chat.util;

import com.velrerio.imcms.addon.chat.dto.LogDto;
import com.velrerio.imcms.addon.chat.service.Facade;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerThread extends Thread {

    private static final Log log = LogFactory.getLog(LoggerThread.class);
    private static final int BUFFER_SIZE = 20;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final String LOG_FILE_INFIX = "chat_log";
    private static final String LOG_FILE_EXTENSION = ".csv";
    private static final long MAX_WAIT_TIME_MILLISECONDS = 300000; // 5 * 60 * 1000 : 5 minutes.
    /**
     * CRLF in UTF-8, written after the header and after every entry.
     */
    private static byte[] NEW_LINE_DATA;

    static {
        try {
            NEW_LINE_DATA = "\r\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Pending entries per meta id. Only run and the private methods it calls touch this map, all
     * on the logger thread.
     */
    private Map<Integer, List<LogDto>> buffers = new HashMap<Integer, List<LogDto>>();
    private BlockingQueue<LogDto> queue;
    private File directory;
    private byte[] logFileHeader;
    /**
     * Read from the Facade when the object is built, so the Facade config must already exist.
     */
    private long maxLogSize = Facade.getInstance().getConfig().getMaxLogSize();
    /**
     * Volatile because setStopped is called from another thread while run checks the flag.
     */
    private volatile boolean stopped;
    /**
     * Sums only the time spent blocked in poll, not time spent writing. For example, sixty empty
     * five-second polls reach the limit.
     */
    private long waitTimeMillis;

    public LoggerThread(File logDirectory, String logFileHeader, BlockingQueue<LogDto> queue) {
        super("Chat logger");
        this.directory = logDirectory;
        this.queue = queue;
        try {
            byte[] headerData = logFileHeader.getBytes("UTF-8");
            // Header bytes plus CRLF, written at the top of every new or restarted file.
            this.logFileHeader = ArrayUtils.addAll(headerData, NEW_LINE_DATA);

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void run() {

        if (!directory.exists()) {
            directory.mkdirs();
        }

        waitTimeMillis = 0;

        while (true) {
            try {

                LogDto logDto = null;
                long startMillis = System.currentTimeMillis();

                try {
                    // The five-second timeout bounds how long a stop request waits to be noticed.
                    // An interrupt here is swallowed, so only the stopped flag ends the loop.
                    logDto = queue.poll(5L, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }

                waitTimeMillis += (System.currentTimeMillis() - startMillis);

                List<LogDto> buffer = null;
                if (logDto != null) {
                    buffer = getBuffer(logDto);
                    buffer.add(logDto);
                }

                if (stopped) {
                    // Jumps to the catch below, which drains and writes the rest. The entry just
                    // polled is already buffered, so it is written too.
                    throw new InterruptedException();
                }

                // try to flush
                if (waitTimeMillis >= MAX_WAIT_TIME_MILLISECONDS) {
                    // This also empties the map, so continue skips the size check on the list that
                    // was just detached.
                    flushAllBuffersToDisk();
                    waitTimeMillis = 0;
                    continue;
                }

                if (buffer != null && buffer.size() >= BUFFER_SIZE) {

                    try {
                        flushToDisk(logDto.getMetaId(), buffer);

                    } catch (IOException ex) {
                        log.warn(ex.getMessage(), ex);
                    }
                    // Cleared even when the write failed, so after a warning those entries are
                    // dropped.
                    buffer.clear();
                }

            } catch (InterruptedException ignored) {

                // Collects whatever is still queued at stop time so that it is written before
                // exit.
                List<LogDto> tempQueue = new ArrayList<LogDto>();
                queue.drainTo(tempQueue);

                for (LogDto logDto : tempQueue) {
                    List<LogDto> buffer = getBuffer(logDto);
                    buffer.add(logDto);
                }

                flushAllBuffersToDisk();
                break;
            }
        }
    }

    private void flushAllBuffersToDisk() {

        for (int metaId : buffers.keySet()) {
            List<LogDto> buffer = buffers.get(metaId);
            if (!buffer.isEmpty()) {

                try {
                    flushToDisk(metaId, buffer);

                } catch (IOException ex) {
                    log.warn(ex.getMessage(), ex);
                }
                buffer.clear();
            }
        }

        // getBuffer recreates lists on demand, so meta ids with no recent entries do not stay in
        // the map.
        buffers.clear();
    }

    private List<LogDto> getBuffer(LogDto logDto) {

        List<LogDto> buffer = buffers.get(logDto.getMetaId());
        if (buffer == null) {
            // One spare slot, since a list is written as soon as it reaches BUFFER_SIZE entries.
            buffer = new ArrayList<LogDto>(BUFFER_SIZE + 1);
            buffers.put(logDto.getMetaId(), buffer);
        }

        return buffer;
    }

    private void flushToDisk(int metaId, List<LogDto> buffer) throws IOException {

        // For example, meta id 42 writes to 42_chat_log.csv in the log directory.
        String logFileName = new StringBuilder().append(metaId).append('_').append(LOG_FILE_INFIX).toString();
        File logFile = new File(directory, logFileName + LOG_FILE_EXTENSION);

        OutputStream output = null;

        try {
            boolean exists = logFile.exists();
            if (!exists) {
                logFile.createNewFile();
            }

            output = new BufferedOutputStream(new FileOutputStream(logFile, true));
            // An existing file continues from its current length, so the size limit holds across
            // thread restarts.
            long writtenSize = logFile.length();

            if (!exists) {
                output.write(logFileHeader);
                writtenSize = logFileHeader.length;
            }

            for (LogDto logDto : buffer) {

                // Checked before each entry, so a file can pass the limit by one entry. With a
                // limit of 1000 and 990 bytes written, a 50-byte entry brings the file to 1040,
                // and the next entry triggers the rollover.
                if (writtenSize >= maxLogSize) {
                    output.flush();
                    IOUtils.closeQuietly(output);

                    File freeLogFile = findFreeLogFile(logFileName);
                    // The full file is copied to a numbered name, then reopened without append,
                    // which truncates it to just the header.
                    FileUtils.copyFile(logFile, freeLogFile);

                    output = new BufferedOutputStream(new FileOutputStream(logFile, false));
                    output.write(logFileHeader);
                    writtenSize = logFileHeader.length;
                }

                byte[] data = logDto.getData().getBytes("UTF-8");
                output.write(data);
                output.write(NEW_LINE_DATA);

                writtenSize += (data.length + NEW_LINE_DATA.length);
            }

            output.flush();

        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Picks the archive name <name>_<yyyy-MM-dd>_<n>.csv for the current date. n is one more than
     * the highest n already present for that date, or 0 when there is none, so existing suffixes 0
     * and 3 give 4.
     */
    private File findFreeLogFile(String logFileName) {

        String date = DATE_FORMAT.format(new Date());
        String patternStr = String.format("%s_%s_\\d+%s$",
                Pattern.quote(logFileName), Pattern.quote(date), Pattern.quote(LOG_FILE_EXTENSION));

        final Pattern pattern = Pattern.compile(patternStr);
        String[] files = directory.list(new FilenameFilter() {

            public boolean accept(File dir, String name) {

                if (!dir.equals(directory)) {
                    return false;
                }

                return pattern.matcher(name).find();
            }
        });

        int suffix = 0;
        if (!ArrayUtils.isEmpty(files)) {

            List<Integer> suffixes = new ArrayList<Integer>();
            for (String file : files) {
                // The suffix is the text between the last underscore and the last .csv, which the
                // pattern requires to be digits.
                int startIndex = file.lastIndexOf('_') + 1;
                int endIndex = file.lastIndexOf(LOG_FILE_EXTENSION);

                String suffixText = file.substring(startIndex, endIndex);
                suffixes.add(Integer.parseInt(suffixText));
            }

            Collections.sort(suffixes, new Comparator<Integer>() {

                public int compare(Integer suffix1, Integer suffix2) {
                    // Reversing compareTo sorts in descending order, so index 0 holds the largest
                    // suffix.
                    return suffix1.compareTo(suffix2) * -1; // descending
                }
            });

            suffix = suffixes.get(0) + 1;
        }

        return new File(directory, String.format("%s_%s_%d%s", logFileName, date, suffix, LOG_FILE_EXTENSION));
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
