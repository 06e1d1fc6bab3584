/*
 * Declares the operations of an image archive: lookups by id, creating images from a byte array,
 * file or zip, replacing category and keyword lists, archiving and unarchiving, and searches with
 * or without a Pagination. It fixes only signatures, so checks, storage and call order belong to
 * each implementation.
 */
package com.velrerio.imcms.addon.imagearchive.service;

import com.velrerio.imcms.addon.imagearchive.command.SearchImageCommand;
import com.velrerio.imcms.addon.imagearchive.entity.Category;
import com.velrerio.imcms.addon.imagearchive.entity.Exif;
import com.velrerio.imcms.addon.imagearchive.entity.Image;
import com.velrerio.imcms.addon.imagearchive.util.Pagination;
import com.velrerio.imcms.addon.imagearchive.util.image.ImageInfo;

import java.io.File;
import java.util.List;

public interface ImageService {

    Image findById(Long id);

    /**
     * Also receives category ids; how they narrow the lookup is up to the implementation.
     */
    Image findById(Long id, List<Long> categoryIds);

    Exif findExifByPK(Long id);

    Image createImage(File file, ImageInfo imageInfo, String filename, short sizeCategory);

    List<Image> createImagesFromZip(File zip);

    void deleteImage(Long id);

    /**
     * Categories go in as Long ids, while keywords go in as strings.
     */
    void updateFullData(Image image, List<Long> categoriesIds, List<String> keywordsIds);

    void updateData(Image image, List<Long> categoriesIds, List<String> keywordsIds);

    void archiveImage(Long id);

    void unarchiveImage(Long id);

    List<Image> getAllImages();

    Long searchImagesCount(List<Long> categoryIds);

    /**
     * Unlike the overload below, this one also takes a Pagination.
     */
    List<Image> searchImages(Pagination pagination, SearchImageCommand command);

    List<Image> searchImages(SearchImageCommand command);

    File uploadFile(byte[] bytes);

    List<Category> findImageCategories(Long imageId);

    List<Category> findAvailableImageCategories(Long imageId);

    List<String> findAvailableKeywords(Long imageId);

    List<String> findImageKeywords(Long imageId);

    /**
     * Each image arrives as an untyped Object array, so its element order and types must match
     * what the implementation reads.
     */
    void createImages(List<Object[]> images);
}
