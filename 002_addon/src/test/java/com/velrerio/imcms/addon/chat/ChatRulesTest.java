package com.velrerio.imcms.addon.chat;

import com.velrerio.imcms.addon.chat.dto.BlockDto;
import com.velrerio.imcms.addon.chat.dto.MemberDto;
import com.velrerio.imcms.addon.chat.dto.MessageDto;
import com.velrerio.imcms.addon.chat.service.log.BlockCSVEntry;
import com.velrerio.imcms.addon.chat.service.log.CSVEntry;
import com.velrerio.imcms.addon.chat.service.log.MessageCSVEntry;
import com.velrerio.imcms.addon.chat.service.log.StatusCSVEntry;
import com.velrerio.imcms.addon.chat.util.Config;
import com.velrerio.imcms.addon.chat.util.Utils;
import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import velrerio.server.Imcms;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

/** The rules the chat's jobs rest on, with the CMS stand-in started on a folder of its own. */
public class ChatRulesTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    private static final String PROPERTIES = "chat.access.roleIds = 2,,x, 3,5\nchat.showLastComments = ten\n"
            + "chat.block.usingIpAddress = yes\nchat.use.xForwardedFor = on\nchat.max.logSize = 100\n";

    @BeforeClass
    public static void start() throws Exception {
        FileUtils.writeStringToFile(new File(root.getRoot(), "WEB-INF/conf/server.properties"), "JdbcUrl = jdbc:h2:mem:chatrules", "UTF-8");
        writeProperties(PROPERTIES + "chat.logDirectory.path = logs\n");
        Imcms.start(root.getRoot());
    }

    private static void writeProperties(String text) throws Exception {
        FileUtils.writeStringToFile(new File(root.getRoot(), "WEB-INF/conf/chat.properties"), text, "UTF-8");
    }

    @Test
    public void configParsesLooseValuesAndNeedsALogDirectory() throws Exception {
        Config config = new Config();
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 5)), config.getChatAccessRoleIds());
        assertTrue(config.getChatAdminRoleIds().isEmpty());
        assertEquals(0, config.getShowLastComments());
        assertEquals(0, config.getKickSeconds());
        assertTrue(config.isBlockUsingIpAddress() && config.isUseXForwardedFor());
        assertEquals(100, config.getMaxLogSize());
        assertEquals(new File(root.getRoot(), "logs"), config.getLogDirectory());
        writeProperties(PROPERTIES);
        try {
            new Config();
            fail();
        } catch (RuntimeException expected) {
        } finally {
            writeProperties(PROPERTIES + "chat.logDirectory.path = logs\n");
        }
    }

    @Test
    public void onlyArchivedBlocksAndKicksThatRanOutAreExpired() {
        assertTrue(new BlockDto().isExpired());
        assertTrue(new BlockDto(BlockDto.BLOCK_TYPE_KICK, 0).isExpired());
        assertFalse(new BlockDto(BlockDto.BLOCK_TYPE_KICK, 5).isExpired());
        assertFalse(new BlockDto(BlockDto.BLOCK_TYPE_BAN, 0).isExpired());
    }

    @Test
    public void csvRowHasItsTypeFirstAndBlanksForTheOtherParts() {
        MemberDto member = new MemberDto(1, "Bo", 5);
        MessageDto message = new MessageDto(7, "hi, \"you\"", new Timestamp(0), false, member);
        String row = CSVEntry.toCSV(new CSVEntry[] {new MessageCSVEntry(message, null), new BlockCSVEntry(), new StatusCSVEntry()});
        assertTrue(row, row.matches("message,7,\"hi, \"\"you\"\"\",1970-01-01T\\d\\d:\\d\\d:00\\.000[+-]\\d\\d:\\d\\d,\"Bo\",5,{12}"));
        row = CSVEntry.toCSV(new CSVEntry[] {new MessageCSVEntry(), new BlockCSVEntry(), new StatusCSVEntry(true, member, null)});
        assertEquals("leave,,,,,,,,,,,,,,\"Bo\",5,,", row);
    }

    @Test
    public void utilsEscapeCountAndDiff() {
        assertEquals("\"\"", Utils.escapeCsv(null));
        assertEquals("\"a\"\"b\"", Utils.escapeCsv("a\"b"));
        assertEquals("?,?,?", Utils.repeatPlaceholder(3));
        assertEquals("", Utils.repeatPlaceholder(0));
        assertEquals(2, Utils.getDiffSeconds(1000, 3999));
        assertEquals(0, Utils.getDiffSeconds(5000, 1000));
    }

    @Test
    public void remoteIpIsTheLastForwardedAddressWhenItFits() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.0.0.9");
        assertEquals("10.0.0.9", Utils.getRemoteIpAddress(request));
        request.addHeader("X-Forwarded-For", "1.2.3.4, 5.6.7.8 ");
        assertEquals("5.6.7.8", Utils.getRemoteIpAddress(request));
        request = new MockHttpServletRequest();
        request.setRemoteAddr("10.0.0.9");
        request.addHeader("X-Forwarded-For", "1.2.3.4, 2001:db8:0:0:0:0:2:1");
        assertEquals("10.0.0.9", Utils.getRemoteIpAddress(request));
    }
}
