/*
 * Keeps the template field lists of form elements and element options in the element_scrive_fields
 * and element_option_scrive_fields tables. The assign methods replace a whole set in one
 * transaction: they delete the rows for the id, batch-insert one row per template and field pair,
 * then commit. Any SQLException is rolled back and printed rather than thrown, so callers get no
 * signal of failure. removeFieldsFromSurvey walks a survey's elements and calls
 * removeFieldsFromElement for each.
 */
package com.velrerio.imcms.addon.imsurvey.scrive;

import com.velrerio.imcms.addon.imsurvey.FormEngine;
import com.velrerio.imcms.addon.imsurvey.SystemProperties;
import com.velrerio.imcms.api.DatabaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

public class ElementService {
	
	public static void assignFieldsToElement(int elementId, Map<String, List<String>> templateFields, DatabaseService databaseService) {

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = databaseService.getConnection();
			// Autocommit is off so the delete and the inserts commit together; if the batch fails,
			// the rollback brings back the old rows.
			connection.setAutoCommit(false);
			ps = connection.prepareStatement("DELETE FROM " + FormEngine.TABLE_PREFIX + "element_scrive_fields WHERE element_id = ?");
			ps.setInt(1, elementId);
			ps.executeUpdate();
			ps.close();
			
			//if there are no fields assigned to element, only the deletion above is committed
			if (templateFields != null && !templateFields.isEmpty()) {
				// With ONEFLOW the row is marked oneflow_field = 1, while the SCRIVE statement
				// leaves that column out.
				switch(SystemProperties.currentAPI) {
				case ONEFLOW:
					ps = connection.prepareStatement("INSERT INTO " + FormEngine.TABLE_PREFIX 
							+ "element_scrive_fields(element_id, template_id, field_name, oneflow_field) VALUES(?, ?, ?, 1)");
					break;
				case SCRIVE:
					ps = connection.prepareStatement("INSERT INTO " + FormEngine.TABLE_PREFIX 
							+ "element_scrive_fields(element_id, template_id, field_name) VALUES(?, ?, ?)");
					break;
				default:
					break;
				}
				// Each key is a template id. For example, {"t1": ["a","b"], "t2": []} batches
				// three rows: (id,t1,a), (id,t1,b) and (id,t2,NULL).
				for (String templateId : templateFields.keySet()) {

					ps.setInt(1, elementId);
					ps.setString(2, templateId);
					List<String> fieldNames = templateFields.get(templateId);
					// A template with a null or empty field list still gets one row, with a NULL
					// field_name.
					if (fieldNames == null || fieldNames.isEmpty()) {
						ps.setObject(3, null);
						ps.addBatch();
					} else {
						for (String fieldName : fieldNames) {
							ps.setString(3, fieldName);
							ps.addBatch();
						}
					}
				}
				ps.executeBatch();
			}
			connection.commit();

		} catch (final SQLException e) {
			try {
				DbUtils.rollback(connection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
	}
	
	/**
	 * Follows the same replace-in-one-transaction steps as assignFieldsToElement, but never sets a
	 * oneflow flag.
	 */
	public static void assignFieldsToElementOption(int optionId, Map<String, List<String>> templateFields, DatabaseService databaseService) {

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = databaseService.getConnection();
			connection.setAutoCommit(false);
			ps = connection.prepareStatement("DELETE FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields WHERE option_id = ?");
			ps.setInt(1, optionId);
			ps.executeUpdate();
			ps.close();
			
			//if there are no fields assigned to the option, only the deletion above is committed
			if (templateFields != null && !templateFields.isEmpty()) {
				ps = connection.prepareStatement("INSERT INTO " + FormEngine.TABLE_PREFIX 
						+ "element_option_scrive_fields(option_id, template_id, field_name) VALUES(?, ?, ?)");
				for (String templateId : templateFields.keySet()) {
					List<String> fieldNames = templateFields.get(templateId);
					// Unlike the element version, a null list adds no row, and an empty list adds
					// none either.
					if (fieldNames == null) continue;
					for (String fieldName : fieldNames) {
						ps.setInt(1, optionId);
						ps.setString(2, templateId);
						ps.setString(3, fieldName);
						ps.addBatch();
					}
				}
				ps.executeBatch();
			}
			connection.commit();

		} catch (final SQLException e) {
			try {
				DbUtils.rollback(connection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
	}
	
	/**
	 * Deletes the field rows of every option that belongs to the element (found through
	 * form_elements_options.el_id). It then deletes the element's own field rows, both in one
	 * transaction.
	 */
	public static void removeFieldsFromElement(int elementId, DatabaseService databaseService) {

		Connection connection = null;
		PreparedStatement ps = null;

		try {
			connection = databaseService.getConnection();
			connection.setAutoCommit(false);
			ps = connection.prepareStatement("DELETE FROM " + FormEngine.TABLE_PREFIX + "element_option_scrive_fields "
					+ "WHERE option_id IN (SELECT id FROM " + FormEngine.TABLE_PREFIX + "form_elements_options WHERE el_id = ?)");
			ps.setInt(1, elementId);
			ps.executeUpdate();
			ps.close();
			ps = connection.prepareStatement("DELETE FROM " + FormEngine.TABLE_PREFIX + "element_scrive_fields WHERE element_id = ?");
			ps.setInt(1, elementId);
			ps.executeUpdate();
			connection.commit();
		} catch (final SQLException e) {
			try {
				DbUtils.rollback(connection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
	}
	
	/**
	 * Each removeFieldsFromElement call opens its own connection and commits on its own. An error
	 * part way through therefore leaves the earlier elements already cleared.
	 */
	public static void removeFieldsFromSurvey(int surveyId, DatabaseService databaseService) {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = databaseService.getConnection();
			ps = connection.prepareStatement("SELECT id FROM " + FormEngine.TABLE_PREFIX + "form_elements WHERE meta_id = ?");
			ps.setInt(1, surveyId);
			rs = ps.executeQuery();
			while(rs.next()) {
				int elementId = rs.getInt(1);
				removeFieldsFromElement(elementId, databaseService);
			}
			
		} catch (final SQLException e) {
			// A failure while reading the ids is only printed; there is nothing to roll back
			// because this connection makes no writes.
			e.printStackTrace();
		} finally {
			DbUtils.closeQuietly(connection, ps, rs);
		}
		
		
	}

}
