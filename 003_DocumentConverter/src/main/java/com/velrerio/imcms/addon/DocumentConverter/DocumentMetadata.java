package com.velrerio.imcms.addon.DocumentConverter;

import java.util.Date;

/**
 * Document properties that readers send to writers: who created and changed the document and when,
 * its title, keywords, subject and comments.
 */
public class DocumentMetadata {
    private String creationAuthor;
    private Date creationDate;
    private String changedAuthor;
    private Date changedDate;
    private String title;
    private String keywords;
    private String subject;
    private String comments;

    public String getCreationAuthor() {
        return creationAuthor;
    }

    public void setCreationAuthor( String creationAuthor ) {
        this.creationAuthor = creationAuthor;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate( Date creationDate ) {
        this.creationDate = creationDate;
    }

    public String getChangedAuthor() {
        return changedAuthor;
    }

    public void setChangedAuthor( String changedAuthor ) {
        this.changedAuthor = changedAuthor;
    }

    public Date getChangedDate() {
        return changedDate;
    }

    public void setChangedDate( Date changedDate ) {
        this.changedDate = changedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords( String keywords ) {
        this.keywords = keywords;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public String getComments() {
        return comments;
    }

    public void setComments( String comments ) {
        this.comments = comments;
    }
}
