/*
 * Manages chat blocks (kicks, bans and archived rows) in chat_block and flags admin members. The
 * block and unblock methods each run in one transaction on a new connection; on failure they log
 * and roll back, and they always restore auto-commit and close the connection. Unblocking turns an
 * active row into an archived one, which getBlocked reports once and then deletes.
 */
package com.velrerio.imcms.addon.chat.service;

import com.velrerio.imcms.addon.chat.Constants;
import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.util.Config;
import com.velrerio.imcms.addon.chat.util.Utils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminService implements Serializable
{
    private final static Log log = LogFactory.getLog(ChatService.class);

    private static final long serialVersionUID = -8746428682148903982L;

    private DataSource dataSource;
    
    private Facade facade;
    
    public AdminService(DataSource dataSource, Facade facade)
    {
        this.dataSource = dataSource;
        this.facade = facade;
    }
    
    /**
     * Blocks a member with the given type at the current time and marks them as having left. The
     * block and leave log entries are written only after a successful commit. An unknown member
     * id, or any failure, leaves the tables unchanged and logs nothing.
     */
    public void blockMember(int metaId, int memberId, short blockType)
    {
        Timestamp blockDate = new Timestamp(new Date().getTime());
        QueryRunner runner = new QueryRunner();
        Connection conn = null;
        
        MemberDto blockedMember = null;
        
        try {
            conn = dataSource.getConnection();
            // With auto-commit off, the block row and the left_dt change are saved together or not
            // at all. The finally block turns auto-commit back on before the connection is closed.
            conn.setAutoCommit(false);

            // The lookup runs on the same connection, inside the transaction. A null result
            // returns before anything is written.
            blockedMember = ChatService.findMember(memberId, conn);
            
            if (blockedMember == null) {
                return;
            }
            
            int updateCount;
            {
                // A row of this type or an archived row is reused, with this type and date.
                Object[] params = new Object[] { blockDate, blockType, memberId, blockType, BlockDto.BLOCK_TYPE_ARCHIVED };
                String query = "UPDATE chat_block SET blocked_dt = ?, block_type = ? "
                    + "WHERE member_id = ? AND (block_type = ? OR block_type = ?)";
                updateCount = runner.update(conn, query, params);
            }

            // Zero updated rows means the member had neither a row of this type nor an archived
            // row, so a new row is inserted instead.
            if (updateCount == 0) {
                Object[] params = new Object[] { memberId, blockType, blockDate };
                String query = "INSERT INTO chat_block (member_id, block_type, blocked_dt) VALUES (?, ?, ?)";
                runner.update(conn, query, params);
            }
            
            Object[] params = new Object[] { blockDate, memberId };
            String query = "UPDATE chat_members SET left_dt = ? WHERE id = ?";
            runner.update(conn, query, params);
            
            conn.commit();
        } catch (Exception ex) {
            // The exception is logged and not rethrown. Returning here skips both log service
            // calls below.
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
            return;
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
        
        facade.getLogService().logBlock(metaId, blockType, blockDate, blockedMember);
        facade.getLogService().logLeave(metaId, blockedMember, blockDate);
    }
    
    /**
     * Lifts a member's block of the given type by turning that row into an archived row, in one
     * transaction. Errors are logged and swallowed.
     */
    public void unblockMember(int memberId, short blockType)
    {
        Connection conn = null;
        QueryRunner runner = new QueryRunner();
        
        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);

            // Any older archived row is deleted first, so afterwards the member's archived rows
            // are only the ones the update converts.
            Object[] params = new Object[] { memberId, BlockDto.BLOCK_TYPE_ARCHIVED };
            String query = "DELETE FROM chat_block WHERE member_id = ? AND block_type = ?";
            runner.update(conn, query, params);

            // If the member has no row of blockType, this changes nothing and the member is left
            // with no archived row.
            params = new Object[] {
                    BlockDto.BLOCK_TYPE_ARCHIVED, memberId, blockType };
            query = "UPDATE chat_block SET block_type = ? "
                + "WHERE member_id = ? AND block_type = ?";
            runner.update(conn, query, params);

            conn.commit();
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
            return;
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }
    
    /**
     * Batch form of unblockMember: the same delete-then-archive order, run as two statements in
     * one transaction.
     */
    public void unblockMembers(List<Integer> memberIds, short blockType)
    {
        // An empty list would produce an empty IN () clause, so the method returns before touching
        // the database.
        if (memberIds.isEmpty()) {
            return;
        }
        
        String memberIdsPlaceholders = Utils.repeatPlaceholder(memberIds.size());
        String deleteQuery = "DELETE FROM chat_block WHERE block_type = ? AND member_id IN (" 
            + memberIdsPlaceholders + ")";
        String updateQuery = "UPDATE chat_block SET block_type = ? "
            + "WHERE block_type = ? AND member_id IN (" + memberIdsPlaceholders + ")";
        
        Object[] memberIdParams = new Object[memberIds.size()];
        
        for (int i=0; i < memberIds.size(); ++i) {
            memberIdParams[i] = memberIds.get(i);
        }
        
        // Each parameter array follows its query's placeholder order. Delete gets [ARCHIVED,
        // ids...] and update gets [ARCHIVED as the new type, blockType as the old type, ids...].
        // For ids 7 and 9 and a kick, update gets [0, 1, 7, 9].
        Object[] deleteParams = new Object[] { BlockDto.BLOCK_TYPE_ARCHIVED };
        deleteParams = ArrayUtils.addAll(deleteParams, memberIdParams);
        Object[] updateParams = new Object[] { BlockDto.BLOCK_TYPE_ARCHIVED, blockType };
        updateParams = ArrayUtils.addAll(updateParams, memberIdParams);
        
        Connection conn = null;
        QueryRunner runner = new QueryRunner();
        
        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);

            runner.update(conn, deleteQuery, deleteParams);
            runner.update(conn, updateQuery, updateParams);

            conn.commit();
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
            Utils.rollbackQuietly(conn);
            return;
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }
    
    /**
     * Lists the members of this meta id who hold a block row of blockType, oldest block first,
     * mapped by ChatService.MEMBER_HANDLER. SQL errors come back as RuntimeException.
     */
    public List<MemberDto> getBlockedMembers(int metaId, short blockType)
    {
        try {
            QueryRunner runner = new QueryRunner(dataSource);
            
            String query = "SELECT m.id, m.member_nm, m.user_id FROM chat_block b "
                + "INNER JOIN chat_members m ON (m.id = b.member_id) "
                + "WHERE m.meta_id = ? AND b.block_type = ? "
                + "ORDER BY b.blocked_dt";
            
            Object[] params = new Object[] { metaId, blockType };
            return (List<MemberDto>) runner.query(query, params, ChatService.MEMBER_HANDLER);
        } catch (SQLException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns the highest-priority block matching the member or the IP address, or null when
     * nothing matches. Ban and archived rows always match; a kick matches only while it is younger
     * than the configured kick length.
     */
    public BlockDto getBlocked(MemberDto member, String ipAddress)
    {
        Config config = facade.getConfig();
        int maxKickSeconds = config.getKickSeconds();
        boolean useIpAddress = config.isBlockUsingIpAddress();

        if (member == null && ! useIpAddress) {
            // Block can be applied only by member id (that means having a non-null member object).
            return null;
        }

        Connection conn = null;
        QueryRunner runner = new QueryRunner();

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);

            // Kicks with a blocked_dt after now minus kickSeconds are still in force. With 300
            // seconds at 12:00:00 the bound is 11:55:00, so a kick from 11:58:00 matches and one
            // from 11:54:00 does not.
            Calendar currentDate = Calendar.getInstance();
            Calendar lowerBoundDate = (Calendar) currentDate.clone();
            lowerBoundDate.add(Calendar.SECOND, -maxKickSeconds);
            Timestamp lowerBoundTs = new Timestamp(lowerBoundDate.getTimeInMillis());
            
            StringBuilder builder = new StringBuilder("SELECT b.member_id, b.block_type, b.blocked_dt ");
            builder.append("FROM chat_block b ");

            // chat_members is joined only when the WHERE clause uses m.user_id or m.ip_address. A
            // guest checked without IP needs only b.member_id.
            if ((member != null && ! member.isGuest()) || useIpAddress) {
                builder.append("INNER JOIN chat_members m ON (m.id = b.member_id) ");
            }

            builder.append("WHERE (b.block_type = ? OR b.block_type = ? OR (b.block_type = ? AND b.blocked_dt > ?)) AND ");

            if (member != null) {
                builder.append("(b.member_id = ? ");

                if ( ! member.isGuest()) {
                    builder.append("OR m.user_id = ? ");
                }
                
                if (useIpAddress) {
                    builder.append("OR m.ip_address = ? ");
                }
                
                builder.append(") ");
            } else {
                // We can be sure that here useIpAddress is enabled.
                builder.append("m.ip_address = ? ");
            }
            
            // Sorting by type descending with setMaxRows(1) keeps a single row by priority: ban
            // (2), then kick (1), then archived (0).
            builder.append("ORDER BY b.block_type DESC");
            
            PreparedStatement st = null;
            ResultSet rs = null;
            
            BlockDto block = null;

            int blockedMemberId = -1;
            short blockType = -1;
            
            try {
                st = conn.prepareStatement(builder.toString());
                st.setMaxRows(1);
                st.setShort(1, BlockDto.BLOCK_TYPE_ARCHIVED);
                st.setShort(2, BlockDto.BLOCK_TYPE_BAN);
                st.setShort(3, BlockDto.BLOCK_TYPE_KICK);
                st.setTimestamp(4, lowerBoundTs);

                // Bind order must mirror the clause built above: member id, then user id for
                // non-guests, then the IP address whenever IP checking is on, in either branch.
                int baseIndex = 5;
                
                if (member != null) {
                    st.setInt(baseIndex++, member.getId());
                    
                    if ( ! member.isGuest()) {
                        st.setInt(baseIndex++, member.getUserId());
                    }
                }

                if (useIpAddress) {
                    st.setString(baseIndex++, ipAddress);
                }
                
                rs = st.executeQuery();

                if (rs.next()) {
                    blockedMemberId = rs.getInt(1);
                    blockType = rs.getShort(2);
                    Timestamp blockedDt = rs.getTimestamp(3);
                    
                    long leftSeconds = 0;

                    // A kick expires at blockedDt plus kickSeconds. A kick at 11:58:00 with 300
                    // seconds expires at 12:03:00, and the seconds left come from
                    // Utils.getDiffSeconds between now and that time. Bans and archived blocks
                    // keep 0.
                    if (blockType == BlockDto.BLOCK_TYPE_KICK) {
                        long kickExpireMs = blockedDt.getTime() + maxKickSeconds * Constants.MILLISECONDS_PER_SECOND;
                        leftSeconds = Utils.getDiffSeconds(currentDate.getTimeInMillis(), kickExpireMs);
                    }

                    block = new BlockDto(blockType, leftSeconds);
                }
            } finally {
                DbUtils.closeQuietly(rs);
                DbUtils.closeQuietly(st);
            }

            // An archived row is reported once and then deleted in the same transaction, so the
            // next check no longer finds it. Because blockType stays -1 when no row is found, no
            // delete runs in that case.
            if (blockType == BlockDto.BLOCK_TYPE_ARCHIVED) {
                Object[] params = new Object[] { blockedMemberId, blockType };
                String query = "DELETE FROM chat_block WHERE member_id = ? AND block_type = ?";
                runner.update(conn, query, params);
            }

            conn.commit();
            
            return block;
        } catch (Exception ex) {
            Utils.rollbackQuietly(conn);
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            Utils.enableAutoCommitQuietly(conn);
            DbUtils.closeQuietly(conn);
        }
    }
    
    /**
     * Marks each member whose site user holds any configured chat admin role, using one query on
     * the caller's connection, which the caller must close. Flags are only ever set to true.
     * Members whose user id is 0 or less are skipped.
     */
    static void setAdminStatus(List<MemberDto> members, Connection conn) throws SQLException
    {
        Set<Integer> adminRoleIds = Facade.getInstance().getConfig().getChatAdminRoleIds();
        
        if (adminRoleIds.isEmpty() || members.isEmpty()) {
            return;
        }
        
        List<MemberDto> siteUsers = new ArrayList<MemberDto>();
        
        for (MemberDto member : members) {
            if (member.getUserId() > 0) {
                siteUsers.add(member);
            }
        }
        
        if (siteUsers.isEmpty()) {
            return;
        }
        
        String query = "SELECT user_id FROM user_roles_crossref "
            + "WHERE user_id IN (" + Utils.repeatPlaceholder(siteUsers.size()) + ") "
            + "AND role_id IN (" + Utils.repeatPlaceholder(adminRoleIds.size()) + ") "
            + "GROUP BY user_id";
        
        PreparedStatement st = null;
        ResultSet rs = null;
        
        try {
            st = conn.prepareStatement(query);

            int baseIndex = 1;
            
            for (MemberDto member : siteUsers) {
                st.setInt(baseIndex++, member.getUserId());
            }
            
            for (Integer roleId : adminRoleIds) {
                st.setInt(baseIndex++, roleId);
            }
            
            rs = st.executeQuery();
            
            // GROUP BY returns each matching user once, and the inner loop flags every member who
            // shares that user id.
            while (rs.next()) {
                int userId = rs.getInt(1);
                
                for (MemberDto member : siteUsers) {
                    if (member.getUserId() == userId) {
                        member.setAdmin(true);
                    }
                }
            }
        } finally {
            DbUtils.closeQuietly(rs);
            DbUtils.closeQuietly(st);
        }
    }
}
