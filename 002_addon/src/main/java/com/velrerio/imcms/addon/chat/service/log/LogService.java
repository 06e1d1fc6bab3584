/*
 * Turns chat events into CSV rows and hands them to a background LoggerThread through an unbounded
 * queue, so callers never wait on file output. Each row is built from a message, a block and a
 * status entry in that fixed order, with only the entry for the current event filled. CSV_HEADER
 * lists the columns in the same order behind a leading log_type column. start creates the thread
 * with the configured log directory, the header and the shared queue; stop flags and interrupts it
 * and must follow start, since it dereferences loggerThread.
 */
package com.velrerio.imcms.addon.chat.service.log;

import com.velrerio.imcms.addon.chat.dto.LogDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.MessageDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.util.LoggerThread;

import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogService {

	private static final Log log = LogFactory.getLog(LogService.class);

	public static final int LOG_TYPE_JOIN  = 2;
	public static final int LOG_TYPE_LEAVE = 3;

	/**
	 * Column order here must match the entry order in every entries array below: log_type, then 8
	 * message, 5 block and 4 status columns, 18 in all.
	 */
	private static final String CSV_HEADER = new StringBuilder()
			.append(CSVEntry.LOG_TYPE_CSV_FIELD)
			.append(',')
			.append(StringUtils.join(MessageCSVEntry.CSV_HEADER, ','))
			.append(',')
			.append(StringUtils.join(BlockCSVEntry.CSV_HEADER, ','))
			.append(',')
			.append(StringUtils.join(StatusCSVEntry.CSV_HEADER, ','))
			.toString();

	private LoggerThread loggerThread;
	/**
	 * Unbounded, so put only waits if the calling thread is interrupted; rows put before start
	 * simply wait in the queue.
	 */
	private BlockingQueue<LogDto> queue = new LinkedBlockingQueue<LogDto>();
	private Facade facade;

	public LogService(Facade facade) {
		this.facade = facade;
	}

	public void start() {
		loggerThread = new LoggerThread(facade.getConfig().getLogDirectory(), CSV_HEADER, queue);
		loggerThread.start();
	}

	public void stop() {
		// The field is cleared after the interrupt, so a later start creates a fresh thread.
		loggerThread.setStopped(true);
		loggerThread.interrupt();
		loggerThread = null;
	}

	public void logMessage(int metaId, MessageDto message, MemberDto recipient) {
		CSVEntry[] entries = {
				new MessageCSVEntry(message, recipient),
				new BlockCSVEntry(),
				new StatusCSVEntry()
		};

		LogDto logDto = new LogDto(metaId, CSVEntry.toCSV(entries));

		// If the caller is interrupted while queuing, the exception is logged as a warning and
		// this row is not queued.
		try {
			queue.put(logDto);
		} catch (InterruptedException ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	public void logBlock(int metaId, short blockType, Timestamp blockDate, MemberDto blockedMember) {
		CSVEntry[] entries = {
				new MessageCSVEntry(),
				new BlockCSVEntry(blockType, blockDate, blockedMember),
				new StatusCSVEntry()
		};

		LogDto logDto = new LogDto(metaId, CSVEntry.toCSV(entries));

		try {
			queue.put(logDto);
		} catch (InterruptedException ex) {
			log.warn(ex.getMessage(), ex);
		}
	}

	public void logJoin(int metaId, MemberDto member, Timestamp date) {
		// Join and leave share one row shape; the boolean only picks the join or the leave log
		// type.
		logStatus(metaId, false, member, date);
	}

	public void logLeave(int metaId, MemberDto member, Timestamp date) {
		logStatus(metaId, true, member, date);
	}

	private void logStatus(int metaId, boolean leave, MemberDto member, Timestamp date) {
		CSVEntry[] entries = {
				new MessageCSVEntry(),
				new BlockCSVEntry(),
				new StatusCSVEntry(leave, member, date)
		};

		LogDto logDto = new LogDto(metaId, CSVEntry.toCSV(entries));

		try {
			queue.put(logDto);
		} catch (InterruptedException ex) {
			log.warn(ex.getMessage(), ex);
		}
	}
}
