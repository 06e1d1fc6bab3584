/*
 * Spring Data JPA access to Keyword entities by exact name, by name pattern, or as a full list
 * sorted by name.
 */
package com.velrerio.imcms.addon.imagearchive.repository;

import com.velrerio.imcms.addon.imagearchive.entity.Keyword;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface KeywordsRepository extends JpaRepository<Keyword, Long> {

    Keyword findByName(String name);

    /**
     * Derived LIKE query: the caller must put any % wildcards into name itself.
     */
    List<Keyword> findByNameLike(String name);

    @Query("select keyword from Keyword keyword order by keyword.name asc")
    List<Keyword> findAllSortedByNameAsc();
}
