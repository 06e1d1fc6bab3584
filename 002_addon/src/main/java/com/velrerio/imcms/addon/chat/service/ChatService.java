/*
 * Stores chat members and messages per page (metaId) in the chat_members and chat_messages tables,
 * using connections taken from the data source. joinChat creates or reuses a member row;
 * sendMessage and refreshChat first call updateMemberPresence, which refreshes updated_dt as a
 * heartbeat and clears left_dt. updateMemberActivity marks members whose heartbeat is too old as
 * left, and removeOldMessages deletes expired messages. refreshChat returns a base date that the
 * caller passes back on the next call to receive only what changed since then. Join, leave and
 * message events go to the Facade's LogService after the database work has committed.
 */
package com.velrerio.imcms.addon.chat.service;

import com.velrerio.imcms.addon.chat.Constants;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.MessageDto;
import com.velrerio.imcms.addon.chat.dto.RefreshDto;
import com.velrerio.imcms.addon.chat.service.exception.MemberNameInUseException;
import com.velrerio.imcms.addon.chat.service.log.LogService;
import com.velrerio.imcms.addon.chat.util.Utils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state. Each public method opens its own connection and closes it in finally,
 * while updateMemberPresence and findMember work on the caller's connection.
 */
public class ChatService implements Serializable {

    private final static long serialVersionUID = 4315511465074737058L;

    private final static Log log = LogFactory.getLog(ChatService.class);

    private DataSource dataSource;
    private Facade facade;

    public ChatService(DataSource dataSource, Facade facade) {
        this.dataSource = dataSource;
        this.facade = facade;
    }

    /**
     * Runs in one transaction with two paths: guests (temporary accounts) always get a new row,
     * and registered users reuse their row for this page. Returns the member with its id set. On a
     * name clash it rolls back and rethrows MemberNameInUseException; on any other failure it
     * rolls back and returns null.
     */
    public MemberDto joinChat(int metaId, MemberDto member, String ipAddress) {
        QueryRunner runner = new QueryRunner();
        Connection conn = null;

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);

            // if this is a temporary account
            if (member.isGuest()) {
                MemberDto leftMember = null;
                Timestamp leftDate = null;
                // mark previous member account as left if currently has a temporary account
                if (0 != member.getId()) {
                    leftDate = Utils.getCurrentTimestamp();
                    Object[] params = { leftDate, member.getId() };
                    int updateCount = runner.update(conn, "UPDATE chat_members SET left_dt = ? WHERE id = ?", params);

                    // the previous temporary member account left; logged once the join commits
                    if (0 != updateCount) {
                        // findMember uses the same uncommitted connection, so it sees the row just
                        // updated; the MemberDto it returns has no id set.
                        leftMember = findMember(member.getId(), conn);
                    }
                }

                // check if this member name is already in use
                String memberName = member.getName().toLowerCase();
                Object[] membersNameQueryParams = { metaId, memberName };
                // The {fn lcase} escapes let the JDBC driver translate the function. The count is
                // read through Number because drivers differ in the numeric type they return for
                // count().
                Number membersNameCount = (Number)runner.query(conn,
                        "SELECT count(id) FROM chat_members WHERE user_id = 0 AND meta_id = ? AND left_dt IS NULL AND {fn lcase(member_nm)} = ?",
                        membersNameQueryParams, new ScalarHandler());

                // if name is already used by other member account, then don't allow duplication
                if (0 != membersNameCount.intValue()) {
                    throw new MemberNameInUseException("Member name: " + member.getName() + ", is in use");
                }

                // check if new temporary account name doesn't match other user account's login name or user full name
                Object[] usersNameParams = { memberName, memberName };
                // Compares against every registered user, in chat or not. For example, a user with
                // first_name "Ann" and last_name "Lee" blocks the guest names "ann lee" and "Ann
                // Lee", as well as that user's login name.
                Number usersNameCount = (Number)runner.query(conn,
                    "SELECT count(user_id) FROM users WHERE {fn lcase({fn concat({fn concat(first_name, ' ')}, last_name)})} = ? OR {fn lcase(login_name)} = ?",
                        usersNameParams, new ScalarHandler());

                // if user name is already used, then don't allow duplication
                if (0 != usersNameCount.intValue()) {
                    throw new MemberNameInUseException("Member name: " + member.getName() + ", is in use");
                }

                // create new temporary account
                PreparedStatement insert = null;
                ResultSet rs = null;
                Timestamp createdDate = Utils.getCurrentTimestamp();

                try {
                    // user_id 0 is what marks the row as a guest. The generated key becomes the
                    // member id that later calls use.
                    insert = conn.prepareStatement(
                            "INSERT INTO chat_members (member_nm, user_id, meta_id, ip_address, created_dt, updated_dt)" +
                            " VALUES (?, 0, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                    insert.setString(1, member.getName());
                    insert.setInt(2, metaId);
                    insert.setString(3, ipAddress);
                    insert.setTimestamp(4, createdDate);
                    insert.setTimestamp(5, createdDate);
                    insert.executeUpdate();
                    rs = insert.getGeneratedKeys();
                    // The result of next() is not checked, so the driver must return the generated
                    // key.
                    rs.next();
                    member.setId(rs.getInt(1));
                } finally {
                    DbUtils.closeQuietly(rs);
                    DbUtils.closeQuietly(insert);
                }

                // The commit comes before logging, so nothing is logged if the join fails and
                // rolls back.
                conn.commit();
                // The leave and the join are logged after the commit, so they refer to stored rows.
                if (null != leftMember) {
                    facade.getLogService().logLeave(metaId, leftMember, leftDate);
                }
                facade.getLogService().logJoin(metaId, member, createdDate);

                return member;
            }

            // check if member already has an current session
            PreparedStatement existsSt = null;
            ResultSet rs = null;
            Integer existingId = null;

            try {
                // No left_dt condition, so a row left earlier is found and reused. A registered
                // user thus keeps one row per page.
                existsSt = conn.prepareStatement("SELECT id FROM chat_members WHERE user_id = ? AND meta_id = ?");
                existsSt.setMaxRows(1);
                existsSt.setInt(1, member.getUserId());
                existsSt.setInt(2, metaId);

                rs = existsSt.executeQuery();
                if (rs.next()) {
                    existingId = rs.getInt(1);
                }
            } finally {
                DbUtils.closeQuietly(rs);
                DbUtils.closeQuietly(existsSt);
            }

            Timestamp createdDate = Utils.getCurrentTimestamp();

            // if member has opened a session already on the same meta page
            if (null != existingId) {
                // use the same member id
                Object[] params = { member.getName(), createdDate, createdDate, metaId, ipAddress, member.getUserId(), metaId };
                // Resetting created_dt and clearing left_dt makes other clients' refreshChat
                // deltas report this member as newly joined.
                runner.update(conn, "UPDATE chat_members SET member_nm = ?, created_dt = ?, updated_dt = ?, meta_id = ?, left_dt = NULL, ip_address = ? WHERE user_id = ? AND meta_id = ?", params);

                member.setId(existingId);
            } else {
                PreparedStatement insert = null;
                ResultSet insertRs = null;

                try {
                    insert = conn.prepareStatement(
                            "INSERT INTO chat_members (member_nm, user_id, meta_id, ip_address, created_dt, updated_dt)" +
                            " VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                    insert.setString(1, member.getName());
                    insert.setInt(2, member.getUserId());
                    insert.setInt(3, metaId);
                    insert.setString(4, ipAddress);
                    insert.setTimestamp(5, createdDate);
                    insert.setTimestamp(6, createdDate);
                    insert.executeUpdate();
                    insertRs = insert.getGeneratedKeys();
                    insertRs.next();
                    member.setId(insertRs.getInt(1));
                } finally {
                    DbUtils.closeQuietly(insertRs);
                    DbUtils.close(insert);
                }
            }

            conn.commit();
            facade.getLogService().logJoin(metaId, member, createdDate);

            return member;
        } catch (MemberNameInUseException ex) {
            Utils.rollbackQuietly(conn);
            throw ex;
        } catch (Exception ex) {
        	log.warn(ex.getMessage(), ex);

            Utils.rollbackQuietly(conn);

            return null;
        } finally {
            // Auto-commit is restored before the connection is closed, on every exit path,
            // including the early returns.
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Restore member if was left chat.
     */
    public void updateMemberPresence(int metaId, MemberDto member, Connection conn) throws SQLException {
        QueryRunner runner = new QueryRunner();

        // check if currently left
        Object[] existingParams = { member.getId(), metaId };
        // This must run before the update below, which clears left_dt. Once that update has run,
        // this query would never find the row, and the rejoin would go undetected. Both statements
        // run in whatever commit mode the caller's connection has, and SQLException goes to the
        // caller.
        Integer existingId = (Integer)runner.query(conn,
        	"SELECT id FROM chat_members WHERE NOT left_dt IS NULL AND id = ? AND meta_id = ?",
        	existingParams, new ScalarHandler());

        Timestamp updatedDate = Utils.getCurrentTimestamp();
        Object[] params = { updatedDate, member.getId(), metaId };
        // updated_dt is the heartbeat that updateMemberActivity compares against its cutoff.
        runner.update(conn, "UPDATE chat_members SET updated_dt = ?, left_dt = NULL WHERE id = ? AND meta_id = ?", params);

        // if returns from left, created_dt is reset so that refreshChat reports the rejoin
        if (null != existingId) {
            // Example: a member marked left at 12:00 who sends a message at 12:05 gets created_dt
            // 12:05. Clients whose window covers 12:05 then list them among the joined members.
            runner.update(conn, "UPDATE chat_members SET created_dt = ? WHERE id = ?", updatedDate, member.getId());
            facade.getLogService().logJoin(metaId, member, updatedDate);
        }
    }

    /**
     * Each update runs through QueryRunner(dataSource) on its own connection in that connection's
     * commit mode. The leave is logged even when no row matched. Failures are only logged as
     * warnings.
     */
    public void leaveChat(int metaId, MemberDto member) {
        try {
            QueryRunner runner = new QueryRunner(dataSource);
            Timestamp leftDate = Utils.getCurrentTimestamp();

            // if membership is temporary, use member id to find it
            if (member.isGuest()) {
                // Guests all share user_id 0, so only the member id can pick out their row.
                Object[] params = { leftDate, member.getId(), metaId };
                runner.update("UPDATE chat_members SET left_dt = ? WHERE id = ? AND meta_id = ?", params);
            } else {
                // use user id otherwise
                Object[] params = { leftDate, member.getUserId(), metaId };
                runner.update("UPDATE chat_members SET left_dt = ? WHERE user_id = ? AND meta_id = ?", params);
            }

            facade.getLogService().logLeave(metaId, member, leftDate);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    /**
     * A recipientId above 0 makes the message private; 0 or less makes it public. Returns null if
     * the recipient does not exist or on any failure.
     */
    public MessageDto sendMessage(int metaId, String message, MemberDto member, int recipientId) {
        Connection conn = null;
        MessageDto msg = null;
        MemberDto recipient = null;

        try {
            conn = dataSource.getConnection();
            // Called before auto-commit is turned off, so the presence update is not part of the
            // insert's transaction and is not undone if the insert fails.
            updateMemberPresence(metaId, member, conn);
            conn.setAutoCommit(false);

            // check if recipient exists
            if (recipientId > 0) {
                // findMember looks up only by id, so a member row from any page passes this check.
                recipient = findMember(recipientId, conn);

                // if not, then block access
                if (null == recipient) {
                    // The finally block below still restores auto-commit and closes the connection
                    // on this early return.
                    return null;
                }
            }

            PreparedStatement insert = null;
            ResultSet rs = null;

            try {
                // For public messages the recipient_id column is left out so that it stays NULL,
                // which the refresh queries and MESSAGE_HANDLER treat as public. A public message
                // builds "INSERT INTO chat_messages (message, member_id, created_dt ) VALUES (?,
                // ?, ? )".
                StringBuilder builder = new StringBuilder("INSERT INTO chat_messages (message, member_id, created_dt ");
                if (recipientId > 0) {
                    builder.append(", recipient_id ");
                }
                builder.append(") VALUES (?, ?, ? ");
                if (recipientId > 0) {
                    builder.append(", ? ");
                }
                builder.append(")");

                insert = conn.prepareStatement(builder.toString(), Statement.RETURN_GENERATED_KEYS);
                insert.setString(1, message);
                insert.setInt(2, member.getId());
                Timestamp createdDate = new Timestamp(new Date().getTime());
                insert.setTimestamp(3, createdDate);

                if (recipientId > 0) {
                    insert.setInt(4, recipientId);
                }

                insert.executeUpdate();
                rs = insert.getGeneratedKeys();
                rs.next();
                // The commit happens before the key is read; the result set stays open until the
                // finally block.
                conn.commit();

                msg = new MessageDto(rs.getInt(1), message, createdDate, recipientId > 0, member);
            } finally {
                DbUtils.closeQuietly(rs);
                DbUtils.closeQuietly(insert);
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }

        // log message
        if (null != msg) {
            // Logged only after the connection is closed and only for a message that was stored.
            // recipient is null for public messages.
            facade.getLogService().logMessage(metaId, msg, recipient);
        }

        return msg;
    }

    /**
     * Returns a MemberDto with userId, name and ip address but no id, or null when no row matches
     * or the query fails. The caller's connection is left open.
     */
    static MemberDto findMember(int memberId, Connection conn) {
        PreparedStatement st = null;
        ResultSet rs = null;

        try {
            st = conn.prepareStatement("SELECT user_id, member_nm, ip_address FROM chat_members WHERE id = ?");
            st.setInt(1, memberId);
            rs = st.executeQuery();

            if (!rs.next()) {
                return null;
            }

            MemberDto member = new MemberDto();
            member.setUserId(rs.getInt(1));
            member.setName(rs.getString(2));
            member.setIpAddress(rs.getString(3));

            return member;
        } catch (Exception ex) {
        	log.warn(ex.getMessage(), ex);
            return null;
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(st);
        }
    }

    /**
     * Try to update on-line status for members, who likely left the chat without page refresh, when page is closed by
     * force.
     */
    public void updateMemberActivity() {
        QueryRunner runner = new QueryRunner();
        Connection conn = null;

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);

            // try to find out which members have left
            Calendar longestDelayDate = Calendar.getInstance();
            // Example: with a 60-second setting and a current time of 12:00:00, active members
            // whose updated_dt is earlier than 11:59:00 count as gone.
            longestDelayDate.add(Calendar.SECOND, -Constants.OLDEST_KEPT_ACTIVE_MEMBER_SECONDS);
            Timestamp longestDelayTs = new Timestamp(longestDelayDate.getTimeInMillis());
            String query = "SELECT meta_id, user_id, member_nm, ip_address FROM chat_members " +
            	"WHERE left_dt IS NULL AND updated_dt < ?";
            // The stale members are selected before the update because afterwards they can no
            // longer be told apart by left_dt. Their details are needed for logging.
            @SuppressWarnings("unchecked")
            List<Object[]> leftTuples = (List<Object[]>)runner.query(conn, query, longestDelayTs, new ArrayListHandler());

            // if no tuples have been found, then stop processing
            if (leftTuples.isEmpty()) {
            	// Committing here ends the transaction cleanly before the finally block restores
            	// auto-commit.
            	conn.commit();
            	return;
            }

            // update members as left
            Timestamp leftDate = Utils.getCurrentTimestamp();
            // Built from the same Calendar, so the update uses the same cutoff instant as the
            // select.
            Object[] params = { leftDate, new Timestamp(longestDelayDate.getTimeInMillis()) };
            runner.update(conn, "UPDATE chat_members SET left_dt = ? WHERE left_dt IS NULL AND updated_dt < ?", params);
        	conn.commit();

            // log info about members being left
            LogService logService = facade.getLogService();

            for (Object[] tuple : leftTuples) {
            	// Columns arrive in select order: meta_id, user_id, member_nm, ip_address. The
            	// members rebuilt here carry no row id.
            	int metaId = (Integer)tuple[0];
            	int userId = (Integer)tuple[1];
            	String memberName = (String)tuple[2];
            	String ipAddress = (String)tuple[3];

                MemberDto member = new MemberDto();
                member.setUserId(userId);
                member.setName(memberName);
                member.setIpAddress(ipAddress);

                logService.logLeave(metaId, member, leftDate);
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Delete messages from <code>chat_messages</code> table, which are older than 30 minutes.
     */
    public void removeOldMessages() {
        Calendar longestAliveDate = Calendar.getInstance();
        // Rows with created_dt strictly earlier than now minus OLDEST_KEPT_MESSAGE_SECONDS are
        // deleted in a single statement.
        longestAliveDate.add(Calendar.SECOND, -Constants.OLDEST_KEPT_MESSAGE_SECONDS);
        Timestamp longestAliveTs = new Timestamp(longestAliveDate.getTimeInMillis());

        QueryRunner runner = new QueryRunner();
        Connection conn = null;

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            runner.update(conn, "DELETE FROM chat_messages WHERE created_dt < ?", longestAliveTs);
            conn.commit();
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * With a null baseDate, returns the latest messages and every present member, with an empty
     * left list. Otherwise it returns messages, joins and leaves between baseDate and now. The
     * returned RefreshDto carries the new base date for the next call. Both bounds are inclusive,
     * so a row stamped exactly at a window edge matches both the window ending there and the one
     * starting there. Returns null on failure.
     */
    public RefreshDto refreshChat(int metaId, Timestamp baseDate, MemberDto member) {
        QueryRunner runner = new QueryRunner();
        Connection conn = null;

        try {
            conn = dataSource.getConnection();

            // update member presence
            if (null != member) {
                updateMemberPresence(metaId, member, conn);
            }

            // Private messages are matched only by recipient_id, not by sender. A null member
            // gives 0, which restricts the queries to messages with a NULL recipient_id unless
            // some row has recipient_id 0.
            int recipientId = (null != member ? member.getId() : 0);
            // Read-only is set only after updateMemberPresence, because that call writes.
            conn.setReadOnly(true);
            conn.setAutoCommit(false);

            // refresh data to be returned
            List<MessageDto> messages = null;
            List<MemberDto> joinedMembers = null;
            List<MemberDto> leftMembers = null;

            // if no base date, start from most recent date
            if (null == baseDate) {
                baseDate = new Timestamp(new Date().getTime());

                // load the configured number of last messages, if any
                int showLastComments = facade.getConfig().getShowLastComments();

                if (showLastComments > 0) {
                    PreparedStatement messagesSt = null;
                    ResultSet rs = null;

                    try {
                        messagesSt = conn.prepareStatement(
                                "SELECT ms.id, ms.message, ms.created_dt, ms.recipient_id, m.id, m.member_nm" +
                        		" FROM chat_messages ms INNER JOIN chat_members m ON (m.id = ms.member_id)" +
                        		" WHERE ms.created_dt <= ?" +
                        		" AND m.meta_id = ?" +
                        		" AND (ms.recipient_id IS NULL OR ms.recipient_id = ?)" +
                                " ORDER BY ms.created_dt DESC");
                        // The descending order combined with setMaxRows keeps the newest N. With N
                        // = 10, the ten newest visible messages are returned, newest first.
                        messagesSt.setMaxRows(showLastComments);
                        messagesSt.setTimestamp(1, baseDate);
                        messagesSt.setInt(2, metaId);
                        messagesSt.setInt(3, recipientId);

                        rs = messagesSt.executeQuery();
                        messages = (List<MessageDto>)MESSAGE_HANDLER.handle(rs);
                    } finally {
                        DbUtils.closeQuietly(rs);
                        DbUtils.closeQuietly(messagesSt);
                    }
                } else {
                    messages = Collections.emptyList();
                }

                String membersQuery = "SELECT id, member_nm, user_id FROM chat_members " +
                    "WHERE left_dt IS NULL AND created_dt <= ? AND meta_id = ? ORDER BY created_dt";
                Object[] params = { baseDate, metaId };
                joinedMembers = (List<MemberDto>)runner.query(conn, membersQuery, params, MEMBER_HANDLER);
                // The admin flags are filled in on the joined list using the same connection.
                AdminService.setAdminStatus(joinedMembers, conn);

                leftMembers = Collections.emptyList();
            } else {
                // calculate base date to be persisted to result transfer object
                Timestamp nextBaseDate = new Timestamp(new Date().getTime());

                // load messages created lately
                String messagesQuery = "SELECT ms.id, ms.message, ms.created_dt, ms.recipient_id, m.id, m.member_nm " +
                    "FROM chat_messages ms " +
                    "INNER JOIN chat_members m ON (m.id = ms.member_id) " +
                    "WHERE ms.created_dt >= ? AND ms.created_dt <= ? AND m.meta_id = ? AND (ms.recipient_id IS NULL OR ms.recipient_id = ?) " +
                    "ORDER BY ms.created_dt DESC";
                Object[] messagesParams = { baseDate, nextBaseDate, metaId, recipientId };
                messages = (List<MessageDto>)runner.query(conn, messagesQuery, messagesParams, MESSAGE_HANDLER);

                // load members created meanwhile
                Object[] dateRangeParams = { baseDate, nextBaseDate, metaId };
                String joinedQuery = "SELECT id, member_nm, user_id FROM chat_members " +
                        "WHERE left_dt IS NULL AND created_dt >= ? AND created_dt <= ? AND meta_id = ? " +
                        "ORDER BY created_dt";
                joinedMembers = (List<MemberDto>)runner.query(conn, joinedQuery, dateRangeParams, MEMBER_HANDLER);
                AdminService.setAdminStatus(joinedMembers, conn);

                // load members left meanwhile
                String leftQuery = "SELECT id, member_nm, user_id FROM chat_members " +
                    "WHERE NOT left_dt IS NULL AND left_dt >= ? AND left_dt <= ? AND meta_id = ? " +
                    "ORDER BY left_dt";
                leftMembers = (List<MemberDto>)runner.query(conn, leftQuery, dateRangeParams, MEMBER_HANDLER);

                baseDate = nextBaseDate;
            }

            conn.commit();

            return new RefreshDto(messages, joinedMembers, leftMembers, baseDate);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
            return null;
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            // Read-only is cleared after auto-commit is restored, on every exit path.
            Utils.disableReadOnlyQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }

    /**
     * Expects the columns: message id, text, created_dt, recipient_id, sender member id, sender
     * name. getObject is used because getInt would return 0 for a NULL recipient_id, which would
     * hide whether the message is public.
     */
    static final ResultSetHandler MESSAGE_HANDLER = new ResultSetHandler() {
        public Object handle(ResultSet rs) throws SQLException {
            List<MessageDto> messages = new ArrayList<MessageDto>();

            while (rs.next()) {
                int messageId = rs.getInt(1);
                String message = rs.getString(2);
                Timestamp messageCreatedDt = rs.getTimestamp(3);
                boolean privateMessage = rs.getObject(4) != null;
                int memberId = rs.getInt(5);
                String memberName = rs.getString(6);

                MemberDto member = new MemberDto(memberId, memberName);
                MessageDto messageDto = new MessageDto(messageId, message, messageCreatedDt, privateMessage, member);
                messages.add(messageDto);
            }

            return messages;
        }
    };

    /**
     * Expects the columns id, member_nm, user_id, which every member query in refreshChat selects
     * in that order.
     */
    static final ResultSetHandler MEMBER_HANDLER = new ResultSetHandler() {
        public Object handle(ResultSet rs) throws SQLException {
            List<MemberDto> members = new ArrayList<MemberDto>();

            while (rs.next()) {
                int id = rs.getInt(1);
                String name = rs.getString(2);
                int userId = rs.getInt(3);
                members.add(new MemberDto(id, name, userId));
            }

            return members;
        }
    };

}
