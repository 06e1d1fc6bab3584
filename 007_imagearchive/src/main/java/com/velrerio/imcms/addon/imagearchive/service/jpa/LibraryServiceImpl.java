/*
 * Keeps database library records in step with folders on disk and turns library entities into
 * DTOs. Sync reads the configured old-library root paths from the facade config and gathers their
 * subfolders through the facade's file service, plus the roots themselves. It then deletes records
 * for folders no longer found and saves records for folders not yet stored, once per library type.
 * The read methods load libraries through the repository and map them with the shared conversion
 * method.
 */
package com.velrerio.imcms.addon.imagearchive.service.jpa;

import com.velrerio.imcms.addon.imagearchive.dto.LibrariesDto;
import com.velrerio.imcms.addon.imagearchive.dto.LibraryRolesDto;
import com.velrerio.imcms.addon.imagearchive.entity.Library;
import com.velrerio.imcms.addon.imagearchive.entity.LibraryRoles;
import com.velrerio.imcms.addon.imagearchive.repository.LibraryRepository;
import com.velrerio.imcms.addon.imagearchive.repository.LibraryRolesRepository;
import com.velrerio.imcms.addon.imagearchive.service.Facade;
import com.velrerio.imcms.addon.imagearchive.service.LibraryService;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a transaction unless it sets its own; the read methods use SUPPORTS
 * so they join a caller's transaction or run without one.
 */
@Service
@Transactional
public class LibraryServiceImpl implements LibraryService {
	
	private static final Log log = LogFactory.getLog(LibraryServiceImpl.class);

	@Autowired
	private Facade facade;

	@Autowired
	private LibraryRepository libraryRepository;
	@Autowired
	private LibraryRolesRepository libraryRolesRepository;

	@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
	@Override
	public Library findLibraryById(final Long libraryId) {
		return libraryRepository.findOne(libraryId);
	}

	@Override
	public void syncLibraryFolders() {
		// Both types are synced from the same configured root paths, type 1 first and then type 0;
		// each pass only touches records of its own type.
		syncOldLibraryFolders((short) 1);
		syncOldLibraryFolders((short) 0);
	}

	private void syncOldLibraryFolders(short typeOldLibrary) {

		final File [] oldLibraryFiles = facade.getConfig().getImcmsOldLibraryPaths();
		Set<File> files = new HashSet<>();
		for (File f : oldLibraryFiles) {

            List<File> subdirs = facade.getFileService().getSubdirs(f, new FileFilter() {
                @Override
				public boolean accept(File file) {
					String name = file.getName();
					// A folder is kept only if it is a directory whose name has at most 255
					// characters.
					return file.isDirectory() && name.length()<=255;
				}
			});
            files.addAll(subdirs);
		}
		// add parents files
		CollectionUtils.addAll(files, oldLibraryFiles);


		// With no folders found at all, every record of this type is removed up front.
		if (files.isEmpty()) {
			libraryRepository.deleteByLibraryType(typeOldLibrary);
		}

		List<Library> existingLibraries = libraryRepository.findByLibraryType(typeOldLibrary);
        List<Library> toDelete = new LinkedList<>();
        for (Library lib : existingLibraries) {
			String folderNm = lib.getFolderNm();
			String filepath = lib.getFilepath();
			// A record's location is rebuilt as a File so it can be matched against the scanned
			// set by path equality. Matched folders are removed from the set, so after this loop
			// only folders without a record remain.
			File file = new File(filepath, folderNm);
			if (!files.contains(file)) {
                toDelete.add(lib);
            } else {
                files.remove(file);
            }
		}
        if (!toDelete.isEmpty()) {
            for (Library library : toDelete) {
                try {
                    // The roles row, if there is one, is looked up by the library id narrowed to int
                    // and removed before the library itself.
                    LibraryRoles libraryRoles = libraryRolesRepository.findOne(library.getId().intValue());
                    if (libraryRoles != null) {
                        libraryRolesRepository.delete(libraryRoles);
                    }
                    libraryRepository.delete(library);
                } catch (Exception e) {
                    // A failed delete is logged, and the loop moves on to the next library.
                    log.error(String.format(new Date() + ": Error deleting library %s", library.toString()));
                }
            }
        }

		for (File file : files) {
			String folderNm = file.getName();
			// The display name is the folder name cut to its first 120 characters, so a
			// 200-character folder name gives a 120-character name while the folder field keeps
			// the full name.
			String libraryNm = StringUtils.substring(folderNm, 0, 120);
			// Before saving, the repository is checked again by folder name and parent path; a
			// failing save is logged rather than thrown.
			if (libraryRepository.findByFolderNameAndFilePath(folderNm, file.getParent()) == null) {
				Library lib = new Library();
				lib.setFolderNm(folderNm);
				lib.setLibraryNm(libraryNm);
				lib.setFilepath(file.getParent());
				lib.setLibraryType(typeOldLibrary);
				try {
					libraryRepository.save(lib);
				} catch (Exception e) {
					log.error(String.format(new Date() + ": Library already exist,  %s", lib.toString()));
				}
			}
		}
	}

	@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
	@Override
	public List<Library> findLibraries() {
		return libraryRepository.findAll();
	}

	@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
	@Override
	public List<LibraryRolesDto> findLibraryRoles(Long libraryId) {
		return Collections.emptyList();
	}

	@Override
	public void updateLibraryRoles(final int libraryId, final String libraryNm,
			final List<LibraryRolesDto> libraryRoles) {

	}

	@Override
	public List<LibrariesDto> librariesToDto(final List<Library> libraries) {
		// Entities are converted one by one, keeping the input order.
		List<LibrariesDto> librariesDtos = new LinkedList<>();
		for (Library library : libraries) {
			LibrariesDto librariesDto = convertToLibraryDto(library);
			librariesDtos.add(librariesDto);
		}
		return librariesDtos;
	}

	@Override
	public LibrariesDto convertToLibraryDto(final Library library) {
		LibrariesDto librariesDto = new LibrariesDto();
		librariesDto.setId(library.getId());
		librariesDto.setLibraryNm(library.getLibraryNm());
		librariesDto.setFilepath(library.getFilepath());
		librariesDto.setFolderNm(library.getFolderNm());
		return librariesDto;
	}

	@Override
	public LibrariesDto findLibraryDtoById(final Long id) {
		// The found entity goes straight into the conversion, which reads its fields, so the id is
		// expected to exist.
		return convertToLibraryDto(libraryRepository.findOne(id));
	}

	@Override
	public List<LibrariesDto> findLibraryDtos() {
		return librariesToDto(libraryRepository.findAll());
	}

}
