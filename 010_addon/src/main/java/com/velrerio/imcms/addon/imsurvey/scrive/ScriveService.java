/*
 * Connects a survey add-on to the Scrive HTTP API. It reads from the database which template
 * fields each survey element and option maps to, fetches templates as Document objects with their
 * signable fields, and turns filled-in survey values into a signing link. getInstance returns an
 * instance only when all four credentials are non-blank, and every request goes through
 * getHttpURLConnection, which adds an OAuth PLAINTEXT header built from them. getDocumentURI
 * creates a document from a template, sets its delivery, redirect and field values, posts the
 * update, marks it ready and returns the second signatory's sign link. Status codes above 390 are
 * rethrown as IOException carrying the error body.
 */
package com.velrerio.imcms.addon.imsurvey.scrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.velrerio.imcms.addon.imsurvey.FormEngine;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.DatabaseService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Each instance holds one credential set. The base URL can be replaced after creation, and every
 * later request uses the new value.
 */
public class ScriveService {

    /**
     * Any status strictly greater than this value is handled as a failure. Codes up to and
     * including it, such as 200, or 302 (redirects are not followed), take the success path and
     * their body is parsed as JSON.
     */
    private static int FAILURE_HTTP_RESPONSE_CODE = 390;
    /**
     * Default host prefixed to every API path and to the returned sign link. Some methods read the
     * field directly and others use the getter, but both see the same value.
     */
    private String scriveBaseURL = "https://scrive.com";

    /**
     * Set once by the constructor. getHttpURLConnection reads the four credential values from it
     * on every request.
     */
    private ScriveAuthInfo authInfo;
    
    /**
     * Both constructors are private, so instances come only from getInstance.
     */
    private ScriveService() {
    }
    
    private ScriveService(ScriveAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Returns null instead of throwing when authInfo is null or any of the consumer key,
     * signature, token or secret token is null, empty or whitespace only. Callers must therefore
     * check the result before use.
     */
    public static ScriveService getInstance(ScriveAuthInfo authInfo) {
        if (authInfo == null ||
                StringUtils.isBlank(authInfo.getConsumerKey()) ||
                StringUtils.isBlank(authInfo.getSignature()) ||
                StringUtils.isBlank(authInfo.getToken()) ||
                StringUtils.isBlank(authInfo.getSecretToken())) {
            
            return null;
        }
        
        return new ScriveService(authInfo);
    }

    /**
     * Fetches every template the survey refers to and returns false at the first one that throws
     * IOException, is not found, is flagged deleted or lacks a mapped field name. It returns true
     * only when all templates pass, which includes a survey that maps no fields at all, because
     * the loop then never runs.
     */
    public boolean isSurveyInSyncWithScrive(int surveyId, DatabaseService databaseService) {
        Map<String, List<String>> surveyFields = getSurveyFields(surveyId, databaseService);
        for (String templateId : surveyFields.keySet()) {
            Document template;
            try {
                template = getDocument(templateId);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            
            // A null template here means getDocument got a 404 or a body that was not a JSON
            // object.
            if (template == null || template.isDeleted()) return false;
            
            // The field list is looked up by the id parsed back from the template JSON rather than
            // by the loop key.
            List<String> fields = surveyFields.get(template.getId());
            List<String> missingFields = getMissingFields(template, fields);
            if (!missingFields.isEmpty()) return false;
        }
        
        return true;
    }
    
    /**
     * Returns each requested name that matches no field name in the document, in input order and
     * with duplicates kept. The comparison is exact and case-sensitive. Example: names [x, b, x]
     * against a document with field b gives [x, x].
     */
    public List<String> getMissingFields(Document document, List<String> fieldNames) {
        List<String> missingFields = new ArrayList<String>();
        for (String fieldName : fieldNames) {
            boolean hasField = false;
            // The scan does not stop at a match. Only whether any field matched affects the
            // result.
            for (Field field : document.getFields()) {
                if (field.getName().equals(fieldName)) {
                    hasField = true;
                }
            }
            
            if (!hasField) {
                missingFields.add(fieldName);
            }
        }
        
        return missingFields;
    }
    
    /**
     * Builds a map from template id to field names for the survey whose meta_id is surveyId,
     * merging mappings made on form elements with those made on their options. On SQLException the
     * error is logged and whatever was collected so far is returned, which may be partial.
     */
    public Map<String, List<String>> getSurveyFields(int surveyId, DatabaseService databaseService) {
        Map<String, List<String>> surveyFields = new HashMap<String, List<String>>();
        
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = databaseService.getConnection();
            // The left joins produce one row per element and option combination. COALESCE prefers
            // the element's own mapping over the option's, so an element mapped to field E with
            // three options yields E three times. Lists can therefore hold duplicate names.
            ps = connection.prepareStatement(
                    "SELECT COALESCE(el_fields.template_id, opt_field.template_id) AS template_id, COALESCE(el_fields.field_name, opt_field.field_name) AS field_name " +
                    "\nFROM " + FormEngine.TABLE_PREFIX + "form_elements el " +
                    "\nLEFT JOIN " + FormEngine.TABLE_PREFIX + "form_elements_options opt ON el.id = opt.el_id " +
                    "\nLEFT JOIN " + FormEngine.TABLE_PREFIX + "element_scrive_fields el_fields ON el_fields.`element_id` = el.id " +
                    "\nLEFT JOIN " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields opt_field ON opt_field.`option_id` = opt.id " +
                    "\nWHERE el.meta_id = ?");
            // Binds the survey id to the only placeholder, so the table prefix is the only text
            // concatenated into the query.
            ps.setInt(1, surveyId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String templateId = rs.getString("template_id");
                String fieldName = rs.getString("field_name");
                
                // Skips rows where neither join found a mapping (null from COALESCE) or where the
                // stored value is empty.
                if (StringUtils.isEmpty(templateId) || StringUtils.isEmpty(fieldName)) continue;
                
                // Creates each template's list on first use, so every key present has at least one
                // name.
                List<String> templateFields = surveyFields.get(templateId);
                if (templateFields == null) {
                    templateFields = new ArrayList<String>();
                    surveyFields.put(templateId, templateFields);
                }

                templateFields.add(fieldName);
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
            return surveyFields;
        } finally {
            // Runs on both the success and the SQLException paths. Resources are closed quietly,
            // so close errors are not reported.
            DbUtils.closeQuietly(connection, ps, rs);
        }
        
        return surveyFields;
    }
    
    /**
     * Runs the whole remote sequence for one signing: create from template, edit JSON locally,
     * update, ready, then read the sign link. It returns a path rather than a full URL, or null
     * when no link is found. It throws when the template no longer matches the values being filled
     * in.
     */
    private String getDocumentURI(String signSuccessUrl, String templateId, Map<String, String> props, HttpServletRequest request) throws Exception {
         
        ContentManagementSystem imcmsSystem = ContentManagementSystem.fromRequest(request);
        DatabaseService databaseService = imcmsSystem.getDatabaseService();
        
        //imSurveyId only selects email authentication and is not a field value to set
        int nbrPropsToSet = props.size();
        // When imSurveyId is present and numeric, that survey's settings decide between email and
        // api delivery, and the key is left out of the count of values that must be written. If
        // the value is not numeric, the error is only logged, the flag stays false and the key
        // still counts in nbrPropsToSet.
        boolean useEmailAuthentication = false;
        if (props.containsKey("imSurveyId")) {
            try {
                int imSurveyId = Integer.parseInt(props.get("imSurveyId"));
                ScriveAuthInfo scriveAuthInfo = SettingsService.get(imSurveyId, databaseService);
                useEmailAuthentication = scriveAuthInfo.getUseEmailAuthentication();
                --nbrPropsToSet;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        
        // Null ids and ids of four characters or fewer are rejected before any request is sent.
        if (templateId == null || templateId.length() <= 4) {
            throw new IllegalArgumentException("Scrive template id is either missing or invalid: " + templateId);
        }
        // Creating from the template returns the new document's JSON. That JSON is edited in
        // memory and later posted back whole.
        HttpURLConnection connection = getHttpURLConnection(getScriveBaseURL() + "/api/v1/createfromtemplate/" + templateId, "POST");
        connection.setRequestProperty("Content-Type", "text/plain");
        // No body is written for this POST. Asking for the response code sends the request.
        int responseCode = connection.getResponseCode();
        
        boolean parserError = false;
        long docId = 0;
        JsonObject documentToUpdate = null;
        
        // A failure status turns the error body into an IOException, and the method stops before
        // anything is created or updated locally.
        if (responseCode>FAILURE_HTTP_RESPONSE_CODE) {
            //Error from Scrive Host
            String errorMessage = IOUtils.toString(connection.getErrorStream());
            connection.disconnect();
            throw new IOException(errorMessage);
        } else {
            JsonParser parser  = new JsonParser();
            JsonElement parsedReturn = parser.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            connection.disconnect();
            if(null!=parsedReturn && parsedReturn.isJsonObject()) {
                documentToUpdate = parsedReturn.getAsJsonObject();
                // docId stays 0 unless this id is read, and 0 skips the update and ready steps
                // entirely.
                JsonPrimitive id = documentToUpdate.getAsJsonPrimitive("id");
                docId = id.getAsLong();
                // Delivery on the document itself is always "mixed", while the signer's delivery
                // is set separately below.
                changeDelivery(documentToUpdate, "mixed");
                
                //check up signature positions
                JsonElement signaturesTest = documentToUpdate.get("signatories");
                // If signatories is missing or not an array, parserError stays false and the
                // document is still updated and readied without field changes.
                if(null!=signaturesTest && signaturesTest.isJsonArray()) {
                    //Should always be two elements: 0 = sender that should always sign
                    //1 = the number of people that must sign
                    JsonArray signatures = signaturesTest.getAsJsonArray();
                    // Only the signatory at index 1 is edited; the one at index 0 is left exactly
                    // as returned.
                    if(signatures.size()==2) {
                        JsonObject signatory = signatures.get(1).getAsJsonObject();
                        changeDelivery(signatory, useEmailAuthentication ? "email" : "api");
                        // The caller's back-to-site URL becomes the redirect used after a
                        // successful signing.
                        changeProperty("signsuccessredirect", signatory, signSuccessUrl);
                        JsonElement fieldsTest = signatory.get("fields");
                        if(null!=fieldsTest && fieldsTest.isJsonArray()) {
                            JsonArray fields = fieldsTest.getAsJsonArray();
                            int valuesSet = 0;
                            for (int i = 0; i < fields.size(); i++) {
                                JsonElement fieldElem = fields.get(i);
                                if (null!=fieldElem && fieldElem.isJsonObject()) {
                                    JsonObject field = fieldElem.getAsJsonObject();
                                    JsonElement elemName = field.get("name");
                                    JsonElement elemValue = field.get("value");
                                    JsonElement elemType = field.get("type");
                                    boolean hasPlacement = hasPlacement(field);
                                    // A field is writable only when name, value and type are all
                                    // JSON primitives and hasPlacement accepts it. The same filter
                                    // is used by parseDocument, minus the value check.
                                    if (null != elemName && null != elemValue && null != elemType &&
                                        elemName.isJsonPrimitive() && elemValue.isJsonPrimitive() &&
                                        elemType.isJsonPrimitive() && hasPlacement) {

                                        String fieldName = elemName.getAsString();
                                        if (props.containsKey(fieldName)) {
                                            boolean isCheckbox = "checkbox".equalsIgnoreCase(elemType.getAsString());
                                            // A null map value becomes an empty string. For a
                                            // checkbox, any non-empty value becomes "true" and an
                                            // empty one stays empty. Example: {"agree":"on"} sets
                                            // the agree checkbox to "true".
                                            String newValue = StringUtils.defaultString(props.get(fieldName));
                                            if (isCheckbox && !newValue.isEmpty()) {
                                                newValue = "true";
                                            }
                                            changeValue(field, newValue);
                                            // Counts every field written. Two template fields with
                                            // the same name both count.
                                            valuesSet++;
                                        }
                                    }
                                }
                            }
                            
                            
                            // The count must equal exactly. Example: props {name, email,
                            // imSurveyId=12} gives nbrPropsToSet 2, and a template where only name
                            // is placed gives valuesSet 1, which is an error. When nbrPropsToSet
                            // is 0 the check is skipped.
                            if (nbrPropsToSet > 0 && valuesSet != nbrPropsToSet) parserError = true;
                        } else {
                            parserError = true;
                        }
                    } else {                        
                        //Error number of signatures different than there should be.
                        parserError = true;
                    }
                }
            } else {
                //Error from parsing, did not get object back
                parserError = true;
            }
            
            //If number of signing positions and existing are not the same we should not continue.
            if(parserError) throw new Exception("Error template has changed! Can't create document.");
            else if (docId > 0) { 
                // The edited document is sent as a single form parameter named json. URL encoding
                // keeps the body ASCII, so the declared length matches the characters written.
                String urlParameters = "json=" + URLEncoder.encode(documentToUpdate.toString(), "UTF-8");
                // The one-argument overload uses POST.
                connection = getHttpURLConnection(this.scriveBaseURL + "/api/v1/update/"+docId);
                connection.setRequestProperty("Content-Type",
                               "application/x-www-form-urlencoded"); 
                connection.setRequestProperty("Content-Length",
                               Integer.toString(urlParameters.getBytes().length));
                // The body must be written and the writer closed before the response code is read,
                // because the request is sent only then.
                OutputStreamWriter streamWriter = new OutputStreamWriter(connection.getOutputStream());
                streamWriter.write(urlParameters);
                streamWriter.close();
                
                //Check for error from Scrive Host
                responseCode = connection.getResponseCode();
                if(responseCode>FAILURE_HTTP_RESPONSE_CODE) {
                    String errorMessage = IOUtils.toString(connection.getErrorStream());
                    connection.disconnect();
                    throw new IOException(errorMessage);
                }
                connection.disconnect();
                // Marking the document ready is a POST with no body. Its response carries the sign
                // links.
                connection = getHttpURLConnection(this.scriveBaseURL + "/api/v1/ready/"+docId);
                //Check for error from Scrive Host
                responseCode = connection.getResponseCode();
                if(responseCode>FAILURE_HTTP_RESPONSE_CODE) {
                    String errorMessage = IOUtils.toString(connection.getErrorStream());
                    connection.disconnect();
                    throw new IOException(errorMessage);
                }
                
                parser  = new JsonParser();
                parsedReturn = parser.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                connection.disconnect();
                // The sign link is taken only from the second of exactly two signatories. A
                // missing signatories array or a missing signlink falls through to the null
                // return.
                if (parsedReturn.isJsonObject()) {
                    documentToUpdate = parsedReturn.getAsJsonObject();
                    JsonElement signaturesTest = documentToUpdate.get("signatories");
                    if(null!=signaturesTest && signaturesTest.isJsonArray()) {
                        //Should always be two elements: 0 = sender
                        //1 = the number of people that must sign
                        JsonArray signatures = signaturesTest.getAsJsonArray();
                        if(signatures.size()==2) {
                            JsonObject signatory = signatures.get(1).getAsJsonObject();
                            JsonPrimitive signLinkElement = signatory.getAsJsonPrimitive("signlink");
                            if(null!=signLinkElement) {
                                return signLinkElement.getAsString();
                            }
                        } else {
                            //Error not two signing options
                            throw new Exception("Error not two signing posts");
                        }
                    }
                }
                connection.disconnect();
            }  
        }
        // Reached when docId was not positive or when the ready response held no usable sign link.
        return null;
    }
    
    /**
     * Requests up to 1000 templates, then loads each listed entry with both fields.id and
     * fields.title through getDocument. That makes one extra request per template. Templates that
     * return 404 are skipped, and any other failure aborts the whole list with IOException.
     */
    public List<Document> getTemplates() throws IOException {
        List<Document> templates = new ArrayList<Document>();
        HttpURLConnection connection = getHttpURLConnection(getScriveBaseURL() + "/api/v1/list?documentType=Template&limit=1000", "GET");

        if (FAILURE_HTTP_RESPONSE_CODE < connection.getResponseCode()) {
            //Error from Scrive Host
            String error = IOUtils.toString(connection.getErrorStream());
            connection.disconnect();
            throw new IOException(error);
        }

        JsonParser parser = new JsonParser();
        JsonElement parsedReturn = parser.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        connection.disconnect();

        if (parsedReturn.isJsonObject()) {
            JsonObject templatesJsonResponse = parsedReturn.getAsJsonObject();
            JsonElement templateListElem = templatesJsonResponse.get("list");
            if (null != templateListElem && templateListElem.isJsonArray()) {
                JsonArray templatesJsonArray = templateListElem.getAsJsonArray();
                for (JsonElement templateElem : templatesJsonArray) {
                    if (null != templateElem && templateElem.isJsonObject()) {
                        JsonObject templateObj = (JsonObject) templateElem;
                        JsonElement templateFieldElem = templateObj.get("fields");
                        if (null != templateFieldElem && templateFieldElem.isJsonObject()) {
                            JsonObject templateFieldObj = (JsonObject) templateFieldElem;
                            JsonPrimitive id = templateFieldObj.getAsJsonPrimitive("id");
                            JsonPrimitive title = templateFieldObj.getAsJsonPrimitive("title");
                            if (null != id && null != title) {
                                Document template = getDocument(id.getAsString());
                                if (template != null) templates.add(template);
                            }
                        }
                    }
                }
            }
        }

        return templates;
    }
    
    /**
     * Returns null on 404 or when the body is not a JSON object. Statuses above the threshold
     * throw IOException with the error body; anything else is parsed.
     */
    public Document getDocument(String id) throws IOException {
        Document document = null;
        HttpURLConnection connection = getHttpURLConnection(this.scriveBaseURL + "/api/v1/get/" + id, "GET");
        connection.setRequestProperty("Content-Type", "text/plain");
        int responseCode = connection.getResponseCode();
        
        if (responseCode == 404) {
            connection.disconnect();
            return null;
        } else if (FAILURE_HTTP_RESPONSE_CODE < responseCode) {
            //Error from Scrive Host
            String error = IOUtils.toString(connection.getErrorStream());
            connection.disconnect();
            throw new IOException(error);
        }
        
        JsonParser parser = new JsonParser();
        JsonElement parsedReturn = parser.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        connection.disconnect();
        
        if (parsedReturn.isJsonObject()) {
            document = parseDocument(parsedReturn);
        }
        
        return document;
    }
    
    /**
     * Copies id and title when present, and sets deleted to false unless the JSON says otherwise.
     * Fields come only from the second of exactly two signatories and must pass the name, type and
     * placement filter. A type of "checkbox" in any case maps to CHECKBOX, and every other type
     * maps to TEXT.
     */
    private Document parseDocument(JsonElement documentElement) {
        Document document = null;
        if (documentElement.isJsonObject()) {
            document = new Document();
            
            JsonObject jsonObject = documentElement.getAsJsonObject();

            JsonElement idElem = jsonObject.get("id");
            if (idElem != null && idElem.isJsonPrimitive()) {
                document.setId(idElem.getAsString());
            }
            
            JsonElement titleElem = jsonObject.get("title");
            if (titleElem != null && titleElem.isJsonPrimitive()) {
                document.setTitle(titleElem.getAsString());
            }
            
            boolean deleted = false;
            JsonElement deletedElem = jsonObject.get("deleted");
            if (deletedElem != null && deletedElem.isJsonPrimitive()) {
                deleted = deletedElem.getAsBoolean();
            }
            document.setDeleted(deleted);

            JsonElement signaturesTest = jsonObject.get("signatories");
            if (null != signaturesTest && signaturesTest.isJsonArray()) {
                //Should always be two elements: 0 = sender
                //1 = the number of people that must sign
                JsonArray signatures = signaturesTest.getAsJsonArray();
                if (signatures.size() == 2) {
                    JsonObject signatory = signatures.get(1).getAsJsonObject();
                    JsonElement fieldsTest = signatory.get("fields");
                    if (null != fieldsTest && fieldsTest.isJsonArray()) {
                        JsonArray fields = fieldsTest.getAsJsonArray();
                        for (int i = 0; i < fields.size(); i++) {
                            JsonElement fieldElem = fields.get(i);
                            if (null != fieldElem && fieldElem.isJsonObject()) {
                                JsonObject field = fieldElem.getAsJsonObject();
                                JsonElement elemName = field.get("name");
                                JsonElement elemType = field.get("type");
                                
                                boolean hasPlacement = hasPlacement(field);
                                if (null != elemName && null != elemType &&
                                    elemName.isJsonPrimitive() && elemType.isJsonPrimitive() &&
                                    hasPlacement) {

                                    boolean isCheckbox = "checkbox".equalsIgnoreCase(elemType.getAsString());
                                    String fieldName = elemName.getAsString();
                                    document.getFields().add(new Field(isCheckbox ? Field.Type.CHECKBOX : Field.Type.TEXT, fieldName));
                                }
                            }
                        }
                    }
                }
            }
        }
                    
        return document;
    }
    
    /**
     * A field counts when it has at least one placement or is marked obligatory. obligatory may be
     * a boolean or a string, compared case-insensitively with "true". Example: placements [] with
     * obligatory true returns true, and with obligatory false returns false.
     */
    public static boolean hasPlacement(JsonObject fieldElem) {
        JsonElement elemPlacement = fieldElem.get("placements");
        boolean hasPlacement = elemPlacement != null && elemPlacement.isJsonArray() &&
            elemPlacement.getAsJsonArray().size() > 0;
        JsonElement elemObligatory = fieldElem.get("obligatory");
        boolean hasObligatory = elemObligatory != null && elemObligatory.isJsonPrimitive() && 
                elemObligatory.getAsString().equalsIgnoreCase("true");
        return (hasPlacement || hasObligatory);
    }
    
    private  HttpURLConnection getHttpURLConnection(String callUrl) throws IOException {
        return getHttpURLConnection(callUrl, "POST");
    }
    
    /**
     * Credentials are read from authInfo on each call. With PLAINTEXT, the signature value is sent
     * as signature and secret token joined by "&". Redirects are not followed, so any redirect
     * status reaches the caller's threshold check instead.
     */
    private  HttpURLConnection getHttpURLConnection(String callUrl, String method) throws IOException {
        //------------ ACCESS CREDENTIALS ------------------------------------
        String oauth_consumer_key = getAuthInfo().getConsumerKey();
        String oauth_signature =  getAuthInfo().getSignature();
        String oauth_token =  getAuthInfo().getToken();
        String oauth_token_secret = getAuthInfo().getSecretToken();
        // --------- AUTHORIZATION HEADER ---------------------------------------
        StringBuilder authHead = new StringBuilder();
        authHead.append("OAuth realm=\"Scrive\", ");
        authHead.append("oauth_signature_method=\"PLAINTEXT\", ");
        authHead.append("oauth_consumer_key=\"").append(oauth_consumer_key).append("\", ");
        authHead.append("oauth_token=\"").append(oauth_token).append("\", ");
        authHead.append("oauth_signature=\"").append(oauth_signature).append("&").append(oauth_token_secret).append("\" ");
        // ----------------------------------------------------------------------
        URL url = new URL(callUrl);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Output and input are enabled on every connection, including GET requests, which never
        // write a body here.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authHead.toString());
        connection.setRequestProperty("Charset", "utf-8");
        connection.setUseCaches(false);
        
        return connection;
    }
    
    private  void changeValue(JsonObject field, String data) {
        changeProperty("value", field, data);
    }
    
    private  void changeDelivery(JsonObject parent, String data) {
        changeProperty("delivery", parent, data);
    }
    
    /**
     * Afterwards the member holds data as a JSON string, whatever type it had before or whether it
     * existed.
     */
    private  void changeProperty(String property, JsonObject parent, String data) {
        parent.remove(property);
        parent.addProperty(property, data);
    }

    /**
     * Maps each template referenced by the option's stored rows to the template fields whose names
     * match, calling getDocument once per row. Rows whose template returns 404 are skipped. A map
     * entry is created only when at least one field matches. SQLException returns what was
     * gathered so far, while IOException from a fetch propagates.
     */
    public Map<Document, List<Field>> getElementOptionTemplateFields(int optionId, DatabaseService databaseService) throws IOException {
        Map<Document, List<Field>> optionFields = new HashMap<Document, List<Field>>();

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = databaseService.getConnection();
            ps = connection.prepareStatement("SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields WHERE option_id = ?");
            ps.setInt(1, optionId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String templateId = rs.getString("template_id");
                String fieldName = rs.getString("field_name");

                Document template = getDocument(templateId);
                if (template == null) continue;
                
                for (Field field : template.getFields()) {
                    if (!field.getName().equals(fieldName)) continue;
                    
                    List<Field> fields = optionFields.get(template);
                    if (fields == null) {
                        fields = new ArrayList<Field>();
                        optionFields.put(template, fields);
                    }
                    
                    fields.add(field);                    
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return optionFields;
        } finally {
            DbUtils.closeQuietly(connection, ps, rs);
        }

        return optionFields;
    }
    
    /**
     * Same lookup for an element's own mappings, except that an entry is created for every
     * template that loads, before any field is matched. A mapping whose field no longer exists
     * therefore shows as a template with an empty or shorter list.
     */
    public Map<Document, List<Field>> getElementTemplateFields(int elementId, DatabaseService databaseService) throws IOException {
        Map<Document, List<Field>> templateFields = new HashMap<Document, List<Field>>();

        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            connection = databaseService.getConnection();
            ps = connection.prepareStatement("SELECT * FROM " + FormEngine.TABLE_PREFIX + "element_scrive_fields WHERE element_id = ?");
            ps.setInt(1, elementId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String templateId = rs.getString("template_id");
                String fieldName = rs.getString("field_name");
                
                Document template = getDocument(templateId);
                if (template == null) continue;
                
                List<Field> fields = templateFields.get(template);
                if (fields == null) {
                    fields = new ArrayList<Field>();
                    templateFields.put(template, fields);
                }
                
                for (Field field : template.getFields()) {
                    if (!field.getName().equals(fieldName)) continue;
                    
                    fields.add(field);
                }
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
            return templateFields;
        } finally {
            DbUtils.closeQuietly(connection, ps, rs);
        }

        return templateFields;
    }    
    
    /**
     * Prefixes the base URL to the path from getDocumentURI, and passes null through. IOException
     * from the host, IllegalArgumentException for a bad template id and the generic
     * template-changed Exception all propagate to the caller.
     */
    public String getSignatureFormURL(String backToSiteURL, String templateId, Map<String, String> scriveParams, HttpServletRequest request) throws Exception {
        String documentURI = getDocumentURI(backToSiteURL, templateId, scriveParams, request);
        if (documentURI == null) return null;
        return this.scriveBaseURL + documentURI;
    }
    
    public String getScriveBaseURL() {
        return scriveBaseURL;
    }

    /**
     * Affects every later request of this instance, including the prefix added to returned sign
     * links.
     */
    public void setScriveBaseURL(String scriveBaseURL) {
        this.scriveBaseURL = scriveBaseURL;
    }

    public ScriveAuthInfo getAuthInfo() {
        return authInfo;
    }

}
