/*
 * Holds one form's configuration: button labels, mail addresses and texts, headings and messages
 * for the form, sent and error states, access and validation flags, copy-mail options, tab layout,
 * reminder and thank-you messages for email and SMS, and an out-of-sync notice. Each setting has a
 * numeric ID constant and a private field with a plain getter and setter. The class itself never
 * reads the ID constants, so pairing an ID with its field is left to the code that loads or saves
 * settings. Instances share no state. The only member with logic is the indexed tab-text accessor
 * pair, which guards the fixed 20-slot array.
 */
package com.velrerio.imcms.addon.imsurvey;

public class FormEngineSettings {

    /**
     * Every ID constant in the class is distinct, so the set can key a map or a table without
     * collisions. They are grouped by hundreds, for example the 1xx range here for button labels.
     */
    public static final int SETTINGS_ID_BUTTON_SEND = 101;
    public static final int SETTINGS_ID_BUTTON_RESET = 102;
    public static final int SETTINGS_ID_BUTTON_PREVIOUS = 103;
    public static final int SETTINGS_ID_BUTTON_NEXT = 104;

    /**
     * Address-related setting IDs sit in the 2xx range; 205 refers to a mail-from field and is
     * separate from the fixed sender address at 202.
     */
    public static final int SETTINGS_ID_MAIL_TO = 201;
    public static final int SETTINGS_ID_MAIL_FROM = 202;
    public static final int SETTINGS_ID_MAIL_CC = 203;
    public static final int SETTINGS_ID_MAIL_BCC = 204;
    public static final int SETTINGS_ID_MAIL_FROM_FIELD = 205;

    /**
     * The subject and the two body parts take consecutive IDs 301 to 303; the body is stored in
     * two separate fields rather than one string.
     */
    public static final int SETTINGS_ID_MAIL_SUBJECT = 301;
    public static final int SETTINGS_ID_MAIL_BODY_0 = 302;
    public static final int SETTINGS_ID_MAIL_BODY_1 = 303;

    public static final int SETTINGS_ID_MAIL_DONE = 401;
    public static final int SETTINGS_ID_MAIL_ERROR = 402;

    /**
     * Heading IDs step by ten for the form, sent and error states: 501, 511 and 521.
     */
    public static final int SETTINGS_ID_HEADING_FORM = 501;
    public static final int SETTINGS_ID_HEADING_SENT = 511;
    public static final int SETTINGS_ID_HEADING_ERROR = 521;

    /**
     * Each text ID is its heading ID plus one, for example 501 and 502 for the form, and 521 and
     * 522 for the error state.
     */
    public static final int SETTINGS_ID_TEXT_FORM = 502;
    public static final int SETTINGS_ID_TEXT_SENT = 512;
    public static final int SETTINGS_ID_TEXT_ERROR = 522;

    public static final int SETTINGS_ID_ROLE_IDS = 601;

    /**
     * The 7xx range mixes validation settings with the login and spam-check flags; the mixed-case
     * names here and below are kept as they stand.
     */
    public static final int SETTINGS_ID_VALIDATION_CODE = 701;
    public static final int SETTINGS_ID_VALIDATION_ON_SUBMIT = 702;
    public static final int SETTINGS_ID_REQUIRE_LOGIN = 703;
    public static final int SETTINGS_ID_spamCheckActive = 704;

    public static final int SETTINGS_ID_IMAGE_FOLDER = 801;

    public static final int SETTINGS_ID_LOGGING_ACTIVE = 851;

    public static final int SETTINGS_ID_SEND_COPY = 861;
    public static final int SETTINGS_ID_MAIL_SUBJECT_COPY = 862;
    public static final int SETTINGS_ID_MAIL_BODY_COPY = 863;
    public static final int SETTINGS_ID_SHOW_COPY = 864;
    public static final int SETTINGS_ID_CSS = 865;

    /**
     * Tab settings use 9xx below 950; the commercial, pre and post texts also fall in this range,
     * at 922 to 924.
     */
    public static final int SETTINGS_ID_TAB_COUNT = 901;
    public static final int SETTINGS_ID_tabChangeAllow = 902;
    public static final int SETTINGS_ID_tabEffect = 921;
    public static final int SETTINGS_ID_COMMERCIALTEXT = 922;
    public static final int SETTINGS_ID_PRETEXT = 923;
    public static final int SETTINGS_ID_POSTTEXT = 924;
    /**
     * One ID, 930, covers the tab texts even though the class stores up to twenty of them, so any
     * per-tab numbering must be handled by the caller.
     */
    public static final int SETTINGS_ID_tabText = 930;

    /**
     * Reminder and SMS gateway settings take 951 to 956, and the mobile stylesheet ID 957 sits in
     * the same run.
     */
    public static final int SETTINGS_ID_REMINDER_EMAILMESSAGE = 951;
    public static final int SETTINGS_ID_REMINDER_SMSMESSAGE = 952;
    public static final int SETTINGS_ID_REMINDER_EMAILSUBJECT = 953;
    public static final int SETTINGS_ID_SMS_ORIGINATOR_ADDRESS = 954;
    public static final int SETTINGS_ID_SMS_GATEWAY_LOGIN = 955;
    public static final int SETTINGS_ID_SMS_GATEWAY_PASSWORD = 956;
    public static final int SETTINGS_ID_MOBILE_CSS = 957;

    /**
     * Thank-you message IDs continue right after the reminder block, from 958 to 960.
     */
    public static final int SETTINGS_ID_THANKS_EMAILMESSAGE = 958;
    public static final int SETTINGS_ID_THANKS_SMSMESSAGE = 959;
    public static final int SETTINGS_ID_THANKS_EMAILSUBJECT = 960;
    
    /**
     * The out-of-sync subject and body take 961 and 962, the highest IDs in the class.
     */
    public static final int SETTINGS_ID_SCRIVE_OUT_OF_SYNC_SUBJECT = 961;
    public static final int SETTINGS_ID_SCRIVE_OUT_OF_SYNC_BODY = 962;

    /**
     * These fields have no initializer, so they start as null, and their getters return null until
     * a setter runs; the fields further down that start with "" never return null unless a caller
     * sets null.
     */
    private String button_send;
    private String button_reset;
    private String button_previous;
    private String button_next;
    private String mail_to;
    private String mail_from;
    private String mail_cc;
    private String mail_bcc;
    private String mail_from_field;
    private String mail_subject;
    private String mail_body_0;
    private String mail_body_1;
    private String mail_done;
    private String mail_error;
    private String heading_form;
    private String heading_sent;
    private String heading_error;
    private String text_form;
    private String text_sent;
    private String text_error;
    private String role_ids;
    private String css;
    private String mobile_css;
    /**
     * The spam-check and login flags start as false because Java gives boolean fields that
     * default.
     */
    private boolean spamCheckActive;
    private String validation_code;
    private String validation_on_submit;
    private boolean requireLogin;
    private String image_folder;
    /**
     * Logging is on by default, while both copy options below start off, so a new instance logs
     * but sends and shows no copy.
     */
    private boolean loggingActive = true;
    private boolean sendCopy = false;
    private boolean showCopy = false;
    private String mail_subject_copy;
    private String mail_body_copy;
    /**
     * The tab count starts at 0 and is not linked to the size of tabText, so a count above 20 can
     * be stored even though only slots 0 to 19 can hold text.
     */
    private int tab_count = 0;
    private boolean tabChangeAllow = true;
    /**
     * The tab text array is public and has a fixed size of 20, with every slot null at the start.
     * Writing to the array directly skips the index guard that getTabText and setTabText apply.
     */
    public String tabText[] = new String[20];
    /**
     * From here on, the String fields start as "" instead of null, so callers can read them
     * without a null check on a fresh instance.
     */
    private String tabEffect = "";

    private String commercial_text = "";
    private String pre_text = "";
    private String post_text = "";

    private String reminder_emailsubject = "";
    private String reminder_emailmessage = "";

    private String sms_originator_address = "";
    private String reminder_smsmessage = "";
    private String smsgateway_login = "";
    private String smsgateway_password = "";

    private String thanks_emailsubject = "";
    private String thanks_emailmessage = "";
    private String thanks_smsmessage = "";
    
    private String scriveOutOfSyncSubject = "";
    private String scriveOutOfSyncBody = "";

    /**
     * Like every accessor in the class except the tab-text pair, these only read or write the
     * field: there is no trimming or validation, and null is accepted.
     */
    public String getThanks_emailsubject() {
		return thanks_emailsubject;
	}

	public void setThanks_emailsubject(String thanks_emailsubject) {
		this.thanks_emailsubject = thanks_emailsubject;
	}

	public String getThanks_emailmessage() {
		return thanks_emailmessage;
	}

	public void setThanks_emailmessage(String thanks_emailmessage) {
		this.thanks_emailmessage = thanks_emailmessage;
	}

	public String getThanks_smsmessage() {
		return thanks_smsmessage;
	}

	public void setThanks_smsmessage(String thanks_smsmessage) {
		this.thanks_smsmessage = thanks_smsmessage;
	}

	public String getMobileCss() {
		return mobile_css;
	}

	public void setMobileCss(String mobile_css) {
		this.mobile_css = mobile_css;
	}

	/**
	 * The gateway login and password are stored as plain Strings, with "" as the default.
	 */
	public String getSmsgateway_login() {
        return smsgateway_login;
    }

    public void setSmsgateway_login(String smsgateway_login) {
        this.smsgateway_login = smsgateway_login;
    }

    public String getSmsgateway_password() {
        return smsgateway_password;
    }

    public void setSmsgateway_password(String smsgateway_password) {
        this.smsgateway_password = smsgateway_password;
    }

    public String getSms_originator_address() {
        return sms_originator_address;
    }

    public void setSms_originator_address(String sms_originator_address) {
        this.sms_originator_address = sms_originator_address;
    }

    public String getReminder_emailsubject() {
        return reminder_emailsubject;
    }

    public void setReminder_emailsubject(String reminder_emailsubject) {
        this.reminder_emailsubject = reminder_emailsubject;
    }

    public String getReminder_emailmessage() {
        return reminder_emailmessage;
    }

    public void setReminder_emailmessage(String reminder_emailmessage) {
        this.reminder_emailmessage = reminder_emailmessage;
    }

    public String getReminder_smsmessage() {
        return reminder_smsmessage;
    }

    public void setReminder_smsmessage(String reminder_smsmessage) {
        this.reminder_smsmessage = reminder_smsmessage;
    }

    public String getPre_text() {
        return pre_text;
    }

    public void setPre_text(String pre_text) {
        this.pre_text = pre_text;
    }

    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public String getButton_previous() {
        return button_previous;
    }

    public void setButton_previous(String button_previous) {
        this.button_previous = button_previous;
    }

    public String getButton_next() {
        return button_next;
    }

    public void setButton_next(String button_next) {
        this.button_next = button_next;
    }


    public String getCommercial_text() {
        return commercial_text;
    }

    public void setCommercial_text(String commercial_text) {
        this.commercial_text = commercial_text;
    }

    /**
     * The older settings use camel-case accessor names, while newer ones keep the underscore of
     * the field, as in getPre_text; callers must use each name exactly as written.
     */
    public String getButtonSend() {
        return button_send;
    }
    public void setButtonSend(String button_send) {
        this.button_send = button_send;
    }

    public String getButtonReset() {
        return button_reset;
    }
    public void setButtonReset(String button_reset) {
        this.button_reset = button_reset;
    }

    public String getMailTo() {
        return mail_to;
    }
    public void setMailTo(String mail_to) {
        this.mail_to = mail_to;
    }

    public String getMailFrom() {
        return mail_from;
    }
    public void setMailFrom(String mail_from) {
        this.mail_from = mail_from;
    }

    public String getMailCc() {
        return mail_cc;
    }
    public void setMailCc(String mail_cc) {
        this.mail_cc = mail_cc;
    }

    public String getMailBcc() {
        return mail_bcc;
    }
    public void setMailBcc(String mail_bcc) {
        this.mail_bcc = mail_bcc;
    }

    public String getMailFromField() {
        return mail_from_field;
    }
    public void setMailFromField(String mail_from_field) {
        this.mail_from_field = mail_from_field;
    }

    public String getMailSubject() {
        return mail_subject;
    }
    public void setMailSubject(String mail_subject) {
        this.mail_subject = mail_subject;
    }

    public String getMailBody0() {
        return mail_body_0;
    }
    public void setMailBody0(String mail_body_0) {
        this.mail_body_0 = mail_body_0;
    }

    public String getMailBody1() {
        return mail_body_1;
    }
    public void setMailBody1(String mail_body_1) {
        this.mail_body_1 = mail_body_1;
    }

    public String getMailDone() {
        return mail_done;
    }
    public void setMailDone(String mail_done) {
        this.mail_done = mail_done;
    }

    public String getMailError() {
        return mail_error;
    }
    public void setMailError(String mail_error) {
        this.mail_error = mail_error;
    }

    public String getHeadingForm() {
        return heading_form;
    }
    public void setHeadingForm(String heading_form) {
        this.heading_form = heading_form;
    }

    public String getHeadingSent() {
        return heading_sent;
    }
    public void setHeadingSent(String heading_sent) {
        this.heading_sent = heading_sent;
    }

    public String getHeadingError() {
        return heading_error;
    }
    public void setHeadingError(String heading_error) {
        this.heading_error = heading_error;
    }

    public String getTextForm() {
        return text_form;
    }
    public void setTextForm(String text_form) {
        this.text_form = text_form;
    }

    public String getTextSent() {
        return text_sent;
    }
    public void setTextSent(String text_sent) {
        this.text_sent = text_sent;
    }

    public String getTextError() {
        return text_error;
    }
    public void setTextError(String text_error) {
        this.text_error = text_error;
    }

    public String getRoleIds() {
        return role_ids;
    }
    public void setRoleIds(String role_ids) {
        this.role_ids = role_ids;
    }

    public String getValidationCode() {
        return validation_code;
    }
    public void setValidationCode(String validation_code) {
        this.validation_code = validation_code;
    }

    public String getCSS() {
        return css;
    }
    public void setCSS(String css) {
        this.css = css;
    }

    /**
     * The boolean accessors use a get prefix instead of is, so any tool that looks up properties
     * by name must expect getSpamCheckActive.
     */
    public boolean getSpamCheckActive() {
        return spamCheckActive;
    }
    public void setSpamCheckActive(boolean spamCheckActive) {
        this.spamCheckActive = spamCheckActive;
    }
    public String getValidationOnSubmit() {
        return validation_on_submit;
    }
    public void setValidationOnSubmit(String validation_on_submit) {
        this.validation_on_submit = validation_on_submit;
    }
    public boolean getRequireLogin() {
        return requireLogin;
    }
    public void setRequireLogin(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public void setImageFolder(String image_folder) {
        this.image_folder = image_folder;
    }
    public String getImageFolder() {
        return image_folder;
    }

    public boolean getLoggingActive() {
        return loggingActive;
    }
    public void setLoggingActive(boolean loggingActive) {
        this.loggingActive = loggingActive;
    }

    public boolean getSendCopy() {
        return sendCopy;
    }
    public void setSendCopy(boolean sendCopy) {
        this.sendCopy = sendCopy;
    }
    public boolean getShowCopy() {
        return showCopy;
    }
    public void setShowCopy(boolean showCopy) {
        this.showCopy = showCopy;
    }
    public String getMailSubjectCopy() {
        return mail_subject_copy;
    }
    public void setMailSubjectCopy(String mail_subject_copy) {
        this.mail_subject_copy = mail_subject_copy;
    }

    public String getMailBodyCopy() {
        return mail_body_copy;
    } 
    public void setMailBodyCopy(String mail_body_copy) {
        this.mail_body_copy = mail_body_copy;
    }

    /**
     * Any int is accepted, including negative values, because nothing here checks the count
     * against the array.
     */
    public void setTabCount(int tab_count) {
        this.tab_count = tab_count;
    }
    public int getTabCount() {
        return tab_count;
    }

    public boolean getTabChangeAllow() {
        return tabChangeAllow;
    }
    public void setTabChangeAllow(boolean tabChangeAllow) {
        this.tabChangeAllow = tabChangeAllow;
    }

    /**
     * Returns the slot when i is from 0 to 19. An index outside that range throws, and the catch
     * turns that into "": for example, getTabText(20) and getTabText(-1) both return "". A slot
     * that is in range but was never set still returns null, because the array starts filled with
     * null.
     */
    public String getTabText(int i) {
        try {
            return tabText[i];
        } catch(Exception ex) { }
        return "";
    }
    /**
     * Stores the text only when i is from 0 to 19. For any other index, the out-of-range exception
     * is caught and the call does nothing, so setTabText(25, "x") leaves the array as it was and
     * reports no error.
     */
    public void setTabText(int i, String tabText) {
        try {
            this.tabText[i] = tabText;
        } catch(Exception ex) { }
    }
    /**
     * The tab effect starts as "" and is kept as free text, with no check against a set of allowed
     * values.
     */
    public String getTabEffect() {
        return tabEffect;
    }
    public void setTabEffect(String tabEffect) {
        this.tabEffect = tabEffect;
    }

	/**
	 * The out-of-sync subject and body start as "" and are read back without any template
	 * processing in this class.
	 */
	public String getScriveOutOfSyncSubject() {
		return scriveOutOfSyncSubject;
	}

	public void setScriveOutOfSyncSubject(String scriveOutOfSyncSubject) {
		this.scriveOutOfSyncSubject = scriveOutOfSyncSubject;
	}

	public String getScriveOutOfSyncBody() {
		return scriveOutOfSyncBody;
	}

	public void setScriveOutOfSyncBody(String scriveOutOfSyncBody) {
		this.scriveOutOfSyncBody = scriveOutOfSyncBody;
	}
}
