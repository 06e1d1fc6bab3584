/*
 * Declares library operations: lookup by id or as a list, syncing library folders, reading and
 * updating each library's role entries, and converting Library entities to LibrariesDto singly or
 * by list.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.dto.LibrariesDto;
import com.velrerio.imcms.addon.imagearchive.dto.LibraryRolesDto;
import com.velrerio.imcms.addon.imagearchive.entity.Library;

import java.util.List;

public interface LibraryService {

	Library findLibraryById(Long libraryId);

	void syncLibraryFolders();

	List<Library> findLibraries();

	List<LibraryRolesDto> findLibraryRoles(Long libraryId);

	/**
	 * Takes the library id as an int, while the finder methods take a Long.
	 */
	void updateLibraryRoles(int libraryId, String libraryNm, List<LibraryRolesDto> libraryRoles);

	List<LibrariesDto> librariesToDto(List<Library> libraries);

	LibrariesDto convertToLibraryDto(Library library);

	LibrariesDto findLibraryDtoById(Long libraryId);

	List<LibrariesDto> findLibraryDtos();
}
