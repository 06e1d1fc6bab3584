package com.velrerio.imcms.addon.newsletter;

import com.velrerio.db.DataSourceDatabase;
import com.velrerio.db.commands.SqlQueryCommand;
import com.velrerio.imcms.addon.newsletter.imcms.ImcmsNewsLetterRepository;
import com.velrerio.imcms.addon.newsletter.imcms.MailSendingException;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Role;
import com.velrerio.imcms.api.TextDocumentViewing;
import com.velrerio.imcms.api.User;
import com.velrerio.imcms.api.UserService;
import com.velrerio.util.MultipartHttpServletRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.UnhandledException;

import static com.velrerio.imcms.addon.newsletter.NewsLetterServlet.Parameter.*;

public class NewsLetterServlet extends HttpServlet {

    public enum Parameter {
        ID,
        OK,
        SEND_TO,
        SUBJECT,
        BODY,
        ATTACHMENT,
        NEW_ISSUE,
        SAVE,
        PREVIOUS,
        NEXT,
        TEST_ADDRESS,
        SEND_TEST,
        FROM_ADDRESS,
        CC_ADDRESSES,
        BCC_ADDRESSES,
        HEADER,
        FOOTER,
        INCLUDE_LOGIN_INFO,
        USE_ROLES_AS_SEND_LIST,
        ROLE_IDS,
        USE_REGISTERED_RECIPIENTS,
        ADDRESS_LIST_NAME,
        SHOW_ADDRESS_LIST,
        DELETE_ADDRESS_LIST,
        ADDRESS_LIST,
        USE_ADDRESS_LIST,
        SAVE_ADDRESS_LIST, RECIPIENT,
        SEND,
        ADD_ATTACHMENT,
        REMOVE_ATTACHMENTS,
        NEW_ADDRESS_LIST_NAME,
        ROLE_IDS_WITHOUT_PERMISSION,
        ROLE_IDS_WITH_PERMISSION,
        REMOVE_EDIT_ROLE,
        ADD_EDIT_ROLE, DELETE_ISSUE, BACK_URI;

        public String from( HttpServletRequest request ) {
            return request.getParameter( toString() );
        }

        public List<String> valuesFrom( HttpServletRequest request ) {
            String[] parameterValues = request.getParameterValues( toString() );
            return null == parameterValues
                   ? Collections.<String>emptyList()
                   : Arrays.asList( parameterValues );
        }

        public boolean isIn( HttpServletRequest request ) {
            return null != request.getParameter( toString() );
        }

    }

    public enum SendTo {
        ROLES, REGISTERED, CUSTOM
    }

    @Override
    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {

        String pathInfo = request.getPathInfo();

        if ( "/issue/list".equals(pathInfo)) {
            list( request, response );
        } else if ( "/issue/edit".equals(pathInfo) ) {
            edit( request, response, getIssue( request ) );
        } else if ( "/settings".equals(pathInfo) ) {
            settingsview( request, response, getNewsLetter( request ) );
        } else if ( "/permissions".equals(pathInfo) ) {
            permissionsview( request, response, getNewsLetter( request ) );
        } else {
            response.setContentType( "text/plain" );
            response.getWriter().write( pathInfo );
        }

    }

    protected void doPost( HttpServletRequest httpRequest, HttpServletResponse response )
            throws ServletException, IOException {

        MultipartHttpServletRequest request = new MultipartHttpServletRequest( httpRequest );
        NewsLetterRepository repository = getRepository( request );
        String pathInfo = request.getPathInfo();

        if ( "/issue/list".equals(pathInfo) ) {
            edit( request, response, getNewsLetter( request ).createIssue() );
        } else if ( "/issue/edit".equals(pathInfo) ) {
            postEdit( request, response );
        } else if ( "/issue/send".equals(pathInfo) ) {
            postSend( request, response, repository );
        } else if ( "/issue/sendprogress".equals(pathInfo) ) {
            postSendProgress( request, response );
        } else if ( "/settings".equals(pathInfo) ) {
            postSettings( request, response );
        } else if ( "/permissions".equals(pathInfo) ) {
            postPermissions( request, response );
        } else {
            response.setContentType( "text/plain" );
            response.getWriter().write( pathInfo );
        }

    }

    private void postSendProgress( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        Issue issue = getIssue( request );
        if ( !isAdmin( issue.getNewsLetter(), ContentManagementSystem.fromRequest( request ).getCurrentUser() ) ) {
            sendForbidden( request, response );
            return;
        }
        sendview( request, response, issue );
    }

    private void permissionsview( HttpServletRequest request, HttpServletResponse response, NewsLetter newsLetter ) throws IOException, ServletException {
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !currentUser.isSuperAdmin() ) {
            sendForbidden( request, response );
        } else {
            request.setAttribute( "newsLetter", newsLetter );
            request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/permissions.jsp" ).forward( request, response );
        }
    }

    private static void sendForbidden( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        response.sendRedirect(request.getContextPath() + "/login/");
    }

    public static boolean isAdmin( NewsLetter newsLetter, User currentUser ) {
        if ( currentUser.isSuperAdmin() ) return true;
        Collection<Role> editRoles = newsLetter.getEditRoles();
        for ( Role role : currentUser.getRoles() ) {
            if ( editRoles.contains( role ) ) {
                return true;
            }
        }
        return false;
    }

    private void postPermissions( MultipartHttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        NewsLetter newsLetter = getNewsLetter( request );
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !currentUser.isSuperAdmin() ) {
            sendForbidden( request, response );
            return;
        }

        String backUri = NewsLetterServlet.Parameter.BACK_URI.from( request );
        newsLetter.setBackUri( backUri );

        if ( NewsLetterServlet.Parameter.REMOVE_EDIT_ROLE.isIn( request ) ) {
            List<String> roleIdsWithPermission = NewsLetterServlet.Parameter.ROLE_IDS_WITH_PERMISSION.valuesFrom( request );
            for ( String roleIdWithPermission : roleIdsWithPermission ) {
                newsLetter.removeEditRole( roleIdWithPermission );
            }
        } else if ( NewsLetterServlet.Parameter.ADD_EDIT_ROLE.isIn( request ) ) {
            List<String> roleIdsWithoutPermission = NewsLetterServlet.Parameter.ROLE_IDS_WITHOUT_PERMISSION.valuesFrom( request );
            for ( String roleIdWithoutPermission : roleIdsWithoutPermission ) {
                newsLetter.addEditRole( roleIdWithoutPermission );
            }
        }
        newsLetter.save();
        permissionsview(request, response, newsLetter);
    }

    private void postSettings( MultipartHttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        NewsLetter newsLetter = getNewsLetter( request );
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !isAdmin( newsLetter, currentUser ) ) {
            sendForbidden( request, response );
            return;
        }

        newsLetter.setFromAddress( NewsLetterServlet.Parameter.FROM_ADDRESS.from( request ) );
        newsLetter.setCcAddresses( splitOnWhitespaceAndCommas( NewsLetterServlet.Parameter.CC_ADDRESSES.from( request ) ) );
        newsLetter.setBccAddresses( splitOnWhitespaceAndCommas( NewsLetterServlet.Parameter.BCC_ADDRESSES.from( request ) ) );
        newsLetter.setHeader( NewsLetterServlet.Parameter.HEADER.from( request ) );
        newsLetter.setFooter( NewsLetterServlet.Parameter.FOOTER.from( request ) );
        newsLetter.save();
        settingsview( request, response, newsLetter );
    }

    private void postEdit( MultipartHttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        Issue issue = getIssue( request );
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        NewsLetter newsLetter = issue.getNewsLetter();
        if ( !isAdmin( newsLetter, currentUser ) ) {
            sendForbidden( request, response );
            return;
        }
        if ( null != REMOVE_ATTACHMENTS.from( request ) ) {
            issue.clearAttachments();
        }
        updateIssueFromRequest( issue, request );
        issue.save();
        if ( null != PREVIOUS.from( request ) ) {
            redirectToList( request, response, newsLetter.getId() );
        } else if ( null != NEXT.from( request ) ) {
            sendview( request, response, issue );
        } else if ( null != DELETE_ISSUE.from( request ) ) {
            issue.delete();
            list( request, response, newsLetter );
        } else {
            edit( request, response, issue );
        }
    }

    private void postSend( MultipartHttpServletRequest request, HttpServletResponse response, NewsLetterRepository repository ) throws IOException, ServletException {
        Issue issue = getIssue( request );
        if ( null != PREVIOUS.from( request ) ) {
            edit( request, response, issue );
            return;
        }
        ContentManagementSystem cms = ContentManagementSystem.fromRequest( request );
        User currentUser = cms.getCurrentUser();
        NewsLetter newsLetter = issue.getNewsLetter();
        if ( !isAdmin( newsLetter, currentUser ) ) {
            sendForbidden( request, response );
            return;
        }
        SendTo sendTo = SendTo.valueOf( SEND_TO.from( request ) );

        SimpleSendPage sendPage = new SimpleSendPage( issue );
        sendPage.setSendTo( sendTo );
        sendPage.setIncludeLoginInfo( NewsLetterServlet.Parameter.INCLUDE_LOGIN_INFO.isIn( request ) );

        if ( null != SEND_TEST.from( request ) ) {
            String testAddress = TEST_ADDRESS.from( request );
            try {
                repository.send( issue, new SimpleRecipient( null, testAddress, sendPage.isIncludeLoginInfo() ? "test" : null, "test" ) );
            } catch ( MailSendingException e ) {
                throw new UnhandledException( e );
            }
            sendPage.setTestMailSent( true );
        } else if ( null != USE_ROLES_AS_SEND_LIST.from( request ) ) {
            List<String> roleIds = ROLE_IDS.valuesFrom( request );
            UserService userService = cms.getUserService();
            Set<Recipient> recipients = new TreeSet<Recipient>();
            int countOfRecipientsWithoutAddresses = 0;
            for ( String roleId : roleIds ) {
                Role role = userService.getRole( Integer.parseInt( roleId ) );
                if ( null == role ) {
                    continue;
                }
                List<User> usersWithRole = userService.getUsersWithRole( role );
                for ( User user : usersWithRole ) {
                    if ( !user.isActive() ) { // Filter out inactive users.
                        continue;
                    }
                    String emailAddress = user.getEmailAddress();
                    if ( StringUtils.isNotBlank( emailAddress ) ) {
                        recipients.add( new SimpleRecipient( user.getFirstName() + " " + user.getLastName(), emailAddress, user.getLoginName(), sendPage.isIncludeLoginInfo() ? getUserPassword( cms, user ) : null ) );
                    } else {
                        countOfRecipientsWithoutAddresses++;
                    }
                }
            }
            if (!roleIds.isEmpty()) {
                sendPage.setCountOfRecipientsWithoutAddresses( countOfRecipientsWithoutAddresses );
            }
            sendPage.setRecipients( recipients );
        } else if ( null != SHOW_ADDRESS_LIST.from( request ) ) {
            String recipientListName = ADDRESS_LIST_NAME.from( request );
            AddressList addressList = newsLetter.getRecipientLists().get( recipientListName );
            if ( null != addressList ) {
                sendPage.setCurrentAddressList( addressList );
            }
        } else if ( null != DELETE_ADDRESS_LIST.from( request ) ) {
            String recipientListName = ADDRESS_LIST_NAME.from( request );
            newsLetter.removeRecipientList( recipientListName );
            newsLetter.save();
        } else if ( null != SAVE_ADDRESS_LIST.from( request ) ) {
            String[] recipientAddresses = ADDRESS_LIST.from( request ).split( "\\s+" );
            String recipientListName = NEW_ADDRESS_LIST_NAME.from( request );
            if (StringUtils.isNotBlank(recipientListName)) {
                SimpleAddressList addressList = new SimpleAddressList( recipientListName, Arrays.asList( recipientAddresses ) );
                newsLetter.addRecipientList( addressList );
                newsLetter.save();
                sendPage.setCurrentAddressList( addressList );
            }
            List<Recipient> recipients = buildRecipients( recipientAddresses );
            sendPage.setRecipients( recipients );
        } else if ( null != USE_ADDRESS_LIST.from( request ) ) {
            String[] recipientAddresses = ADDRESS_LIST.from( request ).split( "\\s+" );
            List<Recipient> recipients = buildRecipients( recipientAddresses );
            String recipientListName = NEW_ADDRESS_LIST_NAME.from( request );
            sendPage.setRecipients( recipients );
            SimpleAddressList addressList = new SimpleAddressList( recipientListName, Arrays.asList( recipientAddresses ) );
            sendPage.setCurrentAddressList( addressList );
        } else if ( null != SEND.from( request ) ) {
            String[] addresses = request.getParameterValues( RECIPIENT.toString() );
            if ( null != addresses ) {
                issue.setSent();
                sendprogress( request, response, issue, addresses, repository );
                return;
            }
        }

        sendview( request, response, sendPage );
    }

    private String getUserPassword( ContentManagementSystem cms, User user ) {
        return (String)new DataSourceDatabase( cms.getDatabaseService().getDataSource() ).execute( new SqlQueryCommand( "SELECT login_password FROM users WHERE user_id = ?", new Object[] {user.getId()}, new ScalarHandler() ) );
    }

    private List<Recipient> buildRecipients( String[] recipientAddresses ) {
        List<Recipient> recipients = new ArrayList<Recipient>();
        for ( String recipientAddress : recipientAddresses ) {
            if ( StringUtils.isNotBlank( recipientAddress ) ) {
                recipients.add( new SimpleRecipient( "", recipientAddress, null, null ) );
            }
        }
        return recipients;
    }

    private List<String> splitOnWhitespaceAndCommas( String string ) {
        return Arrays.asList( StringUtils.split( string, " \t\n\u000B\f\r," ) );
    }

    private void sendview( HttpServletRequest request, HttpServletResponse response, SendPage sendPage ) throws IOException, ServletException {
        request.setAttribute( "sendPage", sendPage );
        Map<String, Recipient> recipients = new HashMap<String, Recipient>();
        for ( Recipient recipient : sendPage.getRecipients() ) {
            recipients.put(recipient.getEmailAddress(), recipient);
        }
        request.getSession().setAttribute( "recipients", recipients );
        request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/send.jsp" ).forward( request, response );
    }

    private void sendprogress( HttpServletRequest request, HttpServletResponse response, Issue issue, String[] addresses, NewsLetterRepository repository ) throws IOException, ServletException {
        request.setAttribute( "issue", issue );
        request.setAttribute( "addresses", Arrays.asList( addresses ) );
        request.setAttribute( "repository", repository );
        request.setAttribute( "recipients", request.getSession().getAttribute( "recipients" ) );
        request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/sendprogress.jsp" ).forward( request, response );
    }

    private void settingsview( HttpServletRequest request, HttpServletResponse response, NewsLetter newsLetter ) throws IOException, ServletException {
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !isAdmin( newsLetter, currentUser ) ) {
            sendForbidden( request, response );
        } else {
            request.setAttribute( "newsLetter", newsLetter );
            request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/settings.jsp" ).forward( request, response );
        }
    }

    private void updateIssueFromRequest( Issue issue, MultipartHttpServletRequest request ) {
        issue.setSubject( SUBJECT.from( request ) );
        MultipartHttpServletRequest.DataSourceFileItem parameterFileItem = request.getParameterFileItem(ATTACHMENT.toString());
        if ( 0L != parameterFileItem.getSize() ) {
            issue.addAttachment( parameterFileItem );
        }
    }

    private void sendview( HttpServletRequest request, HttpServletResponse response, Issue issue ) throws IOException, ServletException {
        sendview( request, response, new SimpleSendPage( issue ) );
    }

    public static String getPathToSettings( HttpServletRequest request, String newsLetterId ) {
        return request.getContextPath() + "/newsletter/settings?" + NewsLetterServlet.Parameter.ID + "=" + newsLetterId;
    }

    public static String getPathToPermissions( HttpServletRequest request, String newsLetterId ) {
        return request.getContextPath() + "/newsletter/permissions?" + NewsLetterServlet.Parameter.ID + "=" + newsLetterId;
    }

    public static void list( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
        NewsLetter newsLetter = getNewsLetter( request );
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !isAdmin( newsLetter, currentUser ) ) {
            sendForbidden( request, response );
        } else {
            list( request, response, newsLetter );
        }
    }

    private static Issue getIssue( HttpServletRequest request ) {
        NewsLetterRepository repository = getRepository( request );
        String id = ID.from( request );
        return repository.getIssue( id );
    }

    public static void edit( HttpServletRequest request, HttpServletResponse response, Issue issue ) throws IOException, ServletException {
        User currentUser = ContentManagementSystem.fromRequest( request ).getCurrentUser();
        if ( !isAdmin( issue.getNewsLetter(), currentUser ) ) {
            sendForbidden( request, response );
        } else {
            if ( isNotGet( request ) ) {
                response.sendRedirect( getPathToEditIssue( request, issue.getId() ) );
            } else {
                request.setAttribute( "issue", issue );
                request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/edit.jsp" ).forward( request, response );
            }
        }
    }

    public static String getPathToEditIssue( HttpServletRequest request, String issueId ) {
        return request.getContextPath() + "/newsletter/issue/edit" + "?" + NewsLetterServlet.Parameter.ID + "=" + issueId;
    }

    private static void list( HttpServletRequest request, HttpServletResponse response, NewsLetter newsLetter ) throws IOException, ServletException {
        if ( isNotGet( request ) ) {
            redirectToList( request, response, newsLetter.getId() );
        } else {
            request.setAttribute( "newsLetter", newsLetter );
            request.getRequestDispatcher( "/WEB-INF/jsp/newsletter/list.jsp" ).forward( request, response );
        }
    }

    public static void redirectToList( HttpServletRequest request, HttpServletResponse response, String newsLetterId ) throws IOException {
        response.sendRedirect( getPathToList( request, newsLetterId ) );
    }

    public static String getPathToList( HttpServletRequest request, String newsLetterId ) {
        return request.getContextPath() + "/newsletter/issue/list?" + NewsLetterServlet.Parameter.ID + "=" + newsLetterId;
    }

    private static boolean isNotGet( HttpServletRequest request ) {
        return !isGet( request );
    }

    private static boolean isGet( HttpServletRequest request ) {
        return "GET".equals( request.getMethod() );
    }

    private static NewsLetter getNewsLetter( HttpServletRequest request ) {
        NewsLetterRepository repository = getRepository( request );
        String id = request.getParameter( NewsLetterServlet.Parameter.ID.toString() );
        if ( null == id ) {
            TextDocumentViewing viewing = TextDocumentViewing.fromRequest( request );
            id = "" + viewing.getTextDocument().getId();
        }
        return repository.getNewsLetter( id );
    }

    public static ImcmsNewsLetterRepository getRepository( HttpServletRequest request ) {
        return new ImcmsNewsLetterRepository(request);
    }

    public class Error {
        private String description;

        public Error(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static interface SendPage {
        Issue getIssue();

        SendTo getSendTo();

        Collection<Recipient> getRecipients();

        AddressList getCurrentSendList();

        Integer getCountOfRecipientsWithoutAddresses();

        boolean isTestMailSent();

        boolean isIncludeLoginInfo();
    }

    private static class SimpleSendPage implements SendPage {

        private final Issue issue;
        private SendTo sendTo = SendTo.ROLES;
        private boolean includeLoginInfo;

        private Collection<Recipient> recipients = Collections.emptyList();
        private AddressList currentAddressList = new NullAddressList();
        private Integer countOfRecipientsWithoutAddresses;
        private boolean testMailSent;

        SimpleSendPage( Issue issue ) {
            this.issue = issue;
        }

        public Issue getIssue() {
            return issue;
        }

        public SendTo getSendTo() {
            return sendTo;
        }

        public Collection<Recipient> getRecipients() {
            return recipients;
        }

        public AddressList getCurrentSendList() {
            return currentAddressList;
        }

        public Integer getCountOfRecipientsWithoutAddresses() {
            return countOfRecipientsWithoutAddresses;
        }

        public boolean isTestMailSent() {
            return testMailSent;
        }

        public void setRecipients( Collection<Recipient> recipients ) {
            this.recipients = recipients;
        }

        public void setCurrentAddressList( AddressList currentAddressList ) {
            this.currentAddressList = currentAddressList;
        }

        public void setSendTo( SendTo sendTo ) {
            this.sendTo = sendTo;
        }

        public void setCountOfRecipientsWithoutAddresses( Integer countOfRecipientsWithoutAddresses ) {
            this.countOfRecipientsWithoutAddresses = countOfRecipientsWithoutAddresses;
        }

        public void setTestMailSent( boolean testMailSent ) {
            this.testMailSent = testMailSent;
        }

        public boolean isIncludeLoginInfo() {
            return includeLoginInfo;
        }

        public void setIncludeLoginInfo( boolean includeLoginInfo ) {
            this.includeLoginInfo = includeLoginInfo;
        }
    }

    private static class NullAddressList implements AddressList {

        public String getId() {
            return "";
        }

        public String getName() {
            return "";
        }

        public Collection<String> getAddresses() {
            return Collections.emptyList();
        }

    }

    private static class SimpleRecipient implements Recipient, Comparable {

        private final String emailAddress;
        private final String name;
        private final String login;
        private final String password;

        SimpleRecipient( String name, String emailAddress, String login, String password ) {
            this.emailAddress = emailAddress;
            this.name = name;
            this.login = login;
            this.password = password;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getName() {
            return name;
        }

        public String getLogin() {
            return login;
        }

        public String getPassword() {
            return password;
        }

        public int compareTo( Object o ) {
            SimpleRecipient other = (SimpleRecipient) o;
            return emailAddress.compareToIgnoreCase( other.getEmailAddress() );
        }
    }
}
