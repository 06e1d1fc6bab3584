/*
 * Declares service operations on LibraryRoles records: fetching one by role id, deleting a given
 * record, and listing all of them.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.entity.LibraryRoles;

import java.util.Collection;

public interface LibraryRolesService {
    LibraryRoles getLibraryRolesById(int roleId);

    void delete(LibraryRoles libraryRoles);

    Collection<LibraryRoles> getAll();
}
