/*
 * Declares operations on keyword entities: creating, listing, deleting and renaming them, checking
 * whether a name exists, and finding keywords by a name argument.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.entity.Keyword;
import com.velrerio.imcms.addon.imagearchive.service.exception.KeywordExistsException;

import java.util.List;

public interface KeywordService {
	Keyword createKeyword(String name) throws KeywordExistsException;

	List<Keyword> getKeywords();

	void deleteKeyword(Long id);

	/**
	 * Like createKeyword, this declares the checked KeywordExistsException, so every caller must
	 * handle or rethrow it.
	 */
	void updateKeyword(Long id, String name) throws KeywordExistsException;

	boolean existsKeyword(String name);

	List<Keyword> findKeywordsByNameLike(String name);
}
