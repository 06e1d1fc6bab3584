/*
 * Spring Data JPA repository for Exif entities, plus a JPQL query listing stored artist names.
 */
package com.velrerio.imcms.addon.imagearchive.repository;

import com.velrerio.imcms.addon.imagearchive.entity.Exif;

import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface ExifRepository extends JpaRepository<Exif, Long> {

    /**
     * Skips null and empty artists; repeated names collapse into one Set entry.
     */
    @Query("select exif.artist from Exif exif where (exif.artist is not null and exif.artist <> \'\') order by exif.artist asc ")
    Set<String> findAllWhereArtistExistSortedAsc();
}
