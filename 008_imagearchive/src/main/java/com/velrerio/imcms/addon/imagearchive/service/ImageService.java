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

    public abstract Image findById(Long id);

    public abstract Image findById(Long id, List<Long> categoryIds);

    public abstract Exif findExifByPK(Long id);

    public abstract Image createImage(File file, ImageInfo imageInfo, String filename, short sizeCategory);

    public abstract List<Image> createImagesFromZip(File zip);

    public abstract void deleteImage(Long id);

    /**
     * Keyword ids are passed as Strings while category ids are Longs, so the two lists cannot be
     * swapped without a compile error.
     */
    public abstract void updateFullData(Image image, List<Long> categoriesIds, List<String> keywordsIds);

    public abstract void updateData(Image image, List<Long> categoriesIds, List<String> keywordsIds);

    public abstract void archiveImage(Long id);

    public abstract void unarchiveImage(Long id);

    public abstract List<Image> getAllImages();

    public abstract Long searchImagesCount(List<Long> categoryIds);

    public abstract List<Image> searchImages(Pagination pagination, SearchImageCommand command);

    public abstract List<Image> searchImages(SearchImageCommand command);

    public abstract File uploadFile(byte[] bytes);

    public abstract List<Category> findImageCategories(Long imageId);

    public abstract List<Category> findAvailableImageCategories(Long imageId);

    public abstract List<String> findAvailableKeywords(Long imageId);

    public abstract List<String> findImageKeywords(Long imageId);

    /**
     * Each row is an untyped Object array, so the compiler checks neither the position nor the
     * type of its elements; callers and implementations must agree on the row layout.
     */
    void createImages(List<Object[]> images);
}
