/*
 * Declares the image archive's category operations: lookup by id, listing, checking whether a name
 * exists, creation, renaming and deletion. Creation and renaming can throw
 * CategoryExistsException.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.entity.Category;
import com.velrerio.imcms.addon.imagearchive.service.exception.CategoryExistsException;

import java.util.List;

public interface CategoryService {

    boolean existsCategory(String name);

    Category createCategory(String name) throws CategoryExistsException;

    Category getCategory(Long categoryId);

    List<Category> getCategories();

    void deleteCategory( Long categoryId);

    void updateCategory(Long categoryId, String categoryName) throws CategoryExistsException;

}
