/*
 * Spring Data JPA builds both name lookups from the method names, and the Long-id CRUD comes from
 * JpaRepository.
 */
package com.velrerio.imcms.addon.imagearchive.repository;

import com.velrerio.imcms.addon.imagearchive.entity.ClientKeyword;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClientKeywordsRepository extends JpaRepository<ClientKeyword, Long>{

    ClientKeyword findByName(String name);

    /**
     * The argument goes to a LIKE match as given, so the caller adds any % wildcards.
     */
    List<ClientKeyword> findByNameLike(String name);

}
