/*
 * Declares the operations on client keywords: create, rename, delete, list, and look up by id,
 * exact name or name pattern. Create and rename signal a clashing name through
 * KeywordExistsException.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.entity.ClientKeyword;
import com.velrerio.imcms.addon.imagearchive.service.exception.KeywordExistsException;

import java.util.List;

public interface ClientKeywordService {

    ClientKeyword createKeyword(String name) throws KeywordExistsException;

    List<ClientKeyword> getKeywords();

    void deleteKeyword(Long id);

    void updateKeyword(Long id, String name) throws KeywordExistsException;

    boolean existsKeyword(String name);

    List<ClientKeyword> findKeywordsByNameLike(String name);

    ClientKeyword getKeyword(Long id);

    ClientKeyword findByName(String name);

    /**
     * Unlike createKeyword, it declares no KeywordExistsException.
     */
    ClientKeyword createOrGet(String name);

    /**
     * An overload of the single-name findByName that takes a list of names.
     */
    List<ClientKeyword> findByName(List<String> names);
}
