/*
 * Drives the chat handlers over HTTP against the shared web application. Each test that joins uses
 * a page id of its own (2001 to 2007), so members, blocks and messages of one test never meet
 * another's. call posts form fields to /servlet/<handler> and parses the JSON reply. user logs a
 * browser in with the name as password, and a new Browser is a guest. Some tests age rows directly
 * in the application's database, then run a cleanup job in the test thread instead of waiting for
 * its schedule.
 */
package com.velrerio.imcms.addon.chat;

import com.velrerio.imcms.addon.WebAppServer;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.service.Facade;
import com.velrerio.imcms.addon.chat.service.log.LogService;
import com.velrerio.imcms.addon.chat.util.CleanMessagesRunnable;
import com.velrerio.imcms.addon.chat.util.InactiveMemberRunnable;
import com.velrerio.imcms.addon.chat.util.StatusCode;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import velrerio.server.Imcms;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.List;

import static org.junit.Assert.*;

/** The chat's handlers and jobs in the running web application; each test has a page of its own. */
public class ChatTest {

    /**
     * The reply body is parsed as JSON and cast to an object, so a reply that is not a JSON object
     * fails here.
     */
    private static JSONObject call(WebAppServer.Browser browser, String handler, String... params) throws Exception {
        return (JSONObject) JSONValue.parse(browser.post("/servlet/" + handler, params).body);
    }

    private static void assertStatus(StatusCode code, JSONObject json) {
        // json-simple parses JSON integers as Long, which is why the expected code is widened to
        // long. The whole reply is the failure message.
        assertEquals(json.toString(), (long) code.getCode(), json.get("statusCode"));
    }

    private static WebAppServer.Browser user(String name) throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        // The seed users' passwords equal their names. The login result is not checked, so a
        // failed login leaves a guest browser.
        browser.login(name, name);
        return browser;
    }

    /**
     * Returns the new member's id as text for later memberId or recipientId fields. A failed join
     * stops the test at the assertion.
     */
    private static String join(WebAppServer.Browser browser, String page, String nickname) throws Exception {
        JSONObject json = call(browser, "ChatJoinHandler", "metaId", page, "nickname", nickname);
        assertStatus(StatusCode.SUCCESS, json);
        return ((JSONObject) json.get("member")).get("id").toString();
    }

    private static void sql(String sql, Object... params) throws Exception {
        // Runs against the data source the web application itself uses, so the handlers and jobs
        // see the change at once.
        new QueryRunner(Imcms.getApiDataSource()).update(sql, params);
    }

    private static Timestamp ago(int seconds) {
        // 1000L keeps the product in long arithmetic.
        return new Timestamp(System.currentTimeMillis() - seconds * 1000L);
    }

    /** The lines of a log file once the logger thread has written that many, within 10 s. */
    private static List<String> waitForLines(File log, int count) throws Exception {
        // At most 100 tries, 100 ms apart, which makes the 10 s. The last read is returned even
        // when the count was never reached, so the caller's assertions show the lines actually
        // written.
        for (int i = 0; i < 100 && !(log.exists() && FileUtils.readLines(log, "UTF-8").size() == count); i++) {
            Thread.sleep(100);
        }
        return FileUtils.readLines(log, "UTF-8");
    }

    @Test
    public void joinNamesUsersAndChecksNicknames() throws Exception {
        // Without a nickname, a logged-in user joins under the name of the account, and mona joins
        // as an admin.
        JSONObject mona = call(user("mona"), "ChatJoinHandler", "metaId", "2001");
        assertEquals("Mona Moderator", ((JSONObject) mona.get("member")).get("name"));
        assertEquals(true, ((JSONObject) mona.get("member")).get("admin"));
        join(new WebAppServer.Browser(), "2001", " Pia   Ek ");
        WebAppServer.Browser guest = new WebAppServer.Browser();
        for (String taken : new String[] {"pia ek", "Anna Andersson", "EDITOR"}) {
            // " Pia   Ek " blocks "pia ek", so taken nicknames are compared ignoring case and runs
            // of spaces. The names of users who have not joined also count as taken.
            assertStatus(StatusCode.NICKNAME_IN_USE, call(guest, "ChatJoinHandler", "metaId", "2001", "nickname", taken));
        }
        assertStatus(StatusCode.NICKNAME_ERROR, call(guest, "ChatJoinHandler", "metaId", "2001", "nickname", " "));
        // A blank nickname and one of 129 characters are both rejected.
        assertStatus(StatusCode.NICKNAME_ERROR, call(guest, "ChatJoinHandler", "metaId", "2001", "nickname", StringUtils.repeat("x", 129)));
        assertStatus(StatusCode.META_ID_ERROR, call(guest, "ChatJoinHandler", "metaId", "x", "nickname", "Pia"));
        // nils is logged in but has no access to page 2001.
        assertStatus(StatusCode.NO_ACCESS, call(user("nils"), "ChatJoinHandler", "metaId", "2001"));
    }

    @Test
    public void messagesAndMembersReachTheirReaders() throws Exception {
        WebAppServer.Browser anna = user("anna"), ulf = new WebAppServer.Browser(), vera = new WebAppServer.Browser();
        String annaId = join(anna, "2002", "");
        join(ulf, "2002", "Ulf");
        // A refresh without baseDate returns nextBaseDate. Passing that back later returns only
        // what happened after it.
        Object base = call(anna, "ChatRefreshHandler", "metaId", "2002").get("nextBaseDate");
        assertStatus(StatusCode.SUCCESS, call(ulf, "ChatSendHandler", "metaId", "2002", "message", "hello"));
        // recipientId makes the message private to anna. Vera's first refresh below shows it is
        // hidden from others.
        assertStatus(StatusCode.SUCCESS, call(ulf, "ChatSendHandler", "metaId", "2002", "message", "psst", "recipientId", annaId));
        assertStatus(StatusCode.MESSAGE_ERROR, call(ulf, "ChatSendHandler", "metaId", "2002", "message", "  "));
        assertStatus(StatusCode.MESSAGE_ERROR, call(ulf, "ChatSendHandler", "metaId", "2002", "message", StringUtils.repeat("x", 501)));
        // Sending before joining the page is refused.
        assertStatus(StatusCode.NOT_JOINED, call(vera, "ChatSendHandler", "metaId", "2002", "message", "hi"));
        join(vera, "2002", "Vera");
        JSONObject since = call(anna, "ChatRefreshHandler", "metaId", "2002", "baseDate", base.toString());
        String text = since.toJSONString();
        assertTrue(text, text.contains("\"hello\"") && text.contains("\"psst\",\"privateMessage\":true"));
        // Only Vera joined after base, since Anna and Ulf joined before it.
        assertEquals(1, ((List<?>) since.get("joinedMembers")).size());
        String first = call(vera, "ChatRefreshHandler", "metaId", "2002").toJSONString();
        // A first refresh gives the page's public messages and its current members, including Anna
        // under her account name.
        assertTrue(first, first.contains("hello") && !first.contains("psst") && first.contains("Anna Andersson") && first.contains("Ulf"));
        // The base moves on, so the next refresh reports just Ulf's leaving.
        base = since.get("nextBaseDate");
        assertStatus(StatusCode.SUCCESS, call(ulf, "ChatLeaveHandler", "metaId", "2002"));
        String left = call(anna, "ChatRefreshHandler", "metaId", "2002", "baseDate", base.toString()).get("leftMembers").toString();
        assertTrue(left, left.contains("Ulf"));
    }

    @Test
    public void adminsKickBanAndUnban() throws Exception {
        WebAppServer.Browser mona = user("mona"), gus = new WebAppServer.Browser(), hal = new WebAppServer.Browser(), ida = new WebAppServer.Browser();
        join(mona, "2003", "");
        String gusId = join(gus, "2003", "Gus"), halId = join(hal, "2003", "Hal"), idaId = join(ida, "2003", "Ida");
        WebAppServer.Browser bo = user("bo");
        join(bo, "2003", "");
        // bo is logged in but not an admin of the page, so he may not block.
        assertStatus(StatusCode.NOT_ADMIN, call(bo, "ChatBlockHandler", "metaId", "2003", "memberId", gusId, "blockType", "1"));
        assertStatus(StatusCode.SUCCESS, call(mona, "ChatBlockHandler", "metaId", "2003", "memberId", gusId, "blockType", "1"));
        JSONObject kicked = call(gus, "ChatRefreshHandler", "metaId", "2003");
        assertStatus(StatusCode.BLOCKED, kicked);
        long secondsLeft = (Long) ((JSONObject) kicked.get("block")).get("secondsLeft");
        // Block type 1 gives a timed block of about 300 seconds. The lower bound leaves 10 s for
        // the calls in between.
        assertTrue(kicked.toString(), secondsLeft > 290 && secondsLeft <= 300);
        assertStatus(StatusCode.SUCCESS, call(mona, "ChatBlockHandler", "metaId", "2003", "memberId", halId, "blockType", "2"));
        // Block type 2 reports secondsLeft 0 and keeps the member out of a new join. It also lists
        // the member in ChatBannedHandler until an unban.
        assertEquals("{\"blockType\":2,\"secondsLeft\":0}", call(hal, "ChatJoinHandler", "metaId", "2003", "nickname", "Hal").get("block").toString());
        assertTrue(call(mona, "ChatBannedHandler", "metaId", "2003").toString().contains("\"id\":" + halId));
        assertStatus(StatusCode.SUCCESS, call(mona, "ChatUnbanHandler", "metaId", "2003", "memberId", halId));
        // After the unban Hal can join again and gets a new member id, which the later blocks use.
        halId = join(hal, "2003", "Hal");
        call(mona, "ChatBlockHandler", "metaId", "2003", "memberId", halId, "blockType", "2");
        call(mona, "ChatBlockHandler", "metaId", "2003", "memberId", idaId, "blockType", "2");
        assertEquals(2, ((List<?>) call(mona, "ChatBannedHandler", "metaId", "2003").get("banned")).size());
        // memberIds may be repeated to unban several members in one call.
        assertStatus(StatusCode.SUCCESS, call(mona, "ChatUnbanHandler", "metaId", "2003", "memberIds", halId, "memberIds", idaId));
        assertEquals("[]", call(mona, "ChatBannedHandler", "metaId", "2003").get("banned").toString());
        // A member unbanned in the batch can be banned again, and the list then holds just Ida.
        call(mona, "ChatBlockHandler", "metaId", "2003", "memberId", idaId, "blockType", "2");
        assertEquals(1, ((List<?>) call(mona, "ChatBannedHandler", "metaId", "2003").get("banned")).size());
    }

    @Test
    public void silentMembersAreMarkedLeft() throws Exception {
        WebAppServer.Browser ivo = new WebAppServer.Browser(), reader = new WebAppServer.Browser();
        String ivoId = join(ivo, "2004", "Ivo");
        // The reader never joins, yet may refresh and read the page.
        Object base = call(reader, "ChatRefreshHandler", "metaId", "2004").get("nextBaseDate");
        // Moves Ivo's last activity 21 seconds back, which the job below treats as silent. The job
        // runs here in the test thread.
        sql("UPDATE chat_members SET updated_dt = ? WHERE id = ?", ago(21), Integer.valueOf(ivoId));
        new InactiveMemberRunnable().run();
        JSONObject since = call(reader, "ChatRefreshHandler", "metaId", "2004", "baseDate", base.toString());
        assertTrue(since.toString(), since.get("leftMembers").toString().contains("Ivo"));
        // Ivo's own refresh brings him back, so the reader sees him as joined again after the
        // previous base.
        call(ivo, "ChatRefreshHandler", "metaId", "2004");
        String back = call(reader, "ChatRefreshHandler", "metaId", "2004", "baseDate", since.get("nextBaseDate").toString()).get("joinedMembers").toString();
        assertTrue(back, back.contains("Ivo"));
    }

    @Test
    public void oldMessagesAreDeleted() throws Exception {
        WebAppServer.Browser jan = new WebAppServer.Browser();
        join(jan, "2005", "Jan");
        // The send reply carries the stored message with its id, used to age just this row.
        Object oldId = ((JSONObject) call(jan, "ChatSendHandler", "metaId", "2005", "message", "old one").get("message")).get("id");
        call(jan, "ChatSendHandler", "metaId", "2005", "message", "new one");
        // 30 minutes and one second old: the cleanup job deletes this message and keeps the fresh
        // one.
        sql("UPDATE chat_messages SET created_dt = ? WHERE id = ?", ago(30 * 60 + 1), oldId);
        new CleanMessagesRunnable().run();
        String messages = call(jan, "ChatRefreshHandler", "metaId", "2005").get("messages").toString();
        assertTrue(messages, messages.contains("new one") && !messages.contains("old one"));
    }

    @Test
    public void pageLogIsWrittenAtTwentyRows() throws Exception {
        WebAppServer.Browser kim = new WebAppServer.Browser();
        kim.get("/chat.jsp");
        // The log of page 2006 is "<metaId>_chat_log.csv" in the configured log directory. The
        // file from an earlier run is deleted so the line count starts from nothing.
        File log = new File(Facade.getInstance().getConfig().getLogDirectory(), "2006_chat_log.csv");
        log.delete();
        join(kim, "2006", "Kim");
        // The join plus 19 messages make 20 rows. With the header line that is the 21 lines
        // awaited below.
        for (int i = 1; i < 20; i++) {
            call(kim, "ChatSendHandler", "metaId", "2006", "message", "m" + i);
        }
        List<String> lines = waitForLines(log, 21);
        assertTrue(lines.get(0).startsWith("log_type,message_id,") && lines.get(1).startsWith("join,") && lines.get(20).contains("\"m19\""));
    }

    @Test
    public void logIsWrittenOnStopAndRotatedAtItsSize() throws Exception {
        new WebAppServer.Browser().get("/chat.jsp");
        Facade facade = Facade.getInstance();
        File log = new File(facade.getConfig().getLogDirectory(), "2007_chat_log.csv");
        log.getParentFile().mkdirs();
        // A file of exactly the maximum size, so the next write has to rotate it away first.
        RandomAccessFile full = new RandomAccessFile(log, "rw");
        full.setLength(facade.getConfig().getMaxLogSize());
        full.close();
        // A LogService of the test's own, not the facade's. stop writes the single buffered join
        // row even though far fewer than twenty rows have been logged.
        LogService logService = new LogService(facade);
        logService.start();
        logService.logJoin(2007, new MemberDto(1, "Ola", 0), new Timestamp(0));
        logService.stop();
        List<String> lines = waitForLines(log, 2);
        // Rotation leaves exactly one file named "2007_chat_log_..." at the full size, and the
        // fresh file holds the header and the join.
        File[] rotated = log.getParentFile().listFiles((dir, name) -> name.startsWith("2007_chat_log_"));
        assertEquals(1, rotated.length);
        assertEquals(facade.getConfig().getMaxLogSize(), rotated[0].length());
        assertTrue(lines.get(1), lines.get(1).startsWith("join,") && lines.get(1).contains("\"Ola\""));
        // Removed so that the next run again finds no rotated file.
        rotated[0].delete();
        log.delete();
    }

    @Test
    public void pagesAskWhetherTheUserMayChat() throws Exception {
        // chat.jsp prints whether the current user may chat: a guest may, the logged-in nils may
        // not.
        assertEquals("canAccessChat: true", new WebAppServer.Browser().get("/chat.jsp").body.trim());
        assertEquals("canAccessChat: false", user("nils").get("/chat.jsp").body.trim());
    }
}
