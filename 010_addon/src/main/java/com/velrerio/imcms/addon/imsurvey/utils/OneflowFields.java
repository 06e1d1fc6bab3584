/*
 * Shared constants for the survey addon's contract integration: SQL queries over the prefixed form
 * tables, column names, REST path fragments, JSON keys, regexes for user-bound field ids, and
 * error and publication texts. Path fragments are built to be concatenated, and queries take a
 * single positional parameter bound by the caller.
 */
package com.velrerio.imcms.addon.imsurvey.utils;

import com.velrerio.imcms.addon.imsurvey.FormEngine;

public class OneflowFields {

    /**
     * Returns the id of one 'oneflow_user' element on the given meta id. The left joins never drop
     * element rows, and only el.id is selected, so they do not change which elements qualify. With
     * no ORDER BY, the row picked when several elements qualify is not fixed.
     */
    public static final String QUERY_ELEMENT_ID_BY_META_ID = "SELECT el.id \n" +
            "FROM " + FormEngine.TABLE_PREFIX + "form_elements el \n" +
            "LEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements_options opt ON el.id = opt.el_id \n" +
            "LEFT JOIN " + FormEngine.TABLE_PREFIX + "element_scrive_fields el_fields ON el_fields.`element_id` = el.id \n" +
            "WHERE el.meta_id = ? AND el.el_type = 'oneflow_user' LIMIT 1";
    /**
     * One row per option of each 'oneflow_user' element, however many field rows the element has;
     * elements without options yield one row with null option columns.
     */
    public static final String QUERY_TEMPLATE_USERS = "SELECT DISTINCT opt.el_text, opt.el_id, opt.id \n" +
            "FROM " + FormEngine.TABLE_PREFIX + "form_elements el \n" +
            "LEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements_options opt ON el.id = opt.el_id \n" +
            "LEFT JOIN " + FormEngine.TABLE_PREFIX + "element_scrive_fields el_fields ON el_fields.`element_id` = el.id \n" +
            "WHERE el.meta_id = ? AND el.el_type = 'oneflow_user'";
    /**
     * Both queries bind one id: the first returns an element's field rows, and the second returns
     * the rows of one option.
     */
    public static final String QUERY_ELEMENT_TEMPLATE_FIELDS = "SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_scrive_fields WHERE element_id = ?";
    public static final String QUERY_ELEMENT_OPTIONS_TEMPLATE_FIELDS = "SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields WHERE option_id = ?";

    public static final String SQL_TEMPLATE_ID = "template_id";
    public static final String SQL_FIELD_NAME = "field_name";
    public static final String SQL_EL_TEXT = "el_text";
    public static final String SQL_ID = "id";
    /**
     * Fragments join with ids between them: API_CONTRACTS_URL + 42 +
     * API_CONTRACTS_PUBLISH_ENDPOINT gives "/contracts/42/publish", and API_CONTRACTS_URL +
     * API_CONTRACTS_CREATE_ENDPOINT gives "/contracts/create".
     */
    public static final String API_CONTRACTS_URL = "/contracts/";
    public static final String API_CONTRACTS_CREATE_ENDPOINT = "create";
    public static final String API_CONTRACTS_PUBLISH_ENDPOINT = "/publish";
    public static final String API_CONTRACTS_PARTICIPANTS_ENDPOINT = "/participants/";
    public static final String API_CONTRACTS_ACCESS_LINK_ENDPOINT = "/access_link";
    public static final String API_TEMPLATE_TYPES_URL = "/template_types/";
    public static final String API_DATA_FIELDS = "data_fields";
    public static final String API_TEMPLATES_URL = "/templates/";
    public static final String API_HELPERS_URL = "/helpers";
    /**
     * Ends in "=" so a type id can be appended: API_HELPERS_URL + this + 7 gives
     * "/helpers/contract_create_data?template_type_id=7".
     */
    public static final String API_CREATE_CONTRACT_HELPER_ENDPOINT = "/contract_create_data?template_type_id=";
    public static final String API_DATA_SET_URL = "/api/data_field_sets/";

    public static final String JSON_ID = "id";
    public static final String JSON_TEMPLATE_ID = "template_id";
    public static final String JSON_TEMPLATES = "templates";
    public static final String JSON_WORKSPACE_ID = "workspace_id";
    public static final String JSON_MY_PARTY = "my_party";
    public static final String JSON_PARTICIPANTS = "participants";
    public static final String JSON_SIGNATORY = "signatory";
    public static final String JSON_ORGANIZER = "organizer";
    public static final String JSON_PERMISSIONS = "_permissions";
    public static final String JSON_CONTRACT_UPDATE = "contract:update";
    public static final String JSON_TEMPLATE_TYPE = "template_type";
    public static final String JSON_ACCESS_LINK = "access_link";
    public static final String JSON_PARTIES = "parties";
    public static final String JSON_CUSTOM_ID = "custom_id";
    public static final String JSON_VALUE = "value";
    public static final String JSON_DATA = "data";
    public static final String JSON_SUBJECT = "subject";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_AVAILABLE_OPTIONS = "available_options";
    public static final String JSON_DELIVERY_CHANNELS = "delivery_channels";
    public static final String JSON_SIGN_METHODS = "sign_methods";
    public static final String JSON_NAME = "name";
    public static final String JSON_DATA_FIELDS = "data_fields";
    public static final String JSON_TYPE = "type";
    public static final String JSON_TYPE_COMPANY = "company";
    public static final String JSON_FORM = "form";
    public static final String JSON_IDENTIFICATION_NUMBER = "identification_number";
    public static final String JSON_COUNTRY_CODE = "country_code";

    public static final String PROPERTY_IM_SURVEY_ID = "imSurveyId";

    /**
     * -1 can never match REGEX_TEMPLATE_ID, which admits only unsigned digits, so it cannot
     * collide with a parsed id.
     */
    public static final int DEFAULT_INT_VALUE = -1;

    public static final String REGEX_TEMPLATE_ID = "[0-9]+";
    /**
     * Applied with String.matches, so the whole id must fit: "user_12_email" passes, while
     * "user_x_email" and "user_12" fail.
     */
    public static final String REGEX_USER_FIELD = "user_[0-9]+_.+";
    /**
     * Run with find on "user_12_email", group 1 captures "12" and group 2 captures "email".
     */
    public static final String REGEX_USER_DATA_BY_GROUPS = "_([0-9]+)_(.+)";
    public static final String REGEX_USER_DIVIDER = "user_";

    /**
     * The first and third messages end in ": " so the offending value can be appended.
     */
    public static final String ERROR_WRONG_TEMPLATE_ID = "Oneflow template id is either missing or invalid: ";
    public static final String ERROR_TEMPLATE_CHANGED = "Error template has changed! Can't create document.";
    public static final String ERROR_OBTAIN_DELIVERY_METHOD = "Can't obtain delivery method for agreement: ";

    public static final String PUBLICATION_SUBJECT = "Acme - Avtal att signera";
    /**
     * The body uses <br /> tags and HTML character entities, so it displays correctly only where
     * HTML is rendered.
     */
    public static final String PUBLICATION_MESSAGE = "Hej! <br /><br />Roligt att du vill teckna avtal med oss.<br />V&auml;nligen l&auml;s igenom och signera ditt avtal.<br /><br />Om du inte &auml;r juridisk part i detta avtal s&aring; beh&ouml;ver du inte g&ouml;ra n&aring;got mer just nu.";
}
