/*
 * Static helpers for a survey add-on that copy, export and import a whole form definition: its
 * settings, elements, element options, validation rules, conditional-display conditions with their
 * option values, and per-template field mappings for elements and options. The copy and import
 * routines first delete the target document's settings and elements. They then reinsert every
 * element and record each newly generated key in maps from old id to new id. Conditions, condition
 * values and field mappings are inserted only after all elements and options exist, because each
 * one is rewritten through those maps. Besides that, the code has role, category and template
 * lookups by fixed names, parsing of template field parameters from requests, an append-only log
 * file, mail sending with change notifications, and small URL and properties helpers.
 */
package com.velrerio.imcms.addon.imsurvey;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrerio.imcms.addon.db.DBUtil;
import com.velrerio.imcms.addon.imsurvey.oneflow.DeliveryChannel;
import com.velrerio.imcms.addon.imsurvey.oneflow.SignMethod;
import com.velrerio.imcms.addon.imsurvey.utils.API;
import com.velrerio.imcms.api.Category;
import com.velrerio.imcms.api.CategoryType;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.DatabaseService;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.Mail;
import com.velrerio.imcms.api.MailService;
import com.velrerio.imcms.api.Role;
import com.velrerio.imcms.api.Template;
import com.velrerio.imcms.api.TemplateService;
import com.velrerio.imcms.api.TextDocument;
import com.velrerio.imcms.api.User;
import com.velrerio.imcms.api.UserService;
import com.velrerio.util.MultipartHttpServletRequest;

import velrerio.server.Imcms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataSource;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance state: every member is static and each method gets its services from the
 * request or from its arguments. The SQL constants below are shared by the copy, export and import
 * routines, so a change to a column list affects all three.
 */
public class Utils {
    /**
     * Fixed names passed to DocumentService.getCategoryType by the category lookups further down.
     */
    public static final String ACCOUNT_CATEGORY_TYPE_NAME = "imSurvey_AccountCategories";
    public static final String CLIENT_CATEGORY_TYPE_NAME = "client";
    public static final String SERVICE_CATEGORY_TYPE_NAME = "service";
    /**
     * Template name resolved by getSurveyTemplate. The admin template name on the next line is
     * resolved by getSurveyAdminTemplate.
     */
    public static final String SURVEY_TEMPLATE_NAME = "imsurvey_surveypage_babs";
    public static final String SURVEY_ADMIN_TEMPLATE_NAME = "service_imsurvey";
    /**
     * Used both as the category name inside the service category type and as the alias of the
     * admin text document, so renaming it affects both lookups.
     */
    public static final String SURVEY_ADMIN_PAGE_ALIAS = "imsurvey";
    /**
     * Serves as both the category type name and the category name inside that type in
     * getFormCategory.
     */
    public static final String FORM_CATEGORY_NAME = "imSurvey_surveypage";
    public static final String IMSURVEY_ROLE_NAME = "imsurvey";
    
    /**
     * The 20 placeholders follow the column list in order, and copySurvey and importSurvey set
     * them by position 1 to 20. Adding or reordering a column means renumbering every setter in
     * both methods.
     */
    private final static String ADD_FORM_ELEMENT = "INSERT INTO " + FormEngine.TABLE_PREFIX + "form_elements (meta_id, el_type, el_sort, el_count, el_tablerows, el_size, el_rows, el_maxlength, el_multiple, el_label, el_label_fullwidth, tab_nbr, el_exportlabel, depends_on_show, depends_on_all_required, el_hidden_val, el_default_val, el_default_del, el_infotext, el_infotext_type ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * el_id is the parent element's generated id. The generated key of this insert becomes the
     * option's new id in optionsMap.
     */
    private final static String ADD_FORM_ELEMENT_OPTION = "INSERT INTO " + FormEngine.TABLE_PREFIX + "form_elements_options (el_id, el_value, el_text, el_selected, el_sort, el_export_label) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * item_id holds the id of the element the rule belongs to. Callers always pass the remapped
     * new element id.
     */
    private final static String ADD_FORM_VALIDATION = "INSERT INTO " + FormEngine.TABLE_PREFIX + "form_validation (item_id, type, value, group_with) VALUES (?, ?, ?, ?)";
    /**
     * Both element columns must hold new element ids. The generated condition_id is stored in
     * conditionsMap so that condition values can be remapped.
     */
    private final static String ADD_CONDITION = "INSERT INTO " + FormEngine.TABLE_PREFIX + "conditions ( parent_question_id, question_id, all_values_required, text) VALUES (?, ?, ?, ?)";
    /**
     * Links a remapped condition to a remapped option. Both ids are looked up in the maps after
     * all conditions and options are inserted.
     */
    private final static String ADD_CONDITION_VALUE = "INSERT INTO " + FormEngine.TABLE_PREFIX + "condition_values ( condition_id, option_id ) VALUES (?,?)";
    /**
     * Maps an element to a named field of a template. Only the element id is remapped when
     * copying; the other three values are copied unchanged.
     */
    private final static String ADD_SCRIVE_FIELD = "INSERT INTO " + FormEngine.TABLE_PREFIX + "element_scrive_fields ( element_id, template_id, field_name, oneflow_field ) VALUES (?,?,?,?)";
    /**
     * Per-option variant of the field mapping, keyed by the new option id.
     */
    private final static String ADD_SCRIVE_FIELD_OPTION = "INSERT INTO " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields(option_id, template_id, field_name) VALUES(?, ?, ?)";
    /**
     * Settings are keyed by document and setting id. The mail-from setting is the one setting
     * whose value is an element id.
     */
    private final static String ADD_FORM_SETTING = "INSERT INTO " + FormEngine.TABLE_PREFIX + "form_settings (meta_id, id, setting) VALUES (?, ?, ?)";

    private final static String GET_SETTINGS = "SELECT id, setting FROM " + FormEngine.TABLE_PREFIX + "form_settings WHERE meta_id = ?";
    /**
     * Column order defines the indexes read as arrNewFormElement[0..19]. Index 0 is the old
     * element id, used only as a map key; indexes 1 to 19 line up with placeholders 2 to 20 of the
     * insert.
     */
    private final static String GET_FORM_ELEMENTS = "SELECT id, el_type, el_sort, el_count, el_tablerows, el_size, el_rows, el_maxlength, el_multiple, el_label, el_label_fullwidth, tab_nbr, el_exportlabel, depends_on_show, depends_on_all_required, el_hidden_val, el_default_val, el_default_del, el_infotext, el_infotext_type FROM " + FormEngine.TABLE_PREFIX + "form_elements WHERE meta_id = ?";
    /**
     * Column order gives value, text, selected, sort, then the old option id at index 4 and the
     * export label at index 5. The copy and export loops read these by those positions.
     */
    private final static String GET_FORM_ELEMENT_OPTIONS = "SELECT el_value, el_text, el_selected, el_sort, id, el_export_label FROM " + FormEngine.TABLE_PREFIX + "form_elements_options WHERE el_id = ?";
    /**
     * Returns a single value, the highest element id across all documents, not just one form.
     */
    private final static String GET_MAX_ID_FORM_ELEMENTS = "SELECT MAX(id) FROM " + FormEngine.TABLE_PREFIX + "form_elements";
    private final static String GET_FORM_VALIDATIONS = "SELECT type, value, group_with FROM " + FormEngine.TABLE_PREFIX + "form_validation WHERE item_id = ?";
    /**
     * The WHERE on e.meta_id discards rows that found no element, so only conditions whose parent
     * question belongs to the document are returned. Columns are condition id, parent, question,
     * all-required flag and text.
     */
    private final static String GET_OLD_DEPENDENCIES = "SELECT c.condition_id, c.parent_question_id, c.question_id, c.all_values_required, c.text FROM " + FormEngine.TABLE_PREFIX + "conditions c LEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements e ON c.parent_question_id = e.id WHERE e.meta_id = ?";
    /**
     * Filters condition values by the document that owns the condition's question, not its parent.
     * Index 0 is the old condition id and index 1 the old option id; the later columns are only
     * logged.
     */
    private final static String GET_OLD_DEPENDENCIES_OPTIONS = "SELECT v.condition_id, v.option_id, c.condition_id, c.question_id, e.id, e.meta_id FROM " + FormEngine.TABLE_PREFIX + "condition_values v LEFT JOIN " + FormEngine.TABLE_PREFIX + "conditions c ON v.condition_id = c.condition_id LEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements e ON c.question_id = e.id WHERE e.meta_id = ?";
    /**
     * Selects the element field mappings of one document. Index 0 is the old element id that copy
     * and import remap.
     */
    private final static String GET_OLD_FIELDS = "SELECT f.element_id, f.template_id, f.field_name, f.oneflow_field FROM " + FormEngine.TABLE_PREFIX + "element_scrive_fields f LEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements e ON f.element_id = e.id WHERE e.meta_id = ?";

    private final static String DELETE_FORM_SETTING = "DELETE FROM " + FormEngine.TABLE_PREFIX + "form_settings WHERE meta_id = ?";
    /**
     * Selects options through the element table by meta_id, so it only reaches options whose
     * elements still exist.
     */
    private final static String DELETE_FORM_ELEMENTS_OPTIONS = "DELETE FROM " + FormEngine.TABLE_PREFIX + "form_elements_options WHERE el_id IN (SELECT id FROM " + FormEngine.TABLE_PREFIX + "form_elements WHERE meta_id = ?)";
    private final static String DELETE_FORM_ELEMENTS = "DELETE FROM " + FormEngine.TABLE_PREFIX + "form_elements WHERE meta_id = ?";

	/**
	 * Replaces the form definition of document meta_id with a copy of from_meta's. It copies two
	 * text fields and the settings, deletes the target's elements and options, and inserts each
	 * source element, its options with their field mappings, and its validation rules. Conditions,
	 * condition values and element field mappings follow, and the document is saved at the end.
	 * Most row errors are only logged. A failed element, option or condition insert returns at
	 * once, leaving earlier rows in place and the document unsaved.
	 */
	public static void copySurvey(int from_meta, int meta_id, HttpServletRequest request, JspWriter out) {
		ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);
		DocumentService documentService = imcmsSystem.getDocumentService();
		DatabaseService databaseService = imcmsSystem.getDatabaseService();
		// DBUtil takes every parameter as a string, which is why ids are turned into text
		// throughout this method.
		DBUtil dbUtil = new DBUtil(databaseService);
		
		TextDocument toDoc = documentService.getTextDocument(meta_id);
		TextDocument fromDoc = documentService.getTextDocument(from_meta);

        // Copy the mail texts from the original survey
        toDoc.setHtmlTextField(6301, fromDoc.getTextField(6301).getText());
        toDoc.setHtmlTextField(6302, fromDoc.getTextField(6302).getText());

        // Clear out the old settings
        dbUtil.sqlUpdateQuery(DELETE_FORM_SETTING, new String[] { toDoc.getId()+"" });

        // Add settings from original survey
        String[][] arrNewSettings = dbUtil.sqlQueryMulti(GET_SETTINGS, new String[] { String.valueOf(from_meta) });
        // The mail-from setting stores an element id that becomes stale once elements get new
        // keys. It is held back here and written again when its element is copied. The empty start
        // value never equals a real element id.
        String oldMailFromElementId = "";
        // A null result means nothing is copied and the target is left with no settings, since
        // they were already deleted.
        if (arrNewSettings != null) {
        	for (String[] arrNewSetting : arrNewSettings) {
        		try{
        			String id = arrNewSetting[0];
        			String setting = arrNewSetting[1];
        			
        			// Setting ids are compared as text against the constant turned into a string.
        			if(id.equals(String.valueOf(FormEngineSettings.SETTINGS_ID_MAIL_FROM_FIELD))){
        				oldMailFromElementId = setting;
        			}
        			else {
        				// Every other setting value is copied verbatim under the target document's
        				// id.
        				dbUtil.sqlUpdateQuery(ADD_FORM_SETTING, new String[] { toDoc.getId()+"", id, setting });
        			}
        		} catch (Exception e) {
        			// The catch sits inside the loop, so one failing setting is logged and the
        			// remaining settings are still copied.
        			writeLog("Error inserting new settings: "+e.toString());
        		}
        	}
        }

        // Clear out the old form elements and options
        try{
        	// The options of this document's elements must go first: their subquery finds
        	// element ids by meta_id, so once the elements are gone it matches nothing and the
        	// options stay behind.
        	dbUtil.sqlUpdateQuery(DELETE_FORM_ELEMENTS_OPTIONS, new String[] { toDoc.getId()+"" });
        	// Removing the elements here leaves their conditions, validations and field mappings,
        	// which are keyed by element id rather than by document.
        	dbUtil.sqlUpdateQuery(DELETE_FORM_ELEMENTS, new String[] { toDoc.getId()+"" });
        } catch (Exception e) {
        	writeLog("Error clearing out old elements or options: "+e.toString());
        }

        // Add form elements and options from original survey
        String arrNewFormElements[][] = null;
        try{
        	// A failing query leaves the array null, which skips all element, condition and field
        	// copying and goes straight to saving the document.
        	arrNewFormElements = dbUtil.sqlQueryMulti(GET_FORM_ELEMENTS, new String[] { String.valueOf(from_meta) });
        } catch (Exception e) {
        	writeLog("Error getting old form elements: "+e.toString());
        }
        if (arrNewFormElements != null) {
        	int fieldId;
        	String id; 
        	String el_type, el_sort, el_count, el_tablerows, el_size, el_rows, el_maxlength, el_multiple, el_label, el_label_fullwidth, tab_nbr, export_label, depends_on_show, depends_on_all_required, el_hidden_val, el_default_val, el_default_del, el_infotext, el_infotext_type;
        	// Each element and option opens its own connection and closes it at the end of its
        	// pass. These variables let the catch blocks close whatever is open.
        	Connection connection = null;
			PreparedStatement preparedStatement = null;
        	
        	// Old element id to new generated id. For example, if source element 12 is inserted as
        	// 57, every later reference to 12 in options, validations, conditions and field
        	// mappings is written as 57.
        	Map<Integer, Integer> elementsMap = new HashMap<>();
        	// Old condition id to new condition id, filled while conditions are inserted and read
        	// when condition values are copied.
        	Map<Integer, Integer> conditionsMap = new HashMap<>();
        	// Old option id to new option id, filled while options are inserted and read when
        	// condition values are copied.
        	Map<Integer, Integer> optionsMap = new HashMap<>();
        	
        	for (String[] arrNewFormElement : arrNewFormElements) {
        		// The old id is never inserted; it only becomes the key under which the new id is
        		// stored.
        		id						 = arrNewFormElement[0];
        		el_type                  = arrNewFormElement[1];
        		el_sort                  = arrNewFormElement[2];
        		el_count                 = arrNewFormElement[3];
        		el_tablerows             = arrNewFormElement[4];
        		el_size                  = arrNewFormElement[5];
        		el_rows                  = arrNewFormElement[6];
        		el_maxlength             = arrNewFormElement[7];
        		el_multiple              = arrNewFormElement[8];
        		el_label                 = arrNewFormElement[9];
        		el_label_fullwidth       = arrNewFormElement[10];
        		tab_nbr         		 = arrNewFormElement[11];
        		export_label    		 = arrNewFormElement[12];
        		depends_on_show    		 = arrNewFormElement[13];
        		depends_on_all_required  = arrNewFormElement[14];
        		el_hidden_val    		 = arrNewFormElement[15];
        		el_default_val    		 = arrNewFormElement[16];
        		el_default_del    		 = arrNewFormElement[17];
        		el_infotext    		 	 = arrNewFormElement[18];
        		el_infotext_type	 	 = arrNewFormElement[19];
        		
        		try{ 
        			connection = databaseService.getConnection();
        			// RETURN_GENERATED_KEYS is required because the new element id is read back
        			// from the generated keys right after the insert.
        			preparedStatement = connection.prepareStatement(ADD_FORM_ELEMENT, Statement.RETURN_GENERATED_KEYS);
        			
        			// The element is attached to the target document; every other column comes
        			// from the source row.
        			preparedStatement.setInt(1, toDoc.getId());
        			preparedStatement.setString(2, el_type);
        			// The numeric columns must parse as integers. A null or non-numeric value
        			// throws, and the catch below ends the whole copy.
        			preparedStatement.setInt(3, Integer.parseInt(el_sort));
        			preparedStatement.setInt(4, Integer.parseInt(el_count));
        			preparedStatement.setInt(5, Integer.parseInt(el_tablerows));
        			preparedStatement.setInt(6, Integer.parseInt(el_size));
        			preparedStatement.setInt(7, Integer.parseInt(el_rows));
        			preparedStatement.setInt(8, Integer.parseInt(el_maxlength));
        			// The whole string must be "true", "1" or "-1" to store 1; any other value
        			// stores 0. For example "false" gives 0 and "-1" gives 1. A null value throws
        			// and ends the copy.
        			preparedStatement.setInt(9, Integer.parseInt(el_multiple.matches("true|1|-1") ? "1" : "0"));
        			preparedStatement.setString(10, el_label);
        			preparedStatement.setInt(11, Integer.parseInt(el_label_fullwidth.matches("true|1|-1") ? "1" : "0"));
        			preparedStatement.setString(12, tab_nbr);
        			preparedStatement.setString(13, export_label);
        			preparedStatement.setString(14, depends_on_show);
        			preparedStatement.setString(15, depends_on_all_required);
        			preparedStatement.setString(16, el_hidden_val);
        			preparedStatement.setString(17, el_default_val);         			
        			// This column and the infotext type column are the only flags where null is
        			// allowed; it is stored as 0.
        			preparedStatement.setInt(18, el_default_del != null ? Integer.parseInt(el_default_del.matches("true|1|-1") ? "1" : "0"): 0);
        			preparedStatement.setString(19, el_infotext);	        			
        			preparedStatement.setInt(20, el_infotext_type != null ? Integer.parseInt(el_infotext_type.matches("true|1|-1") ? "1" : "0"): 0);
        			preparedStatement.executeUpdate();

        			ResultSet resultSet = preparedStatement.getGeneratedKeys();
        			// Without a generated key the element is not mapped. Its options, validations
        			// and dependent conditions then fail to find a new id later.
        			if (resultSet.next()) {
        				fieldId = resultSet.getInt(1);
        				// Store a reference to the new element
        				elementsMap.put(Integer.parseInt(id), fieldId);

        				// Update the reference to the mail-from-element
        				if (oldMailFromElementId.equals(id)) {
        					// Writes the held-back mail-from setting with the new id. For example,
        					// a source setting of "12" with element 12 copied as 57 is stored as
        					// "57".
        					dbUtil.sqlUpdateQuery(ADD_FORM_SETTING, new String[] { toDoc.getId()+"", String.valueOf(FormEngineSettings.SETTINGS_ID_MAIL_FROM_FIELD), fieldId+"" });
        				}
        			}

        			resultSet.close();
        			preparedStatement.close();
        			// Closing the connection each time hands it back before the next element opens
        			// a fresh one.
        			connection.close();
        		} catch (Exception e) {
        			writeLog("Error copying form elements: "+e.toString());
        			// A failed element insert stops the whole copy. Elements already inserted
        			// stay, and no conditions, condition values or field mappings are copied and
        			// the document is not saved.
        			DbUtils.closeQuietly(connection, preparedStatement, null);
        			return;
        		}
        		
        		// Kopiera alla alternativ till frågeelementet
        		String[][] arrNewFormElementsOptions = null;
        		try {
        			// Options are read by the source element's old id.
        			arrNewFormElementsOptions = dbUtil.sqlQueryMulti(GET_FORM_ELEMENT_OPTIONS, new String[]{id});
        			if (arrNewFormElementsOptions != null && arrNewFormElementsOptions.length > 0) {
        				// Options are attached to the element inserted just above, by the id
        				// generated for it.
        				String insertedElementId = "" + elementsMap.get(Integer.parseInt(id));
        				// Each option is inserted on its own connection, and its field mappings
        				// are then copied on that same connection.
        				for (String[] arrNewFormElementsOption : arrNewFormElementsOptions) {
        					try { 
        						String op_value = arrNewFormElementsOption[0];
        						String op_text = arrNewFormElementsOption[1];
        						String op_selected = arrNewFormElementsOption[2];
        						String op_sort = arrNewFormElementsOption[3];
        						String op_id = arrNewFormElementsOption[4];
        						String op_export_label = arrNewFormElementsOption[5];

        						connection = databaseService.getConnection();
        						preparedStatement = connection.prepareStatement(ADD_FORM_ELEMENT_OPTION, Statement.RETURN_GENERATED_KEYS);
        						// When the parent element got no new id, the text is "null" and
        						// parsing throws, which ends the copy through the catch below.
        						preparedStatement.setInt(1, Integer.parseInt(insertedElementId));
        						preparedStatement.setString(2, op_value);
        						preparedStatement.setString(3, op_text);
        						// Uses the same "true", "1" or "-1" rule as the element flags, but
        						// stored as a boolean.
        						preparedStatement.setBoolean(4, op_selected.matches("true|1|-1"));
        						preparedStatement.setInt(5, Integer.parseInt(op_sort));
        						preparedStatement.setString(6, op_export_label);
        						preparedStatement.executeUpdate();
        						

        						ResultSet resultSet = preparedStatement.getGeneratedKeys();
        						String s = "";
        						if (resultSet.next()) {
        							int newID = resultSet.getInt(1);
        							// Column 4 holds the old option id that condition values refer
        							// to.
        							optionsMap.put( Integer.parseInt(arrNewFormElementsOption[4]),
        											newID 
        										  );
        							// Reads the field mappings of the old option on the connection
        							// still open for this option.
        							String getOptionFields ="SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields WHERE option_id = ?";
        							preparedStatement = connection.prepareStatement(getOptionFields);
        							preparedStatement.setInt(1,  Integer.parseInt(op_id));
        							ResultSet scriveOptionFields = preparedStatement.executeQuery();
        							// All mapping rows of the option go into one batch under the
        							// new option id. With no rows the batch is empty.
        							preparedStatement = connection.prepareStatement("INSERT INTO " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields(option_id, template_id, field_name) VALUES(?, ?, ?)");
        							while (scriveOptionFields.next()) {
        								preparedStatement.setInt(1, newID);
        								preparedStatement.setInt(2, scriveOptionFields.getInt("template_id"));
        								preparedStatement.setString(3, scriveOptionFields.getString("field_name"));
        								preparedStatement.addBatch();
        							}
        							preparedStatement.executeBatch();
        							// The log line pairs the element's old id with the new option
        							// id.
        							s = s+id+", "+newID+"\n";
        						}
        						writeLog("optionsMap: "+s);
        						resultSet.close();
        						preparedStatement.close();
        						connection.close();

        					} catch (Exception e) {
        						writeLog("Error copying form element options: "+e.toString());
        						// A failing option stops the whole copy, with the same partial
        						// state as a failing element.
        						DbUtils.closeQuietly(connection, preparedStatement, null);
        						return;
        					}
        				}
        			}
        		} catch (Exception e) {
        			// Errors outside a single option, such as a failed query, are only logged, and
        			// validation copying for the element still runs.
        			writeLog("Error copying element options: "+e.toString());
        		}

        		// Copy validation
        		try {
        			// Validation rows also attach to the element copied in this pass of the loop.
        			String insertedElementId = "" + elementsMap.get(Integer.parseInt(id));
        			// Rules are read by the old element id and reinserted under the new one, with
        			// the type, value and group copied as they are.
        			String[][] arrNewValidation = dbUtil.sqlQueryMulti(GET_FORM_VALIDATIONS, new String[]{id});
        			if (arrNewValidation != null) {
        				for (String[] anArrNewValidation : arrNewValidation) {
        					String type = anArrNewValidation[0];
        					String value = anArrNewValidation[1];
        					String group_with = anArrNewValidation[2];

        					dbUtil.sqlUpdateQuery(ADD_FORM_VALIDATION, new String[]{insertedElementId, type, value, group_with});
        				}
        			}
        		} catch (Exception e) {
        			writeLog("Error copying validation: "+e.toString());
        		}
        	}
        
        	//Dependencies
        	try{
        		// Conditions are copied only after every element exists, because both element ids
        		// of a condition must already be in elementsMap.
        		String conditions[][] = dbUtil.sqlQueryMulti(GET_OLD_DEPENDENCIES, new String[]{from_meta+""});
        		StringBuilder s = new StringBuilder();
        		// A null result throws here and lands in the outer catch, so no conditions are
        		// inserted; the condition value step then finds no new ids.
        		for(String[] condition : conditions){
        			s.append(condition[0]).append(", ").append(condition[1]).append(", ").append(condition[2]).append(", ").append(condition[3]).append(", ").append(condition[4]).append("\n");
        		}
        		writeLog("Old dependency conditions:\n"+s);
        		
        		s = new StringBuilder();
        		for(String[] condition : conditions){
        			try{
        				connection = databaseService.getConnection();
        				preparedStatement = connection.prepareStatement(ADD_CONDITION, Statement.RETURN_GENERATED_KEYS);
        				
        				writeLog("Inserting new condition: " + elementsMap.get(Integer.parseInt(condition[1])) + ","+elementsMap.get(Integer.parseInt(condition[2])) + "," + condition[3] + ", " + condition[4] );
        				// Both lookups unbox the mapped id. If either element was not copied the
        				// lookup is null, unboxing throws, and the catch ends the copy. For
        				// example, parent 12 and question 15 become 57 and 60.
        				preparedStatement.setInt(1, elementsMap.get(Integer.parseInt(condition[1])));
        				preparedStatement.setInt(2, elementsMap.get(Integer.parseInt(condition[2])));
        				// A null flag is stored as false; otherwise the same three-value rule as
        				// the element flags applies.
        				preparedStatement.setBoolean(3, condition[3] != null ? condition[3].matches("true|1|-1") : false);
        				preparedStatement.setString(4, condition[4]);

        				preparedStatement.executeUpdate();
        				
        				ResultSet resultSet = preparedStatement.getGeneratedKeys();
        				if (resultSet.next()) {
        					int newID = resultSet.getInt(1);
        					// Records the new condition id so that condition values can be pointed
        					// at it.
        					conditionsMap.put(Integer.parseInt(condition[0]), newID);
        				}
        				
        				resultSet.close();
            			preparedStatement.close();
            			connection.close();
            			
        			} catch (Exception e) {
        				writeLog("Error inserting new conditions: "+e.toString());
        				DbUtils.closeQuietly(connection, preparedStatement, null);
        				return;
        			} 
        		}
        	} catch (Exception e) {
        		writeLog("Error updating dependencies: "+e.toString());
        	} 	
        	
        	// Declared outside the try so that the catch can still log what was collected.
        	StringBuilder s = new StringBuilder();
        	try{
        		String options[][] = dbUtil.sqlQueryMulti(GET_OLD_DEPENDENCIES_OPTIONS, new String[]{from_meta+""});
        		for(String[] option : options){
        			s.append(option[0]).append(", ").append(option[1]).append(", ").append(option[2]).append(", ").append(option[3]).append(", ").append(option[4]).append(", ").append(option[5]).append("\n");
        		}
        		writeLog("Old dependency options:\n"+s);
        		
        		s = new StringBuilder();

        		for(String[] option : options){
        			try{
        				// A condition that was not remapped gives the text "null", which is passed
        				// to the insert as is. Any failure is logged per row and the loop goes on.
        				String newCondition_id = "" + conditionsMap.get(Integer.parseInt(option[0]));
        				s.append("Condition_id fr\u00e5n ").append(option[0]).append(" -> ").append(newCondition_id).append(" ");

        				// Options are looked up in optionsMap, which holds options from every
        				// element copied above.
        				String newOption_id = "" + optionsMap.get(Integer.parseInt(option[1]));
        				s.append(" Option_id fr\u00e5n ").append(option[1]).append(" -> ").append(newOption_id).append("\n");

        				dbUtil.sqlUpdateQuery(ADD_CONDITION_VALUE, new String[]{ newCondition_id, newOption_id });
        			} catch (Exception e) {
        				writeLog("Error inserting condition_value: "+e.toString());
        			}
        		}
        		writeLog("new dependency options: "+s);

        	} catch (Exception e) {
        		writeLog("new dependency options: "+s);
        		writeLog("Error updating dependency options: "+e.toString());
        	}

        	// One flow fields
        	try{
        		// Field mappings are read for the source document and reinserted after all
        		// elements have new ids.
        		String fields[][] = dbUtil.sqlQueryMulti(GET_OLD_FIELDS, new String[]{from_meta+""});
        		for(String[] field : fields){
        			try{
        				// Only the element id is remapped; an element that was not copied yields
        				// the text "null".
        				String newElement_id = ""+ elementsMap.get(Integer.parseInt(field[0]));
        				
        				dbUtil.sqlUpdateQuery(ADD_SCRIVE_FIELD, new String[] {newElement_id, field[1], field[2], field[3]});
        			}catch (Exception e) {
        				writeLog("Error inserting oneflow field: "+e.toString());    
        			}
        		}
        	} catch (Exception e) {
        		writeLog("Error updating oneflow fields: "+e.toString());    
        	}
        }
        try {
			// Saves the two text fields set at the start. This is reached unless an element,
			// option or condition insert returned early.
			documentService.saveChanges(toDoc);
		} catch (Exception e) {
			writeLog("Error saving doc changes: "+e.toString());	
		}
	}

    /**
     * Exportera formulär
     * @param from_meta metaId för formuläret som skall exporteras
     * @return the exported form data
     */
	public static JsonObject exportSurvey(int from_meta, HttpServletRequest request) {
        // Builds a JSON object whose keys are read back by importSurvey. Each entry in "elements"
        // nests an "elementOptions" array, and each option nests an "optionScriveFields" array.
        // The flat arrays are "validationRules", "dependices", "dependicesOptions" and "fields".
        // All ids are the source's own, and import remaps them.
        ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);
        DatabaseService databaseService = imcmsSystem.getDatabaseService();
        DBUtil dbUtil = new DBUtil(databaseService);
        String[][] arrNewSettings;
        // The one connection is used only for the option field queries. It stays open across the
        // export and is closed in the finally block.
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        JsonObject formData = new JsonObject();
        
        try {
        	connection = databaseService.getConnection();
        	// export settings
        	arrNewSettings = dbUtil.sqlQueryMulti(GET_SETTINGS, new String[] { String.valueOf(from_meta) });
            // The "settings" key exists only when the settings query returned an array, and
            // importSurvey reads that key.
            if (arrNewSettings != null) {
            	JsonArray formSettings = new JsonArray();
            	formData.add("settings", formSettings);
            	for (String[] arrNewSetting : arrNewSettings) {
            		try{
            			JsonObject settingObject = new JsonObject();

            			String id = arrNewSetting[0];
            			String setting = arrNewSetting[1];

            			// The mail-from setting is left out of the export, so importSurvey finds
            			// no such entry in this JSON and sets no mail-from setting.
            			if(!id.equals(String.valueOf(FormEngineSettings.SETTINGS_ID_MAIL_FROM_FIELD))){
            				settingObject.addProperty("id", id);
            				settingObject.addProperty("setting", setting);
            				formSettings.add(settingObject);
            			} 
            		} catch (Exception e) {
            			writeLog("Error inserting new settings: "+e.toString());
            		}
            	}
            }

            // When this stays null, only settings are exported and none of the element-related
            // keys are added.
            String arrNewFormElements[][] = null;
            try{
            	arrNewFormElements = dbUtil.sqlQueryMulti(GET_FORM_ELEMENTS, new String[] { String.valueOf(from_meta) });
            } catch (Exception e) {
            	writeLog("Error getting old form elements: "+e.toString());
            }
            if (arrNewFormElements != null) {
            	JsonArray jsonElements = new JsonArray();
            	JsonArray jsonValidations = new JsonArray();
            	// Both arrays are attached before they are filled; Gson keeps the references, so
            	// the later additions appear in the output.
            	formData.add("elements", jsonElements);
            	formData.add("validationRules", jsonValidations);
            	for (String[] arrNewFormElement : arrNewFormElements) {
            		JsonObject elementObject = new JsonObject();
            		// Every column is exported as a string. The old id here is the key import uses
            		// to remap options, validations, conditions and fields.
            		elementObject.addProperty("id", arrNewFormElement[0]);
            		elementObject.addProperty("el_type", arrNewFormElement[1]);
            		elementObject.addProperty("el_sort", arrNewFormElement[2]);
            		elementObject.addProperty("el_count", arrNewFormElement[3]);
            		elementObject.addProperty("el_tablerows", arrNewFormElement[4]);
            		elementObject.addProperty("el_size", arrNewFormElement[5]);
            		elementObject.addProperty("el_rows", arrNewFormElement[6]);
            		elementObject.addProperty("el_maxlength", arrNewFormElement[7]);
            		elementObject.addProperty("el_multiple", arrNewFormElement[8]);
            		elementObject.addProperty("el_label", arrNewFormElement[9]);
            		elementObject.addProperty("el_label_fullwidth", arrNewFormElement[10]);
            		elementObject.addProperty("tab_nbr", arrNewFormElement[11]);
            		elementObject.addProperty("export_label", arrNewFormElement[12]);
            		elementObject.addProperty("depends_on_show", arrNewFormElement[13]);
            		elementObject.addProperty("depends_on_all_required", arrNewFormElement[14]);
            		elementObject.addProperty("el_hidden_val", arrNewFormElement[15]);
            		elementObject.addProperty("el_default_val", arrNewFormElement[16]);
            		elementObject.addProperty("el_default_del", arrNewFormElement[17]);
            		elementObject.addProperty("el_infotext", arrNewFormElement[18]);
            		elementObject.addProperty("el_infotext_type", arrNewFormElement[19]);
            		jsonElements.add(elementObject);

            		String id = arrNewFormElement[0];	
            		JsonArray elementOptions = new JsonArray();
                	elementObject.add("elementOptions", elementOptions);
            		// export options
            		String[][] arrNewFormElementsOptions = null;
            		try {
            			arrNewFormElementsOptions = dbUtil.sqlQueryMulti(GET_FORM_ELEMENT_OPTIONS, new String[]{id});
            			if (arrNewFormElementsOptions != null && arrNewFormElementsOptions.length > 0) {
        					for (String[] arrNewFormElementsOption : arrNewFormElementsOptions) {
        						try { 
        							JsonObject elementOption = new JsonObject();
        							elementOption.addProperty("op_value", arrNewFormElementsOption[0]);
        							elementOption.addProperty("op_text", arrNewFormElementsOption[1]);
        							elementOption.addProperty("op_selected", arrNewFormElementsOption[2]);
        							elementOption.addProperty("op_sort", arrNewFormElementsOption[3]);
        							// The old option id is the key import uses in optionsMap to
        							// remap condition values.
        							elementOption.addProperty("op_id",  arrNewFormElementsOption[4]);
        							elementOption.addProperty("op_export_label", arrNewFormElementsOption[5]);
        							elementOptions.add(elementOption);
        							
        							JsonArray elementOptionScriveFields = new JsonArray();
        		                	elementOption.add("optionScriveFields", elementOptionScriveFields);
        							
        							String getOptionFields ="SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields WHERE option_id = ?";
        							// Each option opens a new statement on the shared connection,
        							// and it is closed once the option's rows are read.
        							preparedStatement = connection.prepareStatement(getOptionFields);
        							preparedStatement.setInt(1,  Integer.parseInt(arrNewFormElementsOption[4]));
        							rs = preparedStatement.executeQuery();
        							while (rs.next()) {
        								JsonObject scriveOption= new JsonObject();
        								// The row's own id and option_id are exported as well;
        								// importSurvey reads only template_id and field_name.
        								scriveOption.addProperty("id", rs.getInt("id"));
        								scriveOption.addProperty("option_id", rs.getInt("option_id"));
        								scriveOption.addProperty("template_id", rs.getInt("template_id"));
        								scriveOption.addProperty("field_name", rs.getString("field_name"));
        								elementOptionScriveFields.add(scriveOption);
        							}
        							rs.close();
        							preparedStatement.close();
        						} catch (Exception e) {
        							writeLog("Error copying form element options: "+e.toString());
        							// One failing option makes the whole export return null
        							// instead of a partial object.
        							return null;
        						}
        					}
        				}
            		} catch (Exception e) {
            			writeLog("Error copying element options: "+e.toString());
            		}

            		// export validation
            		try {
            			dbUtil.sqlQueryStr(GET_MAX_ID_FORM_ELEMENTS);
            			// Rules go into one flat array for all elements, tagged with the old
            			// element id in "item_id".
            			String[][] arrNewValidation = dbUtil.sqlQueryMulti(GET_FORM_VALIDATIONS, new String[]{id});
            			if (arrNewValidation != null) {
            				for (String[] anArrNewValidation : arrNewValidation) {
            					String type = anArrNewValidation[0];
            					String value = anArrNewValidation[1];
            					String group_with = anArrNewValidation[2];
            					JsonObject validationObject = new JsonObject();
            					validationObject.addProperty("item_id", id);
            					validationObject.addProperty("type", type);
            					validationObject.addProperty("value", value);
            					validationObject.addProperty("group_with", group_with);
            					jsonValidations.add(validationObject);
            				}
            			}
            		} catch (Exception e) {
            			writeLog("Error copying validation: "+e.toString());
            		}
            	}

            	//Export dependecies
            	try{
            		JsonArray oldDependencies = new JsonArray();
                	// The array is attached before the query, so a failed query still leaves an
                	// empty "dependices" array for import to read.
                	formData.add("dependices", oldDependencies);
                	
            		// Export keeps every column as a string. On import the ids are read back with
            		// getAsInt or parsed.
            		String conditions[][] = dbUtil.sqlQueryMulti(GET_OLD_DEPENDENCIES, new String[]{from_meta+""});
            		writeLog("Old dependency conditions:\n");
            		
            		for(String[] condition : conditions){
            			try{
            				JsonObject oldDependency = new JsonObject();
            				oldDependency.addProperty("condition_id", condition[0]);
        					oldDependency.addProperty("parent_question_id", condition[1]);
        					oldDependency.addProperty("question_id", condition[2]);
        					oldDependency.addProperty("all_values_required", condition[3]);
        					oldDependency.addProperty("text", condition[4]);
        					oldDependencies.add(oldDependency);
            				
            			} catch (Exception e) {
            				writeLog("Error inserting new conditions: "+e.toString());
            			} 
            		}
            	} catch (Exception e) {
            		writeLog("Error updating dependencies: "+e.toString());
            	} 	

            	StringBuilder s = new StringBuilder();
            	try{
            		JsonArray oldDependenciesOptionsValues = new JsonArray();
                	// Attached before the query, like the conditions array, so import always finds
                	// the key even when the query fails.
                	formData.add("dependicesOptions", oldDependenciesOptionsValues);
                	
                	String options[][] = dbUtil.sqlQueryMulti(GET_OLD_DEPENDENCIES_OPTIONS, new String[]{from_meta+""});
            		for(String[] option : options){
            			s.append(option[0]).append(", ").append(option[1]).append(", ").append(option[2]).append(", ").append(option[3]).append(", ").append(option[4]).append(", ").append(option[5]).append("\n");
            		}
            		writeLog("Old dependency options:\n"+s);

            		s = new StringBuilder();
            		for(String[] option : options){
            			try{
            				JsonObject oldDependencyValue = new JsonObject();
        					// Ids are exported as JSON numbers; a non-numeric row throws, is
        					// logged and left out.
        					oldDependencyValue.addProperty("condition_id", Integer.parseInt(option[0]));
        					oldDependencyValue.addProperty("option_id", Integer.parseInt(option[1]));
            				oldDependenciesOptionsValues.add(oldDependencyValue);
            				
            			} catch (Exception e) {
            				writeLog("Error inserting condition_value: "+e.toString());
            			}
            		}
            		writeLog("new dependency options: "+s);

            	} catch (Exception e) {
            		writeLog("new dependency options: "+s);
            		writeLog("Error updating dependency options: "+e.toString());
            	}
            	
            	// export One flow fields
            	try{
            		JsonArray jsonFields = new JsonArray();
                	// The mappings keep the old element id, which import turns into the new id
                	// through elementsMap.
                	formData.add("fields", jsonFields);
            		String fields[][] = dbUtil.sqlQueryMulti(GET_OLD_FIELDS, new String[]{from_meta+""});
            		for(String[] field : fields){
            			try{
            				JsonObject jsonField = new JsonObject();
            				jsonField.addProperty("element_id", field[0]);
            				jsonField.addProperty("template_id", field[1]);
            				jsonField.addProperty("field_name", field[2]);
            				jsonField.addProperty("oneflow_field", field[3]);
            				jsonFields.add(jsonField);
            			}catch (Exception e) {
            				writeLog("Error inserting oneflow field: "+e.toString());    
            			}
            		}
            	} catch (Exception e) {
            		writeLog("Error updating oneflow fields: "+e.toString());    
            	}
            }

		} catch (SQLException e) {
			// Only SQLException reaches this catch. The object built so far is still returned.
			e.printStackTrace();
		} finally {
			// Closes the last statement, the result set and the shared connection, whichever are
			// open.
			DbUtils.closeQuietly(connection, preparedStatement, rs);
		}
        return formData;
	}
	
	/**
	 * Replaces the form of document toMetaId with the JSON uploaded in the "file" part. It saves
	 * the upload to a temporary file, parses it, and reinserts settings, elements, options,
	 * validation rules, conditions, condition values and field mappings, remapping the old ids as
	 * copySurvey does. Unlike copySurvey, all inserts share one connection, and most failures
	 * return false rather than only being logged. The temporary file is deleted in every case.
	 */
	public static boolean importSurvey(int toMetaId, MultipartHttpServletRequest request){
		MultipartHttpServletRequest.DataSourceFileItem parameterFileItem = request.getParameterFileItem("file");
		// A missing or empty upload counts as success and changes nothing.
		if(null == parameterFileItem || parameterFileItem.getSize() < 1) return true;
		
        String fileName = parameterFileItem.getName();
		// Starts as an empty-path file so that the delete in the finally block always has an
		// object to act on.
		File file = new File("");
		JsonObject formData = new JsonObject();
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			String filePath = request.getRealPath("/tmp");
			// Keep only the file name so the upload stays inside the temp folder
			if (fileName.lastIndexOf("\\") >= 0) {
				file = new File( filePath + "/" + new File(fileName.substring(fileName.lastIndexOf("\\"))).getName());
			} else {
				// With no backslash, lastIndexOf gives -1, so the whole name is kept and getName
				// drops any forward-slash directories. For example "dir/form.json" becomes
				// "form.json".
				file = new File(filePath + "/" + new File(fileName.substring(fileName.lastIndexOf("\\") + 1)).getName());
			}
			
            // The temp folder under the web app is created on demand, and the import fails if that
            // is not possible.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                throw new IOException("Unable to create required folder");
            }
			parameterFileItem.write(file);
			JsonParser parser = new JsonParser();
			JsonElement jsonFormData;
			// The reader is closed by try-with-resources. Malformed JSON throws into the outer
			// catch, which returns false.
			try (FileReader fileReader = new FileReader(file)) { jsonFormData = parser.parse(fileReader); }
			// The top level must be a JSON object; anything else throws and the import returns
			// false.
			formData = jsonFormData.getAsJsonObject();
			
			ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);	
			DocumentService documentService = imcmsSystem.getDocumentService();
			DatabaseService databaseService = imcmsSystem.getDatabaseService();
	        DBUtil dbUtil = new DBUtil(databaseService);
	        // This single connection serves every prepared statement below and is closed only in
	        // the finally block.
	        connection = databaseService.getConnection();
			
			TextDocument toDoc = documentService.getTextDocument(toMetaId);

	        // Clear out the old settings
	        dbUtil.sqlUpdateQuery(DELETE_FORM_SETTING, new String[] { toDoc.getId()+"" });

	        // Add settings from original survey
	        JsonArray formSettings = formData.get("settings").getAsJsonArray();
	        // Same role as in copySurvey: an entry with the mail-from id is held back until its
	        // element gets a new id.
	        String oldMailFromElementId = "";
	        if (formSettings!= null) {
	        	for (JsonElement formSetting : formSettings) {
	        		try{	        			
	        			// Each entry must be an object with "id" and "setting". A bad entry is
	        			// logged and skipped.
	        			String id = ((JsonObject) formSetting).get("id").getAsString();
	        			String setting = ((JsonObject) formSetting).get("setting").getAsString();
	        			
	        			if(id.equals(String.valueOf(FormEngineSettings.SETTINGS_ID_MAIL_FROM_FIELD))){
	        				oldMailFromElementId = setting;
	        			}
	        			else {
	        				dbUtil.sqlUpdateQuery(ADD_FORM_SETTING, new String[] { toDoc.getId()+"", id, setting });
	        			}
	        		} catch (Exception e) {
	        			writeLog("Error inserting new settings: "+e.toString());
	        		}
	        	}
	        }

	        // Clear out the old form elements and options
	        try{
	        	// Options are deleted before elements for the same reason given in copySurvey.
	        	dbUtil.sqlUpdateQuery(DELETE_FORM_ELEMENTS_OPTIONS, new String[] { toDoc.getId()+"" });
	        	dbUtil.sqlUpdateQuery(DELETE_FORM_ELEMENTS, new String[] { toDoc.getId()+"" });
	        } catch (Exception e) {
	        	writeLog("Error clearing out old elements or options: "+e.toString());
	        }

			// Add form elements and options from original survey
	        JsonArray jsonElements = formData.get("elements").getAsJsonArray();
	        if (jsonElements != null) {
	        	int fieldId = 0;
	        	JsonArray jsonOptions;
	        	JsonArray jsonScriveOptions;
	        	String id; 
	        	String el_type, el_sort, el_count, el_tablerows, el_size, el_rows, el_maxlength, el_multiple, el_label, el_label_fullwidth, tab_nbr, export_label, depends_on_show, depends_on_all_required, el_hidden_val, el_default_val, el_default_del, el_infotext, el_infotext_type;
	        	
	        	// These maps play the same roles as in copySurvey: old element, condition and
	        	// option ids map to newly generated ids.
	        	Map<Integer, Integer> elementsMap = new HashMap<>();
	        	Map<Integer, Integer> conditionsMap = new HashMap<>();
	        	Map<Integer, Integer> optionsMap = new HashMap<>();
	        	for (JsonElement jsonElement : jsonElements) {
	        		JsonObject elementObject = jsonElement.getAsJsonObject();

	        		// These reads sit outside the inner try. A missing key or a JSON null in any
	        		// of them throws into the outer catch, and the import returns false. Only the
	        		// infotext value below tolerates null.
	        		id						 = elementObject.get("id").getAsString();
	        		el_type                  = elementObject.get("el_type").getAsString();
	        		el_sort                  = elementObject.get("el_sort").getAsString();
	        		el_count                 = elementObject.get("el_count").getAsString();
	        		el_tablerows             = elementObject.get("el_tablerows").getAsString();
	        		el_size                  = elementObject.get("el_size").getAsString();
	        		el_rows                  = elementObject.get("el_rows").getAsString();
	        		el_maxlength             = elementObject.get("el_maxlength").getAsString();
	        		el_multiple              = elementObject.get("el_multiple").getAsString();
	        		el_label                 = elementObject.get("el_label").getAsString();
	        		el_label_fullwidth       = elementObject.get("el_label_fullwidth").getAsString();
	        		tab_nbr         		 = elementObject.get("tab_nbr").getAsString();
	        		export_label    		 = elementObject.get("export_label").getAsString();
	        		depends_on_show    		 = elementObject.get("depends_on_show").getAsString();
	        		depends_on_all_required  = elementObject.get("depends_on_all_required").getAsString();
	        		el_hidden_val    		 = elementObject.get("el_hidden_val").getAsString();
	        		el_default_val    		 = elementObject.get("el_default_val").getAsString();
	        		el_default_del    		 = elementObject.get("el_default_del").getAsString();
	        		// A JSON null infotext is stored as SQL NULL instead of failing.
	        		el_infotext    		 	 = elementObject.get("el_infotext").isJsonNull() ? null : elementObject.get("el_infotext").getAsString();
	        		el_infotext_type	 	 = elementObject.get("el_infotext_type").getAsString();

	        		try{ 
	        			// A new statement on the shared connection for every element, closed after
	        			// its key is read.
	        			preparedStatement = connection.prepareStatement(ADD_FORM_ELEMENT, Statement.RETURN_GENERATED_KEYS);

	        			preparedStatement.setInt(1, toDoc.getId());
	        			preparedStatement.setString(2, el_type);
	        			preparedStatement.setInt(3, Integer.parseInt(el_sort));
	        			preparedStatement.setInt(4, Integer.parseInt(el_count));
	        			preparedStatement.setInt(5, Integer.parseInt(el_tablerows));
	        			preparedStatement.setInt(6, Integer.parseInt(el_size));
	        			preparedStatement.setInt(7, Integer.parseInt(el_rows));
	        			preparedStatement.setInt(8, Integer.parseInt(el_maxlength));
	        			// The same "true", "1" or "-1" rule as in copySurvey turns flag strings
	        			// into 1 or 0.
	        			preparedStatement.setInt(9, Integer.parseInt(el_multiple.matches("true|1|-1") ? "1" : "0"));
	        			preparedStatement.setString(10, el_label);
	        			preparedStatement.setInt(11, Integer.parseInt(el_label_fullwidth.matches("true|1|-1") ? "1" : "0"));
	        			preparedStatement.setString(12, tab_nbr);
	        			preparedStatement.setString(13, export_label);
	        			preparedStatement.setString(14, depends_on_show);
	        			preparedStatement.setString(15, depends_on_all_required);
	        			preparedStatement.setString(16, el_hidden_val);
	        			preparedStatement.setString(17, el_default_val);         			
	        			preparedStatement.setInt(18, el_default_del != null ? Integer.parseInt(el_default_del.matches("true|1|-1") ? "1" : "0"): 0);
	        			preparedStatement.setString(19, el_infotext);	        			
	        			preparedStatement.setInt(20, el_infotext_type != null ? Integer.parseInt(el_infotext_type.matches("true|1|-1") ? "1" : "0"): 0);
	        			preparedStatement.executeUpdate();

	        			rs = preparedStatement.getGeneratedKeys();
	        			// Without a generated key the element is not mapped, and its validations
	        			// and conditions later fail the import.
	        			if (rs.next()) {
	        				fieldId = rs.getInt(1);
	        				// Store a reference to the new element
	        				elementsMap.put(Integer.parseInt(id), fieldId);

	        				// Update the reference to the mail-from-element
	        				if (oldMailFromElementId.equals(id)) {
	        					// This only runs when the JSON settings held the mail-from entry;
	        					// the export above never writes it.
	        					dbUtil.sqlUpdateQuery(ADD_FORM_SETTING, new String[] { toDoc.getId()+"", String.valueOf(FormEngineSettings.SETTINGS_ID_MAIL_FROM_FIELD), fieldId+"" });
	        				}
	        			}
	        			rs.close();
	        			preparedStatement.close();
	        		} catch (Exception e) {
	        			writeLog("Error copying form elements: "+e.toString());
	        			e.printStackTrace();
	        			// Returning here still runs the finally block, which closes the connection
	        			// and deletes the temporary file. Elements inserted so far stay.
	        			return false;
	        		}
	        		
	        		// Import element option to form
	        		try {
	        			// A missing "elementOptions" key throws. The outer catch logs it and goes
	        			// on with the next element rather than failing the import.
	        			jsonOptions = elementObject.get("elementOptions").getAsJsonArray();
	        			if (jsonOptions != null ) {
	        				// Options attach to the element inserted just above, as in copySurvey.
	        				String insertedElementId = "" + elementsMap.get(Integer.parseInt(id));
	        				for (JsonElement jsonOption : jsonOptions) {
	        					try { 
	        						JsonObject optionObject    = jsonOption.getAsJsonObject();
	        						String op_value        	   = optionObject.get("op_value").getAsString();
	        						String op_text    		   = optionObject.get("op_text").getAsString();
	        						String op_selected 		   = optionObject.get("op_selected").getAsString();
	        						String op_sort             = optionObject.get("op_sort").getAsString();
	        						String op_id         	   = optionObject.get("op_id").getAsString();
	        						// The export label is the only option value allowed to be JSON
	        						// null.
	        						String op_export_label     = optionObject.get("op_export_label").isJsonNull() ? null : optionObject.get("op_export_label").getAsString();
	        						
	        						preparedStatement = connection.prepareStatement(ADD_FORM_ELEMENT_OPTION, Statement.RETURN_GENERATED_KEYS);
	        						// The parent id is the element inserted just above, read from
	        						// the map.
	        						preparedStatement.setInt(1, Integer.parseInt(insertedElementId));
	        						preparedStatement.setString(2, op_value);
	        						preparedStatement.setString(3, op_text);
	        						preparedStatement.setBoolean(4, op_selected.matches("true|1|-1"));
	        						preparedStatement.setInt(5, Integer.parseInt(op_sort));
	        						preparedStatement.setString(6, op_export_label);
	        						preparedStatement.executeUpdate();
	        						
	        						rs = preparedStatement.getGeneratedKeys();
	        						String s = "";
	        						if (rs.next()) {
	        							int newID = rs.getInt(1);
	        							// The op_id from the export is the old option id that
	        							// condition values refer to.
	        							optionsMap.put( Integer.parseInt(op_id),
	        											newID 
	        										  );

	        							// Every option must carry an "optionScriveFields" array,
	        							// even an empty one; if it is missing, the catch makes the
	        							// import return false.
	        							jsonScriveOptions = optionObject.get("optionScriveFields").getAsJsonArray();
	        							// The insert statement is closed before the variable is
	        							// reused for the batched mapping insert.
	        							preparedStatement.close();
	        							preparedStatement = connection.prepareStatement(ADD_SCRIVE_FIELD_OPTION);
	        							// Each mapping row is added under the new option id, and
	        							// only template_id and field_name are read from it.
	        							for (JsonElement scriveOption : jsonScriveOptions) {
	        								JsonObject  scriveOptionObject = scriveOption.getAsJsonObject();
	        								preparedStatement.setInt(1, newID);
	        								preparedStatement.setInt(2, scriveOptionObject.get("template_id").getAsInt());
	        								preparedStatement.setString(3, scriveOptionObject.get("field_name").getAsString());
	        								preparedStatement.addBatch();
	        							}
	        							preparedStatement.executeBatch();
	        							s = s+op_id+", "+newID+"\n";
	        						}
	        						writeLog("optionsMap: "+s);
	        						rs.close();
	        						preparedStatement.close();
	        					} catch (Exception e) {
	        						writeLog("Error copying form element options: "+e.toString());
	        						e.printStackTrace();
	        						return false;
	        					}
	        				}
	        			}
	        		} catch (Exception e) {
	        			writeLog("Error copying element options: "+e.toString());
	        			e.printStackTrace();
	        		}
	        	}

	    		// Import validation from JSON
	    		try {
	    			dbUtil.sqlQueryStr(GET_MAX_ID_FORM_ELEMENTS);
	    			// Validation rules are imported after all elements from the flat list, so an
	    			// item_id may refer to any element in the file.
	    			JsonArray jsonValidations = formData.get("validationRules").getAsJsonArray();
	    			if (jsonValidations != null) {
	    				for (JsonElement jsonValidation : jsonValidations) {
	    					preparedStatement = connection.prepareStatement(ADD_FORM_VALIDATION);
	    					JsonObject validationObject = jsonValidation.getAsJsonObject();
	    					String type = validationObject.get("type").getAsString();
	    					String value = validationObject.get("value").getAsString();
	    					// getAsString throws on a JSON null, so a rule with a null group, type
	    					// or value makes the import return false.
	    					String group_with = validationObject.get("group_with").getAsString();
	    					
	    					// getAsInt accepts the exported string id. An unmapped element gives
	    					// null, unboxing throws, and the import returns false.
	    					preparedStatement.setInt(1, elementsMap.get(validationObject.get("item_id").getAsInt()));
	    					preparedStatement.setString(2, type);
	    					preparedStatement.setString(3, value);
	    					preparedStatement.setString(4, group_with);
	    					preparedStatement.executeUpdate();
	    					preparedStatement.close();
	    				}
	    			}
	    		} catch (Exception e) {
	    			writeLog("Error copying validation: "+e.toString());
	    			e.printStackTrace();
	    			return false;
	    		}
	        
	        	//Dependencies
	        	try{
	        		// Reads the key exactly as exportSurvey spells it; a missing key throws and
	        		// the import returns false.
	        		JsonArray jsonDependencies = formData.get("dependices").getAsJsonArray();
	        		String s = "";
	        		for(JsonElement jsonDependency : jsonDependencies){
	        			JsonObject dependencyObject = jsonDependency.getAsJsonObject();
	        			try{
	        				preparedStatement = connection.prepareStatement(ADD_CONDITION, Statement.RETURN_GENERATED_KEYS);
	        				
	        				// Both element ids are remapped. For example, parent 12 and question
	        				// 15 become 57 and 60 when those elements were imported as such.
	        				preparedStatement.setInt(1, elementsMap.get(dependencyObject.get("parent_question_id").getAsInt()));
	        				preparedStatement.setInt(2, elementsMap.get(dependencyObject.get("question_id").getAsInt()));
	        				// JSON null is stored as false; otherwise the same three-value rule
	        				// applies.
	        				preparedStatement.setBoolean(3, !dependencyObject.get("all_values_required").isJsonNull() ? dependencyObject.get("all_values_required").getAsString().matches("true|1|-1") : false);
	        				preparedStatement.setString(4, dependencyObject.get("text").isJsonNull() ? null : dependencyObject.get("text").getAsString());
	        				preparedStatement.executeUpdate();
	        				rs = preparedStatement.getGeneratedKeys();
	        				if (rs.next()) {
	        					int newID = rs.getInt(1);
	        					// Condition ids arrive as strings from export, so they are read as
	        					// text and parsed.
	        					conditionsMap.put(Integer.parseInt(dependencyObject.get("condition_id").getAsString()), newID);
	        				}
	        				rs.close();
	        				preparedStatement.close();
	        				
	        			} catch (Exception e) {
	        				writeLog("Error inserting new conditions: "+e.toString());
	        				e.printStackTrace();
	        				return false;
	        			} 
	        		}
	        	} catch (Exception e) {
	        		writeLog("Error updating dependencies: "+e.toString());
	        		e.printStackTrace();
	        		return false;
	        	} 	
	        	
	        	String s = "";
	        	try{
	        		JsonArray jsonOldDependenciesOptions = formData.get("dependicesOptions").getAsJsonArray();
	        		
	        		writeLog("Old dependency options:\n"+s);

	        		s = "";
	        		for(JsonElement jsonOldDependencyOption : jsonOldDependenciesOptions){
	        			JsonObject oldDependencyOptionObject = jsonOldDependencyOption.getAsJsonObject();
	        			try{
	        				// String concatenation turns a missing mapping into the text "null".
	        				String newCondition_id = "" + conditionsMap.get(Integer.parseInt(oldDependencyOptionObject.get("condition_id").getAsString()));
	        				String newOption_id = "" + optionsMap.get(Integer.parseInt(oldDependencyOptionObject.get("option_id").getAsString()));
	        				// Rows whose condition or option was not remapped are skipped instead
	        				// of inserted. For example, an option id absent from optionsMap gives
	        				// "null" and the pair is left out.
	        				if(!newCondition_id.equals("null") && !newOption_id.equals("null")){
	        					dbUtil.sqlUpdateQuery(ADD_CONDITION_VALUE, new String[]{ newCondition_id, newOption_id });
	        				}
	        			} catch (Exception e) {
	        				writeLog("Error inserting condition_value: "+e.toString());
	        				e.printStackTrace();
	        				return false;
	        			}
	        		}
	        		writeLog("new dependency options: "+s);

	        	} catch (Exception e) {
	        		writeLog("new dependency options: "+s);
	        		writeLog("Error updating dependency options: "+e.toString());
	        		e.printStackTrace();
	        		return false;
	        	}
	        	
	        	// import One flow fields from JSON
	        	try{
	        		// The "fields" array must be present; if it is missing, the import returns
	        		// false.
	        		JsonArray jsonFields = formData.get("fields").getAsJsonArray();
	        		for(JsonElement jsonField : jsonFields){
	        			JsonObject fieldObject = jsonField.getAsJsonObject();
	        			try{
	        				// Only the element id is remapped; an unmapped element yields the text
	        				// "null". Failures per field are logged and the loop continues.
	        				String newElement_id = ""+ elementsMap.get(Integer.parseInt(fieldObject.get("element_id").getAsString()));
	        				dbUtil.sqlUpdateQuery(ADD_SCRIVE_FIELD, new String[] {
	        						newElement_id,
	        						fieldObject.get("template_id").getAsString(),
	        						fieldObject.get("field_name").getAsString(),
	        						fieldObject.get("oneflow_field").getAsString()
	        						});
	        			}catch (Exception e) {
	        				writeLog("Error inserting oneflow field: "+e.toString());    
	        			}
	        		}
	        	} catch (Exception e) {
	        		writeLog("Error updating oneflow fields: "+e.toString());   
	        		e.printStackTrace();
	        		return false;
	        	}
	        }
	        try {
				// Saving the document is the last step; a failure here makes the import return
				// false after all rows are written.
				documentService.saveChanges(toDoc);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The temporary file is deleted here and again in the finally block; deleting a
			// missing file just returns false.
			file.delete();
			return false;
		}finally{
			// Closes the shared connection together with the last statement and result set.
			DbUtils.closeQuietly(connection, preparedStatement, rs);
			file.delete();
		}
		return true;
	}

	/**
	 * Looks the role up by its fixed name through UserService on every call.
	 */
	public static Role getClientAdminRole(UserService userService) {
        return userService.getRole("kund_admin");
    }

    public static Role getServiceAdminRole(UserService userService) {
        return userService.getRole("service_admin_imsurvey");
    }

    /**
     * True for a super admin, or for a user holding either role. A role that the lookup returns as
     * null counts as not held.
     */
    public static boolean canAdminister(User user, UserService userService) {
        Role clientAdminRole = getClientAdminRole(userService);
        Role serviceAdminRole = getServiceAdminRole(userService);

        return user.isSuperAdmin() || ( clientAdminRole != null && user.hasRole(clientAdminRole) ) || ( serviceAdminRole != null && user.hasRole(getServiceAdminRole(userService)) );
    }

    public static CategoryType getClientCategoryType(DocumentService documentService) {
        return documentService.getCategoryType(CLIENT_CATEGORY_TYPE_NAME);
    }

    public static CategoryType getSurveyCategoryType(DocumentService documentService) {
        return documentService.getCategoryType(ACCOUNT_CATEGORY_TYPE_NAME);
    }
   
    public static CategoryType getServiceCategoryType(DocumentService documentService) {
        return documentService.getCategoryType(SERVICE_CATEGORY_TYPE_NAME);
    }
    
    /**
     * Looks up the service category type first, then the category named by the admin page alias
     * inside it.
     */
    public static Category getSurveyCategory(DocumentService documentService) {
        return documentService.getCategory(Utils.getServiceCategoryType(documentService), SURVEY_ADMIN_PAGE_ALIAS);
    }

    /**
     * Finds the admin text document by alias instead of by meta id.
     */
    public static TextDocument getSurveyDocument(DocumentService documentService) {
        return documentService.getTextDocument(SURVEY_ADMIN_PAGE_ALIAS);
    }
    
    public static Template getSurveyTemplate(TemplateService templateService) {
        return templateService.getTemplate(SURVEY_TEMPLATE_NAME);
    }
    
    public static Template getSurveyAdminTemplate(TemplateService templateService) {
    	return templateService.getTemplate(SURVEY_ADMIN_TEMPLATE_NAME);
    }
    
    public static CategoryType getFormCategoryType(DocumentService documentService) {
        return documentService.getCategoryType(FORM_CATEGORY_NAME);
    }
    
    /**
     * Returns null when the form category type does not exist instead of passing null on to
     * getCategory.
     */
    public static Category getFormCategory(DocumentService documentService) {
        CategoryType formCategoryType = getFormCategoryType(documentService);
        if(null == formCategoryType) {
            return null;
        }

        return documentService.getCategory(formCategoryType, FORM_CATEGORY_NAME);
    }
    
    /**
     * Builds a map from each non-blank template id to a list of field entries, parsed from the
     * template, field, element type and field-user request parameters. A field value
     * "<templateId>_<name>" adds "<name>", or "user_<userId>_<name>" when the parallel user id is
     * non-empty. For the button element type, the text before the first underscore is added
     * instead. Each template's list then gets the sign method and delivery channel entries when
     * those parameters are present.
     */
    public static Map<String, List<String>> getTemplateFields(HttpServletRequest request) {
    	Map<String, List<String>> templateFields = new HashMap<>();
    	String[] templateIds = request.getParameterValues("scrive_template");
    	String[] fieldNames = request.getParameterValues("scrive_field");
    	String[] fieldTypes = request.getParameterValues("el_type");
    	// Only the first element type value is looked at; without one the type is empty, so the
    	// button branch never runs.
    	String fieldType = fieldTypes != null ? fieldTypes[0] : "";
    	String[] userIds = request.getParameterValues("scrive_field_user");
    	if(templateIds != null) {
    		for( String templateId : templateIds) {
    			if(StringUtils.isBlank(templateId)) continue;
    			// Repeated template ids share one list, so their fields are merged.
    			List<String> fields = templateFields.computeIfAbsent(templateId, k -> new ArrayList<>());
    			if(fieldNames != null ) {
    				// Matcher to deliver field data for template
        			Pattern fieldPattern = Pattern.compile(templateId+"_(.+)");
        			// i walks fieldNames in step with the user id array, so that array must have
        			// at least as many entries as there are field values.
        			int i = 0;
        			for(String fieldName : fieldNames) {
        				Matcher matcher = fieldPattern.matcher(fieldName);      				
        				if(fieldType.equals("scrive_button")) {
        					// For buttons, find locates the first underscore followed by at least
        					// one character, and the text before it is taken. For example "7_abc"
        					// adds "7", and "7_" adds nothing.
        					fieldPattern = Pattern.compile("_(.+)");
        					matcher = fieldPattern.matcher(fieldName);
        					if( matcher.find()) {
        						String agreementId = fieldName.substring(0, matcher.start());
        						if(!fields.contains(agreementId)) {
        							fields.add(agreementId);
        						}
        					}
        				}
        				else if(matcher.matches()) {
        					String scriveFieldName = matcher.group(1);
        					// The duplicate check uses the plain name, so a plain entry with the
        					// same name also blocks the user-prefixed form.
        					if(!fields.contains(scriveFieldName)) {
        						String userId = userIds != null ? userIds[i] : "";
        						// An empty user id adds the plain name; otherwise the
        						// user-prefixed form is added once.
        						if(!userId.isEmpty()) {
        							if(!fields.contains("user_"+userId+"_"+scriveFieldName)) {
        								fields.add("user_"+userId+"_"+scriveFieldName);
        							}
        						}
        						else {
        							fields.add(scriveFieldName);
        						}
        					} 
        				}
        				i++;
        			}
    			}
    			// get sign method and delivery channel
    			String signMethod = request.getParameter("scrive_field_sign");
    			String deliveryChannel = request.getParameter("scrive_field_delivery"); 
    			// The text after the first underscore must name an enum constant, or valueOf
    			// throws IllegalArgumentException, which this method does not catch. With no
    			// underscore, indexOf gives -1 and the whole value is used. The entry looks like
    			// "SignMethod_<NAME>".
    			if(null != signMethod && !signMethod.isEmpty()) {
    				fields.add(SignMethod.class.getSimpleName() + "_" + SignMethod.valueOf(signMethod.substring(signMethod.indexOf('_') + 1)).name());
    			}
    			// Same parsing and failure rule as the sign method; the entry looks like
    			// "DeliveryChannel_<NAME>".
    			if(null != deliveryChannel && !deliveryChannel.isEmpty()) {
    				fields.add(DeliveryChannel.class.getSimpleName() + "_" + DeliveryChannel.valueOf(deliveryChannel.substring(deliveryChannel.indexOf('_') + 1)).name());
    			}
    		 	
    		}
    	}  	
    	return templateFields;
    }
    
    /**
     * Appends one line to a fixed log file under WEB-INF/logs of the web app path. The folder is
     * not created, and any failure to create, open or write the file silently drops the message.
     * The message must not be null.
     */
    public static void writeLog(String message){
        String PATH_LOGS = "/WEB-INF/logs";
        File webappPath = Imcms.getPath();
         
        File dir = new File(webappPath, PATH_LOGS).getAbsoluteFile();
        File log_file = new File(dir, "imSurvey_sms_send_log.txt").getAbsoluteFile();
        
        if (!log_file.exists()) {
            try { log_file.createNewFile(); } catch (Exception e) { return; }
        }
        
        FileOutputStream fos;
        // The second argument opens the file in append mode, so earlier lines are kept.
        try { fos = new FileOutputStream(log_file, true); } catch (FileNotFoundException e) { return; }
    
         // A new formatter on each call avoids sharing a SimpleDateFormat between threads.
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         String logDate = dateFormat.format(new Date());
        
        // An empty message writes only a line break with no timestamp.
        if (!message.equals("")) {
            message = logDate + " " + message + "\n";
        } else {
            message = "\n";
        }
    
        // Bytes use the platform default charset; write and close errors are swallowed.
        try { fos.write(message.getBytes()); } catch (Exception e) {}
        try { fos.close(); } catch (Exception e) {}
    }
    
    /**
     * Sendmail
     * @param from sender
     * @param to recipients
     * @param subject subject
     * @param body content
     * @param cc  cc recipients
     * @param bcc blind copy recipients
     * @param att attachments
     * @return true if mail is sent successfully, false if mail failed to send
     */
    public static boolean sendMail(String from, String[] to, String subject, String body, String[] cc, String[] bcc, DataSource[] att, ContentManagementSystem imcmsSystem, boolean htmlMail) {
        
    	// Reads to[0] before the try, so a null or empty recipient array throws to the caller
    	// instead of returning false.
    	writeLog("Sending email: "+to[0]);
    	try { 
            MailService mailService = imcmsSystem.getMailService();

            // The body is always set as the plain body; when htmlMail is true it is also set as
            // the HTML body.
            Mail mail = new Mail(from, to, subject, body);
    
            if(htmlMail == true)
                mail.setHtmlBody(body);

            // CC addresses are applied only when the first entry is non-empty; the bcc check below
            // works the same way.
            if(cc != null && cc.length > 0 && !cc[0].equals("")){
                mail.setCcAddresses(cc);
            }
            
            if(bcc != null && bcc.length > 0 && !bcc[0].equals("")){
                mail.setBccAddresses(bcc);
            }

            if(att != null && att.length > 0){
                mail.setAttachments(att);
            }

            // Any exception from building or sending is caught, logged with the full mail details,
            // and reported as false.
            mailService.sendMail(mail);
            
            return true;
        } catch (Exception ex) {
	        writeLog("mailexception= " + ex.getMessage());
	        writeLog("from= " + from + " to = " + to[0] +  " subject= " +subject + " body= " + body);
	        return false;
        }
    }
    
    /**
     * Plain-text overload; it passes false for htmlMail.
     */
    public static boolean sendMail(String from, String[] to, String subject, String body, String[] cc, String[] bcc, DataSource[] att, ContentManagementSystem imcmsSystem) {
	    return sendMail(from, to, subject, body, cc, bcc, att, imcmsSystem, false);
    }
    
    /**
     * Sends an HTML mail from the configured sender to the single configured recipient. The
     * subject is the configured subject or a default, then a space and the survey id; for example
     * "Sync alert" with id 42 becomes "Sync alert 42". The body is the configured text, a line
     * break and a link to the survey page.
     */
    public static void notifyAboutScriveOutOfSync(int surveyId, FormEngineSettings settings, HttpServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        String from = settings.getMailFrom();
        String[] to = new String[]{settings.getMailTo()};
        // defaultIfEmpty uses the default for both null and "".
        StringBuilder subject = new StringBuilder(StringUtils.defaultIfEmpty(settings.getScriveOutOfSyncSubject(), "Survey out of sync with Scrive: "));
        subject.append(" ").append(surveyId);
        String linkToSurvey = getBaseURL(request) + "/imsurvey?meta_id=" + surveyId;
        // StringBuilder rejects null, so the configured body must not be null.
        StringBuilder body =  new StringBuilder(settings.getScriveOutOfSyncBody());
        // The same string is both link target and link text.
        body.append("\n").append(createLink(linkToSurvey, linkToSurvey));
        sendMail(from, to, subject.toString(), body.toString(), null, null, null, cms, true);
    }
    
    /**
     * Builds the same mail as notifyAboutScriveOutOfSync. Only the default subject text differs.
     */
    public static void notifyAboutOneflowOutOfSync(int surveyId, FormEngineSettings settings, HttpServletRequest request) {
        ContentManagementSystem cms = ContentManagementSystem.fromRequest(request);
        String from = settings.getMailFrom();
        String[] to = new String[]{settings.getMailTo()};
        StringBuilder subject = new StringBuilder(StringUtils.defaultIfEmpty(settings.getScriveOutOfSyncSubject(), "Survey out of sync with Oneflow: "));
        subject.append(" ").append(surveyId);
        String linkToSurvey = getBaseURL(request) + "/imsurvey?meta_id=" + surveyId;
        StringBuilder body =  new StringBuilder(settings.getScriveOutOfSyncBody());
        body.append("\n").append(createLink(linkToSurvey, linkToSurvey));
        sendMail(from, to, subject.toString(), body.toString(), null, null, null, cms, true);
    }
    
    /**
     * Adds the port only when the host name is exactly "localhost". A request to localhost on port
     * 8080 with context "/app" gives the scheme, the host, ":8080" and "/app"; any other host gets
     * no port.
     */
    public static String getBaseURL(HttpServletRequest request) {
        boolean isLocalhost = "localhost".equals(request.getServerName());
        return request.getScheme() + "://" + request.getServerName() + (isLocalhost ? ":" + request.getServerPort() : "") + request.getContextPath();
    }  
    
    /**
     * Wraps text in an anchor with a single-quoted href; both values are inserted as given.
     */
    public static String createLink(String href, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href='").append(href).append("'>");
        sb.append(text);
        sb.append("</a>");
        return sb.toString();
    }
    
    /**
     * Returns the suffix of the first parameter name that matches the button pattern, or null if
     * none does. The order of the parameter map decides which name wins when several match.
     */
    public static String getTemplateIdFromSurvey(ServletRequest request) {
    	String templateId = null;
    	Pattern scriveButtonPattern = Pattern.compile("scrive_button_(.+)");
    	Map<String,String[]> params = request.getParameterMap();
    	for (String name : params.keySet()) {
    		Matcher matcher = scriveButtonPattern.matcher(name);
    	    if(matcher.matches()) {
    	    	templateId = matcher.group(1);
    	    	break;
    	    }
    	}
    	return templateId;
    }
    
    /**
     * The whole name must be the prefix, digits, an underscore and digits; the first group of
     * digits is returned. For example a name ending in "_12_34" gives "12".
     */
    public static String getTemplateGroupIdFromSurvey(ServletRequest request) {
    	String templateId = null;
    	Pattern scriveHiddenPattern = Pattern.compile("scrive_([0-9]+)_([0-9]+)");
    	Map<String,String[]> params = request.getParameterMap();
    	for (String name : params.keySet()) {
    		Matcher matcher = scriveHiddenPattern.matcher(name);
    	    if(matcher.matches()) {
    	    	templateId = matcher.group(1);
    	    	break;
    	    }
    	}
    	return templateId;
    }
    
    /**
     * Collects every parameter named with the prefix, digits, an underscore and a field name whose
     * digits equal templateId. The result is keyed by field name. For template "12", the
     * "_12_email" parameter adds "email", while "_13_email" is ignored. A blank templateId returns
     * null.
     */
    public static Map<String, String> getFieldValuesForTemplate(String templateId, ServletRequest request) {
    	// Matcher to catch individual fields associated with template
    	Pattern scriveFieldParamPattern = Pattern.compile("scrive_([0-9]+)_(.+)");
    	if(!StringUtils.isBlank(templateId)) {
    		Map<String,String[]> params = request.getParameterMap();
    		Map<String,String> scriveParams = new HashMap<>();
    		for (String name : params.keySet()) {
    			Matcher matcher = scriveFieldParamPattern.matcher(name);
    			if(matcher.matches()) {
    				String fieldTemplateId = matcher.group(1);
    				String fieldName = matcher.group(2);
    				// Only the first value of a repeated parameter is kept.
    				String value = params.get(name)[0];
    				if(templateId.equals(fieldTemplateId)) {
    					scriveParams.put(fieldName, value);
    				}
    			}
    		}
    		return scriveParams;
    	}
    	return null;
    }
    
    public static Map<String, String> getScriveFieldsFromDb(String templateId , ServletRequest request) {
      throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Loads server.properties by a path relative to the JVM's working directory. If the file
     * cannot be read, the stack trace is printed and an empty Properties is returned.
     */
    public static Properties getProperties() {
     Properties prop = new Properties();
	 String propFileName = "server.properties";
	 InputStream input = null;
	
	try {
	
		input = new FileInputStream(propFileName);
	
		// load a properties file
		prop.load(input);
	
	} catch (IOException ex) {
		ex.printStackTrace();
	} finally {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	return prop;
    }
    
    /**
     * Only the exact toString text of the first constant checked selects it. Every other string,
     * including unknown ones, gives the other constant, and a null argument throws
     * NullPointerException.
     */
    public static API getAPI(String stringValue) {
    	if(stringValue.equals(API.ONEFLOW.toString())) {
    		return API.ONEFLOW;
    	}
    	else {
    		return API.SCRIVE;
    	}
    }
}
